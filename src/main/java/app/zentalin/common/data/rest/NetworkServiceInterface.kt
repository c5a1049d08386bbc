/*
 * Declares the Retrofit endpoints for account, token and cloud sync calls. Each is a suspend
 * function returning a Response, so HTTP error statuses arrive as unsuccessful responses rather
 * than exceptions. All calls send a request body except user, deleteAccount, logout and
 * hasCloudData. Endpoints marked AuthenticatedRequest take no credentials as parameters here,
 * while token exchange, refresh and hasCloudData take them as header parameters.
 */
package app.zentalin.common.data.rest

import app.zentalin.user.data.rest.LoginResponse
import app.zentalin.user.data.rest.ParseTokenExchangeResponse
import app.zentalin.user.data.rest.RefreshTokenRequest
import app.zentalin.user.data.rest.TokenResponse
import app.zentalin.user.data.rest.UpdateDeviceRequest
import app.zentalin.user.data.rest.UpdatePasswordResponse
import app.zentalin.user.data.rest.UserResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Retrofit Interface to make REST API requests
 */
interface NetworkServiceInterface {

	/**
	 * Sends the session token and installation ID as headers alongside the body; both are
	 * non-null, so both headers are always sent.
	 */
	@POST("parseTokenExchange")
	suspend fun parseTokenExchange(
		@Header("X-Parse-Session-Token") sessionToken: String,
		@Header("X-Parse-Installation-Id") installationId: String,
		@Body loginRequest: ParseTokenExchangeRequest
	): Response<ParseTokenExchangeResponse>

	@POST("login")
	suspend fun login(@Body loginRequest: LoginRequest
	): Response<LoginResponse>

	/**
	 * Retrofit leaves out a header whose value is null, so a missing user or device ID sends the
	 * request without that header.
	 */
	@POST("refreshToken")
	suspend fun refreshToken(
		@Header("X-User-Id") userId: String?,
		@Header("X-Device-Id") deviceId: String?,
		@Body refreshTokenRequest: RefreshTokenRequest
	): Response<TokenResponse>

	@POST("resendVerificationEmail")
	suspend fun resendVerificationEmail(
		@Body resendVerificationEmailRequest: ResendVerificationEmailRequest
	): Response<OkResponse?>

	@POST("requestPasswordReset")
	suspend fun forgotPassword(
		@Body forgotPasswordRequest: ForgotPasswordRequest
	): Response<OkResponse?>

	@POST("createAccount")
	suspend fun createAccount(
		@Body createAccountRequest: CreateAccountRequest
	): Response<OkResponse?>

	@AuthenticatedRequest
	@POST("updateUsername")
	suspend fun updateUsername(
		@Body updateUsernameRequest: UpdateUsernameRequest
	): Response<OkResponse?>

	@AuthenticatedRequest
	@POST("updateName")
	suspend fun updateName(
		@Body updateNameRequest: UpdateNameRequest
	): Response<OkResponse?>

	@AuthenticatedRequest
	@POST("updatePassword")
	suspend fun updatePassword(
		@Body updatePasswordRequest: UpdatePasswordRequest
	): Response<UpdatePasswordResponse?>

	@AuthenticatedRequest
	@POST("updateDevice")
	suspend fun updateDevice(
		@Body updateDeviceRequest: UpdateDeviceRequest
	): Response<OkResponse?>

	@AuthenticatedRequest
	@GET("user")
	suspend fun getUser(): Response<UserResponse?>

	@AuthenticatedRequest
	@POST("deleteAccount")
	suspend fun deleteAccount(): Response<OkResponse?>

	@AuthenticatedRequest
	@POST("logout")
	suspend fun logout(): Response<OkResponse?>

	/**
	 * Unlike sync and crud, this call is not marked AuthenticatedRequest and takes its
	 * Authorization value from the caller, with the same rule for null headers as refreshToken.
	 */
	@POST("hasCloudData")
	suspend fun hasCloudData(
		@Header("Authorization") authorization: String,
		@Header("X-User-Id") userId: String?,
		@Header("X-Device-Id") deviceId: String?
	): Response<HasCloudDataResponse>

	@AuthenticatedRequest
	@POST("sync")
	suspend fun sync(@Body syncRequest: SyncRequest): Response<SyncResponse>

	@AuthenticatedRequest
	@POST("crud")
	suspend fun crud(@Body crudRequest: CrudRequest): Response<CrudResponse?>

}
