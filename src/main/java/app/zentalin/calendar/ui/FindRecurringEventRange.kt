/*
 * Fills three output references for an event: the Android calendar's copy of it, and, for a
 * recurring occurrence that is not the series root, that occurrence's start and end days.
 */
package app.zentalin.calendar.ui

import app.zentalin.calendar.domain.models.Event
import app.zentalin.common.domain.model.CalendarDay
import kotlin.jvm.internal.Ref

private suspend fun DaySelectionFragment.findRecurringEventRange(openEvent: Ref.ObjectRef<Event>, event: Event, recurringStartDay: Ref.ObjectRef<CalendarDay>, recurringEndDay: Ref.ObjectRef<CalendarDay>) {

    // Always overwritten, possibly with null; a null result fails the recurrence check below.
    openEvent.element = androidCalendarRepository.findEventByUuid(event.uuid, event.startDay)

    if (openEvent.element?.recurrenceRule != null) {
        // For a root event or a non-recurring one, both day references keep whatever the caller
        // put in them.
        if (!androidCalendarRepository.isRecurringRootEvent(openEvent.element)) {
            recurringStartDay.element = openEvent.element.startDay
            recurringEndDay.element = openEvent.element.endDay
        }
    }
}
