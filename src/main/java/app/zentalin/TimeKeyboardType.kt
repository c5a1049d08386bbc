/*
 * Tells whether time keyboard input is a duration or a time.
 */
package app.zentalin

enum class TimeKeyboardType private constructor(private val id: Int) {
    DURATION(0),
    TIME(1);

}
