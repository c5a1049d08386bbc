/*
 * Adds bearer-token and user/device headers to requests whose Retrofit service method carries
 * AuthenticatedRequest, and refreshes the access token when needed. intercept checks the stored
 * credentials, refreshes first if the token manager reports expiry, then sends the request through
 * runRequest. runRequest rereads the token manager, so any token saved by refreshAccessToken is
 * the one sent. A 401 reply triggers one refresh and one retry inside a lock on the interceptor.
 * Missing credentials surface as AuthenticationFailedException, and a 401 from the refresh
 * endpoint also clears the stored tokens.
 */
package app.zentalin.rest

import android.content.Context

import app.zentalin.cloud.ServerUriProvider
import app.zentalin.util.Log

import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import retrofit2.Invocation

class AuthInterceptor(
    private val tokenManager: TokenManager,
    private val context: Context,
    private val serverUriProvider: ServerUriProvider,
) : Interceptor {

    companion object {
        const val AUTHORIZATION = "Authorization"
        const val BEARER = "Bearer"

        const val X_USER_ID = "X-User-Id"
        const val X_DEVICE_ID = "X-Device-Id"
        const val X_DEVICE_DATE = "X-Device-Date"

        const val X_PARSE_SESSION_TOKEN = "X-Parse-Session-Token"
        const val X_PARSE_INSTALLATION_ID = "X-Parse-Installation-Id"

        const val STATUS_UNAUTHORIZED = 401
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Retrofit tags each request it builds with an Invocation; requests without one, or whose
        // method lacks AuthenticatedRequest, pass through unchanged.
        val invocation = request.tag(Invocation::class.java) ?: return chain.proceed(request)
        if (!invocation.method().isAnnotationPresent(AuthenticatedRequest::class.java)) {
            return chain.proceed(request)
        }

        var currentAccessToken = tokenManager.getAccessToken()
        val userId = tokenManager.getUserId()
        val deviceId = tokenManager.getDeviceId()

        // An empty access token is tolerated while a refresh token exists, since the expiry check
        // or the 401 retry can still obtain one; with both empty there is no way to authenticate.
        if (currentAccessToken.isNullOrBlank() && tokenManager.getRefreshToken().isNullOrBlank()) {
            Log.e("AuthInterceptor access and refresh tokens are empty")
            throw AuthenticationFailedException()
        }
        if (userId.isNullOrBlank()) {
            Log.e("AuthInterceptor userId is null or blank")
            throw AuthenticationFailedException()
        }
        if (deviceId.isNullOrBlank()) {
            Log.e("AuthInterceptor deviceId is null or blank")
            throw AuthenticationFailedException()
        }

        if (tokenManager.isAccessTokenExpired()) {
            Log.d("AuthInterceptor access token is expired, refreshing...")
            // The lock serialises refreshes across threads sharing this interceptor, and
            // runBlocking bridges the suspend refresh into OkHttp's blocking chain.
            synchronized(this) { currentAccessToken = runBlocking { refreshAccessToken() } }
        }

        var response = runRequest(request, chain)

        // If we get an unauthorized error, try refreshing the token
        if (response.code == STATUS_UNAUTHORIZED) {
            // The first response is closed before proceeding again on the same chain, so its
            // connection and body are released.
            response.close()
            synchronized(this) {
                Log.d("AuthInterceptor authentication failed. Trying to refresh access token...")
                currentAccessToken = runBlocking { refreshAccessToken() }
                // Only one retry is made; if it also returns 401, that response goes back to the
                // caller as is.
                response = runRequest(request, chain)
            }
        }

        return response
    }

    private fun runRequest(request: Request, chain: Interceptor.Chain): Response {
        // Values are read afresh rather than passed in from intercept, so tokens saved by a
        // refresh just before are the ones attached.
        val currentAccessToken = tokenManager.getAccessToken()
        val userId = tokenManager.getUserId()
        val deviceId = tokenManager.getDeviceId()

        if (currentAccessToken.isNullOrBlank() || userId.isNullOrBlank() || deviceId.isNullOrBlank()) {
            Log.e("AuthInterceptor refreshAccessToken failed")
            throw AuthenticationFailedException()
        }

        val newRequestBuilder = request.newBuilder()
            .header(AUTHORIZATION, "$BEARER $currentAccessToken")
            .header(X_USER_ID, userId)
            .header(X_DEVICE_ID, deviceId)

        // The date header is added only when formatting succeeds; a null result simply leaves it
        // out.
        getCurrentDateTimeFormatted()?.let {
                dateFormatted -> newRequestBuilder.header(X_DEVICE_DATE, dateFormatted)
        }

        val newRequest = newRequestBuilder.build()

        return chain.proceed(newRequest)
    }

    private suspend fun refreshAccessToken(): String? {
        val userId = tokenManager.getUserId()
        val deviceId = tokenManager.getDeviceId()
        val refreshToken = tokenManager.getRefreshToken()

        if (refreshToken.isNullOrBlank() || userId.isNullOrBlank() || deviceId.isNullOrBlank()) {
            Log.e("AuthInterceptor refreshAccessToken: failed with empty refresh token / userId / deviceId")
            throw AuthenticationFailedException()
        }

        val retrofit = RetrofitClient.getClient(context, serverUriProvider)
        val tokenService = retrofit.create(NetworkServiceInterface::class.java)

        val request = RefreshTokenRequest(refreshToken)
        val response = tokenService.refreshToken(userId, deviceId, request)

        if (response.isSuccessful) {
            val accessToken = response.body()?.accessToken
            val newRefreshToken = response.body()?.refreshToken
            val expiresIn = response.body()?.accessExpiresIn

            // Tokens are saved only when all three fields are present, otherwise the stored ones
            // stay as they were, yet the access token, possibly null, is still returned.
            if (accessToken != null && newRefreshToken != null && expiresIn != null) {
                tokenManager.saveTokens(accessToken, newRefreshToken, expiresIn)
            }

            return accessToken
        } else {
            // A 401 from the refresh call means the refresh token is unusable, so the stored
            // tokens are cleared and the call aborts; any other error is logged and yields null,
            // leaving runRequest to send whatever token is stored.
            if (response.code() == STATUS_UNAUTHORIZED) {
                // Refresh token was rejected: clear the stored tokens
                tokenManager.clearTokens()
                throw AuthenticationFailedException()
            }

            Log.e("AuthInterceptor refreshAccessToken: refreshToken failed with: ${response.errorBody()?.charStream()?.readText()}")
            return null
        }
    }

    /**
     * Produces a UTC timestamp with the date and time followed by "+0000", because pattern letter
     * Z prints the offset without a colon; any exception yields null.
     */
    private fun getCurrentDateTimeFormatted(): String? {
        return try {
            // Get the current date-time in UTC
            val currentDateTime = OffsetDateTime.now(ZoneOffset.UTC)

            // Define the format
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z")

            // Format the date-time
            currentDateTime.format(formatter)
        } catch (_: Exception) {
            null
        }
    }
}
