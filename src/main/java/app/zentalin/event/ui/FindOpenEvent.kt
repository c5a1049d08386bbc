/*
 * Looks up an event in the device calendar by its uuid and returns the results through the Ref
 * holders, which the caller reads after the call.
 */
package app.zentalin.event.ui

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event

import kotlin.jvm.internal.Ref

internal suspend fun DaySelectionFragment.findOpenEvent(
    openEvent: Ref.ObjectRef<Event?>,
    event: Event,
    recurringStartDay: Ref.ObjectRef<CalendarDay?>,
    recurringEndDay: Ref.ObjectRef<CalendarDay?>
) {
    openEvent.element =
        this.androidEventRepository.findEventByUuid(event.uuid, null, event.startDay)
    if (openEvent.element?.recurrenceRule != null) {
        val isRecurrenceRootEvent =
            this.androidEventRepository.isRecurringRootEvent(openEvent.element!!)
        // Only a recurring occurrence that is not the root records its own days; otherwise both
        // day refs keep whatever they held.
        if (!isRecurrenceRootEvent) {
            recurringStartDay.element = openEvent.element!!.startDay
            recurringEndDay.element = openEvent.element!!.endDay
        }
    }
}
