/*
 * Shift and event kinds, each with a fixed Int code.
 */
package app.zentalin.util

enum class EventType(val value: Int) {
    shift(0),
    event(1);

    companion object
}
