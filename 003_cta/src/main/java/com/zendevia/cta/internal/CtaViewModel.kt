/*
 * Holds the CTA button state for one embed. state carries the raw CtaState, and uiState mirrors it
 * as a CtaButtonState through each state's toViewState. getButtonLabel derives the label from the
 * current feed element when that element is a video.
 */
package com.zendevia.cta.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.cta.ActionType
import com.zendevia.common.feed.Video
import com.zendevia.cta.R
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.feed.FeedRepository
import com.zendevia.utility.SingleEventFlow
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * ViewModel holding the CTA button state
 */
internal class CtaViewModel(
    val feedRepository: FeedRepository,
    private val resourceProvider: CtaResourceProvider,
    val eventTracker: EventTracker,
    val trackingEnabled: Boolean,
    val analyticsReporter: HostAppAnalyticsReporter,
    val feedResourceInfoProvider: FeedResourceInfoProvider,
    val embedInstanceId: String,
) : ViewModel() {

    var initialized: Boolean = false

    val state: MutableStateFlow<CtaState> = MutableStateFlow(EmptyCtaState)

    /**
     * Started eagerly in viewModelScope, so the mapping runs from construction and value stays
     * current without collectors. The initial CtaButtonState() equals what EmptyCtaState maps to.
     */
    val uiState: StateFlow<CtaButtonState> = state.map { it.toViewState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = CtaButtonState()
        )

    val singleEventFlow = SingleEventFlow()
    /**
     * An AtomicBoolean lets concurrent callers test and set this flag without a lock.
     */
    val eventSent = AtomicBoolean(false)

    fun getButtonLabel(): String? {
        // Returns null when the current element is not a Video or has no callToAction. A non-empty
        // typeTranslation wins. Otherwise the action type picks a localized string, and any other
        // type yields an empty string.
        val videoFeedElement = feedRepository.getCurrentFeedElement(initPlayers = true) as? Video
        return videoFeedElement?.callToAction?.let { cta ->
            cta.typeTranslation.ifEmpty {
                when (cta.type) {
                    ActionType.BUY -> resourceProvider.context.getString(R.string.fw_cta__buy)
                    ActionType.VIEW -> resourceProvider.context.getString(R.string.fw_cta__see_more)
                    ActionType.DOWNLOAD -> resourceProvider.context.getString(R.string.fw_cta__download)
                    ActionType.BOOK -> resourceProvider.context.getString(R.string.fw_cta__book_now)
                    else -> ""
                }
            }
        }
    }
}
