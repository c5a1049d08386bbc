/*
 * Device update payload: versions and locale are required; push token, calendar selection and
 * profession may be null.
 */
package app.zentalin.user.data.rest

data class UpdateDeviceRequest(
    val appVersion: String,
    val locale: String,
    val pushToken: String?,
    val sharedCalendarSelection: List<String>?,
    val installAppVersion: String,
    val profession: String?,
)
