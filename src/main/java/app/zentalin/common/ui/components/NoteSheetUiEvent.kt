package app.zentalin.common.ui.components

/**
 * Events the note sheet sends to [NoteSheetViewModel.handleUiEvent].
 */
sealed interface NoteSheetUiEvent {
    data class UpdateNote(val value: String) : NoteSheetUiEvent
}
