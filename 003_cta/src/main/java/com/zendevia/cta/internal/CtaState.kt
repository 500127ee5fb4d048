package com.zendevia.cta.internal

/**
 * State of the CTA button, which the view model maps to what the view renders.
 */
internal sealed interface CtaState {
    fun toViewState(): CtaButtonState
}

/**
 * State before anything is shown: the button stays hidden.
 */
internal object EmptyCtaState : CtaState {
    override fun toViewState() = CtaStateMapper.toViewState(this)
}

/**
 * State that carries the button label.
 */
internal sealed interface CtaTextState : CtaState {
    val text: String
}
