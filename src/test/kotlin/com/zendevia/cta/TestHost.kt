package com.zendevia.cta

import android.content.Context
import androidx.activity.ComponentActivity
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.cta.ActionType
import com.zendevia.common.cta.CallToAction
import com.zendevia.common.cta.CtaDelay
import com.zendevia.common.feed.Video
import com.zendevia.common.hydration.VideoHydration
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.di.scope.DiScope
import com.zendevia.feed.FeedRepository
import com.zendevia.viewoptions.CtaOption.CtaMode
import org.robolectric.Robolectric

internal const val EMBED_INSTANCE_ID = "embed-1"

internal fun video(
    typeTranslation: String = "Shop now",
    type: ActionType = ActionType.BUY,
    products: List<String>? = null,
) = Video(
    id = "video-1",
    title = "A video",
    duration = 30.0,
    width = 720,
    height = 1280,
    callToAction = CallToAction(type, "https://example.com/item", "https://example.com/track", typeTranslation),
    products = products,
)

/** The host's part: its bindings in the root scope, then the feature installed, and an Activity. */
internal class TestHost(
    trackingEnabled: Boolean = true,
    ctaMode: CtaMode = CtaMode.FULL_WIDTH,
    ctaDelay: CtaDelay = CtaDelay(1.0, true),
    highlightDelay: CtaDelay = CtaDelay(0.5, true),
) {
    val activity: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    val feed = FeedRepository(video())
    val tracker = EventTracker()
    val reported = mutableListOf<Any>()
    val hydration = VideoHydration()

    init {
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        DiScope("").install { module ->
            module.singleProvide<Context> { activity.applicationContext }
            module.singleProvide { feed }
            module.singleProvide { tracker }
            module.singleProvide { HostAppAnalyticsReporter { reported += it } }
            module.singleProvide { FeedResourceInfoProvider("channel", "channel-1") }
            module.singleProvide { hydration }
            module.singleProvide { ctaMode }
            module.singleProvide("embedInstanceId") { EMBED_INSTANCE_ID }
            module.singleProvide("SDK_HANDLE_CTA_BUTTON_CLICK_QUALIFIER") { trackingEnabled }
            module.singleProvide("CTA_DELAY_QUALIFIER") { ctaDelay }
            module.singleProvide("CTA_HIGHLIGHT_DELAY_QUALIFIER") { highlightDelay }
        }
        ctaFeatureScope
    }
}
