package com.zendevia.cta

import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope

/**
 * The CTA feature's scope, built once over the host's bindings under the embed instance id that
 * the host bound, with the feature's registrations installed.
 */
val ctaFeatureScope: DiScope by lazy {
    DiScope(DiModule().provideWithoutParams<String>("embedInstanceId")).apply {
        install(CtaFeatureModuleInit)
        install(CtaFeatureScopeInit)
    }
}
