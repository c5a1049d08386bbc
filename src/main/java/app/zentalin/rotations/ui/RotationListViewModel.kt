/*
 * Turns screen events into navigation, repository writes or changes to local inputs, and publishes
 * one combined screen state. The uiState flow merges the local inputs with the live non-deleted
 * rotations and all templates, so a change to any of the three emits a new state. Deletion takes
 * two steps: one event marks a rotation, then a confirm event deletes the marked one and clears
 * the mark.
 */
package app.zentalin.rotations.ui

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.R
import app.zentalin.common.utils.Preferences
import app.zentalin.main.di.AppModule
import app.zentalin.rotations.domain.RotationRepository
import app.zentalin.rotations.ui.RotationListUiEvent.ConfirmDeleteRotation
import app.zentalin.rotations.ui.RotationListUiEvent.EditRotation
import app.zentalin.rotations.ui.RotationListUiEvent.NewRotation
import app.zentalin.rotations.ui.RotationListUiEvent.ReorderRotations
import app.zentalin.rotations.ui.RotationListUiEvent.SetRotationForDelete
import app.zentalin.rotations.ui.RotationListUiEvent.ShowTutorial
import app.zentalin.rotations.ui.RotationListUiEvent.UpdateEditMode
import app.zentalin.templates.domain.TemplateRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RotationListViewModel(
    private val rotationRepository: RotationRepository,
    private val templateRepository: TemplateRepository,
    private val prefs: Preferences,
    ) : ViewModel() {
    /**
     * Holds only the user-controlled part of the state. handleUiEvent writes it and uiState reads
     * it, so edit mode and the pending deletion outlast repository updates.
     */
    private val inputs = MutableStateFlow(RotationListUiState.Inputs())


    /**
     * combine emits only after each source has emitted once, so readers see the default empty
     * state until then. WhileSubscribed with no timeout stops the upstream when the last collector
     * leaves.
     */
    val uiState: StateFlow<RotationListUiState> =
        combine(
            inputs,
            rotationRepository.observeRotationsNotDeleted(),
            templateRepository.observeAllTemplates(),
        ) {
            inputs, rotations, allTemplates ->
            RotationListUiState(
                rotations = rotations,
                allTemplates = allTemplates,
                editMode = inputs.editMode,
                rotationForDelete = inputs.rotationForDelete
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = RotationListUiState()
        )


    fun handleUiEvent(uiEvent: RotationListUiEvent) {
        when(uiEvent) {
            is NewRotation -> {
                // Unlike EditRotation, this intent carries no uuid extra.
                val intent = Intent(uiEvent.activity, EditRotationActivity::class.java)

                uiEvent.activity.startActivity(intent)
                // Called straight after startActivity so the slide animations replace the default
                // transition for this launch.
                uiEvent.activity.overridePendingTransition(
                    R.anim.activity_slide_in_enter,
                    R.anim.activity_slide_in_exit
                )
            }

            is EditRotation -> {
                val intent = Intent(uiEvent.activity, EditRotationActivity::class.java)

                // The rotation is passed by its uuid under the key "uuid", not as an object.
                intent.putExtra("uuid",uiEvent.rotation.uuid)

                uiEvent.activity.startActivity(intent)
                uiEvent.activity.overridePendingTransition(
                    R.anim.activity_slide_in_enter,
                    R.anim.activity_slide_in_exit
                )
            }

            is ReorderRotations -> {
                // The write runs in viewModelScope and is cancelled if the view model is cleared
                // first. The handler leaves inputs unchanged, so any new order appears only
                // through the observed rotations.
                viewModelScope.launch {
                   rotationRepository.updateRotationSortOrder(uiEvent.rotations)

                }
            }

            is UpdateEditMode -> {
                // update applies the copy atomically, so a concurrent change to rotationForDelete
                // is not lost.
                inputs.update {
                    it.copy(
                        editMode = uiEvent.editMode
                    )
                }
            }

            is SetRotationForDelete -> {
                inputs.update {
                    it.copy(
                        rotationForDelete = uiEvent.rotation
                    )
                }

            }

            is ConfirmDeleteRotation -> {
                // The marked rotation is read when the event arrives, and with none marked the
                // event does nothing. The mark is cleared only after deleteRotation returns.
                inputs.value.rotationForDelete?.let {rotation ->
                    viewModelScope.launch {
                        rotationRepository.deleteRotation(rotation)
                        inputs.update {
                            it.copy(
                                rotationForDelete = null
                            )
                        }
                    }
                }
            }

            is ShowTutorial -> {
                // Sets the preference flag, then hands a fixed web address to whatever app handles
                // ACTION_VIEW for it.
                prefs.skipTutorialVideo = true
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://help.appvendor.example/rotation-tutorial.mp4")
                uiEvent.activity.startActivity(intent)

            }

        }
    }



    /**
     * Builds the view model from the repositories and preferences held by AppModule. It extends no
     * framework factory type, so callers invoke create themselves.
     */
    class Factory(private val appModule: AppModule) {
        fun create(): RotationListViewModel {
            return RotationListViewModel(
                appModule.rotationModule.rotationRepository,
                appModule.templateModule.templateRepository,
                appModule.preferences
            )
        }
    }
}
