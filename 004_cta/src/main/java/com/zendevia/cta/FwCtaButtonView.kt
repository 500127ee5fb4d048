/*
 * A call-to-action button view that draws itself from a view model's state flow and reacts to
 * one-shot events on that view model's event flow. onViewCreated must run once the view has a
 * view-tree lifecycle owner. It binds DI, wires the animation controller's callbacks so they write
 * new states, and starts one collector for state and one for events. Player visibility changes
 * emit start, restart or hide events. Clicks build event data from the feed element, report
 * analytics, and emit an open-URL event only when the client does not consume the click and
 * playback is inline.
 */
package com.zendevia.cta

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.InsetDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.analyticsevents.cta.CtaButtonClickAnalyticsEvent
import com.zendevia.analyticsevents.toVideoInfo
import com.zendevia.common.activity
import com.zendevia.common.openUrl
import com.zendevia.common.spToPx
import com.zendevia.common.cta.CallToAction
import com.zendevia.common.cta.CtaStyle
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.widget.Shape
import com.zendevia.cta.databinding.FwCtaBtnCtaBinding
import com.zendevia.cta.internal.CtaAnimationController
import com.zendevia.cta.internal.CtaButtonClickedEventData
import com.zendevia.cta.internal.CtaButtonUiState
import com.zendevia.cta.internal.CtaHideEvent
import com.zendevia.cta.internal.CtaIdleState
import com.zendevia.cta.internal.CtaOpenUrlEvent
import com.zendevia.cta.internal.CtaRestartEvent
import com.zendevia.cta.internal.CtaStartAnimationEvent
import com.zendevia.cta.internal.CtaViewModel
import com.zendevia.cta.internal.DelayAndColorAnimation
import com.zendevia.cta.internal.HiddenState
import com.zendevia.cta.internal.HighlightedState
import com.zendevia.cta.video.VideoCtaInfo
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.common.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.utility.setOnSingleClick
import com.zendevia.viewoptions.CtaOption.CtaMode
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@Suppress("unused")
internal class FwCtaButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = getCtaFeatureScope()

    /**
     * The binding is created during construction with this view as parent, so binding.cta exists
     * before any other method runs.
     */
    private val binding = FwCtaBtnCtaBinding.inflate(LayoutInflater.from(context), this)

    private val viewModel by lazyViewModel<CtaViewModel>()
    private val ctaAnimationManager by lazyInject<CtaAnimationController>()
    private val ctaMode by lazyInject<CtaMode>()
    /**
     * Null when the scope has no binding for the qualifier key; a null style makes render fall
     * back to tinting the existing background.
     */
    private val ctaStyle: CtaStyle? by lazy {
        scope.provideOrNull(
            createKey("CTA_STYLE_QUALIFIER", CtaStyle::class.java),
            ParametersHolder()
        ) as CtaStyle?
    }

    private fun setupAnimationManagerListeners(
        onGeneralEventCallback: (GeneralTrackingEvent) -> Unit
    ) {
        // CtaVisited is reported at most once per view model because hasEnded is set right after.
        // isTracked is set on every call, which later makes onPlayerVisibilityChanged emit a
        // restart instead of a new start.
        ctaAnimationManager.onViewVisible = {
            if (!viewModel.hasEnded) {
                onGeneralEventCallback(GeneralTrackingEvent.CtaVisited)
                viewModel.hasEnded = true
            }
            viewModel.isTracked.set(true)
        }
        // Alpha updates keep the current color and color updates keep the current alpha, so the
        // two callbacks can interleave without losing each other's value.
        ctaAnimationManager.onAnimatedValueChanged = {
            viewModel.mutableState.value =
                DelayAndColorAnimation(
                    viewModel.getActionType().orEmpty(),
                    it,
                    viewModel.state.value.color
                )
        }
        ctaAnimationManager.onAnimatedValueChangedColor = {
            viewModel.mutableState.value =
                DelayAndColorAnimation(
                    viewModel.getActionType().orEmpty(),
                    viewModel.state.value.alpha,
                    it
                )
        }
        // The restart event is handled by the event collector, which cancels the animation and
        // settles on a highlighted state with the end color.
        ctaAnimationManager.onAnimationsDone = {
            viewModel.singleEvents.tryEmit(CtaRestartEvent)
        }
    }

    /**
     * Visibility, alpha and text are applied on every call; the background depends on whether a
     * style with at least one setting exists.
     */
    private fun render(binding: FwCtaBtnCtaBinding, ctaButtonUiState: CtaButtonUiState) {
        binding.cta.isVisible = ctaButtonUiState.isVisible
        binding.cta.alpha = ctaButtonUiState.alpha
        binding.cta.text = ctaButtonUiState.text
        if (ctaStyle?.hasSetting == true) {
            val shape = MaterialShapeDrawable().apply {
                fillColor = ColorStateList.valueOf(ctaButtonUiState.color)
                // An oval shape gives fully rounded pill corners and a round rectangle uses the
                // dimension resource; any other Shape value leaves the drawable's default corners.
                if (ctaStyle.shapeOrDefault == Shape.SHAPE_OVAL) {
                    setCornerSize(ShapeAppearanceModel.PILL)
                } else if (ctaStyle.shapeOrDefault == Shape.SHAPE_ROUND_RECTANGLE) {
                    setCornerSize(resources.getDimension(R.dimen.fw_cta__rounded_corners_radius))
                }
            }
            // The inset copies the button's own top and bottom insets, so the custom shape keeps
            // the same vertical spacing as the default background.
            val inset = InsetDrawable(
                shape,
                0,
                binding.cta.insetTop,
                0,
                binding.cta.insetBottom
            )
            // The size is in pixels; with no font size in the style it is 14sp converted to
            // pixels, which matches COMPLEX_UNIT_PX.
            binding.cta.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctaStyle.fontSizeOrDefault(context))
            binding.cta.setTextColor(ctaStyle.textColorOrDefault)
            binding.cta.background = inset
        } else {
            // Without style settings the existing background is reused and only its tint changes.
            binding.cta.background.setTint(ctaButtonUiState.color)
        }
    }

    internal fun setCtaMode(ctaMode: CtaMode) {
        // All three modes apply the same horizontal margins on both sides and no vertical margins.
        val defaultMargin = resources.getDimension(com.zendevia.uikit.R.dimen.fw__space_normal).toInt()
        when (ctaMode) {
            CtaMode.FULL_WIDTH -> {
                binding.cta.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(defaultMargin, 0, defaultMargin, 0)
                }
            }
            CtaMode.COMPACT -> {
                // Reuses the current params, which are cast to FrameLayout params. The width is
                // half the root's width as last laid out, e.g. a root 1000px wide gives a 500px
                // button, and a root not yet measured gives 0.
                binding.cta.layoutParams = (binding.cta.layoutParams as LayoutParams).apply {
                    width = (binding.root.width * COMPACT_RATIO).toInt()
                    setMargins(defaultMargin, 0, defaultMargin, 0)
                }
            }
            // Wraps the text and centers the button in this frame.
            CtaMode.SIZE_TO_FIT -> {
                binding.cta.layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                ).apply {
                    setMargins(defaultMargin, 0, defaultMargin, 0)
                }
            }
        }
    }

    private val CtaStyle?.shapeOrDefault: Shape
        get() = this?.shape ?: Shape.SHAPE_ROUND_RECTANGLE

    private val CtaStyle?.textColorOrDefault: Int
        get() = this?.textColor ?: Color.WHITE

    private fun CtaStyle?.fontSizeOrDefault(context: Context): Float =
        this?.fontSize ?: spToPx(14f, context)

    /**
     * The style's background color wins when the style has settings. Otherwise the button's tint
     * color is used, and if either is null the constant applies. For example, a style with only a
     * text color falls straight to the constant rather than the tint.
     */
    internal fun getEndColor(): Int =
        if (ctaStyle?.hasSetting == true) {
            ctaStyle?.backgroundColor
        } else {
            binding.cta.backgroundTintList?.defaultColor
        } ?: 0xFF3A86FF.toInt()

    /**
     * True when any of the four style fields is non-null; a style with all four null is treated
     * like no style.
     */
    private val CtaStyle.hasSetting: Boolean
        get() = this.shape != null ||
                this.backgroundColor != null ||
                this.textColor != null ||
                this.fontSize != null

    fun onViewCreated(
        feedElement: FeedElement,
        videoDurationInMillis: Long,
        onGeneralEventCallback: (GeneralTrackingEvent) -> Unit
    ) {
        // Without a lifecycle owner nothing is wired and the else branch throws.
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
        if (lifecycleOwner != null) {
            // DI is bound before the next line first touches the lazy viewModel.
            bindDiToViewLifecycle()
            viewModel.feedElement = feedElement
            setupAnimationManagerListeners(onGeneralEventCallback)
            lifecycleOwner.lifecycleScope.launch {
                viewModel.state.collect {
                    // Hidden states always render. Visible states render only with non-empty text,
                    // and the layout mode is re-applied first so compact width follows the current
                    // root width. A visible state with null or empty text is skipped and the
                    // previous rendering stays.
                    if (!it.isVisible) {
                        render(binding, it)
                    } else if (!it.text.isNullOrEmpty()) {
                        setCtaMode(ctaMode)
                        render(binding, it)
                    }
                }
            }
            lifecycleOwner.lifecycleScope.launch {
                // collectLatest cancels an unfinished handler when the next event arrives.
                viewModel.singleEvents.collectLatest {
                    when (it) {
                        CtaStartAnimationEvent -> {
                            ctaAnimationManager.startAnimation(
                                videoDurationInMillis,
                                getEndColor()
                            )
                        }
                        CtaRestartEvent -> {
                            // Canceling first stops further animation callbacks from overwriting
                            // the highlighted state set next.
                            ctaAnimationManager.cancelAnimation()
                            viewModel.mutableState.value =
                                HighlightedState(
                                    viewModel.getActionType().orEmpty(),
                                    getEndColor()
                                )
                        }
                        CtaHideEvent -> {
                            ctaAnimationManager.cancelAnimation()
                            viewModel.mutableState.value =
                                HiddenState(viewModel.getActionType().orEmpty(), getEndColor())
                        }
                        is CtaOpenUrlEvent -> {
                            // When the view has no activity the URL is not opened.
                            activity?.let { activity ->
                                openUrl(activity, it.actionUrl)
                            }
                        }
                        else -> Unit
                    }
                }
            }
            binding.cta.setOnSingleClick {
                val eventData = with(viewModel) {
                    // Only a Video or a Livestream's trailer can carry the CTA; other feed
                    // elements yield no event data.
                    val video =
                        when (val element = viewModel.feedElement) {
                            is Video -> element
                            is Livestream -> element.trailer
                            else -> null
                        }
                    val cta = video?.let {
                        // The call to action stored by updateCallToAction takes precedence over
                        // the video's own.
                        callToAction ?: video.callToAction
                    }
                    if (video != null && cta != null) {
                        CtaButtonClickedEventData(
                            label = cta.typeTranslation,
                            actionUrl = cta.actionUrl,
                            actionType = cta.type,
                            ctaId = cta.trackUrl,
                            videoId = video.id,
                            video = video
                        )
                    } else {
                        null
                    }
                }
                // A click without both a video and a CTA does nothing at all.
                if (eventData != null) {
                    onGeneralEventCallback(GeneralTrackingEvent.CtaClicked)
                    // The client callback decides whether it handled the click; with no feed
                    // element this counts as not consumed.
                    val isConsumedByClient = viewModel.feedElement?.run {
                        val info = VideoCtaInfo(
                            eventData.videoId,
                            eventData.label,
                            eventData.actionUrl,
                            eventData.actionType,
                            toVideoInfo(
                                viewModel.embedInstanceId,
                                viewModel.feedResourceInfoProvider.feedType,
                                viewModel.feedResourceInfoProvider.channelId,
                                viewModel.feedResourceInfoProvider.playlistId
                            )
                        )
                        viewModel.videoImpl.onVideoCtaClick(info)
                    } ?: false

                    // Analytics are reported whether or not the client consumed the click.
                    viewModel.feedElement?.let {
                        val videoInfo = it.toVideoInfo(
                            viewModel.embedInstanceId,
                            viewModel.feedResourceInfoProvider.feedType,
                            viewModel.feedResourceInfoProvider.channelId,
                            viewModel.feedResourceInfoProvider.playlistId
                        )
                        viewModel.analyticsReporter.report(
                            CtaButtonClickAnalyticsEvent(
                                eventData.label,
                                eventData.actionUrl,
                                videoInfo
                            )
                        )
                    }

                    // The URL is opened through the event flow, so it is handled by the
                    // CtaOpenUrlEvent branch above.
                    if (!isConsumedByClient && viewModel.isInlinePlayback) {
                        viewModel.singleEvents.tryEmit(CtaOpenUrlEvent(eventData.actionUrl))
                    }
                }
            }
        } else {
            throw IllegalArgumentException("Cannot find LifecycleOwner")
        }
    }

    /**
     * The CTA is kept for later clicks, and its translated label replaces the text of any non-idle
     * state. The idle state is left unchanged, so no text appears until another state is set.
     */
    fun updateCallToAction(cta: CallToAction) {
        viewModel.callToAction = cta
        when (val current = viewModel.mutableState.value) {
            is HighlightedState -> viewModel.mutableState.value = current.copy(text = cta.typeTranslation)
            is HiddenState -> viewModel.mutableState.value = current.copy(text = cta.typeTranslation)
            is DelayAndColorAnimation -> viewModel.mutableState.value = current.copy(text = cta.typeTranslation)
            CtaIdleState -> Unit
        }
    }

    /**
     * Only stores the element for visibility checks and clicks; nothing is re-rendered.
     */
    fun updateFeedElement(feedElement: FeedElement) {
        viewModel.feedElement = feedElement
    }

    fun onPlayerVisibilityChanged(isVisible: Boolean) {
        // Clearing hasStarted allows the next visible call to start the animation again.
        if (!isVisible) {
            viewModel.hasStarted = false
            viewModel.singleEvents.tryEmit(CtaHideEvent)
        } else {
            // Visible calls do nothing until a feed element has been set.
            val feedElement = viewModel.feedElement ?: return
            // The CTA shows only when the element has no products and an action type exists. For
            // example, on the first visible call isTracked is false and hasStarted is false, so
            // one start is emitted. A second visible call with no hide in between emits nothing,
            // and once the view has been seen, visibility emits a restart.
            if (feedElement.products.isEmpty() && viewModel.getActionType() != null) {
                if (viewModel.isTracked.get()) {
                    viewModel.singleEvents.tryEmit(CtaRestartEvent)
                } else {
                    if (!viewModel.hasStarted) {
                        viewModel.hasStarted = true
                        viewModel.singleEvents.tryEmit(CtaStartAnimationEvent)
                    }
                }
            } else {
                viewModel.singleEvents.tryEmit(CtaHideEvent)
            }
        }
    }

    companion object {
        private const val TAG = "VideoPlayerV2"
        /**
         * Fraction of the root width given to the button in COMPACT mode.
         */
        private const val COMPACT_RATIO = 0.5
    }
}
