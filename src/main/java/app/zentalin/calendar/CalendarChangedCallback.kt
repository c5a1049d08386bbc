/*
 * Moves the card's event to another calendar, either the Zentalin store or an Android calendar,
 * and keeps calendar preferences in step. eventIdWillChange and eventIdDidChange bracket the work,
 * because the card's event may be replaced when the target database returns one with a new UUID.
 */
package app.zentalin.calendar

import app.zentalin.Constants
import app.zentalin.EventCalendarFragment
import app.zentalin.db.AndroidCalendarDatabase
import app.zentalin.db.EventAndroidCalendar
import app.zentalin.db.RealmDatabase

class CalendarChangedCallback(val fragment: EventCardFragment): EventCalendarFragment.OnCalendarChanged {

    override fun calendarChanged(calendarId: String) {

        fragment.eventIdWillChange()

        val current = fragment.event

        // An occurrence of a recurring event is reloaded by its UUID before the calendar changes
        if (current is EventAndroidCalendar && current.recurrenceRule() != null) {
            val eventDatabase = fragment.getEventDatabase()!!

            if (!eventDatabase.isRecurringRootEvent(fragment.event)) {
                val reloadedEvent = fragment.getEventDatabase()!!.findEventByUuid(fragment.event.uuid())!!
                fragment.event = reloadedEvent
            }
        }

        // Moving to the Zentalin calendar clears the Android default. Moving to an Android
        // calendar makes it active and the new default.
        val event = if (calendarId == Constants.ZENTALIN_CALENDAR_ID) {
            val db = RealmDatabase(fragment.requireContext())
            val e = db.changeCalendar(fragment.event, calendarId)

            // Choosing the Zentalin calendar explicitly turns the skip flag off.
            if (fragment.preferences().calendarSkipZentalin) {
                fragment.preferences().calendarSkipZentalin = false
            }

            fragment.preferences().defaultAndroidEventCalendar = null

            e
        } else {
            val db = AndroidCalendarDatabase.get(fragment.requireContext())
            val e = db.changeCalendar(fragment.event, calendarId)

            // Adds the target to the active calendar ids only when it is not already among them.
            if (!fragment.preferences().calendarActiveIds.contains(calendarId)) {
                fragment.preferences().addCalendarActiveIds(setOf(calendarId), false)
            }

            fragment.preferences().defaultAndroidEventCalendar = calendarId
            e
        }

        // A different UUID means the move produced a new event, so the card adopts it and its UUID
        // before the old copy is deleted from the database that held it.
        if (event.uuid() != fragment.event.uuid()) {
            val oldEvent = fragment.event
            fragment.event = event
            fragment.setEventUUID(fragment.event.uuid())
            fragment.databaseForEntry(oldEvent).deleteEvent(oldEvent)
        }

        fragment.eventIdDidChange()
    }
}
