/*
 * Retrofit interface for the account and session API. Its paths resolve against the "/api/" base
 * URL built in RetrofitClient. Each method is a suspend function that returns the decoded body or
 * throws, and some are tagged @AuthenticatedRequest.
 */
package app.zentalin.common.data.rest

import app.zentalin.user.data.rest.LoginResponse
import app.zentalin.user.data.rest.ParseTokenExchangeResponse
import app.zentalin.user.data.rest.UpdateDeviceRequest
import app.zentalin.user.data.rest.UpdatePasswordResponse
import app.zentalin.user.data.rest.UserResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface NetworkService {

    @POST("createAccount")
    suspend fun createAccount(@Body createAccountRequest: CreateAccountRequest): OkResponse

    /**
     * Sends an existing session token and installation id as headers, with device details in the
     * body.
     */
    @POST("parseTokenExchange")
    suspend fun parseTokenExchange(
        @Header("X-Parse-Session-Token") sessionToken: String,
        @Header("X-Parse-Installation-Id") installationId: String,
        @Body loginRequest: ParseTokenExchangeRequest
    ): ParseTokenExchangeResponse

    /**
     * login and socialLogin share the LoginResponse result and differ only in their request
     * bodies.
     */
    @POST("login")
    suspend fun login(@Body loginRequest: LoginRequest): LoginResponse

    @POST("socialLogin")
    suspend fun socialLogin(@Body loginRequest: SocialLoginRequest): LoginResponse

    /**
     * logout and deleteAccount take no parameters, so anything identifying the user must be added
     * to the request outside this interface.
     */
    @POST("logout")
    @AuthenticatedRequest
    suspend fun logout(): OkResponse

    @POST("requestPasswordReset")
    suspend fun forgotPassword(@Body forgotPasswordRequest: ForgotPasswordRequest): OkResponse

    @POST("resendVerificationEmail")
    suspend fun resendVerificationEmail(@Body resendVerificationEmailRequest: ResendVerificationEmailRequest): OkResponse

    /**
     * This is the only GET endpoint here, and its result is decoded into UserResponse.
     */
    @GET("user")
    @AuthenticatedRequest
    suspend fun getUser(): UserResponse

    @POST("updateUsername")
    @AuthenticatedRequest
    suspend fun updateUsername(@Body updateUsernameRequest: UpdateUsernameRequest): OkResponse

    /**
     * Unlike the other update calls, which return OkResponse, updatePassword returns its own
     * UpdatePasswordResponse type.
     */
    @POST("updatePassword")
    @AuthenticatedRequest
    suspend fun updatePassword(@Body updatePasswordRequest: UpdatePasswordRequest): UpdatePasswordResponse

    @POST("updateName")
    @AuthenticatedRequest
    suspend fun updateName(@Body updateNameRequest: UpdateNameRequest): OkResponse

    @POST("updateDevice")
    @AuthenticatedRequest
    suspend fun updateDevice(@Body updateDeviceRequest: UpdateDeviceRequest): OkResponse

    @POST("deleteAccount")
    @AuthenticatedRequest
    suspend fun deleteAccount(): OkResponse

}
