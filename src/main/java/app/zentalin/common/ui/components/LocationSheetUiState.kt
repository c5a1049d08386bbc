/*
 * Holds what the location sheet shows: query text, listed items, and flags for edits, searching
 * and resolving.
 */
package app.zentalin.common.ui.components

public data class LocationSheetUiState(
    val text: String = "",
    val hasChanges: Boolean = false,
    val items: List<LocationSheetItem> = emptyList(),
    val showsSearchRow: Boolean = false,
    val showsClearRecents: Boolean = false,
    val isSearching: Boolean = false,
    val isResolving: Boolean = false,
)
