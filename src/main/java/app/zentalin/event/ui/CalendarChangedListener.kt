/*
 * Moves the event shown in an EventCardFragment to another calendar, blocking the calling thread
 * on each repository call. The work sits between eventIdWillChange and eventIdDidChange. A
 * non-root recurring Android event is reloaded by uuid first. The target side's repository then
 * changes the calendar, and the calendar preferences are updated. When the returned event has a
 * new uuid, the fragment adopts it and the old event is deleted from its own repository.
 */
package app.zentalin.event.ui

import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.EventType
import kotlinx.coroutines.runBlocking

class CalendarChangedListener constructor(private val fragment: EventCardFragment) :
    EventCalendarFragment.OnCalendarChanged {

    override fun calendarChanged(calendarId: String) {
        with(fragment) {
            eventIdWillChange()
            // a recurring event that isn't the root gets fetched again by its uuid
            if (fragment.event.eventSource == EventSource.AndroidCalendar
                && fragment.event.recurrenceRule != null && runBlocking {
                    !androidEventRepository.isRecurringRootEvent(fragment.event)
                }
            ) {
                runBlocking {
                    // The !! throws if no event with that uuid is found.
                    event = androidEventRepository.findEventByUuid(event.uuid)!!
                }
            }
            // Any id other than the Zentalin constant is treated as an Android calendar id.
            val newEvent = when (calendarId) {
                Constants.ZENTALIN_CALENDAR_ID -> {
                    runBlocking {
                        zentalinEventRepository.changeCalendar(event, calendarId)
                    } .also {
                        runBlocking {
                            // When Event is not selected, every EventType entry becomes selected,
                            // not only Event.
                            if (!calendarRepository.isEventTypeSelected(EventType.Event)) {
                                calendarRepository.updateSelectedEventTypes(EventType.entries)
                            }
                        }
                        // Moving to the Zentalin calendar clears the default Android calendar.
                        preferences().setDefaultAndroidEventCalendar(null)
                    }
                }

                else -> {
                    runBlocking {
                        androidEventRepository.changeCalendar(event, calendarId)
                    } .also {
                        // A missing target calendar is added to the active ids, and it becomes the
                        // default Android calendar.
                        if (!preferences().calendarActiveIds.contains(calendarId)) {
                            preferences().addCalendarActiveIds(setOf(calendarId), false)
                        }
                        preferences().setDefaultAndroidEventCalendar(calendarId)
                    }
                }
            }
            if (newEvent.uuid != event.uuid) {
                // we created a copy of the event: remove the old one
                val old = fragment.event
                event = newEvent
                setEventUUID(newEvent.uuid)
                runBlocking {
                    if (old.isExternalEvent()) {
                        androidEventRepository.deleteEvent(old)
                    } else {
                        zentalinEventRepository.deleteEvent(old)
                    }
                }
            }
            // Runs on every path, after any replacement and deletion.
            eventIdDidChange()
        }
    }
}
