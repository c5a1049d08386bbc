/*
 * Declares two Retrofit POST endpoints that take the same request body and return the same
 * response. Only the linking endpoint is marked as an authenticated request, so it needs the
 * user's credentials while plain validation does not.
 */
package app.zentalin.purchase.verification.data

import app.zentalin.common.data.rest.AuthenticatedRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ProVerificationApi {

    @POST("validatePurchase")
    suspend fun validatePurchaseToken(
        @Body request: ValidatePurchaseTokenRequest
    ): Response<VerifyPurchaseTokenResponse>

    /**
     * verifies the purchase token AND links the purchase to the user
     */
    @AuthenticatedRequest
    @POST("validateAndLinkPurchase")
    suspend fun validateAndLinkPurchaseToken(
        @Body request: ValidatePurchaseTokenRequest
    ): Response<VerifyPurchaseTokenResponse>

}
