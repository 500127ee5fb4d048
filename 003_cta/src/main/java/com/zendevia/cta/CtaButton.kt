/*
 * Shows a call-to-action button and drives it from view states that the view model emits on
 * singleEventFlow. onViewCreated must run first: it stores the embed instance id, wires the
 * animator callbacks, gets the view model for that id, collects the flow in the lifecycle scope
 * and installs the click handler. After that, onPlayerVisibilityChanged chooses which state to
 * emit. The click handler tracks and reports the click, then may emit OpenUrl. The visit flags
 * initialized and eventSent live on the view model, so every view that gets the same view model
 * key shares them.
 */
package com.zendevia.cta

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.cta.CtaButtonClickAnalyticsEvent
import com.zendevia.common.feed.Video
import com.zendevia.common.openUrl
import com.zendevia.cta.databinding.FwCtaBtnCtaBinding
import com.zendevia.cta.internal.CtaAnimator
import com.zendevia.cta.internal.CtaButtonClickedEventData
import com.zendevia.cta.internal.CtaViewModel
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.common.Key
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.mainFactories
import com.zendevia.di.parameter.ParametersHolder
import com.zendevia.uikit.getBadge
import com.zendevia.uikit.toPlayable
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

public class CtaButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    internal val binding = FwCtaBtnCtaBinding.inflate(LayoutInflater.from(context), this)

    private var viewModel: CtaViewModel? = null
    /**
     * The lazy animator reads this on first access, which is why onViewCreated assigns it before
     * touching ctaAnimationManager; reading the animator earlier throws because the property is
     * still uninitialized.
     */
    private lateinit var embedInstanceId: String

    // Resolved from the DI graph in the scope of the embed instance
    private val ctaAnimationManager: CtaAnimator by SynchronizedLazyImpl({
        // If no factory is registered under this key, the result is null and the cast to
        // CtaAnimator throws on first access.
        val key = Key(CtaAnimator::class.java, "", embedInstanceId)
        (mainFactories[key] as TypeFactory<*>?)?.build(ParametersHolder()) as CtaAnimator
    }, null)

    public fun onViewCreated(embedInstanceId: String, videoDurationInMillis: Long) {
        this.embedInstanceId = embedInstanceId
        // The visit is tracked only when a current feed element exists; if it is null, initialized
        // stays false so a later threshold can still track it. eventSent is set either way, and
        // onPlayerVisibilityChanged uses it to emit Show instead of replaying the animation.
        ctaAnimationManager.onAlphaThresholdReached = {
            viewModel?.let { vm ->
                // The visit is tracked only once per view model
                if (!vm.initialized) {
                    val currentFeedElement = vm.feedRepository.currentFeedElement
                    if (currentFeedElement != null) {
                        vm.eventTracker.track(
                            TrackingEvent.VisitorEvent.CtaVisited(
                                currentFeedElement.elementVariant,
                                currentFeedElement.elementId,
                            ),
                        )
                        vm.initialized = true
                    }
                }
                vm.eventSent.set(true)
            }
        }
        ctaAnimationManager.onAlphaChanged = { alpha ->
            binding.cta.alpha = alpha
        }

        val lifecycleOwner = findViewTreeLifecycleOwner() ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        // The view model is resolved only once per view, so repeated onViewCreated calls reuse it;
        // factory!! throws if nothing is registered for the key.
        if (viewModel == null) {
            val key = Key(CtaViewModel::class.java, "", embedInstanceId)
            val factory = (mainFactories[key] as? TypeFactory<*>)?.build(ParametersHolder()) as ViewModelProvider.Factory?
            val viewModelStoreOwner = findNearestViewModelStoreOwner()
                ?: throw IllegalArgumentException("Cannot find ViewModelStoreOwner")
            viewModel = ViewModelProvider(viewModelStoreOwner, factory!!).get(key.getViewModelKey(), CtaViewModel::class.java)
        }

        lifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels handling of a state still in progress when a newer one
            // arrives, and collection stops when the lifecycle scope ends.
            viewModel?.singleEventFlow?.collectLatest { viewState ->
                when (viewState) {
                    is CtaButtonViewState.StartAnimation -> {
                        binding.root.isVisible = true
                        // The animator then reports alpha through onAlphaChanged and fires
                        // onAlphaThresholdReached, which is what marks the visit.
                        ctaAnimationManager.startAnimation(videoDurationInMillis)
                        binding.cta.text = viewState.text
                    }

                    is CtaButtonViewState.Show -> {
                        binding.root.isVisible = true
                        binding.cta.alpha = 1f
                        binding.cta.text = viewState.text
                    }

                    is CtaButtonViewState.Hide -> {
                        // Alpha is reset together with visibility, so after Hide the button stays
                        // transparent until Show or the animator changes it.
                        binding.cta.alpha = 0f
                        binding.root.isVisible = false
                    }

                    is CtaButtonViewState.OpenUrl -> {
                        (context as? Activity)?.openUrl(viewState.url)
                    }
                }
            }
        }

        // Click data is built only when the current element is a Video that has a callToAction and
        // the view model returns a label; otherwise the click does nothing.
        binding.cta.setOnSingleClick {
            viewModel?.let { vm ->
                val clickData = (vm.feedRepository.currentFeedElement as? Video)?.let { video ->
                    val callToAction = video.callToAction ?: return@let null
                    val text = vm.getButtonLabel() ?: return@let null
                    CtaButtonClickedEventData(text, callToAction.actionUrl, callToAction.type, callToAction.trackUrl, video.id, video)
                }
                if (clickData != null) {
                    vm.eventTracker.track(
                        TrackingEvent.VisitorEvent.CtaClicked(clickData.id, clickData.label, clickData.actionUrl, clickData.trackUrl),
                    )
                    vm.feedRepository.currentFeedElement?.let { feedElement ->
                        val playable = feedElement.toPlayable()
                        vm.analyticsReporter.report(
                            CtaButtonClickAnalyticsEvent(
                                clickData.label,
                                clickData.actionUrl,
                                VideoInfo(
                                    playable.id,
                                    playable.title,
                                    playable.duration,
                                    feedElement.getBadge(),
                                    playable.height,
                                    playable.width,
                                ),
                            ),
                        )
                    }
                    // The URL is opened only when trackingEnabled is true, and the collector opens
                    // it only if the context is an Activity.
                    if (vm.trackingEnabled) {
                        vm.singleEventFlow.tryEmit(CtaButtonViewState.OpenUrl(clickData.actionUrl))
                    }
                }
            }
        }
    }

    public fun onPlayerVisibilityChanged(isVisible: Boolean) {
        // Before onViewCreated has set the view model this returns without emitting anything.
        val vm = viewModel ?: return
        if (isVisible) {
            val video = vm.feedRepository.currentFeedElement as? Video
            // The button is shown only for videos without products
            if (video != null && video.products.isNullOrEmpty()) {
                val text = vm.getButtonLabel()
                if (text != null) {
                    // For example, a visible Video with no products and label "Shop" emits
                    // StartAnimation("Shop") until the alpha threshold sets eventSent, and
                    // Show("Shop") after that.
                    if (!vm.eventSent.get()) {
                        vm.singleEventFlow.tryEmit(CtaButtonViewState.StartAnimation(text))
                    } else {
                        vm.singleEventFlow.tryEmit(CtaButtonViewState.Show(text))
                    }
                    return
                }
            }
        }
        // Reached when the player is hidden, the element is not a Video, it has products, or no
        // label is available.
        vm.singleEventFlow.tryEmit(CtaButtonViewState.Hide)
    }
}
