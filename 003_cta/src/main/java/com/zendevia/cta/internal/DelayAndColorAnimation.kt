/*
 * The visible CTA state during the fade and color animation, carrying the current alpha and color.
 */
package com.zendevia.cta.internal

internal data class DelayAndColorAnimation(
    override val text: String,
    val alpha: Float,
    val color: Int,
) : CtaTextState {
    override fun toViewState() = CtaStateMapper.toViewState(this)
}
