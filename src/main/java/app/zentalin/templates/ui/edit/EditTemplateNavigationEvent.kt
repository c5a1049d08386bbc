package app.zentalin.templates.ui.edit

/**
 * Navigation requests from the edit screen; CloseScreen is the only one.
 */
sealed interface EditTemplateNavigationEvent {
    /** Closes the edit screen. */
    data object CloseScreen : EditTemplateNavigationEvent
}
