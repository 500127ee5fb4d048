/*
 * Holds CTA state for one embed and reads the CTA label from the current feed element. Raw state
 * lives in mutableState and starts at InitialCtaState. CtaStateFlowMapper turns it into the
 * exposed state, which is collected in viewModelScope and shows CtaStateStart until the mapper
 * emits.
 */
package com.zendevia.cta.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.feed.FeedRepository
import com.zendevia.utility.SingleEventFlow
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

internal class CtaViewModel(
    private val feedRepository: FeedRepository,
    private val handleCtaClick: Boolean,
    private val analyticsReporter: HostAppAnalyticsReporter,
    private val feedResourceInfoProvider: FeedResourceInfoProvider,
    private val embedInstanceId: String
) : ViewModel() {

    private val mutableState: MutableStateFlow<Cta.State> = MutableStateFlow(InitialCtaState)
    /**
     * SharingStarted.Eagerly begins collecting when the ViewModel is built, even with no
     * subscriber. Collection stops when viewModelScope is cancelled on clear.
     */
    private val state: StateFlow<Cta.State> = CtaStateFlowMapper(mutableState)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = CtaStateStart()
        )
    private val events = SingleEventFlow<Cta.Event>()
    private val clickHandled = AtomicBoolean(false)

    private var ctaShown = false

    /**
     * A Video supplies its own callToAction and a Livestream supplies its trailer's. Any other
     * element, a null element or a missing CTA gives null.
     */
    fun getCtaLabel(): String? {
        val video = when (val element = feedRepository.getCurrentFeedElement(true)) {
            is Video -> element
            is Livestream -> element.trailer
            else -> null
        }
        return video?.callToAction?.typeTranslation
    }
}
