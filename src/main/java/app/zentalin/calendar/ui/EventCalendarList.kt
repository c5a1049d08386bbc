/*
 * Builds the calendar list a parent screen shows and tracks the device calendar permission.
 * reloadCalendars takes one of three paths: without permission only the optional built-in entry is
 * used, a cached reload reads the repository's cached calendars on the calling thread, and
 * otherwise loadCalendarsAsync reads on the IO dispatcher and applies the result on Main. Each
 * path stores its result in calendars before asking the parent to rebuild. The two include flags
 * are read each time a list is built, so changes apply on the next reload.
 */
package app.zentalin.calendar.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color

import androidx.core.content.ContextCompat

import app.zentalin.R
import app.zentalin.calendar.data.getAndroidCalendarPermissions
import app.zentalin.calendar.domain.AndroidCalendarRepository
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Supplies calendars to the parent; the built-in Zentalin entry, when included, always comes
 * first.
 */
class EventCalendarList(val parent: EventCalendarListParent, private val androidCalendarRepository: AndroidCalendarRepository, var includeReadOnly: Boolean, var includeZentalin: Boolean, private var context: Context) {

    private var permissions = getAndroidCalendarPermissions()
    private var permissionCallbackId = 100
    /**
     * Raised by each async load; a load whose captured number differs from this when its read
     * finishes drops its result, so a slower older load cannot overwrite a newer one.
     */
    private var loadGeneration = 0

    var calendars: List<EventCalendar> = listOf()

    /**
     * Returns a new object on each call, with fixed id and account type and a localized account
     * name.
     */
    fun calendarZentalin(): EventCalendar {
        val calendar = EventCalendar()
        calendar.color = Color.parseColor(Constants.COLOR_EVENT_DEFAULT)
        calendar.name = "Zentalin"
        calendar.id = "zentalin"
        calendar.accountType = "zentalin"
        calendar.accountName = context.getString(R.string.Default)
        return calendar
    }

    /**
     * Reads device calendars on the calling thread and stores them in calendars, but does not call
     * rebuildList.
     */
    fun getCalendarsSync(): List<EventCalendar> {
        val newCalendars: MutableList<EventCalendar> = mutableListOf()
        if (includeZentalin) {
            newCalendars.add(calendarZentalin())
        }
        // Keeps every calendar when includeReadOnly is true; otherwise drops those marked
        // readOnly.
        newCalendars.addAll(androidCalendarRepository.getCalendars().filter { if (includeReadOnly) true else if (!it.readOnly) true else false })
        calendars = newCalendars
        return newCalendars
    }

    fun reloadCalendars(cached: Boolean) {
        if (!hasPermission()) {
            if (includeZentalin) {
                calendars = listOf(calendarZentalin())
            } else {
                calendars = listOf()
            }
            parent.rebuildList()
        } else {
            if (cached) {
                val newCalendars: MutableList<EventCalendar> = mutableListOf()
                if (includeZentalin) {
                    newCalendars.add(calendarZentalin())
                }
                newCalendars.addAll(
                    androidCalendarRepository.getAllCalendarsCached().filter { if (includeReadOnly) true else if (!it.readOnly) true else false }
                )
                calendars = newCalendars
                parent.rebuildList()
            } else {
                loadCalendarsAsync()
            }
        }
        // Sent on every call, including the async path, where it goes out before the new list is
        // applied.
        context.sendBroadcast(Intent(Constants.NOTIFICATION_ACTIVE_CALENDARS_CHANGED))
    }


    private fun loadCalendarsAsync() {
        if (hasPermission()) {
            val generation = ++loadGeneration
            GlobalScope.launch(Dispatchers.Main) {
                val deviceCalendars = withContext(Dispatchers.IO) {
                    androidCalendarRepository.getCalendars()
                }
                // Example: loads 1 and 2 start and load 1 finishes last; 1 differs from 2, so it
                // returns without touching calendars.
                if (generation != loadGeneration) return@launch
                val newCalendars: MutableList<EventCalendar> = mutableListOf()
                if (includeZentalin) {
                    newCalendars.add(calendarZentalin())
                }
                newCalendars.addAll(deviceCalendars.filter { if (includeReadOnly) true else if (!it.readOnly) true else false })
                calendars = newCalendars
                parent.rebuildList()
            }
        }
    }

    fun unableToAskForPermission(): Boolean {
        // True only if a request was made before and the parent reports no rationale for at least
        // one permission.
        return preferences().didAskForCalendarPermission && permissions.any { !parent.shouldShowRequestPermissionRationale(it) }
    }

    fun hasPermission(): Boolean {
        // True only when every listed permission is granted.
        return (permissions.map { p -> ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED }.all { it })
    }

    fun requestPersmission() {
        parent.requestPermissions(permissions, permissionCallbackId)
        // Set as soon as the request is issued, whatever the user answers;
        // unableToAskForPermission relies on it.
        preferences().didAskForCalendarPermission = true
    }

    private fun preferences(): Preferences {
        return Preferences.get(context)
    }
}
