/*
 * Holds app version, locale and an optional push token; the token alone may be null.
 */
package app.zentalin.rest

data class UpdateDeviceRequest(
    val appVersion: String,
    val locale: String,
    val pushToken: String?,
)
