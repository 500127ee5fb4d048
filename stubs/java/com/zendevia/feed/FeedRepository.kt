// Stands in for the SDK's feed module (com.zendevia.feed): the feed and its current element.
package com.zendevia.feed

import com.zendevia.common.feed.FeedElement

class FeedRepository(var currentFeedElement: FeedElement? = null) {

    /** The element on screen; there are no players here for [initPlayers] to set up. */
    fun getCurrentFeedElement(initPlayers: Boolean): FeedElement? = currentFeedElement
}
