/*
 * Exposes paywall reviews as observable state that loadReviews fills, with failures reported
 * through Result.
 */
package app.zentalin.purchase.paywall.domain

import app.zentalin.common.reviews.domain.Review
import kotlinx.coroutines.flow.StateFlow

interface PaywallRepository {

    val reviews: StateFlow<List<Review>>

    suspend fun loadReviews(): Result<Unit>
}
