package app.zentalin.user.data.rest

/**
 * Body of the token refresh request; user and device go in the headers.
 */
data class RefreshTokenRequest(
    val refreshToken: String
)
