/*
 * Bundles device type, locale and app version, plus a push token that may be null.
 */
package app.zentalin.rest

data class UpdateRequest(
    val deviceType: String,
    val locale: String,
    val appVersion: String,
    val pushToken: String?,
)
