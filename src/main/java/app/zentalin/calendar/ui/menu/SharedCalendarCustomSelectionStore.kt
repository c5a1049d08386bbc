package app.zentalin.calendar.ui.menu

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.OwnerUserId

/**
 * Stores one string set per owner user id, keyed by that id.
 */
class SharedCalendarCustomSelectionStore(
    private val context: Context,
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun get(ownerUserId: OwnerUserId): Set<CalendarId> {
        // Owners with nothing stored read as an empty set.
        return prefs.getStringSet(ownerUserId.value, emptySet())
            .orEmpty()
            .map(::CalendarId)
            .toSet()
    }

    fun set(ownerUserId: OwnerUserId, calendarIds: Set<CalendarId>) {
        prefs.edit {
            // Replaces the owner's whole set. The disk write happens asynchronously.
            putStringSet(ownerUserId.value, calendarIds.map { it.value }.toSet())
        }
    }

    fun remove(ownerUserId: OwnerUserId) {
        prefs.edit {
            remove(ownerUserId.value)
        }
    }

    private companion object {
        const val PREFS_NAME = "calendar_menu_custom_selection"
    }
}
