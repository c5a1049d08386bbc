/*
 * Wraps both verification endpoints so callers get a Kotlin Result instead of raw responses or
 * thrown errors. Each method builds a request and maps a successful, non-empty body to the domain
 * result. Any other HTTP response becomes a failure carrying the response message. A thrown
 * exception is logged and wrapped.
 */
package app.zentalin.purchases.verification.data

import app.zentalin.purchases.verification.domain.VerifyPurchaseTokenResult
import app.zentalin.util.Log

class ProVerificationRemoteDataSource(
    private val api: ProVerificationApi
) {

    /**
     * Checks a token without linking it; the request keeps overridePurchaseLink at its default of
     * false.
     */
    suspend fun verifyPurchaseToken(
        productId: String,
        purchaseToken: String,
        orderId: String?
    ): Result<VerifyPurchaseTokenResult> = try {
        val response = api.validatePurchaseToken(
            request = ValidatePurchaseTokenRequest(
                productId = productId,
                purchaseToken = purchaseToken,
                orderId = orderId,
            )
        )

        // A 2xx reply with an empty body counts as a failure, so the non-null assertion below runs
        // only after the body was checked.
        if (response.isSuccessful && response.body() != null) {
            Result.success(response.body()!!.toDomain())
        } else {
            Result.failure(Exception(response.message()))
        }
    } catch (e: Exception) {
        Log.d(exception = e)
        Result.failure(e)
    }

    /**
     * Same mapping as verifyPurchaseToken, but the call goes to the linking endpoint and forwards
     * overridePurchaseLink.
     */
    suspend fun verifyAndLinkPurchaseToken(
        productId: String,
        purchaseToken: String,
        orderId: String?,
        overridePurchaseLink: Boolean = false
    ): Result<VerifyPurchaseTokenResult> = try {
        val response = api.validateAndLinkPurchaseToken(
            request = ValidatePurchaseTokenRequest(
                productId = productId,
                purchaseToken = purchaseToken,
                orderId = orderId,
                overridePurchaseLink = overridePurchaseLink,
            )
        )

        if (response.isSuccessful && response.body() != null) {
            Result.success(response.body()!!.toDomain())
        } else {
            Result.failure(Exception(response.message()))
        }
    } catch (e: Exception) {
        Log.d(exception = e)
        Result.failure(e)
    }
}
