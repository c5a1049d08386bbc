/*
 * Holds a reviewer's name alongside the text of their review.
 */
package app.zentalin.common.reviews.domain

data class Review(val name: String, val reviewText: String)
