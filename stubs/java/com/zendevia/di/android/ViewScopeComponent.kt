// Stands in for the SDK's DI module (com.zendevia.di.android): injection into views.
package com.zendevia.di.android

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope

/** A view whose dependencies come from a scope. */
interface ViewScopeComponent {
    val view: View
    val scope: DiScope

    /** This DI keeps no instance per view, so there is nothing to release when the view goes. */
    fun bindDiToViewLifecycle() = Unit
}

inline fun <reified T> ViewScopeComponent.lazyInject(qualifier: String = ""): Lazy<T> =
    SynchronizedLazyImpl({ scope.provide<T>(createKey(qualifier, T::class.java), ParametersHolder()) }, null)

/** The view model that the factory bound to its type in the scope builds, kept by the nearest owner. */
inline fun <reified VM : ViewModel> ViewScopeComponent.lazyViewModel(qualifier: String = ""): Lazy<VM> =
    SynchronizedLazyImpl({ viewModel(createKey(qualifier, VM::class.java), VM::class.java) }, null)

@PublishedApi
internal fun <VM : ViewModel> ViewScopeComponent.viewModel(key: Key, type: Class<VM>): VM {
    val factory = scope.provide<ViewModelProvider.Factory>(key, ParametersHolder())
    val owner = view.findNearestViewModelStoreOwner()
        ?: throw IllegalArgumentException("Cannot find ViewModelStoreOwner")
    return ViewModelProvider(owner, factory).get(key.copy(scopeId = scope.scopeId).getViewModelKey(), type)
}

fun View.findNearestViewModelStoreOwner(): ViewModelStoreOwner? = findViewTreeViewModelStoreOwner()

/** One view model per type, qualifier and scope in a store. */
fun Key.getViewModelKey(): String = "${type.name}:$qualifier:$scopeId"
