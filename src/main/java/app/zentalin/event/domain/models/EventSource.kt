/*
 * Declares an enum with exactly two constants, Zentalin and AndroidCalendar.
 */
package app.zentalin.event.domain.models

enum class EventSource {
    Zentalin, AndroidCalendar
}
