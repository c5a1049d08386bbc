package app.zentalin.common.ui.components

/**
 * Events the title sheet sends to [TitleSheetViewModel.handleUiEvent].
 */
sealed interface TitleSheetUiEvent {
    data class UpdateTitle(val value: String) : TitleSheetUiEvent
}
