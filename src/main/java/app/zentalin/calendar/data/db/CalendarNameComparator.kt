/*
 * Orders calendars by comparing only their names with the injected string comparator, so equal
 * names compare as equal.
 */
package app.zentalin.calendar.data.db

import app.zentalin.calendar.domain.models.Calendar

class CalendarNameComparator(
    private val comparator: Comparator<String>,
) : Comparator<Calendar> {
    override fun compare(o1: Calendar, o2: Calendar): Int {
        return comparator.compare(o1.name, o2.name)
    }
}
