package com.zendevia.cta.internal

/**
 * CTA text that keeps the highlight color but is not visible
* */
internal data class HiddenCtaText(
    private val text: String
) : CtaText {
    override fun getText(): String = text
    /**
     * Maps to a UI state that is not visible but still carries the text.
     */
    override fun toState() = CtaStateMapper.toState(this)
    override fun toString(): String = "Hidden(text=$text)"
}
