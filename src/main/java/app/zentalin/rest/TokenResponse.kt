/*
 * Refreshed token pair and lifetime, matching the parameters of TokenManager.saveTokens.
 */
package app.zentalin.rest

data class TokenResponse(
    val accessToken: String,
    val refreshToken: String,
    val accessExpiresIn: Long
)
