/*
 * Builds an untitled placeholder event for the current day and opens it in the event detail screen
 * with the editor shown. All of this runs under uiUpdateMutex. A calendar is resolved first, then
 * a dummy model is filled in, converted to a domain Event and tagged with that calendar's source.
 */
package app.zentalin.event.ui

import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarSource
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.ui.detail.EventDetailFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

private suspend fun DaySelectionFragment.createDummyEventDetail() {

    // Other code that locks the same mutex waits until this block ends, including the trailing
    // delay.
    uiUpdateMutex.withLock {

        val untitledTitle = getString(R.string.Untitled)
        // Start and end come from separate TimeInterval instances, one with 12 hours added and one
        // with 13, so the span is one hour.
        val startTime = TimeInterval().addHours(12)
        val endTime = TimeInterval().addHours(13)

        // Calendar lookup order is the last used Android calendar, then the last used Zentalin
        // calendar id, then the default event calendar id.
        val calendar =
            androidEventRepository.getLastUsedEventCalendar()
                ?: calendarRepository.getCalendar(
                    zentalinEventRepository.getlastUsedEventCalendarId()
                        ?: Calendar.getDefaultEventCalendarId()
                )

        // If every lookup finds no calendar, no event is built or shown, but the delay still runs.
        calendar?.let {
            val event = EventDummy().apply {
                title = untitledTitle
                this.startTime = startTime.value
                this.endTime = endTime.value
                date = day.toDateInt()
                endDate = day.toDateInt()

                eventType = EventType.Event.value
                color = it.color //setting the event color to calendar color as default

            }.toDomain().copy(
                eventSource = when (calendar.source) {
                    is CalendarSource.Zentalin -> EventSource.Zentalin
                    is CalendarSource.AndroidCalendar -> EventSource.AndroidCalendar
                },
                calendar = calendar
            )

            // Without an attached activity, the event is built but no detail screen opens.
            this.activity?.let { activity ->
                EventDetailFragment.showIn(
                    activity.supportFragmentManager,
                    event,
                    day = day,
                    autoShowEditor = true
                )
            }
        }
        // The mutex stays held for 300 ms after the screen is requested.
        delay(300)
    }
}
