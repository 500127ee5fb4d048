/*
 * A ViewModelProvider.Factory that builds CtaViewModel from dependencies it resolves from a
 * DiModule. Each dependency is fetched by a class key plus a qualifier string, then cast to the
 * expected type. If a binding is missing or has the wrong type, the failure surfaces when the
 * ViewModel is created, not when the factory is built.
 */
package com.zendevia.cta

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.cta.internal.CtaViewModel
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.feed.FeedRepository

/**
 * The module must already hold bindings for every dependency that create resolves.
 */
class CtaViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored and a CtaViewModel is always returned. The Boolean key uses
     * javaObjectType, so it names java.lang.Boolean rather than the primitive boolean class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CtaViewModel(
            feedRepository = module.provide(
                createKey("", FeedRepository::class.java),
                ParametersHolder()
            ) as FeedRepository,
            handleCtaClick = module.provide(
                createKey("SDK_HANDLE_CTA_BUTTON_CLICK_QUALIFIER", Boolean::class.javaObjectType),
                ParametersHolder()
            ) as Boolean,
            analyticsReporter = module.provide(
                createKey("", HostAppAnalyticsReporter::class.java),
                ParametersHolder()
            ) as HostAppAnalyticsReporter,
            feedResourceInfoProvider = module.provide(
                createKey("", FeedResourceInfoProvider::class.java),
                ParametersHolder()
            ) as FeedResourceInfoProvider,
            embedInstanceId = module.provide(
                createKey("embedInstanceId", String::class.java),
                ParametersHolder()
            ) as String
        ) as T
}
