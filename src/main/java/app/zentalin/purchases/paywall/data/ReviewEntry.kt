/*
 * Serializable record of one review, pairing its author with the review text.
 */
package app.zentalin.purchases.paywall.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewEntry(
    val author: String,
    val review: String
)
