/*
 * Body returned by a successful login: tokens, account and device IDs, profile fields.
 */
package app.zentalin.rest

data class LoginResponse(
    val accessToken: String,
    val refreshToken: String,
    val userId: String,
    val deviceId: String,
    val accessExpiresIn: Long,
    val firstName: String,
    val lastName: String,
    val country: String,
    val hasPro: Boolean
)
