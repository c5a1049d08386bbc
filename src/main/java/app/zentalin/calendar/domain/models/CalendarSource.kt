/*
 * Because the interface is sealed, a when such as the one in accountNameLabel must cover both
 * variants.
 */
package app.zentalin.calendar.domain.models

public sealed interface CalendarSource {
    public data class AndroidCalendar(val accountType: String, val accountName: String) : CalendarSource
    public data object Zentalin : CalendarSource
}
