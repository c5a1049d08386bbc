package app.zentalin.common.domain.model

// Model Object to hold information about a specific week in a month.
class CalendarWeek {

    /**
     * Stays 0 unless set by whoever builds the week.
     */
    var weekOfYear: Int = 0
    /**
     * Looked up by day number in calendarDayForDay and by equals in weekForDay.
     */
    val days = ArrayList<CalendarDay>()

}
