/*
 * Holds a snapshot of the calendar edit screen: the stored calendar beside its edited copy, the
 * sharing users, the sync texts and the loading flags. All fields are vals, so each change builds
 * a new copy, which computes hasChanges again.
 */
package app.zentalin.calendar.ui.edit

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.sharing.ui.components.AuthorizedUserWithPermissionItem

data class EditCalendarUiState(
    val isNewCalendar: Boolean,
    val original: Calendar,
    val edit: Calendar,
    val authorizedUsers: List<AuthorizedUserWithPermissionItem>,
    val syncStatusText: String,
    val lastSyncDateText: String,
    val inputs: Inputs,
) {
    data class Inputs(
        val saveChangesLoading: Boolean = false,
        val deleteLoading: Boolean = false,
    )

    // Computed once on construction; a nameless calendar never counts as changed.
    val hasChanges: Boolean = edit.name.isNotEmpty() && original != edit
}
