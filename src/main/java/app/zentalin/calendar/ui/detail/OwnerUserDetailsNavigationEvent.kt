/*
 * Navigation events for the owner user details screen; closing is the only one.
 */
package app.zentalin.calendar.ui.detail

sealed interface OwnerUserDetailsNavigationEvent {
    data object CloseScreen : OwnerUserDetailsNavigationEvent
}
