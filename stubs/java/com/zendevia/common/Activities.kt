// Stands in for the SDK's common module (com.zendevia.common): context helpers.
package com.zendevia.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.view.View

/** Opens the URL in the app that views it. */
fun Activity.openUrl(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/** The view's Activity under any wrappers (such as a theme wrapper), else the innermost context. */
fun View.getUnwrappedContext(): Context {
    var unwrapped = context
    while (unwrapped !is Activity && unwrapped is ContextWrapper && unwrapped.baseContext != null) {
        unwrapped = unwrapped.baseContext
    }
    return unwrapped
}
