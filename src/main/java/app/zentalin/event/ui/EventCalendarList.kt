/*
 * Builds the list of calendars a user can pick and handles the calendar runtime permissions. Each
 * read of calendarsSync queries the repository, puts the built-in Zentalin calendar first when
 * requested, and caches the result in calendars. The permission checks go through the parent's
 * rationale and request calls. A stored preference flag records that a request has been made,
 * which unableToAskForPermission reads.
 */
package app.zentalin.event.ui

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color

import androidx.core.content.ContextCompat

import app.zentalin.R
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.event.data.androidCalendarPermissions
import app.zentalin.event.domain.AndroidEventRepository

class EventCalendarList(
    private var parent: EventCalendarListParent,
    private val androidEventRepository: AndroidEventRepository,
    internal var includeReadOnly: Boolean,
    private var includeZentalin: Boolean,
    private var context: Context,
) {
    private var permissions: Array<String> = androidCalendarPermissions
    /**
     * Passed as the request code to the parent's requestPermissions.
     */
    private var permissionCallbackId: Int = 100
    /**
     * Holds whatever the last read of calendarsSync produced. It stays empty until calendarsSync
     * is read.
     */
    var calendars: List<EventCalendar> = emptyList()
        private set

    /**
     * A new object is built on each call, with a fixed id and account type and an account name
     * taken from string resources.
     */
    fun calendarZentalin(): EventCalendar =
        EventCalendar().apply {
            color = Color.parseColor(Constants.COLOR_EVENT_DEFAULT)
            name = "Zentalin"
            id = "zentalin"
            accountType = "zentalin"
            accountName = context.getString(R.string.Default)
        }

    /**
     * Each read queries the repository again and replaces the cached calendars.
     */
    val calendarsSync: List<EventCalendar> get() {
        val calendars = mutableListOf<EventCalendar>()
        if (includeZentalin) calendars.add(calendarZentalin())
        calendars.addAll(
            androidEventRepository
                .getCalendars()
                .filter { calendar ->
                    if (!includeReadOnly && calendar.readOnly) {
                        false
                    } else {
                        true
                    }
                },
        )
        this.calendars = calendars
        return calendars
    }

    /**
     * Returns false until a request has been recorded. After that, it returns true if any
     * permission gets a false answer from shouldShowRequestPermissionRationale.
     */
    fun unableToAskForPermission(): Boolean {
        val didAskPermission = preferences().didAskForCalendarPermission
        return if (!didAskPermission) {
            false
        } else {
            var somePermissionWasPreviouslyDenied = false
            for (p in permissions) {
                val permissionIsNotDenied =
                    parent.shouldShowRequestPermissionRationale(p)
                if (!permissionIsNotDenied) somePermissionWasPreviouslyDenied = true
            }
            somePermissionWasPreviouslyDenied
        }
    }

    /**
     * Returns true only if every permission in the array is granted. A single missing permission
     * makes it false.
     */
    fun hasPermission(): Boolean {
        var hasPermission = true
        for (p in permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false
            }
        }
        return hasPermission
    }

    fun requestPersmission() {
        parent.requestPermissions(permissions, permissionCallbackId)
        // The flag is set right after the request is sent, without waiting for the user's answer.
        preferences().didAskForCalendarPermission = true
    }

    private fun preferences(): Preferences = Preferences.get(context)
}
