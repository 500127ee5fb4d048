// Stands in for the SDK's common module (com.zendevia.common.hydration): the host's video hydration.
package com.zendevia.common.hydration

class VideoHydration {

    var listener: OnVideoHydrationListener? = null
        private set

    fun setOnVideoHydrationListener(listener: OnVideoHydrationListener?) {
        this.listener = listener
    }

    interface OnVideoHydrationListener
}
