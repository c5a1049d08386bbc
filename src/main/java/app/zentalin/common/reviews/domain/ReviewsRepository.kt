/*
 * Declares a source that emits lists of reviews as a Flow over time.
 */
package app.zentalin.common.reviews.domain

import kotlinx.coroutines.flow.Flow

interface ReviewsRepository {
    fun observeStaticReviews(): Flow<List<Review>>
}
