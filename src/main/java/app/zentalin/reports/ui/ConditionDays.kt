/*
 * Tracks which calendar days, and which time ranges within them, satisfy a set of report
 * conditions. The constructor fills the map with one ConditionDay for every day from startDate
 * through endDate. Each restriction method removes days that fail its test, so calls can be
 * chained in any order and only ever narrow the set. addTimeRestriction does not remove days. It
 * replaces each remaining day's ranges with their overlap with the allowed time window.
 */
package app.zentalin.reports.ui

import android.content.Context

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.WorkingRange
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.TimeInterval

class ConditionDays(startDate: Int, endDate: Int) {
    val days = mutableMapOf<Int, ConditionDay>()

    // INIT
    init {
        days[startDate] = ConditionDay(startDate)
        var day = CalendarDay(startDate)
        // endDate is inclusive. When it equals startDate the map holds a single day.
        while (day.toDateInt() != endDate) {
            day = day.calendarDayByAdding(1)
            val dayInt = day.toDateInt()
            days[dayInt] = ConditionDay(dayInt)
        }
    }

    // CONDITIONS
    fun addWeekdayRestriction(weekdays: List<Int>, context: Context) {
        // A list of all seven weekdays means no weekday filter, so the check is skipped.
        if (weekdays.size != 7) {
            // The keys are copied first so entries can be removed without changing the collection
            // being iterated.
            val keys = days.keys.toList()
            for (key in keys) {
                if (!weekdays.contains(CalUtil.get(context).weekdayForDay(CalendarDay(key)))) {
                    days.remove(key)
                }
            }
        }
    }

    fun addDateRestriction(dates: List<Int>) {
        val keys = days.keys.toList()
        for (key in keys) {
            // An empty dates list removes every day.
            if (!dates.contains(key)) {
                days.remove(key)
            }
        }
    }

    fun addDateRangeRestriction(startDate: Int, endDate: Int) {
        val keys = days.keys.toList()
        for (key in keys) {
            // Both bounds are inclusive, so days equal to startDate or endDate are kept.
            if (key < startDate || key > endDate) {
                days.remove(key)
            }
        }
    }

    fun addTimeRestriction(startTime: TimeInterval, endTime: TimeInterval) {
        for (day in days.entries) {
            restrictTime(day.value, startTime, endTime)
        }
    }

    companion object {

        /**
         * Picks one of three windows by comparing the times. Equal times keep a 24h window offset
         * by endTime. An earlier start keeps the plain startTime to endTime window. A start after
         * the end is treated as overnight.
         */
        fun restrictTime(day: ConditionDay, startTime: TimeInterval, endTime: TimeInterval) {

            // Equal times allow always: from 00:00 to the next day at startTime.
            if (startTime == endTime) {
                val range = WorkingRange(TimeInterval(), endTime + TimeInterval().addHours(24))
                day.ranges = intersectRanges(day.ranges, range)
            } else if (startTime > endTime) {
                // Overnight case, for example start 22:00 and end 06:00. The day's ranges are
                // clipped to 00:00–06:00 and to 22:00–24:00 separately and the results are joined.
                val range1 = WorkingRange(TimeInterval(), TimeInterval(endTime.value))
                val range2 =
                    WorkingRange(TimeInterval(startTime.value), TimeInterval().addHours(24))
                val result1: List<WorkingRange> = intersectRanges(day.ranges, range1)
                val result2: List<WorkingRange> = intersectRanges(day.ranges, range2)
                val newRanges: MutableList<WorkingRange> = ArrayList()
                newRanges.addAll(result1)
                newRanges.addAll(result2)
                day.ranges = newRanges
            } else {
                val range = WorkingRange(startTime, endTime)
                day.ranges = intersectRanges(day.ranges, range)
            }
        }

        /**
         * Intersects each range with the given window and keeps only results with positive
         * duration. A day with no overlap ends up with an empty list.
         */
        fun intersectRanges(
            ranges: List<WorkingRange>,
            intersection: WorkingRange
        ): MutableList<WorkingRange> {
            val intersections: MutableList<WorkingRange> = ArrayList()
            for (range in ranges) {
                val intersect = range.intersection(intersection)
                intersections.add(intersect)
            }
            val filteredIntersections = mutableListOf<WorkingRange>()
            for (i in intersections) {
                if (i.duration().value > 0) {
                    filteredIntersections.add(i)
                }
            }
            return filteredIntersections.toMutableList()
        }
    }
}
