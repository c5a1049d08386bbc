package app.zentalin.search.domain

import app.zentalin.common.domain.model.CalendarDay
import java.time.LocalDate

/** Search range from 24 months before to 24 months after the given day. */
class SearchWindow(today: CalendarDay = CalendarDay(requireNotNull(LocalDate.now()))) {
    /**
     * Fixed at construction, so a long-lived instance will not follow today.
     */
    val start = today.calendarDayByAddingMonth(-24)
    val end = today.calendarDayByAddingMonth(24)
}
