/*
 * Body for parseTokenExchange: LoginRequest's device fields without the credentials.
 */
package app.zentalin.rest

data class ParseTokenExchangeRequest (
    val deviceName: String,
    val deviceType: String,
    val locale: String,
    val appVersion: String,
    val pushToken: String?
)
