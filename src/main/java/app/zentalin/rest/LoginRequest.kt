/*
 * Body sent to login: credentials plus device details; pushToken may be null.
 */
package app.zentalin.rest

data class LoginRequest(
    val username: String,
    val password: String,
    val deviceName: String,
    val deviceType: String,
    val locale: String,
    val appVersion: String,
    val pushToken: String?
)
