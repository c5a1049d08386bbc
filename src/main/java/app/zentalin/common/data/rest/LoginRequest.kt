/*
 * Body for the login endpoint: credentials plus device, locale, app version and an optional push
 * token.
 */
package app.zentalin.common.data.rest

data class LoginRequest(
    val username: String,
    val password: String,
    val deviceName: String,
    val deviceType: String,
    val locale: String,
    val appVersion: String,
    val pushToken: String?,
    val installAppVersion: String
)
