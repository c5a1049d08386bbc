/*
 * Maps a parsed review entry to the domain Review, field for field.
 */
package app.zentalin.purchases.paywall.data

import app.zentalin.purchases.paywall.domain.Review

fun ReviewEntry.toDomain() = Review(
    author = this.author,
    review = this.review
)
