/*
 * Holds a new access and refresh token pair plus the access expiry value.
 */
package app.zentalin.user.data.rest

data class TokenResponse(
    val accessToken: String,
    val refreshToken: String,
    val accessExpiresIn : Long
)
