/*
 * Lists the entry kinds with the integer codes stored in typeRealm.
 */
package app.zentalin.db

enum class EventType(val value: Int) {
    shift(0),
    event(1);

    companion object {
        fun fromInt(value : Int) = EventType.values().firstOrNull() { it.value == value }
    }
}
