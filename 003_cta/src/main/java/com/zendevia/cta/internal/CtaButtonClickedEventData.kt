/*
 * Holds the CTA label, action and tracking URLs, action type, id and related feed element.
 */
package com.zendevia.cta.internal

import com.zendevia.common.cta.ActionType
import com.zendevia.common.feed.FeedElement

internal data class CtaButtonClickedEventData(
    val label: String,
    val actionUrl: String,
    val actionType: ActionType,
    val trackUrl: String,
    val id: String,
    val feedElement: FeedElement,
)
