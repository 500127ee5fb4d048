/*
 * Runs the CTA entrance as two animators played together: an alpha fade from 0 to 1 and a colour
 * tween into a highlight colour given by the caller. Each frame is passed out through the settable
 * callbacks, which callers assign before startAnimation. When the set ends, CtaAnimatorListener
 * runs onAnimationEnd and removes both update listeners.
 */
package com.zendevia.cta.internal

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import com.zendevia.common.cta.CtaDelay

internal class CtaAnimator(
    resourceProvider: ResourceProvider,
    private val ctaDelay: CtaDelay,
    private val ctaHighlightDelay: CtaDelay
) {

    /**
     * Runs on every alpha frame above FADE_OUT_ALPHA, so it can fire several times in one
     * animation.
     */
    var onHighlightEnd: () -> Unit = {}
    var onProgressUpdate: (Float) -> Unit = {}
    var onColorUpdate: (Int) -> Unit = {}
    var onAnimationEnd: () -> Unit = {}

    // Translucent black the color animation starts from
    private val highlightColor = 0x33000000
    /**
     * Both animators share the platform's medium animation duration.
     */
    private val animationDuration: Long = resourceProvider.context.resources.getInteger(
        android.R.integer.config_mediumAnimTime
    ).toLong()

    val alphaUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val value = animation.animatedValue
        if (value is Float) {
            onProgressUpdate(value)
            // Example: a frame at 0.95 calls onHighlightEnd, while a frame at 0.5 only reports
            // progress.
            if (value > FADE_OUT_ALPHA) {
                onHighlightEnd()
            }
        }
    }

    val colorUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val color = animation.animatedValue
        if (color is Int) {
            onColorUpdate(color)
        }
    }

    /**
     * elapsedTimeInMillis is handed to both CtaDelay objects, which work out how long each
     * animator waits before it starts.
     */
    fun startAnimation(elapsedTimeInMillis: Long, highlightColor: Int) {
        val alphaAnimationDelay = ctaDelay.getDelayInMillis(elapsedTimeInMillis)
        // A constant highlight delay counts from the moment the CTA appears
        val colorAnimationDelay = ctaHighlightDelay.let { highlightDelay ->
            val delay = ctaHighlightDelay.getDelayInMillis(elapsedTimeInMillis)
            // Example: if ctaDelay gives 3000 ms and a constant highlight delay gives 2000 ms, the
            // colour starts at 5000 ms. A non-constant highlight delay would start it at 2000 ms.
            if (highlightDelay.isConstant()) {
                delay + ctaDelay.getDelayInMillis(elapsedTimeInMillis)
            } else {
                delay
            }
        }

        val alpha = ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = alphaAnimationDelay
            duration = animationDuration
            addUpdateListener(alphaUpdateListener)
        }
        // this.highlightColor is the field and gives the start colour. The parameter with the same
        // name gives the end colour.
        val color = ValueAnimator.ofArgb(this.highlightColor, highlightColor).apply {
            startDelay = colorAnimationDelay
            duration = animationDuration
            addUpdateListener(colorUpdateListener)
        }
        // A new AnimatorSet and listener are created on each call, so repeated calls run separate
        // sets that feed the same callbacks.
        AnimatorSet().apply {
            playTogether(alpha, color)
            addListener(CtaAnimatorListener(this@CtaAnimator, color, alpha))
            start()
        }
    }

    companion object {
        private const val FADE_OUT_ALPHA = 0.9f
    }
}
