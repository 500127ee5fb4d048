package com.zendevia.cta.video

import com.zendevia.common.hydration.VideoHydration

interface Video {

    /**
     * Sets the listener for video CTA click events.
     *
     * @param listener The listener to notify when a video cta is clicked.
     */
    public fun setOnVideoCtaClickListener(listener: OnVideoCtaClickListener?)

    /**
     * Sets the listener for video hydration events.
     *
     * @param listener The video hydration listener to be set.
     */
    public fun setOnVideoHydrationListener(listener: VideoHydration.OnVideoHydrationListener?)

    public fun interface OnVideoCtaClickListener {
        // The router's onVideoCtaClick returns this result unchanged, and returns false instead
        // when no listener is set.
        public fun onVideoCtaClick(info: VideoCtaInfo): Boolean
    }
}
