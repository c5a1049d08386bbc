/*
 * Holds a snapshot of an edited title, with flags for unsaved changes and whether the title may be
 * committed.
 */
package app.zentalin.common.ui.components

data class TitleSheetUiState(
    val title: String = "",
    val hasChanges: Boolean = false,
    val canCommit: Boolean = false,
)
