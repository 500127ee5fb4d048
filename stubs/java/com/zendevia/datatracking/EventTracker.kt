// Stands in for the SDK's tracking module (com.zendevia.datatracking): visitor events.
package com.zendevia.datatracking

import android.util.Log
import com.zendevia.common.feed.Video
import java.util.concurrent.CopyOnWriteArrayList

/** Records and logs each tracked event. */
class EventTracker {

    val events: MutableList<TrackingEvent> = CopyOnWriteArrayList()

    fun track(event: TrackingEvent) {
        events += event
        Log.i("EventTracker", event.toString())
    }
}

class FeedResourceInfoProvider(val feedType: String, val channelId: String?)

sealed class TrackingEvent {
    sealed class VisitorEvent : TrackingEvent() {
        data class CtaVisited(
            val feedElementType: String,
            val id: String,
            val playable: Video? = null,
        ) : VisitorEvent()

        data class CtaClicked(
            val id: String,
            val label: String,
            val link: String,
            val track: String,
            val playable: Video? = null,
        ) : VisitorEvent()
    }
}
