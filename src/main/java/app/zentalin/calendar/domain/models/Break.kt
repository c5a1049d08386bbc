/*
 * Holds a break's identifier, start time, duration and work-time flag.
 */
package app.zentalin.calendar.domain.models

data class Break(
    val uuid: String,
    val startTime: Double,
    val duration: Double,
    val isWorkTime: Boolean
)
