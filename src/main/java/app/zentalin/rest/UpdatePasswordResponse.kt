/*
 * Carries an access token, refresh token and access expiry, all three required.
 */
package app.zentalin.rest

data class UpdatePasswordResponse(
    val accessToken: String,
    val refreshToken: String,
    val accessExpiresIn: Long,
)
