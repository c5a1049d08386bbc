/*
 * Pairs one OwnerUser with a list of CalendarCloudUpdate values, compared by value as a data
 * class.
 */
package app.zentalin.calendar.domain.models

data class OwnerWithCalendarUpdates(
    val owner: OwnerUser,
    val calendars: List<CalendarCloudUpdate>
)
