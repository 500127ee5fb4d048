/*
 * Reacts only to the end of the CTA AnimatorSet: it notifies the owning CtaAnimator, then detaches
 * the owner's alpha and color update listeners.
 */
package com.zendevia.cta.internal

import android.animation.Animator
import android.animation.ValueAnimator

internal class CtaAnimationListener(
    private val owner: CtaAnimator,
    private val colorAnimator: ValueAnimator,
    private val alphaAnimator: ValueAnimator,
) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) = Unit
    override fun onAnimationCancel(animator: Animator) = Unit
    override fun onAnimationRepeat(animator: Animator) = Unit

    override fun onAnimationEnd(animator: Animator) {
        owner.onAnimationEnd.invoke()
        // Detaching happens after onAnimationEnd, once the run is over.
        colorAnimator.removeUpdateListener(owner.colorUpdateListener)
        alphaAnimator.removeUpdateListener(owner.alphaUpdateListener)
    }
}
