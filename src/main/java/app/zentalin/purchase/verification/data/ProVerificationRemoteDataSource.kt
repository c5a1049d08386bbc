/*
 * Wraps the verification endpoints so that every outcome becomes a Kotlin Result and nothing is
 * thrown to callers. A successful HTTP response with a body maps to the domain result, while an
 * error status, an empty body or a thrown exception becomes a failure. The two methods differ only
 * in which endpoint they call and whether the override flag is sent.
 */
package app.zentalin.purchase.verification.data

import app.zentalin.common.utils.Log
import app.zentalin.purchase.verification.domain.VerifyPurchaseTokenResult

class ProVerificationRemoteDataSource(
    private val api: ProVerificationApi
) {

    /**
     * verifies a purchase and links it to the current user.
     *
     * @param force force linking though linked to another account already
     */
    suspend fun verifyAndLinkPurchaseToken(
        productId: String,
        purchaseToken: String,
        orderId: String?,
        force: Boolean = false
    ): Result<VerifyPurchaseTokenResult> {
        return try {
            val response = api.validateAndLinkPurchaseToken(
                ValidatePurchaseTokenRequest(
                    productId,
                    purchaseToken,
                    orderId = orderId,
                    overridePurchaseLink = force
                )
            )
            val body = response.body()
            // A 2xx response with a null body still fails here, carrying the HTTP status message.
            if (response.isSuccessful && body != null) {
                Result.success(body.toDomain())
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: Exception) {
            // The exception is logged and returned as a failure, so callers only ever see a
            // Result.
            Log.d(e)
            Result.failure(e)
        }
    }

    suspend fun verifyPurchaseToken(
        productId: String,
        purchaseToken: String,
        orderId: String?,
    ): Result<VerifyPurchaseTokenResult> {
        return try {
            // No override flag is passed, so the request keeps its default of false.
            val response = api.validatePurchaseToken(
                ValidatePurchaseTokenRequest(
                    productId,
                    purchaseToken,
                    orderId = orderId,
                )
            )
            val body = response.body()
            if (response.isSuccessful && body != null) {
                Result.success(body.toDomain())
            } else {
                Result.failure(Exception(response.message()))
            }
        } catch (e: Exception) {
            Log.d(e)
            Result.failure(e)
        }
    }

}
