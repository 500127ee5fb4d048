/*
 * Wraps a Context, and the animation controller reads its duration resource through it.
 */
package com.zendevia.cta.internal

import android.content.Context

internal class ResourceProvider(val context: Context)
