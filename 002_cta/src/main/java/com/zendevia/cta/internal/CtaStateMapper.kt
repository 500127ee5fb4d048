/*
 * Turns the internal CtaState into the CtaUiState the view draws, choosing visibility, progress,
 * text and color for each subtype.
 */
package com.zendevia.cta.internal

internal object CtaStateMapper {
    fun toState(state: CtaState): CtaUiState = when (state) {
        is CtaText -> {
            when (state) {
                is CtaTextAnimating -> {
                    // Only the animating state passes live values through. The other text states
                    // pin progress at 1 and use 0xFF3A86FF, the same end color
                    // CtaAnimationController animates to.
                    CtaUiState(
                        isTextVisible = true,
                        animationProgress = state.alpha,
                        textContent = state.getText(),
                        highlightColor = state.color,
                    )
                }

                is HighlightedCtaText -> {
                    CtaUiState(
                        isTextVisible = true,
                        animationProgress = 1f,
                        textContent = state.getText(),
                        highlightColor = 0xFF3A86FF.toInt(),
                    )
                }

                is HiddenCtaText -> {
                    // Hidden keeps the text and the final progress and color, and only turns
                    // visibility off.
                    CtaUiState(
                        isTextVisible = false,
                        animationProgress = 1f,
                        textContent = state.getText(),
                        highlightColor = 0xFF3A86FF.toInt(),
                    )
                }
            }
        }

        // Idle maps to the CtaUiState defaults, the same value uiState starts with.
        Idle -> CtaUiState()
    }
}
