/*
 * Events the calendar menu sends to its view model: toggling selection of a single calendar or of
 * an owner user's calendars, and opening PDF export or display options, each carrying an Activity.
 */
package app.zentalin.calendar.ui.menu

import android.app.Activity
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.OwnerUserId

sealed interface CalendarMenuUiEvent {
    data class CalendarSelectedChanged(
        val calendarId: CalendarId,
        val selected: Boolean
    ) : CalendarMenuUiEvent

    data class UpdateOwnerUserSelected(
        val ownerUserId: OwnerUserId,
        val selected: Boolean
    ) : CalendarMenuUiEvent

    /**
     * The Activity may be null here, whereas OpenDisplayOptions requires one.
     */
    data class OpenPdfExport(val activity: Activity?) : CalendarMenuUiEvent

    data class OpenDisplayOptions(val activity: Activity) : CalendarMenuUiEvent
}
