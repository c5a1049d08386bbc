/*
 * Groups string sets by kind of change, and every set defaults to empty.
 */
package app.zentalin.event.domain

data class EventChanges(
    val allDay: Set<String> = emptySet(),
    val time: Set<String> = emptySet(),
    val breaks: Set<String> = emptySet(),
    val notifications: Set<String> = emptySet(),
    val location: Set<String> = emptySet(),
)
