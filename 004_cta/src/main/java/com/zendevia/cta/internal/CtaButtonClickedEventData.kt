/*
 * Carries a clicked CTA button's label, action and tracking data, id and feed element.
 */
package com.zendevia.cta.internal

import com.zendevia.common.feed.FeedElement

internal data class CtaButtonClickedEventData(
    val label: String,
    val actionUrl: String,
    val actionType: String,
    val trackUrl: String,
    val id: String,
    val feedElement: FeedElement
)
