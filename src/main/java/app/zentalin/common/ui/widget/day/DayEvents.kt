/*
 * Pairs a today and a tomorrow calendar day, each with its own list of events.
 */
package app.zentalin.common.ui.widget.day

import app.zentalin.event.domain.models.Event

import app.zentalin.common.domain.model.CalendarDay

internal data class DayEvents(
    val today: CalendarDay,
    val todayEvents: List<Event>,
    val tomorrow: CalendarDay,
    val tomorrowEvents: List<Event>
)
