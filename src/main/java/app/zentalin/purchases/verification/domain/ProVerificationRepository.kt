package app.zentalin.purchases.verification.domain

import com.android.billingclient.api.Purchase

interface ProVerificationRepository {

    suspend fun updateProStatus(forgetAnonymousPurchase: Boolean = false): Boolean

    fun migrateLegacyProMembership()

    suspend fun handlePurchase(purchases: List<Purchase>): Result<PurchaseResult>

    /**
     * Success may carry null, so callers must handle a result without a PurchaseResult.
     */
    suspend fun linkAccountToPurchaseOnLogin(onlyIfLoggedIn: Boolean = false): Result<PurchaseResult?>

}
