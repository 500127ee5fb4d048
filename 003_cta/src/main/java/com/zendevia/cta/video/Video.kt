/*
 * Keeps code that names Video in this package compiling by aliasing the relocated type.
 */
package com.zendevia.cta.video

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

@Deprecated(
    "Moved to com.zendevia.player.common.video.Video",
    ReplaceWith("Video", "com.zendevia.player.common.video.Video"),
    DeprecationLevel.WARNING
)
typealias Video = com.zendevia.player.common.video.Video
