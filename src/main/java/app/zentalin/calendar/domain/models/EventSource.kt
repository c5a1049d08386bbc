/*
 * Lists the two origins an event can come from.
 */
package app.zentalin.calendar.domain.models

enum class EventSource {
    Zentalin, AndroidCalendar
}
