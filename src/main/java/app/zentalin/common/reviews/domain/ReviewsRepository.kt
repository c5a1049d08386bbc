package app.zentalin.common.reviews.domain

import kotlinx.coroutines.flow.Flow

interface ReviewsRepository {
    /**
     * Emits an untyped stream, so collectors must know the element type.
     */
    fun observeStaticReviews(): Flow<*>
}
