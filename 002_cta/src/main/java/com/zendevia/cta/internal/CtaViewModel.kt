/*
 * Holds the CTA state for one embed and exposes it to the view as uiState, a StateFlow built by
 * mapping each CtaState through CtaStateMapper. Call-to-action results go out through events as
 * one-off emissions rather than as retained state.
 */
package com.zendevia.cta.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.cta.CallToAction
import com.zendevia.common.feed.Video
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.feed.FeedRepository
import com.zendevia.utility.SingleEventFlow
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class CtaViewModel(
    val feedRepository: FeedRepository,
    val eventTracker: EventTracker,
    val handleCtaButtonClick: Boolean,
    val analyticsReporter: HostAppAnalyticsReporter,
    val feedResourceInfoProvider: FeedResourceInfoProvider,
    val embedInstanceId: String,
    private val playId: String
) : ViewModel() {
    private val state: MutableStateFlow<CtaState> = MutableStateFlow(Idle)
    /**
     * Collection starts eagerly in viewModelScope, so uiState stays current even before the view
     * subscribes, and it stops when the view model is cleared.
     */
    val uiState: StateFlow<CtaUiState> = state
        .map { CtaStateMapper.toState(it) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = CtaUiState(),
        )
    val events: MutableSharedFlow<CallToAction?> = SingleEventFlow()
    private val clicked = AtomicBoolean(false)
    private var handled = false

    /**
     * Asks the repository for the current feed element, passing true. It returns the CTA type
     * translation only when that element is a Video with a call to action, and null otherwise.
     */
    fun getCtaType(): String? {
        val feedElement = feedRepository.getCurrentFeedElement(true)
        return (feedElement as? Video)?.callToAction?.typeTranslation
    }
}
