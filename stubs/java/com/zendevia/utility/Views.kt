// Stands in for the SDK's utility module (com.zendevia.utility): clicks and one-time events.
package com.zendevia.utility

import android.os.SystemClock
import android.view.View
import kotlinx.coroutines.flow.MutableSharedFlow

private const val SINGLE_CLICK_INTERVAL_MS = 500L

/** Ignores a click that comes within the interval after the last one taken. */
fun View.setOnSingleClick(onClick: (View) -> Unit) {
    var lastClick: Long? = null
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick.let { it == null || now - it >= SINGLE_CLICK_INTERVAL_MS }) {
            lastClick = now
            onClick(view)
        }
    }
}

/** Events for the collectors there are now; none is replayed to a later one. */
fun SingleEventFlow(): MutableSharedFlow<Any> = MutableSharedFlow(extraBufferCapacity = 1)
