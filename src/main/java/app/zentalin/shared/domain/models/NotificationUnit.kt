/*
 * Names the units a reminder offset can be shown in, with JSON keys.
 */
package app.zentalin.shared.domain.models

enum class NotificationUnit(value: Int, val jsonkey: String) {
    Minute(0, "minute"),
    Hour(1, "hour"),
    Day(2, "day"),
    Week(3, "week");

    companion object

}
