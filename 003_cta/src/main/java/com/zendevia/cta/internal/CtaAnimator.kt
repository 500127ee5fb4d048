/*
 * Drives the CTA button's fade-in and highlight. startAnimation builds an alpha animator from 0 to
 * 1 and an ARGB color animator. Each gets a start delay from a CtaDelay for the elapsed time, and
 * both run together in one AnimatorSet. Each frame goes through the two update listeners into the
 * callback properties. CtaAnimationListener calls onAnimationEnd and detaches those listeners when
 * the set finishes. The callbacks are read on every update, so reassigning one affects the
 * following frames.
 */
package com.zendevia.cta.internal

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import com.zendevia.common.cta.CtaDelay

internal class CtaAnimator(
    resourceProvider: CtaResourceProvider,
    private val ctaDelay: CtaDelay,
    private val ctaHighlightDelay: CtaDelay,
) {

    /**
     * Only alpha strictly above this value triggers onAlphaThresholdReached.
     */
    private val visibilityThreshold = 0.9f

    private val startAlpha = 0.0f
    private val endAlpha = 1.0f
    private val startColor = 0x33000000
    /**
     * The hex literal exceeds Int range and is typed Long, so toInt() is needed for ofArgb.
     */
    private val endColor = 0xFF3A86FF.toInt()
    private val durationMillis = resourceProvider.getAnimationDuration()

    var onAlphaThresholdReached: () -> Unit = {}
    var onAlphaChanged: (Float) -> Unit = {}
    var onColorChanged: (Int) -> Unit = {}
    var onAnimationEnd: () -> Unit = {}

    fun startAnimation(elapsedTime: Long) {
        val delayInMillis = ctaDelay.getDelayInMillis(elapsedTime)
        val highlightDelayInMillis = ctaHighlightDelay.getDelayInMillis(elapsedTime)
        // A constant highlight delay counts from the end of the CTA delay
        val highlightStartDelay = if (!ctaHighlightDelay.isConstant()) {
            highlightDelayInMillis
        } else {
            // Example: a CTA delay of 3000 ms with a constant highlight delay of 2000 ms gives a
            // color start delay of 5000 ms. A non-constant highlight delay is used unchanged.
            ctaDelay.getDelayInMillis(elapsedTime) + highlightDelayInMillis
        }
        val alphaAnimation = ValueAnimator.ofFloat(
            startAlpha,
            endAlpha
        ).apply {
            startDelay = delayInMillis
            duration = durationMillis
            addUpdateListener(alphaUpdateListener)
        }

        val colorAnimation = ValueAnimator.ofArgb(
            startColor,
            endColor
        ).apply {
            startDelay = highlightStartDelay
            duration = durationMillis
            addUpdateListener(colorUpdateListener)
        }

        val animatorSet = AnimatorSet().apply {
            playTogether(
                alphaAnimation,
                colorAnimation,
            )
            addListener(CtaAnimationListener(this@CtaAnimator, colorAnimation, alphaAnimation))
        }

        animatorSet.start()
    }

    val alphaUpdateListener = ValueAnimator.AnimatorUpdateListener { animator ->
        (animator.animatedValue as? Float)?.let {
            onAlphaChanged(it)
            // This check runs on every update, so the callback fires on each frame while alpha
            // stays above 0.9, not just once.
            if (it > visibilityThreshold) {
                onAlphaThresholdReached()
            }
        }
    }

    val colorUpdateListener = ValueAnimator.AnimatorUpdateListener { animator ->
        (animator.animatedValue as? Int)?.let {
            onColorChanged(it)
        }
    }
}
