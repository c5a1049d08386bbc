/*
 * Reloads an event from the Android repository and returns the results through Ref holders. For
 * recurring events that are not the root, it also stores that event's start and end day.
 */
package app.zentalin.event.ui

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event
import kotlin.jvm.internal.Ref

private suspend fun DaySelectionFragment.loadRecurringRange(
    openEvent: Ref.ObjectRef<Event?>,
    event: Event,
    recurringStartDay: Ref.ObjectRef<CalendarDay?>,
    recurringEndDay: Ref.ObjectRef<CalendarDay?>
) {
    openEvent.element =
        androidEventRepository.findEventByUuid(event.uuid, null, event.startDay)
    // If no event is found or it has no recurrence rule, both day refs stay unchanged.
    openEvent.element?.recurrenceRule ?: return

    //handle recurring events
    val isRootRecurringEvent: Boolean = androidEventRepository.isRecurringRootEvent(openEvent.element!!)
    if (isRootRecurringEvent == false) {
        recurringStartDay.element = openEvent.element!!.startDay
        recurringEndDay.element = openEvent.element!!.endDay

    }
}
