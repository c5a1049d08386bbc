/*
 * Break value: its start, its duration and whether it counts as work time.
 */
package app.zentalin.event.domain.models

data class Break(
    val uuid: String,
    val startTime: Double,
    val duration: Double,
    val isWorkTime: Boolean
)
