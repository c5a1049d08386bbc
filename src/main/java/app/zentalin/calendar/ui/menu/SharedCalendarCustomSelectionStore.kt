/*
 * Keeps one set of calendar ids for each owner user id in private shared preferences, stored as a
 * string set under that id as key.
 */
package app.zentalin.calendar.ui.menu

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

import app.zentalin.calendar.domain.CalendarId

class SharedCalendarCustomSelectionStore(
    private val context: Context,
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun get(ownerUserId: String): Set<CalendarId> {
        // A missing key yields an empty set.
        return prefs.getStringSet(ownerUserId, emptySet())
            .orEmpty()
            .map(::CalendarId)
            .toSet()
    }

    fun set(ownerUserId: String, calendarIds: Set<CalendarId>) {
        prefs.edit {
            // This replaces the whole stored set, and the edit extension applies it in the
            // background.
            putStringSet(ownerUserId, calendarIds.map { it.value }.toSet())
        }
    }

    fun remove(ownerUserId: String) {
        prefs.edit {
            remove(ownerUserId)
        }
    }

    private companion object {
        const val PREFS_NAME = "calendar_menu_custom_selection"
    }
}
