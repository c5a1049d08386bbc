/*
 * Holds the note sheet's text and whether it differs from the starting note.
 */
package app.zentalin.common.ui.components

public data class NoteSheetUiState(
    val note: String = "",
    val hasChanges: Boolean = false,
)
