/*
 * A CTA state with text, alpha and color, which CtaStateMapper turns into UI state.
 */
package com.zendevia.cta.internal

internal data class DelayAndColorAnimation(
    override val text: String,
    val alpha: Float,
    val color: Int
) : CtaState {

    override fun toState(): CtaButtonUiState {
        return CtaStateMapper.map(this)
    }
}
