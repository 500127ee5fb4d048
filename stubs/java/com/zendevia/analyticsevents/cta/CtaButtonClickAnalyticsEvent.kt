// Stands in for the SDK's analytics module (com.zendevia.analyticsevents.cta): the CTA click event.
package com.zendevia.analyticsevents.cta

import com.zendevia.analyticsevents.VideoInfo

data class CtaButtonClickAnalyticsEvent(val label: String, val url: String, val videoInfo: VideoInfo)
