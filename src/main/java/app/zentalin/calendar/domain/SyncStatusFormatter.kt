/*
 * Builds the user-facing last-sync and sync-status texts from calendar data, preferences and
 * localized resources. Last-sync text is the localized label followed by a short date and time.
 * Each last-sync variant returns an empty string when there is no date, and the calendar-based
 * ones also do so when the server date can't be parsed. Status text only ever reads Error or
 * Active, so not_active is shown as Active.
 */
package app.zentalin.calendar.domain

import android.content.res.Resources

import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Preferences

class SyncStatusFormatter(
    private val calUtil: CalUtil,
    private val resources: Resources,
    private val prefs: Preferences,
) {

    fun getLastSyncText(calendar: Calendar): String {
        if (calendar.lastSyncDate == null) {
            return ""
        }
        val date = calUtil.deserializeServerDate(calendar.lastSyncDate) ?: return ""
        val dateText = calUtil.formatShortDateAndTime(date)
        return "${resources.getString(R.string.last_sync)} $dateText"
    }

    /**
     * Picks the latest parseable date by its time and skips calendars with a missing or
     * unparseable date. For example, dates at 100 ms and 250 ms give 250 ms. An empty list gives
     * an empty string.
     */
    fun getLastSyncText(calendars: List<Calendar>): String {
        val maxDate = calendars.mapNotNull {
            calUtil.deserializeServerDate(it.lastSyncDate)
        }.maxByOrNull { it.time }
            ?: return ""

        val dateText = calUtil.formatShortDateAndTime(maxDate)
        return "${resources.getString(R.string.last_sync)} $dateText"
    }

    /**
     * Uses the locally stored sync time instead of any server date.
     */
    fun getLastSyncTextFromPrefs(): String {
        val localSyncDate = prefs.lastSyncLocalDate
        if (localSyncDate == null) {
            return ""
        }
        val dateText = calUtil.formatShortDateAndTime(localSyncDate)
        return "${resources.getString(R.string.last_sync)} $dateText"
    }

    fun getSyncStatusText(syncStatus: SyncStatus): String {
        return if (syncStatus == SyncStatus.error) {
            val errorText = resources.getString(R.string.Error)
            "${resources.getString(R.string.sync_status)} $errorText"
        } else {
            val activeText = resources.getString(R.string.Active)
            "${resources.getString(R.string.sync_status)} $activeText"
        }
    }

    fun getSyncStatusText(calendars: List<Calendar>): String {
        return getSyncStatusText(deriveSyncStatus(calendars))
    }

    /**
     * An empty list counts as error. For example, [active, not_active] gives not_active, while
     * [active, not_active, error] gives error.
     */
    private fun deriveSyncStatus(calendars: List<Calendar>): SyncStatus {
        if (calendars.isEmpty()) {
            return SyncStatus.error
        }
        // Error takes precedence over not_active
        if (calendars.any { it.syncStatus == SyncStatus.error }) {
            return SyncStatus.error
        }
        if (calendars.any { it.syncStatus == SyncStatus.not_active }) {
            return SyncStatus.not_active
        }
        return SyncStatus.active
    }

}
