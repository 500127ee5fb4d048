/*
 * Builds a CtaViewModel for a ViewModelProvider, taking all five constructor arguments from the
 * module, two of them looked up by qualifier.
 */
package com.zendevia.cta

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.cta.internal.CtaViewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule

internal class CtaViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast to T is unchecked, so modelClass must be CtaViewModel or one of its supertypes.
        // Otherwise the failure shows up where the caller uses the result.
        return CtaViewModel(
            module.provideWithoutParams("SDK_HANDLE_CTA_BUTTON_CLICK_QUALIFIER"),
            module.provideWithoutParams(),
            module.provideWithoutParams(),
            module.provideWithoutParams("embedInstanceId"),
            module.provideWithoutParams()
        ) as T
    }
}
