// Stands in for the SDK's DI module (com.zendevia.di.lazy): a lazy value built once under a lock.
package com.zendevia.di.lazy

class SynchronizedLazyImpl<out T>(private val initializer: () -> T, lock: Any?) : Lazy<T> {

    private val lock: Any = lock ?: this
    private var initialized = false
    private var cached: T? = null

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() = synchronized(lock) {
            if (!initialized) {
                cached = initializer()
                initialized = true
            }
            cached as T
        }

    override fun isInitialized(): Boolean = synchronized(lock) { initialized }
}
