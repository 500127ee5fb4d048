/*
 * A call-to-action button sits over a video player, and a view model's state and one-shot events
 * drive its look and behaviour. The host calls onViewCreated once to start the wiring, then calls
 * onPlayerVisibilityChanged as the player appears or hides. Those visibility calls emit events,
 * and the collector started in onViewCreated turns each event into an animation, a new button
 * state or a URL launch. Animator callbacks write alpha and colour frames into the view model's
 * state, which flows back through uiState to render. Clicks are tracked and reported before a
 * URL-open event is emitted.
 */
package com.zendevia.cta

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.doOnNextLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.cta.CtaButtonClickAnalyticsEvent
import com.zendevia.common.feed.Video
import com.zendevia.common.getUnwrappedContext
import com.zendevia.common.openUrl
import com.zendevia.cta.databinding.FwCtaBtnCtaBinding
import com.zendevia.cta.internal.CtaAnimateInEvent
import com.zendevia.cta.internal.CtaAnimationsDoneEvent
import com.zendevia.cta.internal.CtaAnimator
import com.zendevia.cta.internal.CtaButtonClickedEventData
import com.zendevia.cta.internal.CtaButtonState
import com.zendevia.cta.internal.CtaHideEvent
import com.zendevia.cta.internal.CtaViewModel
import com.zendevia.cta.internal.DelayAndColorAnimation
import com.zendevia.cta.internal.Highlighted
import com.zendevia.cta.internal.Hidden
import com.zendevia.cta.internal.OpenUrl
import com.zendevia.datatracking.TrackingEvent.VisitorEvent.CtaClicked
import com.zendevia.datatracking.TrackingEvent.VisitorEvent.CtaVisited
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyInject
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.uikit.R
import com.zendevia.uikit.getBadge
import com.zendevia.uikit.hasCta
import com.zendevia.uikit.toPlayable
import com.zendevia.utility.setOnSingleClick
import com.zendevia.viewoptions.CtaOption.CtaMode
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class FwCtaButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this

    /**
     * Dependencies for the lazy properties below are resolved from this scope, so
     * bindDiToViewLifecycle must run before any of them is first read.
     */
    override val scope: DiScope = ctaFeatureScope

    /**
     * The layout is inflated with this FrameLayout as its parent, so binding.root and binding.cta
     * live inside this view.
     */
    private val binding: FwCtaBtnCtaBinding = FwCtaBtnCtaBinding.inflate(
        LayoutInflater.from(context), this
    )

    private val viewModel: CtaViewModel by lazyViewModel()

    private val ctaAnimationManager: CtaAnimator by lazyInject()

    private val ctaMode: CtaMode by lazyInject()

    /**
     * Must run before any animation starts, or the animator would report progress to no one. The
     * alpha and colour callbacks each rebuild the whole state, taking the component that did not
     * change from the current uiState, so a colour frame keeps the latest alpha and the reverse.
     */
    private fun setupAnimationManagerListeners() {
        ctaAnimationManager.onAlphaThresholdReached = {
            viewModel.triggerVisitedEvent()
        }
        ctaAnimationManager.onAlphaChanged = { alpha ->
            val state = viewModel.uiState.value
            viewModel.state.value = DelayAndColorAnimation(
                text = viewModel.getButtonLabel().orEmpty(),
                alpha = alpha,
                color = state.color
            )
        }
        ctaAnimationManager.onColorChanged = { color ->
            val state = viewModel.uiState.value
            viewModel.state.value = DelayAndColorAnimation(
                text = viewModel.getButtonLabel().orEmpty(),
                alpha = state.alpha,
                color = color
            )
        }
        // The done event goes through the same event flow as the others, and the collector in
        // onViewCreated maps it to the Highlighted state.
        ctaAnimationManager.onAnimationEnd = {
            viewModel.singleEventFlow.tryEmit(CtaAnimationsDoneEvent)
        }
    }

    /**
     * The visited event is tracked at most once per view model, because initialized then stays
     * true. If there is no current feed element, initialized stays false and a later threshold
     * call tries again.
     */
    private fun CtaViewModel.triggerVisitedEvent() {
        if (!initialized) {
            feedRepository.getCurrentFeedElement(true)?.let { feedElement ->
                val playable = feedElement.toPlayable()
                val event = CtaVisited(
                    feedElementType = feedElement.elementVariant,
                    id = feedElement.elementId,
                    playable = playable
                )
                eventTracker.track(event)
                initialized = true
            }
        }
        // This is set even when nothing was tracked. It makes onPlayerVisibilityChanged skip the
        // intro animation from then on and go straight to the done state.
        eventSent.set(true)
    }

    private fun render(binding: FwCtaBtnCtaBinding, ctaButtonUiState: CtaButtonState) {
        binding.cta.visibility = if (ctaButtonUiState.visible) VISIBLE else GONE
        binding.cta.alpha = ctaButtonUiState.alpha
        binding.cta.text = ctaButtonUiState.text
        binding.cta.setBackgroundColor(ctaButtonUiState.color)
    }

    @Suppress("CyclomaticComplexMethod")
    private fun setCtaMode(ctaMode: CtaMode) {
        val parentView = binding.root
        // The mode is applied at once only when the root has a finished layout, because COMPACT
        // reads the root's measured width. Otherwise the same work is deferred to the next layout
        // pass, so the width is not taken as 0.
        if (!parentView.isLayoutRequested && ViewCompat.isLaidOut(parentView)) {
            val margin = resources.getDimension(R.dimen.fw__space_normal).toInt()
            when (ctaMode) {
                CtaMode.FULL_WIDTH -> {
                    binding.cta.layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(margin, 0, margin, 0)
                    }
                }
                // COMPACT edits the existing params, which keeps their height and gravity, and
                // sets the width to a fraction of the root. For a root 1080 px wide, 1080 × 0.5 =
                // 540.0, so the width becomes 540.
                CtaMode.COMPACT -> {
                    binding.cta.layoutParams = (binding.cta.layoutParams as LayoutParams).apply {
                        width = binding.root.width.times(COMPACT_RATIO).toInt()
                        setMargins(margin, 0, margin, 0)
                    }
                }
                // SIZE_TO_FIT wraps the label and centres the button in the frame. All three modes
                // use the same horizontal margins and no vertical margin.
                CtaMode.SIZE_TO_FIT -> {
                    binding.cta.layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    ).apply {
                        setMargins(margin, 0, margin, 0)
                    }
                }
            }
        } else {
            // Apply the mode once the parent has been measured
            parentView.doOnNextLayout {
                val margin = resources.getDimension(R.dimen.fw__space_normal).toInt()
                when (ctaMode) {
                    CtaMode.FULL_WIDTH -> {
                        binding.cta.layoutParams = LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            setMargins(margin, 0, margin, 0)
                        }
                    }
                    CtaMode.COMPACT -> {
                        binding.cta.layoutParams = (binding.cta.layoutParams as LayoutParams).apply {
                            width = binding.root.width.times(COMPACT_RATIO).toInt()
                            setMargins(margin, 0, margin, 0)
                        }
                    }
                    CtaMode.SIZE_TO_FIT -> {
                        binding.cta.layoutParams = LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER
                        ).apply {
                            setMargins(margin, 0, margin, 0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws IllegalArgumentException when no LifecycleOwner is found in the view tree. The steps
     * run in a fixed order: bind DI, then listeners, then the collectors, then the click handler,
     * and last the layout mode.
     */
    fun onViewCreated(
        videoDurationInMillis: Long
    ) {
        val lifecycleOwner = findViewTreeLifecycleOwner()
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")

        bindDiToViewLifecycle()

        setupAnimationManagerListeners()
        // Each emitted CtaButtonState is rendered for as long as the owner's lifecycleScope is
        // active.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                render(binding, uiState)
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels the handling of one event when the next arrives. The video
            // duration captured here is passed to the animator on every animate-in event.
            viewModel.singleEventFlow.collectLatest { event ->
                when (event) {
                    CtaAnimateInEvent -> {
                        ctaAnimationManager.startAnimation(videoDurationInMillis)
                    }
                    CtaAnimationsDoneEvent -> {
                        viewModel.state.value =
                            Highlighted(viewModel.getButtonLabel().orEmpty())
                    }
                    CtaHideEvent -> {
                        // An OpenUrl event opens its link only when the unwrapped context is an
                        // Activity. Otherwise the event is dropped.
                        viewModel.state.value = Hidden(viewModel.getButtonLabel().orEmpty())
                    }
                    is OpenUrl -> {
                        (getUnwrappedContext() as? Activity)?.openUrl(event.url)
                    }
                }
            }
        }
        // Nothing happens on a click unless the current element is a Video with a callToAction and
        // the view model returns a label. When all three exist, a CtaClicked event is tracked and
        // an analytics event is reported. An OpenUrl event is emitted only when trackingEnabled is
        // true.
        binding.cta.setOnSingleClick {
            viewModel.feedRepository.getCurrentFeedElement(true)?.let { feedElement ->
                (feedElement as? Video)?.callToAction?.let { callToAction ->
                    viewModel.getButtonLabel()?.let { label ->
                        CtaButtonClickedEventData(
                            feedElement = feedElement,
                            actionUrl = callToAction.actionUrl,
                            actionType = callToAction.type,
                            label = label,
                            id = feedElement.elementId,
                            trackUrl = callToAction.trackUrl
                        )
                    }
                }
            }?.let { ctaButtonClickedEvent ->
                CtaClicked(
                    id = ctaButtonClickedEvent.id,
                    label = ctaButtonClickedEvent.label,
                    link = ctaButtonClickedEvent.actionUrl,
                    track = ctaButtonClickedEvent.trackUrl,
                    playable = ctaButtonClickedEvent.feedElement.toPlayable()
                ).also {
                    viewModel.eventTracker.track(it)
                }

                // The current element is fetched again here, so the analytics videoInfo describes
                // whatever element is current now. A null from hasCta is reported as false.
                viewModel.feedRepository.getCurrentFeedElement(true)?.let { currentFeedElement ->
                    val playable = currentFeedElement.toPlayable()
                    viewModel.analyticsReporter.report(
                        CtaButtonClickAnalyticsEvent(
                            label = ctaButtonClickedEvent.label,
                            url = ctaButtonClickedEvent.actionUrl,
                            videoInfo = VideoInfo(
                                videoId = playable.id,
                                title = playable.title,
                                durationS = playable.duration,
                                badge = currentFeedElement.getBadge(),
                                playableHeight = playable.height,
                                playableWidth = playable.width,
                                hasCta = currentFeedElement.hasCta() ?: false,
                                isAd = currentFeedElement.elementIsAd,
                                hashtags = playable.hashtags,
                                feedType = viewModel.feedResourceInfoProvider.feedType,
                                channelSlug = viewModel.feedResourceInfoProvider.channelId,
                                authorId = viewModel.feedResourceInfoProvider.channelId,
                                embedInstanceId = viewModel.embedInstanceId
                            )
                        )
                    )
                }
                if (viewModel.trackingEnabled) {
                    viewModel.singleEventFlow.tryEmit(OpenUrl(ctaButtonClickedEvent.actionUrl))
                }
            }
        }
        setCtaMode(ctaMode)
    }

    /**
     * Hiding always emits CtaHideEvent. Showing emits nothing when there is no current element. A
     * Video with no products and with a label gets the intro animation the first time, and gets
     * CtaAnimationsDoneEvent once eventSent is set. Every other case hides the button.
     */
    fun onPlayerVisibilityChanged(isVisible: Boolean) {
        if (!isVisible) {
            viewModel.singleEventFlow.tryEmit(CtaHideEvent)
        } else {
            viewModel.feedRepository.getCurrentFeedElement(true)?.let { element ->
                if (element is Video) {
                    val products = element.products
                    // The button is only shown for videos without products
                    if (products.isNullOrEmpty()) {
                        val buttonLabel = viewModel.getButtonLabel()
                        if (buttonLabel != null) {
                            // eventSent is set by the alpha-threshold callback, so a button that
                            // has already faded in once reappears highlighted without replaying
                            // the animation.
                            if (!viewModel.eventSent.get()) {
                                viewModel.singleEventFlow.tryEmit(CtaAnimateInEvent)
                            } else {
                                viewModel.singleEventFlow.tryEmit(CtaAnimationsDoneEvent)
                            }
                        } else {
                            viewModel.singleEventFlow.tryEmit(CtaHideEvent)
                        }
                    } else {
                        viewModel.singleEventFlow.tryEmit(CtaHideEvent)
                    }
                } else {
                    viewModel.singleEventFlow.tryEmit(CtaHideEvent)
                }
            }
        }
        // The layout mode is applied again on each show, so the button's size tracks the root's
        // current layout.
        if (isVisible) {
            setCtaMode(ctaMode)
        }
    }

    companion object {
        /**
         * Share of the root's width that the button takes in COMPACT mode.
         */
        private const val COMPACT_RATIO = 0.5
    }
}
