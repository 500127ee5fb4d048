/*
 * Runs the feature in the order a host must follow. The host's values are bound in the root scope,
 * the lazy feature scope is then built over them, and the view is attached to the Activity before
 * onViewCreated. The main looper is idled after each call that changes state, so queued work
 * reaches the view. The view model is then read back from the Activity's store.
 */
package com.zendevia.cta.example

import android.content.Context
import android.os.Looper.getMainLooper
import androidx.activity.ComponentActivity
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.cta.ActionType
import com.zendevia.common.cta.CallToAction
import com.zendevia.common.cta.CtaDelay
import com.zendevia.common.feed.Video
import com.zendevia.common.hydration.VideoHydration
import com.zendevia.cta.FwCtaButtonView
import com.zendevia.cta.R
import com.zendevia.cta.ctaFeatureScope
import com.zendevia.cta.internal.CtaViewModel
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.common.Key
import com.zendevia.di.scope.DiScope
import com.zendevia.feed.FeedRepository
import com.zendevia.viewoptions.CtaOption.CtaMode
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The library's example: Robolectric is the host here. It binds a feed whose current video has a
 * call to action, shows a FwCtaButtonView over the player, clicks it, hides the player and prints
 * what happened. Run: mvn -B test -Dtest=CtaExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class CtaExample {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Set before the view is built, since a MaterialButton inflated under a theme that is not
        // a MaterialComponents one throws.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val callToAction = CallToAction(ActionType.BUY, "https://example.com/item", "https://example.com/track")
        val tracker = EventTracker()
        DiScope("").install { module ->
            module.singleProvide<Context> { activity.applicationContext }
            module.singleProvide { FeedRepository(Video("video-1", "A video", 30.0, 720, 1280, callToAction)) }
            module.singleProvide { tracker }
            module.singleProvide { HostAppAnalyticsReporter { println("analytics: $it") } }
            module.singleProvide { FeedResourceInfoProvider("channel", "channel-1") }
            module.singleProvide { VideoHydration() }
            module.singleProvide { CtaMode.FULL_WIDTH }
            module.singleProvide("embedInstanceId") { "embed-1" }
            module.singleProvide("SDK_HANDLE_CTA_BUTTON_CLICK_QUALIFIER") { true }
            // A constant delay: getDelayInMillis gives 1.0 × 1000 = 1000 ms, whatever the video's
            // length.
            module.singleProvide("CTA_DELAY_QUALIFIER") { CtaDelay(1.0, true) }
            // 500 ms; the tests show that a constant highlight delay counts from the end of the
            // CTA delay, so the highlight falls at 1500 ms.
            module.singleProvide("CTA_HIGHLIGHT_DELAY_QUALIFIER") { CtaDelay(0.5, true) }
        }
        // Read only to build the lazy scope now, after the bindings that it reads exist.
        ctaFeatureScope

        val view = FwCtaButtonView(activity)
        activity.setContentView(view)
        view.onViewCreated(30_000)
        view.onPlayerVisibilityChanged(true)
        shadowOf(getMainLooper()).idle()
        val button: MaterialButton = view.findViewById(R.id.cta)!!
        // The key is "com.zendevia.cta.internal.CtaViewModel::embed-1": the type name, an empty
        // qualifier and the embed instance id as the scope id, the same key the view used.
        val state = ViewModelProvider(activity)[Key(CtaViewModel::class.java, "", "embed-1").getViewModelKey(), CtaViewModel::class.java].uiState
        println("shown: label=${button.text} visible=${button.isVisible} alpha=${button.alpha} colour=#%08X".format(state.value.color))

        button.performClick()
        shadowOf(getMainLooper()).idle()
        // nextStartedActivity is null when the click opened nothing; the click flag is bound true
        // above, so an ACTION_VIEW Intent for the item URL is expected.
        println("opened: ${shadowOf(activity).nextStartedActivity?.data}")

        view.onPlayerVisibilityChanged(false)
        shadowOf(getMainLooper()).idle()
        println("hidden: visible=${button.isVisible}")
        tracker.events.forEach { println("tracked: $it") }
    }
}
