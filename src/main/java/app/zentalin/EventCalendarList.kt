/*
 * Keeps the list of calendars a picker shows: the built-in Zentalin entry, when enabled, followed
 * by device calendars, filtered by the read-only flag. The list is rebuilt in one of three ways: a
 * synchronous database read, a synchronous read of the cached calendars, or a background read
 * whose result is applied on the main thread. After each rebuild through reloadCalendars,
 * parent.rebuildList is called, and the parent also receives the permission request and answers
 * the rationale questions. The permission helpers read and write a preference flag, so
 * requestPersmission must run before unableToAskForPermission can ever return true.
 */
package app.zentalin

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import androidx.core.content.ContextCompat
import app.zentalin.db.AndroidCalendarDatabase
import app.zentalin.db.EventCalendar
import app.zentalin.util.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the built-in Zentalin entry first, when included, then device calendars, dropping
 * read-only ones unless includeReadOnly is set.
 */
class EventCalendarList(val parent: EventCalendarListParent, var includeReadOnly: Boolean, private var includeZentalin: Boolean, private val context: Context) {

    /**
     * Always replaced as a whole list, never changed in place. getCalendarsSync does not call
     * parent.rebuildList, but the reloadCalendars paths do.
     */
    var calendars = listOf<EventCalendar>()
        private set
    /**
     * Counts async loads; only a load whose captured number still equals this value may publish
     * its result.
     */
    private var loadGeneration = 0
    private val permissions = AndroidCalendarDatabase.permissions

    /**
     * Request code sent with every permission request; nothing here changes it from 100.
     */
    private var permissionCallbackId = 100

    /**
     * Builds a new entry on each call. The account name comes from a string resource, so this
     * needs the context.
     */
    fun calendarZentalin(): EventCalendar {
        return EventCalendar().apply {
            color = Color.parseColor(Constants.COLOR_EVENT_DEFAULT)
            name = "Zentalin"
            id = "zentalin"
            accountType = "zentalin"
            accountName = context.getString(R.string.Default)
        }
    }

    /**
     * Blocking read of the device calendar database that also replaces calendars.
     */
    fun getCalendarsSync(): List<EventCalendar> {
        val calendars = mutableListOf<EventCalendar>()
        if (includeZentalin)
            calendars += calendarZentalin()

        calendars += AndroidCalendarDatabase.get(context).calendars.filter { includeReadOnly || !it.readOnly }
        this.calendars = calendars
        return calendars
    }

    fun reloadCalendars(useCache: Boolean) {
        // Without permission the database is not read at all: the list holds only the Zentalin
        // entry, or nothing, and is rebuilt at once.
        if (!hasPermission()) {
            calendars = if (includeZentalin) listOf(calendarZentalin()) else listOf()
            parent.rebuildList()
        }
        else if (useCache) {
            val calendars = mutableListOf<EventCalendar>()
            if (includeZentalin)
                calendars += calendarZentalin()

            // Reads the cached calendars on the caller's thread, so the rebuild happens before
            // this method returns.
            calendars += AndroidCalendarDatabase.get(context).allCalendarsCached.filter { includeReadOnly || !it.readOnly }
            this.calendars = calendars
            parent.rebuildList()
        }
        else {
            loadCalendarsAsync()
        }
    }

    private fun loadCalendarsAsync() {
        // Silently does nothing without permission, leaving calendars unchanged.
        if (hasPermission()) {
            // Example: load A takes 1 and load B takes 2; if A finishes after B, it sees 2 != 1
            // and drops its result.
            val generation = ++loadGeneration
            GlobalScope.launch(Dispatchers.Main) {
                // Read on IO, but calendars is replaced on Main, where the adapter reads it, and
                // only by the latest load.
                val newCalendars = withContext(Dispatchers.IO) {
                    (if (includeZentalin) listOf(calendarZentalin()) else listOf()) +
                        AndroidCalendarDatabase.get(context).calendars.filter { includeReadOnly || !it.readOnly }
                }
                if (generation != loadGeneration) return@launch
                calendars = newCalendars
                parent.rebuildList()
            }
        }
    }

    /**
     * False if the user was never asked. Otherwise true as soon as any one permission gets no
     * rationale from the parent.
     */
    fun unableToAskForPermission(): Boolean {
        val didAsk = preferences().didAskForCalendarPermission
        var unableToAsk = false
        if (didAsk) {
            permissions.forEach { permission ->
                if (!parent.shouldShowRequestPermissionRationale(permission))
                    unableToAsk = true
            }
        }
        return unableToAsk
    }

    /**
     * True only when every permission is granted; an empty permission list gives true.
     */
    fun hasPermission(): Boolean {
        var hasPermission = true
        permissions.forEach { permission ->
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false
            }
        }
        return hasPermission
    }

    fun requestPersmission() {
        parent.requestPermissions(permissions, permissionCallbackId)
        // Set after dispatching the request; unableToAskForPermission depends on this flag.
        preferences().didAskForCalendarPermission = true
    }

    private fun preferences(): Preferences {
        return Preferences.get(context)
    }
}
