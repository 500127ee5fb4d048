package com.zendevia.cta

import android.content.Context
import android.os.Looper.getMainLooper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.cta.ActionType
import com.zendevia.common.cta.CallToAction
import com.zendevia.common.cta.CtaDelay
import com.zendevia.common.feed.Video
import com.zendevia.common.hydration.VideoHydration
import com.zendevia.cta.internal.CtaViewModel
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.common.Key
import com.zendevia.di.scope.DiScope
import com.zendevia.feed.FeedRepository
import com.zendevia.viewoptions.CtaOption.CtaMode
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

internal const val EMBED_INSTANCE_ID = "embed-1"

/** One for all tests: the feature's router keeps the first one that it is built over. */
internal val videoHydration = VideoHydration()

internal fun idle() = shadowOf(getMainLooper()).idle()

/** Moves a paused choreographer on frame by frame. */
internal fun advance(millis: Long) = repeat((millis / 16).toInt()) {
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16))
}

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

    init {
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        DiScope("").install { module ->
            module.singleProvide<Context> { activity.applicationContext }
            module.singleProvide { feed }
            module.singleProvide { tracker }
            module.singleProvide { HostAppAnalyticsReporter { reported += it } }
            module.singleProvide { FeedResourceInfoProvider("channel", "channel-1") }
            module.singleProvide { videoHydration }
            module.singleProvide { ctaMode }
            module.singleProvide("embedInstanceId") { EMBED_INSTANCE_ID }
            module.singleProvide("SDK_HANDLE_CTA_BUTTON_CLICK_QUALIFIER") { trackingEnabled }
            module.singleProvide("CTA_DELAY_QUALIFIER") { ctaDelay }
            module.singleProvide("CTA_HIGHLIGHT_DELAY_QUALIFIER") { highlightDelay }
        }
        ctaFeatureScope
    }

    /** Each way that must hide the button: the player hidden, a video with products, a video with no label. */
    fun hiders(onPlayerVisibilityChanged: (Boolean) -> Unit): List<() -> Unit> = listOf(
        { onPlayerVisibilityChanged(false) },
        { feed.currentFeedElement = video(products = listOf("product-1")); onPlayerVisibilityChanged(true) },
        { feed.currentFeedElement = video().copy(callToAction = null); onPlayerVisibilityChanged(true) },
    )

    /** A FwCtaButtonView in the Activity, created for a 30 s video. */
    fun ctaView(): FwCtaButtonView = FwCtaButtonView(activity).also {
        activity.setContentView(it)
        it.onViewCreated(30_000)
        idle()
    }

    /** The view model that the Activity keeps for the embed instance; none is created here. */
    fun viewModel(): CtaViewModel = ViewModelProvider(activity.viewModelStore, object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = throw AssertionError("no view model kept")
    }).get(Key(CtaViewModel::class.java, "", EMBED_INSTANCE_ID).getViewModelKey(), CtaViewModel::class.java)
}
