/*
 * Maps a paywall review entry onto the shared domain Review model.
 */
package app.zentalin.purchase.paywall.data

import app.zentalin.common.reviews.domain.Review

/**
 * Copies author into name and review into reviewText, nothing else.
 */
fun ReviewEntry.toDomain(): Review = Review(
    name = author,
    reviewText = review,
)
