/*
 * Drives the CTA reveal. One ValueAnimator ramps a float progress from 0 to 1 while another blends
 * an ARGB color, and both play together in one AnimatorSet. Each frame is forwarded to callback
 * properties that the owner assigns, so those must be set before startAnimations. When the set
 * finishes, CtaAnimatorListener calls onAnimationEnd and removes both update listeners.
 */
package com.zendevia.cta.internal

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import com.zendevia.common.cta.CtaDelay

internal class CtaAnimationController(
    resourceProvider: CtaResourceProvider,
    private val ctaDelay: CtaDelay,
    private val ctaHighlightDelay: CtaDelay,
) {
    //initial progress value = 0f
    var onProgressChanged: (progress: Float) -> Unit = {}

    //initial color value = 0x33000000
    var onColorChanged: (color: Int) -> Unit = {}

    var onNearlyComplete: () -> Unit = {}
    var onAnimationEnd: () -> Unit = {}

    /**
     * Both animators use the platform medium animation time, read once when the controller is
     * built.
     */
    private val duration =
        resourceProvider.context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

    val floatUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val value = animation.animatedValue
        if (value is Float) {
            onProgressChanged.invoke(value)
            // This runs on every frame past 0.9, not just once, so onNearlyComplete may be called
            // several times per run.
            if (value > 0.9f) {
                onNearlyComplete.invoke()
            }
        }
    }
    val colorUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val value = animation.animatedValue
        if (value is Int) {
            onColorChanged.invoke(value)
        }
    }

    fun startAnimations(timeMs: Long) {
        val textDelay = ctaDelay.getDelayInMillis(timeMs)
        var colorDelay = ctaHighlightDelay.getDelayInMillis(timeMs)
        // A constant highlight delay counts from the end of the text delay. For example, a text
        // delay of 500 ms and a highlight delay of 300 ms start the color at 800 ms; a
        // non-constant highlight delay is used as returned.
        if (ctaHighlightDelay.isConstant()) {
            colorDelay += ctaDelay.getDelayInMillis(timeMs)
        }

        val textAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = textDelay
            duration = this@CtaAnimationController.duration
            addUpdateListener(floatUpdateListener)
        }
        val highlightAnimator =
            ValueAnimator.ofArgb(0x33000000, 0xFF3A86FF.toInt()).apply {
                startDelay = colorDelay
                duration = this@CtaAnimationController.duration
                addUpdateListener(colorUpdateListener)
            }

        AnimatorSet().apply {
            playTogether(textAnimator, highlightAnimator)
            addListener(CtaAnimatorListener(this@CtaAnimationController, highlightAnimator, textAnimator))
        }.start()
    }
}
