/*
 * Template IDs assigned to one zero-based day index of a rotation.
 */
package app.zentalin.event.domain.models

data class RotationDay(
    val rotationUuid: String?,
    val templateIds: List<String>,
    val day: Int
)
