/*
 * Pairs each event kind with an integer code; fromInt gives null for an unknown code.
 */
package app.zentalin.calendar.domain.models

enum class EventType(val value: Int) {
    shift(0),
    event(1);

    companion object {
        fun fromInt(value: Int) = values().firstOrNull{ it.value == value }
    }
}
