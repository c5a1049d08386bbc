/*
 * Holds the string resource ids used to label the shifts, notes and events permissions.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.annotation.StringRes

import app.zentalin.R

data class SharePermissionLabels(
    @StringRes val shifts: Int = R.string.Shifts,
    @StringRes val notes: Int = R.string.Notes,
    @StringRes val events: Int = R.string.Events,
)
