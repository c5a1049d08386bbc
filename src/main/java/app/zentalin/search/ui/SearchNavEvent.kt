/*
 * Navigation requests from search: open an event with its source day and optional
 * recurring-instance bounds, or close the screen.
 */
package app.zentalin.search.ui

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event

sealed interface SearchNavEvent {
    data class OpenEvent(
        val event: Event,
        val sourceDay: CalendarDay,
        val recurringInstanceStartDay: CalendarDay?,
        val recurringInstanceEndDay: CalendarDay?,
    ) : SearchNavEvent

    data object CloseScreen : SearchNavEvent
}
