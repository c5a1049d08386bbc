/*
 * Maps stored integer codes to event kinds, with unknown codes falling back to Shift.
 */
package app.zentalin.event.domain.models

enum class EventType(val value: Int) {
    Shift(0),
    Event(1);

    companion object {
        fun fromInt(value: Int) = entries.firstOrNull { it.value == value } ?: Shift
    }
}
