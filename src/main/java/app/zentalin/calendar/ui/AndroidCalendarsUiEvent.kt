/*
 * Sealed set of events with three cases: a permission result, a reload request, and a selection
 * update for one calendar id that also carries an Activity. Because the interface is sealed, a
 * `when` over these events can cover every case without an else branch.
 */
package app.zentalin.calendar.ui

import android.app.Activity
import app.zentalin.common.utils.PermissionState

sealed interface AndroidCalendarsUiEvent {
    data class OnPermissionResult(val permissionState: PermissionState) : AndroidCalendarsUiEvent
    data object ReloadCalendars : AndroidCalendarsUiEvent
    data class UpdateCalendarSelected(
        val activity: Activity,
        val calendarId: String,
    ) : AndroidCalendarsUiEvent
}
