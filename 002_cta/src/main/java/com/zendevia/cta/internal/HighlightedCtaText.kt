package com.zendevia.cta.internal

/**
 * CTA text shown fully with the highlight color
 * */
internal data class HighlightedCtaText(
    private val text: String
) : CtaText {
    override fun getText(): String = text
    /**
     * Maps to full progress with the final highlight color.
     */
    override fun toState() = CtaStateMapper.toState(this)
    override fun toString(): String = "Highlighted(text=$text)"
}
