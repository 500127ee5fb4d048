/*
 * Routes video CTA clicks from the notifier side to the one listener set through the public Video
 * API, and passes hydration listener setup straight through to the injected VideoHydration.
 */
package com.zendevia.cta.video.internal

import com.zendevia.common.hydration.VideoHydration
import com.zendevia.cta.video.Video
import com.zendevia.cta.video.VideoCtaClickNotifier
import com.zendevia.cta.video.VideoCtaInfo

internal class VideoCtaRouter(
    private val videoHydration: VideoHydration,
) : Video, VideoCtaClickNotifier {

    /**
     * Holds one listener only; each set replaces the previous one, and null clears it.
     */
    private var ctaClickListener: Video.OnVideoCtaClickListener? = null

    override fun setOnVideoCtaClickListener(listener: Video.OnVideoCtaClickListener?) {
        ctaClickListener = listener
    }

    override fun setOnVideoHydrationListener(listener: VideoHydration.OnVideoHydrationListener?) {
        videoHydration.setOnVideoHydrationListener(listener)
    }

    override fun onVideoCtaClick(info: VideoCtaInfo): Boolean {
        // With no listener set, the click is reported as unhandled (false).
        return ctaClickListener?.onVideoCtaClick(info) ?: false
    }
}
