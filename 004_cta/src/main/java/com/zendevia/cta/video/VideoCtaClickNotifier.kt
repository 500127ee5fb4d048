package com.zendevia.cta.video

/**
 * Interface for notifying about video CTA (Call-to-Action) click events.
 */
public interface VideoCtaClickNotifier {
    /**
     * Called when a CTA is clicked in a video.
     *
     * @param info The [VideoCtaInfo] containing details about the clicked CTA.
     */
    public fun onVideoCtaClick(info: VideoCtaInfo): Boolean
}
