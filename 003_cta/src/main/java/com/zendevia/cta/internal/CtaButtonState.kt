package com.zendevia.cta.internal

/**
 * What the view renders. The defaults are the empty state: hidden, transparent, no text and the
 * animation's start color.
 */
internal data class CtaButtonState(
    val visible: Boolean = false,
    val alpha: Float = 0f,
    val text: String = "",
    val color: Int = 0x33000000,
)
