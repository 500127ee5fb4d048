/*
 * Checks FwCtaButtonView, which takes its scope from the feature and its view model from the
 * Activity. The tests cover what the view model is built with, the need for an attached view, the
 * timed fade-in and highlight, the single visit event, hiding, clicks, layout by CtaMode and the
 * choice of label. Every test builds a TestHost first, whose bindings the feature scope reads, and
 * then the view through ctaView. The timing tests pause the choreographer, step it with advance,
 * and read alpha and colour from the view model's uiState as well as from the button.
 */
package com.zendevia.cta

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.button.MaterialButton
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.cta.CtaButtonClickAnalyticsEvent
import com.zendevia.common.cta.ActionType
import com.zendevia.common.cta.CtaDelay
import com.zendevia.common.feed.Video
import com.zendevia.datatracking.TrackingEvent.VisitorEvent.CtaClicked
import com.zendevia.datatracking.TrackingEvent.VisitorEvent.CtaVisited
import com.zendevia.viewoptions.CtaOption.CtaMode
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
class FwCtaButtonViewTest {

    /**
     * Equals CtaButtonState's default colour, so any other colour means the highlight has begun.
     */
    private val startColor = 0x33000000
    /**
     * The literal is beyond Int's range, so Kotlin types it as a Long; toInt keeps its low 32 bits
     * as a negative Int, the type of uiState's colour.
     */
    private val highlightColor = 0xFF3A86FF.toInt()

    private fun FwCtaButtonView.button(): MaterialButton = findViewById(R.id.cta)!!

    @Test
    fun `starts with the view model of the feature's scope`() {
        val host = TestHost(trackingEnabled = false)
        val view = host.ctaView()

        // Gone before the player is reported visible.
        assertEquals(View.GONE, view.button().visibility)
        val viewModel = host.viewModel()
        assertSame(host.feed, viewModel.feedRepository)
        assertSame(host.tracker, viewModel.eventTracker)
        assertEquals(false, viewModel.trackingEnabled)
        assertEquals(EMBED_INSTANCE_ID, viewModel.embedInstanceId)
    }

    @Test
    fun `needs a lifecycle owner to start`() {
        val host = TestHost()
        // The view is not attached to a window, so its view tree has no LifecycleOwner for
        // onViewCreated to find.
        val error = assertThrows(IllegalArgumentException::class.java) { FwCtaButtonView(host.activity).onViewCreated(30_000) }
        assertEquals("Cannot find LifecycleOwner", error.message)
    }

    @Test
    fun `shows the label, fades in after the CTA delay and settles highlighted`() {
        val host = TestHost(ctaDelay = CtaDelay(1.0, true), highlightDelay = CtaDelay(0.5, true))
        val view = host.ctaView()
        ShadowChoreographer.setPaused(true)

        view.onPlayerVisibilityChanged(true)
        idle()
        // 896 ms, under the 1000 ms CTA delay: the state is still transparent.
        advance(900)
        assertEquals(0f, host.viewModel().uiState.value.alpha)
        // 1296 ms: fading in, while the highlight, due at 1000 + 500 = 1500 ms, has not begun.
        advance(400)
        val button = view.button()
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("Shop now", button.text.toString())
        assertTrue(button.alpha > 0f)
        assertEquals(startColor, host.viewModel().uiState.value.color)
        // 2288 ms: fully shown and highlighted.
        advance(1000)
        assertEquals(1f, button.alpha)
        assertEquals(highlightColor, host.viewModel().uiState.value.color)
        assertEquals(true, host.viewModel().uiState.value.visible)
    }

    @Test
    fun `a constant highlight delay counts from the end of the CTA delay, another is used as given`() {
        for ((highlightDelay, colorStarted) in listOf(CtaDelay(0.5, true) to false, CtaDelay(0.02, false) to true)) {
            // A share of the 30 s video: 0.05 is a CTA delay of 1.5 s; 0.02 a highlight delay of 0.6 s.
            val host = TestHost(ctaDelay = CtaDelay(0.05, false), highlightDelay = highlightDelay)
            val view = host.ctaView()
            ShadowChoreographer.setPaused(true)

            view.onPlayerVisibilityChanged(true)
            idle()
            // 1392 ms, before the 1500 ms CTA delay. The 0.6 s highlight has already begun, but
            // the one due at 1500 + 500 = 2000 ms has not.
            advance(1400)
            assertEquals(0f, view.button().alpha)
            assertEquals(colorStarted, host.viewModel().uiState.value.color != startColor)
            // 2880 ms: past both highlight times.
            advance(1500)
            assertEquals(highlightColor, host.viewModel().uiState.value.color)
        }
    }

    @Test
    fun `tracks the visit once and shows again highlighted without the animation`() {
        val host = TestHost()
        val view = host.ctaView()
        view.onPlayerVisibilityChanged(true)
        idle()
        // This view's visit event carries the current video as playable, which CtaButton's does
        // not.
        assertEquals(listOf(CtaVisited("video", "video-1", host.feed.currentFeedElement as Video)), host.tracker.events)

        view.onPlayerVisibilityChanged(false)
        idle()
        // With the choreographer paused, alpha 1 and the highlight colour at once show that a
        // second show skips both animations.
        ShadowChoreographer.setPaused(true)
        view.onPlayerVisibilityChanged(true)
        idle()
        assertEquals(View.VISIBLE, view.button().visibility)
        assertEquals(1f, view.button().alpha)
        assertEquals(highlightColor, host.viewModel().uiState.value.color)
        assertEquals(1, host.tracker.events.size)
    }

    @Test
    fun `is gone when the player is hidden, the video has products or there is no label`() {
        val host = TestHost()
        val view = host.ctaView()
        for (hide in host.hiders(view::onPlayerVisibilityChanged)) {
            // Reset each round, since a hider may leave a video with products or with no call to
            // action.
            host.feed.currentFeedElement = video()
            view.onPlayerVisibilityChanged(true)
            idle()
            assertEquals(View.VISIBLE, view.button().visibility)
            hide()
            idle()
            assertEquals(View.GONE, view.button().visibility)
        }
    }

    @Test
    fun `a click is tracked and reported, and opens the URL only when the flag is set`() {
        for (trackingEnabled in listOf(true, false)) {
            val host = TestHost(trackingEnabled = trackingEnabled)
            val view = host.ctaView()
            view.onPlayerVisibilityChanged(true)
            idle()

            view.button().performClick()
            idle()
            val video = host.feed.currentFeedElement as Video
            assertEquals(
                CtaClicked("video-1", "Shop now", "https://example.com/item", "https://example.com/track", video),
                host.tracker.events.last(),
            )
            // playableHeight 1280 and playableWidth 720 come from the video's height and width.
            // feedType, channelSlug and authorId come from FeedResourceInfoProvider's "channel"
            // and "channel-1", and hasCta is true because the video has a call to action.
            val videoInfo = VideoInfo(
                "video-1", "A video", 30.0, null, 1280, 720, hasCta = true, isAd = false, hashtags = emptyList(),
                feedType = "channel", channelSlug = "channel-1", authorId = "channel-1", embedInstanceId = EMBED_INSTANCE_ID,
            )
            assertEquals(listOf(CtaButtonClickAnalyticsEvent("Shop now", "https://example.com/item", videoInfo)), host.reported)
            val opened = shadowOf(host.activity).nextStartedActivity
            if (trackingEnabled) {
                assertEquals(Intent.ACTION_VIEW, opened.action)
                assertEquals(Uri.parse("https://example.com/item"), opened.data)
            } else {
                assertNull(opened)
            }
        }
    }

    @Test
    fun `lays the button out by the CTA mode once the root is laid out`() {
        for (mode in CtaMode.values()) {
            val host = TestHost(ctaMode = mode)
            val view = host.ctaView()
            val params = view.button().layoutParams as FrameLayout.LayoutParams
            val expectedWidth = when (mode) {
                CtaMode.FULL_WIDTH -> ViewGroup.LayoutParams.MATCH_PARENT
                // COMPACT takes half the root's width, so the root must be laid out before this is
                // read.
                CtaMode.COMPACT -> view.width / 2
                CtaMode.SIZE_TO_FIT -> ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // Guards the COMPACT case, where a zero width would make width / 2 match trivially.
            assertTrue(view.width > 0)
            assertEquals(mode.name, expectedWidth, params.width)
            // toInt truncates the dimension, so the margins are compared in whole pixels.
            val margin = view.resources.getDimension(com.zendevia.uikit.R.dimen.fw__space_normal).toInt()
            assertEquals(listOf(margin, margin), listOf(params.leftMargin, params.rightMargin))
            // Only SIZE_TO_FIT is checked for centring; the gravity of the other modes is not
            // asserted.
            if (mode == CtaMode.SIZE_TO_FIT) assertEquals(Gravity.CENTER, params.gravity)
        }
    }

    @Test
    fun `labels the button with the type translation, else by its action type`() {
        val host = TestHost()
        val view = host.ctaView()
        // A non-empty typeTranslation wins; an empty one falls back to a label chosen by
        // ActionType.
        val labels = mapOf(
            video(typeTranslation = "Get it") to "Get it",
            video(typeTranslation = "", type = ActionType.BUY) to "Buy",
            video(typeTranslation = "", type = ActionType.VIEW) to "See more",
            video(typeTranslation = "", type = ActionType.DOWNLOAD) to "Download",
            video(typeTranslation = "", type = ActionType.BOOK) to "Book now",
        )
        for ((video, label) in labels) {
            host.feed.currentFeedElement = video
            // Called again while the button is already shown, so the label follows the current
            // video on every show.
            view.onPlayerVisibilityChanged(true)
            idle()
            assertEquals(label, view.button().text.toString())
        }
    }
}
