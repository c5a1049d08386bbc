/*
 * One event carries the typed text. Three argument-free objects request a search, clearing the
 * recents, or loading the location bias.
 */
package app.zentalin.common.ui.components

/**
 * Events the location sheet sends to [LocationSheetViewModel.handleUiEvent].
 */
sealed interface LocationSheetUiEvent {
    data class UpdateText(val value: String) : LocationSheetUiEvent
    data object Search : LocationSheetUiEvent
    data object ClearRecents : LocationSheetUiEvent
    data object LoadLocationBias : LocationSheetUiEvent
}
