/*
 * Defines a closed set of UI events whose only case is a single object.
 */
package app.zentalin.cloud.ui.shared

/**
 * Being sealed, a when over these events needs no else branch.
 */
sealed interface LoginButtonsUiEvent {
    data object ShowAllLoginTypes : LoginButtonsUiEvent
}
