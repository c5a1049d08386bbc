/*
 * Keeps the edited note in a state flow and maps each value into a NoteSheetUiState, comparing it
 * with the note given at creation. UI events replace the flow's value, and the mapped state is
 * shared while collected.
 */
package app.zentalin.common.ui.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class NoteSheetViewModel(
    private val initialNote: String,
) : ViewModel() {

    private val note = MutableStateFlow(initialNote)

    /**
     * The comparison trims whitespace, so editing "Hi" to "Hi " leaves hasChanges false. Before
     * any value is mapped, the state reports no changes.
     */
    val uiState: StateFlow<NoteSheetUiState> = note.map { note ->
        NoteSheetUiState(
            note = note,
            hasChanges = note.trim() != initialNote.trim(),
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = NoteSheetUiState(
            note = initialNote,
        )
    )

    fun handleUiEvent(event: NoteSheetUiEvent) {
        when (event) {
            is NoteSheetUiEvent.UpdateNote -> note.update { event.value }
        }
    }

    object Factory {
        fun create(note: String) = NoteSheetViewModel(initialNote = note)
    }
}
