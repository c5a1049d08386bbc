/*
 * Assigns template ids to one zero-based day index within a rotation.
 */
package app.zentalin.calendar.domain.models

data class RotationDay(
    private val rotationUuid: String?,
    val templateIds: List<String>,
    val day: Int
)
