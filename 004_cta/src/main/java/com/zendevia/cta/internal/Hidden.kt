/*
 * A hidden CTA state with text and end color, mapped by CtaStateMapper.
 */
package com.zendevia.cta.internal

internal data class Hidden(
    override val text: String,
    val endColor: Int
) : CtaState {

    override fun toState(): CtaButtonUiState {
        return CtaStateMapper.map(this)
    }
}
