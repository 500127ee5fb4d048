/*
 * Holds the CTA state of one feed element for the UI. A private flow of BaseCtaState starts at
 * CtaIdleState and is mapped through toState. It is shared eagerly in the view model's scope, so
 * state holds a CtaButtonUiState from the start. The CTA type translation comes from the stored
 * call to action or from the feed element.
 */
package com.zendevia.cta.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.cta.CallToAction
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.cta.video.internal.VideoCtaRouter
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.utility.SingleEventFlow
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class CtaViewModel(
    private val isInlinePlayback: Boolean,
    private val analyticsReporter: HostAppAnalyticsReporter,
    private val feedResourceInfoProvider: FeedResourceInfoProvider,
    private val embedInstanceId: String,
    private val videoImpl: VideoCtaRouter
) : ViewModel() {

    /**
     * This is the source state, and observers see only its toState mapping.
     */
    private val mutableState = MutableStateFlow<BaseCtaState>(CtaIdleState)

    /**
     * getCtaTypeTranslation reads this when no call to action is stored.
     */
    var feedElement: FeedElement? = null
    val isTracked = AtomicBoolean(false)

    var hasStarted: Boolean = false
    var hasEnded: Boolean = false

    /**
     * UI state mapped from the current CTA state.
     */
    val state: StateFlow<CtaButtonUiState> =
        mutableState
            .map { it.toState() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, CtaButtonUiState())

    private val singleEvents: MutableSharedFlow<CtaEvent> = SingleEventFlow()

    private var callToAction: CallToAction? = null

    /**
     * Type translation of the current CTA, falling back to the CTA of the video
     * or of the livestream trailer.
     */
    fun getCtaTypeTranslation(): String? {
        // Prefers the stored call to action. Otherwise it uses a Video element itself or a
        // Livestream's trailer, and any other element, or none, yields null.
        val cta = callToAction ?: when (val element = feedElement) {
            is Video -> element
            is Livestream -> element.trailer
            else -> null
        }?.callToAction
        return cta?.typeTranslation
    }
}
