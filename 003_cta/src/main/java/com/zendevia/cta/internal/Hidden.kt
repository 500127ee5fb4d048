package com.zendevia.cta.internal

/**
 * Represents state of the button which is hidden
 */
internal data class Hidden(
    override val text: String,
) : CtaTextState {
    /**
     * Maps to an invisible button that still keeps its text.
     */
    override fun toViewState() = CtaStateMapper.toViewState(this)
}
