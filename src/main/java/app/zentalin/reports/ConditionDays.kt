package app.zentalin.reports

import android.content.Context

import app.zentalin.db.WorkingRange
import app.zentalin.model.CalendarDay
import app.zentalin.util.CalUtil
import app.zentalin.util.TimeInterval

class ConditionDays(fromDate: Int, toDate: Int) {

	/**
	 * Keyed by date int. Within this class, entries are only removed after init, never added.
	 */
	val days = mutableMapOf<Int, ConditionDay>()

	/**
	 * Holds one entry per day from fromDate to toDate inclusive, and a single entry when they are
	 * equal. toDate must be reachable by adding days; an earlier toDate never ends the loop.
	 */
	init {
		val startDate = fromDate
		days[startDate] = ConditionDay(startDate)
		var day = CalendarDay(startDate)
		while (day.toDateInt() != toDate) {
			day = day.calendarDayByAdding(1)
			val date = day.toDateInt()
			days[date] = ConditionDay(date)
		}
	}

	fun addWeekdayRestriction(weekdays: MutableList<CustomSalaryReport.WeekdayForAnalysis>, context: Context) {
		// Ignore this restriction if all weekdays are selected
		if (weekdays.count() == 7) {
			return
		}
		// The keys are copied into a new list first, so entries can be removed while looping.
		val listOfDates = days.map { it.key }
		for (date in listOfDates) {
			if (!weekdays.contains(CalUtil.get(context).weekdayForDay(CalendarDay(date)))) {
				days.remove(date)
			}
		}
	}

	/**
	 * Keeps only the listed dates, so an empty list removes every day.
	 */
	fun addDateRestriction(dates: MutableList<Int>) {
		val listOfDates = days.map { it.key }
		for (date in listOfDates) {
			if (!dates.contains(date)) {
				days.remove(date)
			}
		}
	}

	/**
	 * Both bounds are inclusive: days equal to from or to are kept.
	 */
	fun addDateRangeRestriction(from: Int, to: Int) {
		val listOfDates = days.map { it.key }
		for (date in listOfDates) {
			if (date < from || date > to) {
				days.remove(date)
			}
		}
	}

	/**
	 * Each call intersects the day's current ranges, so several calls narrow the ranges further.
	 */
	fun addTimeRestriction(startTime: TimeInterval, endTime: TimeInterval) {
		for ((_, condDay) in days) {
			restrictTime(condDay, startTime, endTime)
		}
	}

	companion object {
		/**
		 * This function intersects the given ranges with `intersection` and returns the result.
		 * @param ranges The ranges which should be checked. The method will not change this list.
		 * @param intersection This range determines the time span to which the given ranges
		 * should be restricted
		 * @return A list of working ranges which are all within `intersection` range
		 */
		fun intersectRanges(ranges: MutableList<WorkingRange>, intersection: WorkingRange): MutableList<WorkingRange> {
			// 1. Intersect ranges with `intersection`
			val intersectedRanges = ranges.map { it.intersection(intersection) }
			// 2. Filter out ranges with zero duration
			val filteredRanges = intersectedRanges.filter { it.duration().value > 0 }
			// 3. Build new list
			return filteredRanges.toMutableList()
		}

		/**
		 * This helper function applies a time restriction to `day`.
		 * There are three cases which this method needs to distinguish:
		 *  1. If `startTime` is before `endTime` then the normal method is to be used.
		 *     Example: from 09:00 to 18:00
		 *  2. If `startTime` is after `endTime` then we have a situation like this, for instance,
		 *     from 22:00 to 06:00. In this case we create two ranges:
		 *     a) A range from 00:00 to 6:00
		 *     b) A range from 22:00 to 24:00
		 *     and intersect each of them with the given working ranges
		 *  3. If `startTime == endTime` then the query is to allow always.
		 * @param day Change restricted ranges for this day and add to list if duration > 0
		 * @param startTime Lower boundary
		 * @param endTime Upper boundary
		 */
		fun restrictTime(day: ConditionDay, startTime: TimeInterval, endTime: TimeInterval) {
			if (startTime == endTime) {
				// Case 3
				// Allow always: from 00:00 to next day at `startTime`
				val allowWorkTimeSpan = WorkingRange(TimeInterval(), endTime + TimeInterval().addHours(24))
				day.ranges = intersectRanges(day.ranges, allowWorkTimeSpan)
			}
			else if (startTime > endTime)
			{
				// Case 2
				// 1. From 00:00 to `endTime`
				val lateNightWorkTimeSpan = WorkingRange(TimeInterval(), TimeInterval(endTime.value))
				// 2. From `startTime` to 24:00
				val earlyMorningWorkTimeSpan = WorkingRange(TimeInterval(startTime.value), TimeInterval().addHours(24))
				// 3. Intersect the working ranges with 1. and 2. separately
				val lateNightRanges = intersectRanges(day.ranges, lateNightWorkTimeSpan)
				// Both intersections read the same original ranges. Example: a range 04:00–23:00
				// with the restriction 22:00–06:00 becomes 04:00–06:00 and 22:00–23:00.
				val earlyMorningRanges = intersectRanges(day.ranges, earlyMorningWorkTimeSpan)
				// 4. Build new list
				val allRanges: MutableList<WorkingRange> = mutableListOf()
				allRanges.addAll(lateNightRanges)
				allRanges.addAll(earlyMorningRanges)
				// The late-night pieces always come before the early-morning ones, whatever the
				// order of the input.
				day.ranges = allRanges
			} else
			{
				// Case 1
				val workTimeSpan = WorkingRange(startTime, endTime)
				// Ranges left with zero duration are dropped, so a day can end with an empty list
				// while staying in days.
				day.ranges = intersectRanges(day.ranges, workTimeSpan)
			}
		}
	}
}
