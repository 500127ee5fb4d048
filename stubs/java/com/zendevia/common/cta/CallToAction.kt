// Stands in for the SDK's common module (com.zendevia.common.cta): a video's call to action.
package com.zendevia.common.cta

enum class ActionType { BUY, VIEW, DOWNLOAD, BOOK }

data class CallToAction(
    val type: ActionType,
    val actionUrl: String,
    val trackUrl: String = "",
    val typeTranslation: String = "",
)

/** When the CTA shows: a fixed number of seconds, or a share of the video's duration. */
class CtaDelay(private val value: Double, private val constant: Boolean) {

    fun getDelayInMillis(videoDurationInMillis: Long): Long =
        if (constant) (value * 1000).toLong() else (videoDurationInMillis * value).toLong()

    fun isConstant(): Boolean = constant
}
