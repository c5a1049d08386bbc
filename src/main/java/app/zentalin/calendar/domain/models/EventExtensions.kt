package app.zentalin.calendar.domain.models

import android.content.Context
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.RangeFit
import app.zentalin.common.domain.model.WorkingRange
import app.zentalin.common.domain.model.WorkingRangeResult
import app.zentalin.common.extensions.alertDateForAlert
import app.zentalin.common.extensions.eventDuration
import app.zentalin.common.utils.TimeInterval
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.absoluteValue

/**
 * Text describing the times of the event as shown on the given day
 */
fun Event.timesTextFor(day: CalendarDay, context: Context): String {
    // The first branch covers all-day events. For a multi-day item of type event, the start day
    // shows only its start and the end day only its end. Other days show as all day, and
    // everything else shows "start - end".
    var timeText = ""
    timeText = if (this.allDay) {
        timeText + context.getString(R.string.all_day)
    } else if (eventType == EventType.event && startDay != endDay) {
        if (startDay == day) {
            timeText + context.getString(R.string.Start) + ": " + startTimeFormatted(context)
        } else if (endDay == day) {
           timeText + context.getString(R.string.End) + ": " + endTimeFormatted(context)
        } else {
            // day between start and end
            timeText + context.getString(R.string.all_day)
        }
    } else {
        startTimeFormatted(context) + " - " + endTimeFormatted(context)
    }
    return timeText
}

fun Event.alertDateForAlert(): Date {
    return alertDateForAlert(this.alert, this.startDay, this.startTime, this.allDay)
}

/**
 * Both bounds are inclusive, so a date equal to begin or end counts as between.
 */
fun Event.isDateBetweenDates(date: Date, begin: Date, end: Date): Boolean = (date.before(begin)).not() && (date.after(end)).not()

val Event.isNow: Boolean
    get() {
        // A null zone leaves the calendar in the default time zone.
        return isDateBetweenDates(Date(), startDate(null), endDate(null))
    }

val Event.isEndInNextDay: Boolean get() {
    // An end at or before the start wraps into the next day, so equal times mean a full 24 hours.
    return endTime <= startTime
}

fun Event.startDate(zone: TimeZone?): Date {
    var calendarDay = CalendarDay(date)
    val calendar = Calendar.getInstance()
    // Calendar months are zero-based, so month 3 becomes index 2.
    calendar.set(
        calendarDay.year,
        calendarDay.month - 1,
        calendarDay.number,
        TimeInterval(this.startTime).hourComponent,
        TimeInterval(this.startTime).minuteComponent,
        0
    )
    zone?.let {
        calendar.timeZone = it
    }
    val startDate = calendar.time
    return startDate
}

fun Event.toDate(): Date {
    return CalendarDay(date).toDate()
}

fun Event.toCalendarDay(): CalendarDay {
    return CalendarDay(date)
}

fun Event.startTimeFormatted(context: Context): String {
    val timeInterval = TimeInterval(startTime)
    return timeInterval.formattedTime(context)
}

fun Event.endDate(zone: TimeZone?): Date {
    val cal = Calendar.getInstance()
    val startDate = startDate(zone)
    cal.time = startDate
    // The end is the start plus the event duration, so it can fall on a later date.
    cal.add(Calendar.MINUTE, this.eventDuration().minutes)
    return cal.time
}

fun Event.endTimeFormatted(context: Context): String {
    val timeInterval = TimeInterval(endTime)
    return timeInterval.formattedTime(context)
}

fun Event.endIntervall(): TimeInterval {
    val endTime = TimeInterval(endTime)
    // A wrapped end gets one day added. For example, start 79,200 and end 21,600 give 21,600 +
    // 86,400 = 108,000.
    return if (isEndInNextDay) return endTime.plus(TimeInterval(86_400.0)) else endTime
}

fun Event.eventEquals(other: Event): Boolean {
    // The template is compared by uuid only, and breaks by list equality.
    return (
        this.date == other.date &&
        this.template.uuid == other.template.uuid &&
        this.startTime == other.startTime &&
        this.endTime == other.endTime &&
        this.allDay == other.allDay &&
        this.color == other.color &&
        this.title == other.title &&
        this.deleted == other.deleted &&
        this.note == other.note &&
        this.abbreviation == other.abbreviation &&
        this.location == other.location &&
        this.breaks == other.breaks
    )
}

/**
 * Durations
 */
fun Event.workingDuration(): TimeInterval {
    var workingDuration = this.eventDuration()
    this.breaks.forEach{ eventBreak ->
        if (!eventBreak.isWorkTime) {
            // Only non-work breaks reduce working time.
            workingDuration = workingDuration.minus(TimeInterval(eventBreak.duration))
        }
    }
    // Breaks longer than the event would make this negative, so it is clamped to 0.
    return if (workingDuration.value < 0) {
        // we prevent negative working duration
        TimeInterval(0.0)
    } else {
        workingDuration
    }
}

fun Event.workingDurationText(context: Context): String {
    val workingDuration = workingDuration()
    // Only one way to check it's all day, all day event is 0 days 24 hours
    return  if (allDay && startDay == endDay) {
        context.getString(R.string.all_day)
    } else if (workingDuration.days > 0 && workingDuration != TimeInterval().addHours(24)) {
        workingDuration.formattedDurationDays(context)
    } else {
        workingDuration().formattedDurationHours(context)
    }
}

/**
 * Working ranges
 */
fun Event.workingRanges(): WorkingRangeResult {
    // find all working ranges. These are normally only one, only if there are breaks not at start or end
    // there can be more than one
    val startDate = startIntervall()
    val endDate = endIntervall()
    val returnValue = WorkingRangeResult()

    // All-day events are valid without computing any ranges.
    if (this.allDay) {
        returnValue.valid = true
        return returnValue
    }

    var isValid = true
    val workingRange = WorkingRange(startDate, endDate)

    var availableRanges:ArrayList<WorkingRange> = arrayListOf(workingRange)

    // for each break > remove from range
    breaks.forEach{ eventBreak ->
        var breakDuration = TimeInterval(eventBreak.duration)
        // Zero-length breaks and breaks counted as work time leave the ranges unchanged.
        if (breakDuration.value > 0 && !eventBreak.isWorkTime) {
            val breakStart = eventBreak.startIntervall(this)
            val breakEnd = eventBreak.endIntervall(this)
            // we only need to handle breaks that fit into an existing working range
            val rangeResult = WorkingRange.findRangeToSubstractFrom(
                availableRanges,
                breakStart,
                breakEnd
            )
            // With no matching range the break is skipped, and validity is unchanged.
            if (rangeResult.rangeIndex != -1) {
                val range = availableRanges[rangeResult.rangeIndex]
                when(rangeResult.rangeFit) {
                    RangeFit.FIT -> {
                        // break lies within the range
                        if (range.startTime == breakStart) {
                            // cuts start
                            range.startTime = range.startTime.plus(breakDuration)
                        }
                        else if (range.endTime == breakEnd) {
                            // cuts end
                            range.endTime = range.endTime.minus(breakDuration)
                        }
                        else {
                            // break in middle
                            val originalEndTime = range.endTime
                            // The first part keeps its slot and the remainder is appended, so the
                            // list is not sorted by time.
                            range.endTime = breakStart
                            // now add the rest after the working range
                            availableRanges.add(WorkingRange(breakEnd, originalEndTime))
                        }
                        // A fitting break is fully absorbed, so no redistribution follows.
                        breakDuration = TimeInterval(0.0)
                    }
                    RangeFit.CONTAINING -> {
                        // break contains the whole range, the rest has to be removed from other ranges
                        isValid = false
                        // The whole range is consumed and the leftover is carried on to other
                        // ranges.
                        breakDuration = breakDuration.minus(range.duration())
                        range.endTime = range.startTime // set range to 0
                    }
                    RangeFit.START_OVERLAP -> {
                        // break starts inside the range and ends after it, cut the range end
                        isValid = false
                        // For example, range 8:00–12:00 with break 11:00–13:00 removes 1 hour here
                        // and carries 1 hour on.
                        val durationRemove = range.endTime.minus(breakStart)
                        breakDuration = breakDuration.minus(durationRemove)
                        range.endTime = range.endTime.minus(durationRemove)
                    }
                    RangeFit.END_OVERLAP -> {
                        // break starts before the range and ends inside it, cut the range start
                        isValid = false
                        // For example, range 10:00–14:00 with break 9:00–11:00 removes 1 hour here
                        // and carries 1 hour on.
                        val durationRemove = breakEnd.minus(range.startTime)
                        breakDuration = breakDuration.minus(durationRemove)
                        range.startTime = range.startTime.plus(durationRemove)
                    }
                    // The full break duration is left for the closest-range loop below.
                    RangeFit.NO_FIT -> {
                        // break outside available ranges
                        isValid = false
                    }
                }
                // if there is still some duration missing, we manipulate the closest range
                if (breakDuration.value > 0) {
                    // find the range that is closest
                    do {
                        // repeat this loop until we have everything "removed".
                        // as soon as one of the two ends is removed, there can be the need to remove the
                        // rest from another range
                        val rangeIndex = WorkingRange.findClosestRangeIndex(availableRanges, breakStart, breakEnd)
                        if (rangeIndex > -1) {
                            val range = availableRanges[rangeIndex]
                            // only if range has enough duration we use it, otherwise we need to shorten that
                            // range and search for a longer one again
                            if (range.duration() >= breakDuration) {
                                // The cut goes on whichever edge is nearer the break's midpoint.
                                val breakMiddle = TimeInterval(breakStart.value + (breakEnd.value - breakStart.value) / 2)
                                // we remove all the break duration from either start or end, depending
                                // on which one is closer to the middle of the break
                                if ((range.startTime.value - breakMiddle.value).absoluteValue < (range.endTime.value - breakMiddle.value).absoluteValue) {
                                    // cut start
                                    range.startTime = range.startTime.plus(breakDuration)
                                } else {
                                    // cut end
                                    range.endTime = range.endTime.minus(breakDuration)
                                }
                                breakDuration.value = 0.0
                            } else {
                                // set range to zero
                                breakDuration = breakDuration.minus(range.duration())
                                // A range too short for the rest is emptied, and the loop looks
                                // for another one.
                                range.endTime = range.startTime
                            }
                        }
                    } while (breakDuration.value > 0 && rangeIndex != -1)
                }
            }
        }
    }

    returnValue.ranges = availableRanges
    // This is false whenever any break did not fit fully inside a single range.
    returnValue.valid = isValid
    return returnValue
}

fun Event.startIntervall(): TimeInterval {
    return TimeInterval(startTime)
}
