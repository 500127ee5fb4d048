// Stands in for the SDK's UI kit (com.zendevia.uikit): what a feed element shows.
package com.zendevia.uikit

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video

fun FeedElement.toPlayable(): Video = when (this) {
    is Video -> this
}

fun FeedElement.getBadge(): String? = toPlayable().badge

fun FeedElement.hasCta(): Boolean = toPlayable().callToAction != null
