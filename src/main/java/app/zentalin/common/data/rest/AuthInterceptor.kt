/*
 * Adds bearer token, user id, device id and device date headers to Retrofit calls whose method
 * carries AuthenticatedRequest, and passes every other request through unchanged. Before sending,
 * it refreshes an expired access token. After a 401 it retries once, using either a token another
 * request already refreshed or a newly refreshed one. Both refresh paths lock on this interceptor,
 * and missing credentials raise AuthenticationFailedException.
 */
package app.zentalin.common.data.rest

import app.zentalin.cloud.RefreshToken
import app.zentalin.cloud.STATUS_UNAUTHORIZED
import app.zentalin.common.utils.Log
import app.zentalin.user.data.rest.AuthenticationFailedException
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Invocation
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class AuthInterceptor(
    private val tokenManager: TokenManager,
    private val refreshToken: RefreshToken,
): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var originalRequest = chain.request()
        // Retrofit attaches the Invocation tag, so requests not built by Retrofit have none and
        // skip authentication.
        val invocation = originalRequest.tag(Invocation::class.java)

        if (invocation == null) {
            return chain.proceed(originalRequest)
        }

        // check if annotation is present
        val isAuthenticatedRequest = invocation.method().isAnnotationPresent(AuthenticatedRequest::class.java)
        if (!isAuthenticatedRequest) {
            return chain.proceed(originalRequest)
        }

        // include the following headers if authenticated
        // userId
        val userId = tokenManager.userId
        if (userId.isNullOrBlank()) {
            Log.e("AuthInterceptor userId is null or blank")
            throw AuthenticationFailedException()
        }

        // deviceId
        val deviceId = tokenManager.deviceId
        if (deviceId.isNullOrBlank()) {
            Log.e("AuthInterceptor deviceId is null or blank")
            throw AuthenticationFailedException()
        }

        // access token
        val accessToken = tokenManager.accessToken
        // A blank access token is tolerated when a refresh token exists; if the expiry check below
        // does not refresh it, buildRequestWithHeaders throws on the blank token.
        if (accessToken.isNullOrBlank()) {
            val refreshToken = tokenManager.refreshToken
            if (refreshToken.isNullOrBlank()) {
                Log.e("AuthInterceptor access and refresh tokens are empty")
                throw AuthenticationFailedException()
            }
        }

        // The lock serializes refreshes, so a thread that waited here re-checks expiry after
        // another thread's refresh. runBlocking holds the OkHttp thread until the refresh ends,
        // and a refresh failure is rethrown unchanged.
        synchronized(this) {
            val isExpired = tokenManager.isAccessTokenExpired()
            if (isExpired) {
                Log.d("AuthInterceptor access token is expired, refreshing...")
                runBlocking {
                    refreshToken().onFailure { throw it }
                }
            }
        }

        // read again, the token may have been refreshed above
        val tokenToUse = tokenManager.accessToken

        originalRequest = buildRequestWithHeaders(originalRequest, tokenToUse)

        val response = chain.proceed(originalRequest)

        if (response.code == STATUS_UNAUTHORIZED) {
            // The 401 response is discarded, so it is closed before the retry to release its
            // connection.
            response.close()
            val newToken = synchronized(this) {
                Log.d("AuthInterceptor authentication failed. Trying to refresh access token...")
                // If the stored token still equals the one sent, no one has refreshed yet, so this
                // refreshes and uses the result. For example, two requests sent with token A both
                // get 401; the first refreshes to B, and the second sees A differs from B and
                // retries with B.
                when (tokenToUse == tokenManager.accessToken) {
                    true -> runBlocking {
                        refreshToken().getOrElse {
                            throw AuthenticationFailedException()
                        }
                    }
                    false -> {tokenManager.accessToken}
                }
            }

            // Only one retry is made, and a second 401 is returned to the caller as is.
            return chain.proceed(buildRequestWithHeaders(originalRequest, newToken))
        }

        return response
    }

    private fun buildRequestWithHeaders(
        source: Request,
        accessToken: String?
    ): Request {
        // Credentials are re-read here because a refresh may have happened since the earlier
        // checks.
        val userId = tokenManager.userId
        val deviceId = tokenManager.deviceId

        if (accessToken.isNullOrBlank() || userId.isNullOrBlank() || deviceId.isNullOrBlank())
            {
            Log.e("AuthInterceptor cannot build request with missing credentials.")
            throw AuthenticationFailedException()
        }

        val builder = source.newBuilder()
            .header("Authorization", "Bearer $accessToken")
            .header("X-User-Id", userId)
            .header("X-Device-Id", deviceId)

        // The date header is left out if formatting fails rather than failing the request.
        getCurrentDateTimeFormatted()?.let {
            builder.header("X-Device-Date", it)
        }

        return builder.build()
    }

    private fun getCurrentDateTimeFormatted(): String? {
        // Formats the current UTC time, so the zone part always renders as +0000.
        val OFFSET_FORMAT = "yyyy-MM-dd HH:mm:ss Z"
        var date: String? = null
        try {
            val utcOffsetTime = OffsetDateTime.now(ZoneOffset.UTC)
            val dtf = DateTimeFormatter.ofPattern(OFFSET_FORMAT)
            date = utcOffsetTime.format(dtf)
        } catch (ex: java.lang.Exception) {
            // no-op
        }
        return date
    }

    companion object
}
