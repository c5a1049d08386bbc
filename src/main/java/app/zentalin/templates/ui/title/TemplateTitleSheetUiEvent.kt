package app.zentalin.templates.ui.title

/**
 * Events that the template title sheet sends to its view model.
 */
internal sealed interface TemplateTitleSheetUiEvent {
    data class UpdateTitle(val value: String) : TemplateTitleSheetUiEvent
}
