package com.zendevia.cta.internal

/**
 * Action that opens the CTA action URL
 */
internal data class OpenUrl(val url: String) : CtaAction
