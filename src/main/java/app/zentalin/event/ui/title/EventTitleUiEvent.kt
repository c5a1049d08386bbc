package app.zentalin.event.ui.title

/**
 * User input on [EventTitleSheet], handled by [EventTitleViewModel.handleUiEvent].
 */
sealed interface EventTitleUiEvent {
    data class TitleChanged(val title: String) : EventTitleUiEvent

    data object ShowPastEvents : EventTitleUiEvent
}
