package app.zentalin.purchase.verification.domain

import app.zentalin.purchase.paywall.domain.PaywallPurchase

interface ProVerificationRepository {

    suspend fun updateProStatus(force: Boolean = false)

    fun migrateLegacyProMembership()

    suspend fun handlePurchase(purchases: List<PaywallPurchase>): Result<PurchaseResult>

    /**
     * Having no valid purchase to link is a success, not an error.
     */
    suspend fun linkAccountToPurchaseOnLogin(force: Boolean = false): Result<VerifyPurchaseTokenResult>

}
