/*
 * Declares the REST API's Retrofit endpoints as suspend functions, each returning a Retrofit
 * Response, so callers check the status and body themselves instead of getting an exception for
 * HTTP errors. Calls above the middle divider carry any credentials explicitly in headers or the
 * body. Calls below it are marked with AuthenticatedRequest and take no auth parameters of their
 * own. Request and response bodies are the data classes of this package, converted by the
 * converter the Retrofit instance is built with.
 */
package app.zentalin.rest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface NetworkServiceInterface {

    /* #### unauthenticated requests ##################################### */

    @POST("login")
    suspend fun login(@Body loginRequest: LoginRequest): Response<LoginResponse>

    /**
     * User and device IDs travel as headers here, the same pair that LoginResponse returns.
     */
    @POST("refreshToken")
    suspend fun refreshToken(
        @Header("X-User-Id") userId: String,
        @Header("X-Device-Id") deviceId: String,
        @Body refreshTokenRequest: RefreshTokenRequest
    ): Response<TokenResponse>

    /**
     * The caller must supply the full Authorization header value along with the user and device
     * IDs, unlike the other calls in this group.
     */
    @POST("hasCloudData")
    suspend fun hasCloudData(
        @Header("Authorization") authorization: String,
        @Header("X-User-Id") userId: String,
        @Header("X-Device-Id") deviceId: String
    ): Response<HasCloudDataResponse>

    @POST("createAccount")
    suspend fun createAccount(
        @Body createAccountRequest: CreateAccountRequest
    ): Response<OkResponse>

    @POST("requestPasswordReset")
    suspend fun forgotPassword(
        @Body forgotPasswordRequest: ForgotPasswordRequest
    ): Response<OkResponse>

    @POST("resendVerificationEmail")
    suspend fun resendVerificationEmail(
        @Body resendVerificationEmailRequest: ResendVerificationEmailRequest
    ): Response<OkResponse>

    /**
     * Sends the session token and installation ID as headers and reuses login's device fields,
     * with no username or password.
     */
    @POST("parseTokenExchange")
    suspend fun parseTokenExchange(
        @Header("X-Parse-Session-Token") sessionToken: String,
        @Header("X-Parse-Installation-Id") installationId: String,
        @Body loginRequest: ParseTokenExchangeRequest): Response<ParseTokenExchangeResponse>

    /* #### requests need authentication ################################## */

    @AuthenticatedRequest
    @GET("user")
    suspend fun getUser(
    ): Response<UserResponse>

    @AuthenticatedRequest
    @POST("updatePassword")
    suspend fun updatePassword(
        @Body updatePasswordRequest: UpdatePasswordRequest
    ): Response<UpdatePasswordResponse>

    @AuthenticatedRequest
    @POST("updateName")
    suspend fun updateName(
        @Body updateNameRequest: UpdateNameRequest
    ): Response<OkResponse>

    @AuthenticatedRequest
    @POST("updateUsername")
    suspend fun updateUsername(
        @Body updateUsernameRequest: UpdateUsernameRequest
    ): Response<OkResponse>

    @AuthenticatedRequest
    @POST("updateDevice")
    suspend fun updateDevice(
        @Body updateDeviceRequest: UpdateDeviceRequest
    ): Response<OkResponse>

    @AuthenticatedRequest
    @POST("deleteAccount")
    suspend fun deleteAccount(
    ): Response<OkResponse>

    @AuthenticatedRequest
    @POST("sync")
    suspend fun sync(
        @Body syncRequest: SyncRequest
    ): Response<SyncResponse>

    @AuthenticatedRequest
    @POST("crud")
    suspend fun crud(
        @Body crudRequest: CrudRequest
    ): Response<CrudResponse>

    @AuthenticatedRequest
    @POST("logout")
    suspend fun logout(
    ): Response<OkResponse>

}
