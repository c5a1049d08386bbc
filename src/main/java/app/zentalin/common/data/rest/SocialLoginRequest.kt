/*
 * Request body for signing in with an external provider token, carrying device, locale, version
 * and default calendar names and colors; optional fields default to null.
 */
package app.zentalin.common.data.rest

data class SocialLoginRequest(
    val socialToken: String,
    val provider: String,
    val email: String? = null,
    val deviceType: String,
    val deviceName: String? = null,
    val locale: String,
    val appVersion: String,
    val pushToken: String? = null,
    val signUpDisabled: Boolean,
    val installAppVersion: String,
    val defaultJobCalendarName: String?,
    val defaultJobCalendarColor: String?,
    val defaultEventCalendarName: String?,
    val defaultEventCalendarColor: String?
)
