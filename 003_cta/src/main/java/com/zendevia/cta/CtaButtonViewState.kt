/*
 * Sealed set of button states, carrying text or a URL, so when-expressions over it stay
 * exhaustive.
 */
package com.zendevia.cta

internal sealed interface CtaButtonViewState {

    data class Show(val text: String = "") : CtaButtonViewState

    data class StartAnimation(val text: String = "") : CtaButtonViewState

    object Hide : CtaButtonViewState

    data class OpenUrl(val url: String) : CtaButtonViewState
}
