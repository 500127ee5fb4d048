// Stands in for the SDK's analytics module (com.zendevia.analyticsevents): events for the host app.
package com.zendevia.analyticsevents

/** Hands each event to the host's listener. */
class HostAppAnalyticsReporter(private val listener: (Any) -> Unit) {
    fun report(event: Any) = listener(event)
}

data class VideoInfo(
    val videoId: String,
    val title: String,
    val durationS: Double,
    val badge: String?,
    val playableHeight: Int,
    val playableWidth: Int,
    val hasCta: Boolean = false,
    val isAd: Boolean = false,
    val hashtags: List<String> = emptyList(),
    val feedType: String? = null,
    val channelSlug: String? = null,
    val authorId: String? = null,
    val embedInstanceId: String? = null,
)
