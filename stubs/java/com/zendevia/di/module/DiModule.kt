// Stands in for the SDK's DI module (com.zendevia.di.module): registration and lookup by type and qualifier.
package com.zendevia.di.module

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.mainFactories

open class DiModule(val scopeId: String = "") {

    val factories: MutableMap<Key, (ParametersHolder) -> Any?> = LinkedHashMap()

    /** Looks the key up in this module first, then in the host's bindings. */
    @Suppress("UNCHECKED_CAST")
    fun <T> provide(key: Key, params: ParametersHolder): T {
        val factory = factories[key] ?: mainFactories[key.copy(scopeId = "")]?.let { root -> root::build }
            ?: throw IllegalStateException("Nothing is bound to $key")
        return factory(params) as T
    }

    inline fun <reified T> provideWithoutParams(qualifier: String = ""): T =
        provide(createKey(qualifier, T::class.java), ParametersHolder())

    /** One instance, built on the first lookup. */
    fun <T> singleProvide(type: Class<T>, qualifier: String, provider: () -> T) {
        val instance = lazy(provider)
        factories[createKey(qualifier, type)] = { instance.value }
    }

    inline fun <reified T> singleProvide(qualifier: String = "", noinline provider: () -> T) =
        singleProvide(T::class.java, qualifier, provider)

    /** A new instance on each lookup. */
    inline fun <reified T> factoryProvide(qualifier: String = "", noinline provider: () -> T) {
        factories[createKey(qualifier, T::class.java)] = { provider() }
    }
}
