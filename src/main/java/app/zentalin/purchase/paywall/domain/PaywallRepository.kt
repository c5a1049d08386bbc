package app.zentalin.purchase.paywall.domain

import kotlinx.coroutines.flow.StateFlow

interface PaywallRepository {

    val reviews: StateFlow<*>

    /**
     * Returns only success or failure as a Result, carrying no data.
     */
    suspend fun loadReviews(): Result<Unit>
}
