/*
 * Registers a singleton ResourceProvider in the given DI module, building it from the Context that
 * the same module provides.
 */
package com.zendevia.cta

import android.content.Context
import com.zendevia.cta.internal.ResourceProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule

internal object CtaFeatureModule : (DiModule) -> Unit {
    override fun invoke(module: DiModule) {
        // The Context lookup sits inside the factory block, so it happens when that block runs,
        // not when the binding is registered.
        module.singleProvide(ResourceProvider::class.java, "") {
            ResourceProvider(
                context = module.provide(createKey("", Context::class.java), ParametersHolder()) as Context
            )
        }
    }
}
