/*
 * Holds an author and review text pair that kotlinx.serialization can encode and decode.
 */
package app.zentalin.purchase.paywall.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewEntry(
    val author: String,
    val review: String,
)
