package com.zendevia.cta.internal

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Color
import com.zendevia.common.cta.CtaDelay

/**
 * A controller which animates the CTA button with animation duration taken from
 * [android.R.integer.config_mediumAnimTime].
 * 1. Animate alpha from 0F to 1F after [ctaDelay].
 * 1. Animate color from the initial color (semi-transparent black) to the given button color
 * after [ctaHighlightDelay]. If [ctaHighlightDelay] is constant it is counted from the end of the [ctaDelay].
 * 1. Notify the end listener when the animation ends without being cancelled.
 */
internal class CtaAnimationController(
    resourceProvider: ResourceProvider,
    private val ctaDelay: CtaDelay,
    private val ctaHighlightDelay: CtaDelay
) {
    /**
     * Invoked every frame of the alpha animation.
     */
    var onAlphaChanged: (alpha: Float) -> Unit = {}

    /**
     * Invoked every frame of the color animation.
     */
    var onColorChanged: (color: Int) -> Unit = {}

    /**
     * Invoked on every frame of the alpha animation once alpha is above 0.9.
     */
    var onNearlyComplete: () -> Unit = {}

    /**
     * Invoked when the entire animation has ended without being cancelled.
     */
    var onAnimationEnd: () -> Unit = {}

    /**
     * Alpha 51 of 255 makes the start colour black at about 20% opacity.
     */
    private val startColor = Color.argb(51, 0, 0, 0)
    private val animationDuration: Long =
        resourceProvider.context.resources.getInteger(android.R.integer.config_mediumAnimTime)
            .toLong()

    /**
     * Kept as fields so AnimationEndListener can remove these same instances from the animators
     * when a set ends.
     */
    val alphaUpdateListener =
        ValueAnimator.AnimatorUpdateListener { animation ->
            onAlphaUpdate(animation)
        }

    val colorUpdateListener =
        ValueAnimator.AnimatorUpdateListener { animation ->
            onColorUpdate(animation)
        }

    private fun onAlphaUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue
        if (animatedValue is Float) {
            onAlphaChanged.invoke(animatedValue)
            // Notify shortly before the alpha animation reaches its end
            if (animatedValue > 0.9f) {
                onNearlyComplete()
            }
        }
    }

    private fun onColorUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue
        if (animatedValue is Int) {
            onColorChanged.invoke(animatedValue)
        }
    }

    var runningSet: AnimatorSet? = null
    fun startAnimation(timeStarted: Long, buttonBgColor: Int) {

        // Cancelling the old set runs its end listener, which clears runningSet and detaches the
        // shared update listeners without reporting completion.
        runningSet?.cancel()//cancel current running animation if present

        val ctaDelayTime: Long = ctaDelay.getDelayInMillis(timeStarted)
        // Example: a constant ctaDelay of 3000 ms and a constant highlight delay of 2000 ms start
        // the colour at 5000 ms. A non-constant highlight delay is used as returned.
        val ctaHighlightTime: Long =
            ctaHighlightDelay.getDelayInMillis(timeStarted).let {
                // A constant highlight delay is counted from the end of the CTA delay.
                if (ctaHighlightDelay.isConstant) {
                    return@let it + ctaDelay.getDelayInMillis(timeStarted)
                } else {
                    return@let it
                }
            }

        val alphaAnimator = ValueAnimator.ofFloat(0F, 1F).apply {
            startDelay = ctaDelayTime
            duration = animationDuration
            addUpdateListener(alphaUpdateListener)
        }
        val colorAnimator = ValueAnimator.ofArgb(
            startColor,
            buttonBgColor
        ).apply {
            startDelay = ctaHighlightTime
            duration = animationDuration
            addUpdateListener(colorUpdateListener)
        }
        runningSet = AnimatorSet()
        runningSet?.apply {
            // Each animator keeps its own start delay, so the set ends only after the later of
            // delay plus duration.
            playTogether(alphaAnimator, colorAnimator)
            addListener(AnimationEndListener(this@CtaAnimationController, colorAnimator, alphaAnimator))
            start()
        }
    }

    fun cancelAnimation() {
        runningSet?.cancel()
    }
}
