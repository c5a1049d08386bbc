/*
 * Lists each action the rotation list screen sends to its view model. The navigation events carry
 * the Activity that starts the next screen.
 */
package app.zentalin.rotations.ui

import android.app.Activity
import app.zentalin.rotations.domain.models.Rotation

sealed interface RotationListUiEvent {
    data class NewRotation(val activity: Activity): RotationListUiEvent
    data class EditRotation(val activity: Activity, val rotation: Rotation): RotationListUiEvent
    data class ShowTutorial(val activity: Activity) : RotationListUiEvent

    data class UpdateEditMode(
        val editMode: Boolean,
    ) : RotationListUiEvent

    data class ReorderRotations(
        val rotations: List<Rotation>
    ): RotationListUiEvent

    /**
     * A null rotation clears the pending deletion, so a later ConfirmDeleteRotation has nothing to
     * act on.
     */
    data class SetRotationForDelete(
        val rotation: Rotation?
    ): RotationListUiEvent


    data object ConfirmDeleteRotation : RotationListUiEvent
}
