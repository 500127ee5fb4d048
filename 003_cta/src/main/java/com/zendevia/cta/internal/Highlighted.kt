package com.zendevia.cta.internal

/**
 * Represents state of the button which is visible and highlighted
 */
internal data class Highlighted(
    override val text: String,
) : CtaTextState {
    /**
     * Maps to a fully opaque button in the final highlight color.
     */
    override fun toViewState() = CtaStateMapper.toViewState(this)
}
