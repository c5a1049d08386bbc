/*
 * Domain model for a device, mapped to and from DeviceTable.
 */
package app.zentalin.user.domain

data class Device(
    val deviceId: String,
    val pushToken: String?,
    val locale: String,
    val appVersion: String,
    val sharedCalendarSelection: List<CalendarSharingState>
)
