/*
 * Supplies the CTA animation duration from the platform's medium animation time resource.
 */
package com.zendevia.cta.internal

import android.content.Context

internal class CtaResourceProvider(val context: Context) {

    fun getAnimationDuration(): Long {
        return context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
    }

}
