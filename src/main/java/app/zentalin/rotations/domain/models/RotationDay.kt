/*
 * Pairs a day number with its template ids and an optional private rotation uuid.
 */
package app.zentalin.rotations.domain.models

data class RotationDay(
    private val rotationUuid: String?,
    val templateIds: List<String>,
    val day: Int,
)
