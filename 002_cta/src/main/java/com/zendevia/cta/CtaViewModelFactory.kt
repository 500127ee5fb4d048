/*
 * Builds the CTA view model by pulling each of its dependencies out of the given DiModule. Most
 * are looked up by type alone; the Boolean flag and the embed id String are also looked up by
 * qualifier name. The class plugs into ViewModelProvider, so the platform calls create when the
 * view model is first requested.
 */
package com.zendevia.cta

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.cta.internal.CtaResourceProvider
import com.zendevia.cta.internal.CtaViewModel
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.feed.FeedRepository

/**
 * Holds the module that every dependency is resolved from. Nothing is cached here, so each create
 * call resolves all seven values again and builds a new CtaViewModel.
 */
class CtaViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val thisModule: DiModule
) : ViewModelProvider.Factory {
    /**
     * Resolves the dependencies in argument order and returns the resulting CtaViewModel cast to
     * the requested type T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The Boolean and the String value are found by qualifier name, so the module must bind
        // exactly these names. Each lookup gets a fresh ParametersHolder().
        return CtaViewModel(
            feedRepository = thisModule.provide(
                createKey("", FeedRepository::class.java),
                ParametersHolder()
            ),
            resourceProvider = thisModule.provide(
                createKey("", CtaResourceProvider::class.java),
                ParametersHolder()
            ),
            eventTracker = thisModule.provide(
                createKey("", EventTracker::class.java),
                ParametersHolder()
            ),
            trackingEnabled = thisModule.provide(
                createKey("SDK_HANDLE_CTA_BUTTON_CLICK_QUALIFIER", Boolean::class.java),
                ParametersHolder()
            ),
            analyticsReporter = thisModule.provide(
                createKey("", HostAppAnalyticsReporter::class.java),
                ParametersHolder()
            ),
            feedResourceInfoProvider = thisModule.provide(
                createKey("", FeedResourceInfoProvider::class.java),
                ParametersHolder()
            ),
            embedInstanceId = thisModule.provide(
                createKey("embedInstanceId", String::class.java),
                ParametersHolder()
            ),
        ) as T
    }
}
