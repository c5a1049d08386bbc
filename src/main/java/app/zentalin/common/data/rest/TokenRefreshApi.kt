/*
 * Declares a Retrofit endpoint that posts a refresh token, with user and device id headers, to get
 * a new token response.
 */
package app.zentalin.common.data.rest

import app.zentalin.user.data.rest.RefreshTokenRequest
import app.zentalin.user.data.rest.TokenResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface TokenRefreshApi {

    /**
     * Returning Response instead of the bare body lets callers read the status code and error
     * body, because Retrofit does not throw on non-2xx responses.
     */
    @POST("refreshToken")
    suspend fun refreshToken(
        @Header("X-User-Id") userId: String,
        @Header("X-Device-Id") deviceId: String,
        @Body refreshTokenRequest: RefreshTokenRequest
    ): Response<TokenResponse>


}
