/*
 * Retrofit endpoints that post a purchase token for server validation; the link variant is marked
 * as an authenticated request, and the repository calls it when a user is present.
 */
package app.zentalin.purchases.verification.data

import app.zentalin.rest.AuthenticatedRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ProVerificationApi {

    @POST("validatePurchase")
    suspend fun validatePurchaseToken(
        @Body request: ValidatePurchaseTokenRequest
    ): Response<VerifyPurchaseTokenResponse>

    @AuthenticatedRequest
    @POST("validateAndLinkPurchase")
    suspend fun validateAndLinkPurchaseToken(
        @Body request: ValidatePurchaseTokenRequest
    ): Response<VerifyPurchaseTokenResponse>
}
