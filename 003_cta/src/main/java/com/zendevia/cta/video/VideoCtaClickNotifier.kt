/*
 * Aliases VideoCtaClickNotifier to its new package so old references still compile.
 */
package com.zendevia.cta.video

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

/**
 * Uses only warn, and ReplaceWith offers the new import.
 */
@Deprecated(
    "Moved to com.zendevia.player.common.video.VideoCtaClickNotifier",
    ReplaceWith("VideoCtaClickNotifier", "com.zendevia.player.common.video.VideoCtaClickNotifier"),
    DeprecationLevel.WARNING,
)
typealias VideoCtaClickNotifier = com.zendevia.player.common.video.VideoCtaClickNotifier
