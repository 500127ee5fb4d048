package com.zendevia.cta.internal

/**
 * One-time events of the CTA button, sent through the view model's single event flow.
 */
internal sealed interface CtaAction

internal object CtaAnimateInEvent : CtaAction

internal object CtaAnimationsDoneEvent : CtaAction

internal object CtaHideEvent : CtaAction
