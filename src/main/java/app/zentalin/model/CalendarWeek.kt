/*
 * One row of a month grid: its days, its week-of-year and its owning month.
 */
package app.zentalin.model

class CalendarWeek {
    var weekOfYear: Int = 0
    val days: MutableList<CalendarDay> = mutableListOf()
    var month: CalendarMonth = CalendarMonth()
}
