/*
 * Checks CtaButton against a TestHost's bindings: the lookup by embed instance id, the delayed
 * fade-in, a single visit event, the three ways it hides, and what a click tracks, reports and
 * opens. Each test builds the view through ctaButton, which attaches it and calls onViewCreated
 * before anything else. The main looper is idled after each call so the view model's work reaches
 * the view.
 */
package com.zendevia.cta

import android.content.Intent
import android.view.View
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.cta.CtaButtonClickAnalyticsEvent
import com.zendevia.common.cta.CtaDelay
import com.zendevia.datatracking.TrackingEvent.VisitorEvent.CtaClicked
import com.zendevia.datatracking.TrackingEvent.VisitorEvent.CtaVisited
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class CtaButtonTest {

    private fun TestHost.ctaButton(): CtaButton = CtaButton(activity).also {
        activity.setContentView(it)
        it.onViewCreated(EMBED_INSTANCE_ID, 30_000)
        idle()
    }

    @Test
    fun `finds its animator and view model under the embed instance id`() {
        val host = TestHost()
        host.ctaButton()
        assertSame(host.feed, host.viewModel().feedRepository)

        val other = CtaButton(host.activity).also { host.activity.setContentView(it) }
        // An embed instance id with nothing bound for it fails with NullPointerException, so the
        // lookup is keyed by the id that is passed in.
        assertThrows(NullPointerException::class.java) { other.onViewCreated("another-embed", 30_000) }
    }

    @Test
    fun `shows the label and fades in after the CTA delay`() {
        val host = TestHost(ctaDelay = CtaDelay(1.0, true))
        val cta = host.ctaButton()
        // While the choreographer is paused, animation frames run only as advance moves the clock,
        // 16 ms a step.
        ShadowChoreographer.setPaused(true)

        cta.onPlayerVisibilityChanged(true)
        idle()
        assertEquals(View.VISIBLE, cta.visibility)
        assertEquals("Shop now", cta.binding.cta.text.toString())
        // 31 frames, 496 ms: still before the 1000 ms CTA delay.
        advance(500)
        assertEquals(0f, cta.binding.cta.alpha)
        // 37 more frames, 1088 ms in all: the fade has begun but is less than half done.
        advance(600)
        assertTrue(cta.binding.cta.alpha < 0.5f)
        // 1680 ms: the fade is complete.
        advance(600)
        assertEquals(1f, cta.binding.cta.alpha)
    }

    @Test
    fun `tracks the visit once and then shows without the animation`() {
        val host = TestHost()
        val cta = host.ctaButton()
        cta.onPlayerVisibilityChanged(true)
        idle()
        assertEquals(listOf(CtaVisited("video", "video-1")), host.tracker.events)

        cta.onPlayerVisibilityChanged(false)
        idle()
        // Paused before the second show, so an alpha of 1 straight away means that no animation
        // ran.
        ShadowChoreographer.setPaused(true)
        cta.onPlayerVisibilityChanged(true)
        idle()
        assertEquals(View.VISIBLE, cta.visibility)
        assertEquals(1f, cta.binding.cta.alpha)
        assertEquals(1, host.tracker.events.size)
    }

    @Test
    fun `hides when the player is hidden, the video has products or there is no label`() {
        val host = TestHost()
        val cta = host.ctaButton()
        for (hide in host.hiders(cta::onPlayerVisibilityChanged)) {
            // Reset each round, as the previous hider may have left a video with products or with
            // no call to action.
            host.feed.currentFeedElement = video()
            cta.onPlayerVisibilityChanged(true)
            idle()
            assertEquals(View.VISIBLE, cta.visibility)
            hide()
            idle()
            assertEquals(View.GONE, cta.visibility)
            assertEquals(0f, cta.binding.cta.alpha)
        }
    }

    @Test
    fun `a click is tracked and reported, and opens the URL only when the flag is set`() {
        // A fresh host per round, so the first round's events, reports and started activities
        // don't reach the second.
        for (trackingEnabled in listOf(true, false)) {
            val host = TestHost(trackingEnabled = trackingEnabled)
            val cta = host.ctaButton()
            cta.onPlayerVisibilityChanged(true)
            idle()

            cta.binding.cta.performClick()
            idle()
            assertEquals(CtaClicked("video-1", "Shop now", "https://example.com/item", "https://example.com/track"), host.tracker.events.last())
            // The video's width 720 and height 1280 become playableWidth 720 and playableHeight
            // 1280, given in that swapped order.
            val videoInfo = VideoInfo("video-1", "A video", 30.0, null, 1280, 720)
            assertEquals(listOf(CtaButtonClickAnalyticsEvent("Shop now", "https://example.com/item", videoInfo)), host.reported)
            val opened = shadowOf(host.activity).nextStartedActivity
            if (trackingEnabled) assertEquals(Intent.ACTION_VIEW, opened.action) else assertNull(opened)
        }
    }
}
