/*
 * Navigation events for shift selection: close the screen with a result, or close without one.
 */
package app.zentalin.templates.ui.selection

sealed interface SelectShiftsNavEvent {
    data class CloseScreenWithResult(val result: SelectShiftsActivity.Result): SelectShiftsNavEvent
    data object CloseScreen: SelectShiftsNavEvent
}
