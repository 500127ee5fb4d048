// Stands in for the SDK's DI module (com.zendevia.di.common): keys, factories and parameters.
package com.zendevia.di.common

/** A binding's key: its type, its qualifier and the id of the scope that holds it. */
data class Key(val type: Class<*>, val qualifier: String, val scopeId: String)

/** A key of a module's own; a primitive type and its boxed class name one key. */
fun createKey(qualifier: String, type: Class<*>): Key = Key(type.kotlin.javaObjectType, qualifier, "")

/** Builds the instance of a binding. */
class TypeFactory<T>(private val factory: (ParametersHolder) -> T) {
    fun build(params: ParametersHolder): T = factory(params)
}

/** The parameters of one lookup. */
class ParametersHolder
