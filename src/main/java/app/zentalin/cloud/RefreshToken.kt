/*
 * Exchanges the stored refresh token for a new access token, with a mutex so only one refresh runs
 * at a time. Credentials are read from TokenManager and sent through TokenRefreshApi. On a
 * complete success response, the new tokens are saved back and the access token is returned in a
 * Result. A 401 clears the stored tokens and passes an AuthenticationFailedException to
 * context.handleNetworkError. Every other failure, including a thrown exception, becomes a failed
 * Result.
 */
package app.zentalin.cloud

import android.content.Context

import app.zentalin.common.data.rest.TokenManager
import app.zentalin.common.data.rest.TokenRefreshApi
import app.zentalin.common.utils.Log
import app.zentalin.user.data.rest.AuthenticationFailedException
import app.zentalin.user.data.rest.RefreshTokenRequest

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RefreshToken(
    private val context: Context,
    private val tokenManager: TokenManager,
    private val tokenRefreshApi: TokenRefreshApi
) {

    // Only one refresh may run at a time so concurrent callers don't race on the refresh token.
    private val refreshMutex = Mutex()

    /**
     * The whole body runs under refreshMutex, so a second caller suspends until the first has
     * saved or cleared tokens, and only then reads the credentials.
     */
    suspend operator fun invoke(): Result<String> = refreshMutex.withLock {
        val refreshToken = tokenManager.refreshToken
        val userId = tokenManager.userId
        val deviceId = tokenManager.deviceId

        // A null or blank credential fails at once without any network call.
        if (refreshToken.isNullOrBlank() || userId.isNullOrBlank() || deviceId.isNullOrBlank()) {
            Log.d("TokenRefresher: missing refresh credentials")
            return Result.failure(AuthenticationFailedException())
        }

        return try {
            val response = tokenRefreshApi.refreshToken(
                userId,
                deviceId,
                RefreshTokenRequest(refreshToken)
            )
            if (response.isSuccessful) {
                val body = response.body()
                val accessToken = body?.accessToken
                val newRefreshToken = body?.refreshToken
                val accessExpiresIn = body?.accessExpiresIn
                // A success status with any missing body field saves nothing and falls through to
                // the error path below.
                if (accessToken != null && newRefreshToken != null && accessExpiresIn != null) {
                    tokenManager.saveTokens(
                        accessToken,
                        newRefreshToken,
                        accessExpiresIn
                    )

                    Log.d("TokenRefresher: Token refresh successful.")
                    return Result.success(accessToken)
                }
            }

            // After a 401, control still reaches the error-body handling, so the caller also gets
            // a failed Result.
            if (response.code() == STATUS_UNAUTHORIZED) {
                Log.e("TokenRefresher: Token refresh failed. Invalid refresh token.")
                tokenManager.clearTokens()
                context.handleNetworkError(AuthenticationFailedException())
            }

            val errorMessage = response.errorBody()?.string()
            Log.e("TokenRefresher: Token refresh failed. Error: $errorMessage")
            // If there is no error body, errorMessage is null and the Exception has no message.
            Result.failure(Exception(errorMessage))
        } catch (e: Exception) {
            Log.e("TokenRefresher: Token refresh failed. Error: $e")
            Result.failure(e)
        }
    }
}
