/*
 * Holds what the rotation list renders. Inputs keeps only the screen-local choices, which the view
 * model merges with repository data into the full state.
 */
package app.zentalin.rotations.ui

import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.templates.domain.Template

data class RotationListUiState(
    val rotations: List<Rotation> = listOf(),
    val allTemplates: List<Template> = listOf(),
    val editMode: Boolean = false,
    val rotationForDelete: Rotation? = null
) {
    data class Inputs(
        val editMode: Boolean = false,
        val rotationForDelete: Rotation? = null
    )
}
