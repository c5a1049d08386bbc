/*
 * Moves the event shown in an EventCardFragment to the calendar chosen by the user. The steps sit
 * between eventIdWillChange and eventIdDidChange. Each repository call blocks the caller through
 * runBlocking. If the move returns an event with a different uuid, the fragment switches to that
 * event and the old one is deleted.
 */
package app.zentalin.calendar.ui

import app.zentalin.calendar.domain.models.EventSource
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.isExternalEvent
import kotlinx.coroutines.runBlocking

class EventCardFragmentShiftCardAdapterOnBindViewHolder12Listener(private val fragment: EventCardFragment) :
    EventCalendarFragment.OnCalendarChanged {

    override fun calendarChanged(calendarId: String) {
        fragment.eventIdWillChange()

        // A recurring Android calendar event that is not the root of its series
        // is reloaded by its UUID before the calendar is changed.
        if (fragment.event.eventSource == EventSource.AndroidCalendar &&
            fragment.event.recurrenceRule != null &&
            runBlocking { !fragment.androidCalendarRepository.isRecurringRootEvent(fragment.event) }) {
            // The !! throws if no event is found for this uuid.
            fragment.event = runBlocking {
                fragment.androidCalendarRepository.findEventByUuid(fragment.event.uuid)!!
            }
        }

        // Only the Zentalin calendar id goes to calendarRepository, and any other id is treated as
        // an Android calendar; each branch also updates the calendar preferences.
        val newEvent = if (calendarId == Constants.ZENTALIN_CALENDAR_ID) {
            runBlocking {
                fragment.calendarRepository.changeCalendar(fragment.event, calendarId)
            }.also {
                if (fragment.preferences().calendarSkipZentalin) fragment.preferences().calendarSkipZentalin =
                    false
                fragment.preferences().defaultAndroidEventCalendar = null
            }
        } else {
            runBlocking {
                fragment.androidCalendarRepository.changeCalendar(
                    fragment.event,
                    calendarId
                )
            }.also {
                // The target id is added to calendarActiveIds only when it is missing, so an
                // existing entry is not added twice.
                if (!fragment.preferences().calendarActiveIds.contains(calendarId)) fragment.preferences().addCalendarActiveIds(
                    setOf(calendarId), false
                )
                fragment.preferences().defaultAndroidEventCalendar = calendarId
            }
        }

        // The old event is deleted through the repository that isExternalEvent picks for it, not
        // for the new event.
        if (newEvent.uuid != fragment.event.uuid) {
            val oldEvent = fragment.event
            fragment.event = newEvent
            fragment.setEventUUID(fragment.event.uuid)
            runBlocking {
                if (!isExternalEvent(oldEvent)) {
                    fragment.calendarRepository.deleteEvent(oldEvent)
                } else {
                    fragment.androidCalendarRepository.deleteEvent(oldEvent)
                }
            }
        }

        // This runs even when the uuid is unchanged, so it always pairs with the earlier
        // eventIdWillChange.
        fragment.eventIdDidChange()
    }
}
