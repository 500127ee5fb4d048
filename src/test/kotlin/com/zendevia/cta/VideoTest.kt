/*
 * Checks that the feature scope gives one object as both Video and VideoCtaClickNotifier. Its
 * click answer follows the listener set on Video, and it passes its hydration listener on to the
 * VideoHydration bound by the host.
 */
package com.zendevia.cta

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.hydration.VideoHydration
import com.zendevia.cta.video.Video
import com.zendevia.cta.video.VideoCtaClickNotifier
import com.zendevia.cta.video.VideoCtaInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoTest {

    @Test
    fun `Video and VideoCtaClickNotifier are one router over the bound hydration`() {
        // Installs the bindings that the feature scope reads.
        TestHost()
        val video = ctaFeatureScope.provideWithoutParams<Video>()
        val notifier = ctaFeatureScope.provideWithoutParams<VideoCtaClickNotifier>()
        assertSame(video, notifier)

        val info = VideoCtaInfo("video-1", "Shop now", "https://example.com/item", "BUY", VideoInfo("video-1", "A video", 30.0, null, 1280, 720))
        // With no listener the answer is false; a listener gives its own answer, true here;
        // setting null removes it, back to false.
        val answers = mutableListOf(notifier.onVideoCtaClick(info))
        video.setOnVideoCtaClickListener { it == info }
        answers += notifier.onVideoCtaClick(info)
        video.setOnVideoCtaClickListener(null)
        answers += notifier.onVideoCtaClick(info)
        assertEquals(listOf(false, true, false), answers)

        val listener = object : VideoHydration.OnVideoHydrationListener {}
        video.setOnVideoHydrationListener(listener)
        assertSame(listener, videoHydration.listener)
    }
}
