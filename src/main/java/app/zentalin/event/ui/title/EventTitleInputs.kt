package app.zentalin.event.ui.title

/**
 * Entered title and whether the autocomplete list is shown.
 */
internal data class EventTitleInputs(
    val title: String,
    val showsAutocompleteList: Boolean,
)
