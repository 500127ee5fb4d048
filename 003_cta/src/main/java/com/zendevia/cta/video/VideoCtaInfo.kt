/*
 * Forwards the old VideoCtaInfo name to the moved type, so existing callers keep compiling.
 */
package com.zendevia.cta.video

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

@Deprecated(
    "Moved to com.zendevia.player.common.video.VideoCtaInfo",
    ReplaceWith("VideoCtaInfo", "com.zendevia.player.common.video.VideoCtaInfo"),
    DeprecationLevel.WARNING,
)
/**
 * A typealias is not a new type, so both names are interchangeable.
 */
typealias VideoCtaInfo = com.zendevia.player.common.video.VideoCtaInfo
