/*
 * Converts reminder offsets between raw seconds and a unit-plus-count form, and supplies a default
 * reminder. Seconds go to the largest unit dividing them evenly and then to a count in that unit.
 * A chosen count and unit convert back to seconds.
 */
package app.zentalin.shared.domain.models

import app.zentalin.common.utils.TimeInterval

object NotificationUtils {

    fun getDefaultNotification(): Notification {
        // The default fires exactly at the start, with zero offset and no date.
        return Notification(
            uuid = "",
            direction = NotificationDirection.Before,
            origin = NotificationOrigin.Start,
            offset = 0.0,
            date = null,
        )
    }

    /**
     * Determines the appropriate notification unit for given amount of seconds.
     * Prefers larger units for cleaner representation.
     */
    fun unitForSeconds(offset: TimeInterval): NotificationUnit {
        // Truncates to whole seconds; for example, 90000 seconds is whole hours but not whole
        // days, so it picks Hour, and 1209600 seconds picks Week.
        val offset = offset.value.toInt()
        val hour = TimeInterval(hours = 1).value.toInt()
        val day = TimeInterval(days = 1).value.toInt()
        val week = TimeInterval(days = 7).value.toInt()
        val unit = when {
            // Zero is checked first because it divides evenly by every unit and would otherwise
            // show as weeks.
            offset == 0 -> NotificationUnit.Minute
            offset % week == 0 -> NotificationUnit.Week
            offset % day == 0 -> NotificationUnit.Day
            offset % hour == 0 -> NotificationUnit.Hour
            else -> NotificationUnit.Minute
        }
        return unit
    }

    /**
     * Calculates the unit offset for given amount of seconds and a notification unit.
     */
    fun unitOffsetForSeconds(offset: TimeInterval, unit: NotificationUnit): Int =
        when (unit) {
            NotificationUnit.Minute -> offset.minutes
            NotificationUnit.Hour -> offset.hours
            NotificationUnit.Day -> offset.days
            // Weeks are days divided by 7 with truncation, so 10 days gives 1.
            NotificationUnit.Week -> offset.days / 7
        }

    /**
     * Both ends are inclusive, so minutes offer 61 choices from 0 to 60.
     */
    fun offsetRangeFor(unit: NotificationUnit): List<Int> =
        when (unit) {
            NotificationUnit.Minute -> (0..60).toList()
            NotificationUnit.Hour -> (0..24).toList()
            NotificationUnit.Day -> (0..28).toList()
            NotificationUnit.Week -> (0..4).toList()
        }

    /**
     * Converts the offset and unit to amount of seconds.
     */
    fun secondsForUnitOffset(selectedUnitOffset: Int, selectedUnit: NotificationUnit): TimeInterval {
        // A week counts as 7 days, so 2 weeks becomes 14 days.
        val seconds = when (selectedUnit) {
            NotificationUnit.Minute -> TimeInterval(minutes = selectedUnitOffset)
            NotificationUnit.Hour -> TimeInterval(hours = selectedUnitOffset)
            NotificationUnit.Day -> TimeInterval(days = selectedUnitOffset)
            NotificationUnit.Week -> TimeInterval(days = selectedUnitOffset * 7)
        }
        return seconds
    }
}
