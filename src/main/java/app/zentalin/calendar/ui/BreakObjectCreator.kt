/*
 * Creates a break starting at startTime on the fragment's current event through its calendar
 * repository and returns it.
 */
package app.zentalin.calendar.ui

import app.zentalin.calendar.domain.models.Break

class BreakObjectCreator(private val eventCardFragment: EventCardFragment, private val startTime: Double) {
    suspend fun createBreak() : Break {
        return eventCardFragment.calendarRepository.createBreakForEvent(eventCardFragment.event, startTime)
    }
}
