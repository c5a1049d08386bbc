/*
 * Lists the navigation events for the shared calendar details screen; closing the screen is the
 * only one.
 */
package app.zentalin.calendar.ui.detail.shared

sealed interface SharedCalendarDetailsNavigationEvent {
    data object CloseScreen : SharedCalendarDetailsNavigationEvent
}
