/*
 * Login reply carrying the token pair, expiry, device id and profile fields; only username may be
 * null.
 */
package app.zentalin.user.data.rest

data class LoginResponse(
    val accessToken: String,
    val refreshToken: String,
    val userId: String,
    val deviceId: String,
    val accessExpiresIn: Long,
    val firstName: String,
    val lastName: String,
    val country: String,
    val hasPro: Boolean,
    val username: String?
)
