package app.zentalin.common.ui.widget.settings

/**
 * Sealed, so a `when` over these events is checked for exhaustiveness, and adding a case forces
 * every handler to cover it.
 */
sealed interface WidgetSettingsUiEvent {
    data object DarkColorClicked : WidgetSettingsUiEvent
    data object LightColorClicked : WidgetSettingsUiEvent
    data object DefaultColorClicked : WidgetSettingsUiEvent
    data object MoreTransparentClicked : WidgetSettingsUiEvent
    data object LessTransparentClicked : WidgetSettingsUiEvent
    data object PlainBackgroundClicked : WidgetSettingsUiEvent
    data object GradientBackgroundClicked : WidgetSettingsUiEvent
    data object SameAsAppClicked : WidgetSettingsUiEvent
    data object CustomClicked : WidgetSettingsUiEvent
    /**
     * Zentalin and Android calendar IDs are kept apart, matching the two separate selection sets
     * in the UI state.
     */
    data class ZentalinCalendarClicked(val selectionId: String) : WidgetSettingsUiEvent
    data class AndroidCalendarClicked(val calendarId: String) : WidgetSettingsUiEvent
}
