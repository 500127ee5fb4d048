/*
 * Adds per-scope entries to a DiModule. The CtaViewModel key maps to a function that wraps the
 * call parameters and the module in a CtaViewModelFactory. CtaAnimator is built on each request
 * from the resource provider and two qualified delay values.
 */
package com.zendevia.cta

import com.zendevia.cta.internal.CtaAnimator
import com.zendevia.cta.internal.CtaResourceProvider
import com.zendevia.cta.internal.CtaViewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule

internal object CtaFeatureScopeInit : (DiModule) -> Unit {

    override fun invoke(module: DiModule) {
        module.apply {
            // This is written straight into the factories map under the CtaViewModel key, but the
            // stored function returns a CtaViewModelFactory rather than a CtaViewModel.
            factories[createKey("", CtaViewModel::class.java)] = { params: ParametersHolder ->
                CtaViewModelFactory(params, module)
            }

            factoryProvide {
                CtaAnimator(
                    provideWithoutParams<CtaResourceProvider>(),
                    provideWithoutParams("CTA_DELAY_QUALIFIER"),
                    provideWithoutParams("CTA_HIGHLIGHT_DELAY_QUALIFIER")
                )
            }
        }
    }
}
