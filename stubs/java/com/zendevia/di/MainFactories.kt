// Stands in for the SDK's DI module (com.zendevia.di): the registry that every scope publishes its factories to.
package com.zendevia.di

import com.zendevia.di.common.Key
import com.zendevia.di.common.TypeFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Every installed scope's factories, under keys that carry the scope's id; the host's bindings
 * are those of the root scope, whose id is "".
 */
val mainFactories: MutableMap<Key, TypeFactory<*>> = ConcurrentHashMap()
