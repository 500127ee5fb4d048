/*
 * Cleans up after a CTA animator set finishes. It clears the controller's running set and detaches
 * its update listeners from both animators, whether or not the set was cancelled.
 */
package com.zendevia.cta.internal

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

internal class AnimationEndListener(
    private val controller: CtaAnimationController,
    private val colorAnimator: ValueAnimator,
    private val alphaAnimator: ValueAnimator
) : AnimatorListenerAdapter() {

    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        // Android calls onAnimationCancel before onAnimationEnd, so this flag suppresses the end
        // callback.
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        controller.runningSet = null
        colorAnimator.removeUpdateListener(controller.colorUpdateListener)
        alphaAnimator.removeUpdateListener(controller.alphaUpdateListener)
        if (!cancelled) {
            controller.onAnimationEnd()
        }
    }
}
