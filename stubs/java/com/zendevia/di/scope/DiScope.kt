// Stands in for the SDK's DI module (com.zendevia.di.scope): a scope that features are installed in.
package com.zendevia.di.scope

import com.zendevia.di.common.TypeFactory
import com.zendevia.di.mainFactories
import com.zendevia.di.module.DiModule

class DiScope(scopeId: String) : DiModule(scopeId) {

    /** Runs a feature's registrations in this scope and publishes them in mainFactories under its id. */
    fun install(registrations: (DiModule) -> Unit) {
        registrations(this)
        factories.forEach { (key, factory) -> mainFactories[key.copy(scopeId = scopeId)] = TypeFactory(factory) }
    }
}
