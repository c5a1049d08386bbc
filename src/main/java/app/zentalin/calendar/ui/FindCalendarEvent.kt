/*
 * Looks up the calendar repository's event with the same uuid and start day; the result may be
 * null.
 */
package app.zentalin.calendar.ui

import app.zentalin.calendar.domain.models.Event

private suspend fun DaySelectionFragment.findCalendarEvent(event: Event): Event? = calendarRepository.findEventByUuid(event.uuid, event.startDay)
