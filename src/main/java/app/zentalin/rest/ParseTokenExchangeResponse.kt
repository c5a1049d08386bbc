/*
 * Gson-mapped result of a token exchange, carrying the token pair, lifetime, ids and profile
 * fields.
 */
package app.zentalin.rest

data class ParseTokenExchangeResponse(
    val accessToken: String,
    val refreshToken: String,
    val accessExpiresIn: Long,
    val userId: String,
    val deviceId: String,
    val firstName: String,
    val lastName: String,
    val username: String,
    val country: String,
    val hasPro: Boolean
)
