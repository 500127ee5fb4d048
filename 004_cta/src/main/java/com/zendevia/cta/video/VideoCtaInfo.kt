package com.zendevia.cta.video

import com.zendevia.analyticsevents.VideoInfo

/**
 * @param videoId                       Unique identifier for the video.
 * @param label                         Label of the action.
 * @param actionUrl                     The URL associated with the action.
 * @param actionType                    Type of the action / button used.
 * @param videoInfo                     Video information.
 */
public data class VideoCtaInfo(
    val videoId: String,
    val label: String,
    val actionUrl: String,
    val actionType: String,
    val videoInfo: VideoInfo,
)
