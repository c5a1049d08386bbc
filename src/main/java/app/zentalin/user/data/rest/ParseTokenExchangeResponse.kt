/*
 * Token exchange reply with tokens, access expiry, user and device ids, and non-null profile
 * fields including username.
 */
package app.zentalin.user.data.rest

data class ParseTokenExchangeResponse(
    val accessToken: String,
    val refreshToken: String,
    val accessExpiresIn : Long,
    val userId: String,
    val deviceId: String,
    val firstName: String,
    val lastName: String,
    val username: String,
    val country : String,
    val hasPro: Boolean
)
