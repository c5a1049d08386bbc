/*
 * Names the two time keyboard modes: start and end times, or break.
 */
package app.zentalin

enum class TimeKeyboardMode(private val id: Int) {
    MODE_START_END(0),
    MODE_BREAK(1)
}
