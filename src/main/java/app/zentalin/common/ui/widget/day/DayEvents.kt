package app.zentalin.common.ui.widget.day

import app.zentalin.common.domain.model.CalendarDay

/**
 * Today's and tomorrow's events, each list kept with its day.
 */
private data class DayEvents(
    val today: CalendarDay,
    val todayEvents: List<*>,
    val tomorrow: CalendarDay,
    val tomorrowEvents: List<*>
)
