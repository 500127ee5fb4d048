/*
 * Maps each CtaState to the CtaButtonState the view renders. The when has no else branch, so every
 * new CtaState subtype needs its own branch here. Highlighted and Hidden both use full alpha and a
 * fixed color, and differ only in visibility.
 */
package com.zendevia.cta.internal

internal object CtaStateMapper {
    fun toViewState(ctaState: CtaState): CtaButtonState {
        return when (ctaState) {
            EmptyCtaState -> {
                // The empty state uses the CtaButtonState defaults.
                CtaButtonState()
            }

            is DelayAndColorAnimation -> {
                CtaButtonState(
                    visible = true,
                    alpha = ctaState.alpha,
                    text = ctaState.text,
                    color = ctaState.color,
                )
            }

            is Highlighted -> {
                CtaButtonState(
                    visible = true,
                    alpha = 1f,
                    text = ctaState.text,
                    color = 0xFF3A86FF.toInt(),
                )
            }

            is Hidden -> {
                CtaButtonState(
                    visible = false,
                    alpha = 1f,
                    text = ctaState.text,
                    color = 0xFF3A86FF.toInt(),
                )
            }
        }
    }
}
