/*
 * Cleans up after a CtaAnimator set. When the set ends, it runs the owner's onAnimationEnd
 * callback, then removes the owner's update listeners from both animators so they stop sending
 * frames.
 */
package com.zendevia.cta.internal

import android.animation.Animator
import android.animation.ValueAnimator

internal class CtaAnimatorListener(
    private val owner: CtaAnimator,
    private val colorAnimator: ValueAnimator,
    private val alphaAnimator: ValueAnimator
) : Animator.AnimatorListener {

    /**
     * Android calls this after a cancel as well, so the cleanup also runs for cancelled sets.
     */
    override fun onAnimationEnd(animation: Animator) {
        owner.onAnimationEnd()
        colorAnimator.removeUpdateListener(owner.colorUpdateListener)
        alphaAnimator.removeUpdateListener(owner.alphaUpdateListener)
    }

    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationRepeat(animation: Animator) = Unit
}
