/*
 * Ends the CTA animation set. When the set finishes, it notifies the controller's onAnimationEnd
 * callback and removes the update listeners the controller added, so no further frames reach its
 * callbacks. Start, cancel and repeat are ignored.
 */
package com.zendevia.cta.internal

import android.animation.Animator
import android.animation.ValueAnimator

internal class CtaAnimatorListener(
    private val owner: CtaAnimationController,
    private val highlightAnimator: ValueAnimator,
    private val textAnimator: ValueAnimator
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationEnd(animation: Animator) {
        owner.onAnimationEnd.invoke()
        highlightAnimator.removeUpdateListener(owner.colorUpdateListener)
        textAnimator.removeUpdateListener(owner.floatUpdateListener)
    }

    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationRepeat(animation: Animator) = Unit
}
