/*
 * Bundles device type, locale, app version and an optional push token.
 */
package app.zentalin.common.data.rest

data class UpdateRequest(
    val deviceType: String,
    val locale: String,
    val appVersion: String,
    val pushToken: String?,
)
