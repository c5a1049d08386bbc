/*
 * Carries an access token, a refresh token and the access token's expiry span.
 */
package app.zentalin.user.data.rest

data class UpdatePasswordResponse(
    val accessToken: String,
    val refreshToken: String,
    val accessExpiresIn: Long,
)
