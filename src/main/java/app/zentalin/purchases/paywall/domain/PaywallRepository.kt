/*
 * Reviews source: loadReviews returns a Result, and reviews exposes the current list.
 */
package app.zentalin.purchases.paywall.domain

import app.zentalin.purchases.paywall.data.ReviewEntry
import kotlinx.coroutines.flow.StateFlow

interface PaywallRepository {
    val reviews: StateFlow<List<ReviewEntry>>

    suspend fun loadReviews(): Result<Unit>
}
