// Stands in for the SDK's common module (com.zendevia.common.feed): the elements of a feed.
package com.zendevia.common.feed

import com.zendevia.common.cta.CallToAction

sealed class FeedElement {
    abstract val elementId: String
    abstract val elementVariant: String
    abstract val elementIsAd: Boolean
}

data class Video(
    val id: String,
    val title: String,
    val duration: Double,
    val width: Int,
    val height: Int,
    val callToAction: CallToAction? = null,
    val products: List<String>? = null,
    val hashtags: List<String> = emptyList(),
    val badge: String? = null,
    val isAd: Boolean = false,
) : FeedElement() {
    override val elementId: String get() = id
    override val elementVariant: String get() = "video"
    override val elementIsAd: Boolean get() = isAd
}
