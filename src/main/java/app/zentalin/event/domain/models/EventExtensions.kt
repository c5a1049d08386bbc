package app.zentalin.event.domain.models

import android.content.Context
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.RangeFit
import app.zentalin.common.domain.model.WorkingRange
import app.zentalin.common.domain.model.WorkingRangeResult
import app.zentalin.common.extensions.eventDuration
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.data.db.EventTable
import app.zentalin.shared.domain.models.endIntervall
import app.zentalin.shared.domain.models.startIntervall
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.notificationDateForEvent

import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Uses the event's own notification list, so an event without notifications yields an empty list.
 */
fun Event.calculateNotifications(): List<Notification> = notifications.calculateNotifications(
    startDay = startDay,
    startTime = startTime,
    endDay = endDay,
    endTime = endTime,
    allDay = allDay,
)

/**
 * Computes the notification dates for an event run in the device zone. For all-day events the
 * reference times are midnight of the start day and midnight of the day after the end day.
 */
fun List<Notification>.calculateNotifications(
    startDay: CalendarDay,
    startTime: Double,
    endDay: CalendarDay,
    endTime: Double,
    allDay: Boolean,
): List<Notification> {
    // Reference times are built from the calendar date and the wall-clock time of day.
    val customTime = if (allDay) startDay.wallClockDateTime(time = 0.0) else startDay.wallClockDateTime(time = startTime)
    // This local shadows the endTime parameter, which is still the one read on the right-hand
    // side.
    val endTime = if (allDay) endDay.calendarDayByAdding(1).wallClockDateTime(time = 0.0) else endDay.wallClockDateTime(time = endTime)

    // Each notification is copied with its new date, so the count and order match the input.
    return map {
        it.copy(
            date = it.notificationDateForEvent(customTime, endTime)
        )
    }
}

/** Wall-clock `[time]` seconds past midnight on this day in the device zone. */
private fun CalendarDay.wallClockDateTime(time: Double): ZonedDateTime =
    LocalDate.of(year, month, number).atStartOfDay()
        .plusSeconds(time.roundToLong())
        .atZone(ZoneId.systemDefault())

/**
 * A null, empty or whitespace-only rule counts as not recurring.
 */
fun Event.isRecurring(): Boolean = !recurrenceRule.isNullOrBlank()

/** Does this event end in the next day? */
fun Event.isEndInNextDay(): Boolean =
    endTime <= startTime
fun Event.timesTextFor(day: CalendarDay, context: Context): String =
    when {
        allDay -> {
            context.getString(R.string.all_day)
        }
        // Multi-day events show the start time on the start day, the end time on the end day, and
        // the all-day label on days in between. Shifts always show the time range.
        eventType == EventType.Event && startDay != endDay ->
            when (day) {
                startDay -> context.getString(R.string.Start) + ": " + startTimeFormatted(context)
                endDay -> context.getString(R.string.End) + ":" + " " + endTimeFormatted(context)
                else -> context.getString(R.string.all_day)
            }

        else -> "${startTimeFormatted(context)} - ${endTimeFormatted(context)}"
    }

/**
 * Both bounds are inclusive, so a date equal to begin or end counts as between.
 */
fun Event.isDateBetweenDates(date: Date, begin: Date, end: Date): Boolean =
    when {
        date.before(begin) -> {
            false
        }
        date.after(end) -> {
            false
        }
        else -> {
            true
        }
    }

/**
 * A null zone means the device's default zone is used.
 */
fun Event.isNow(): Boolean {
    val startDate = startDate(null)
    val now = Date()
    val endDate = endDate(null)
    return isDateBetweenDates(now, startDate, endDate)
}

fun Event.toDate(): Date = toCalendarDay().toDate()

/**
 * Both the day and the start date are built from date, not from startDay.
 */
fun Event.toCalendarDay(): CalendarDay = CalendarDay(date)

fun Event.startDate(timeZone: TimeZone?): Date {
    val baseDay = CalendarDay(date)

    val instance = Calendar.getInstance()

    instance.set(Calendar.YEAR, baseDay.year)
    // Calendar months are zero-based, while CalendarDay months are one-based.
    instance.set(Calendar.MONTH, baseDay.month - 1)
    instance.set(Calendar.DAY_OF_MONTH, baseDay.number)
    instance.set(Calendar.HOUR_OF_DAY, this.startIntervall().hourComponent)
    instance.set(Calendar.MINUTE, this.startIntervall().minuteComponent)
    instance.set(Calendar.SECOND, 0)
    timeZone?.let { instance.timeZone = it }
    return instance.time
}

/**
 * Fields not listed here, such as notifications, recurrence rule and event type, don't affect the
 * result.
 */
fun Event.eventEquals(other: Event): Boolean = date == other.date &&
        template.uuid == other.template.uuid &&
        startTime == other.startTime &&
        endTime == other.endTime &&
        allDay == other.allDay &&
        color == other.color &&
        title == other.title &&
        deleted == other.deleted &&
        note == other.note &&
        abbreviation == other.abbreviation &&
        location == other.location &&
        breaks == other.breaks &&
        calendar.calendarId == other.calendar.calendarId

fun Event.endDate(timeZone: TimeZone?): Date {
    val instance = Calendar.getInstance()
    instance.time = startDate(timeZone)
    instance.add(Calendar.MINUTE, eventDuration().minutes)
    return instance.time
}

fun Event.workingDurationText(context: Context): String {
    val duration = workingDuration()
    // Only a single-day all-day event gets the label. Multi-day all-day events fall through to a
    // duration.
    if (allDay && startDay.equals(endDay)) {
        return context.getString(R.string.all_day)
    }
    // An exact 24 hours is shown in hours; anything else over a day is shown in days.
    if (duration.days > 0 && !duration.equals(TimeInterval().addHours(24))) {
        return duration.formattedDurationDays(context)
    }
    return workingDuration().formattedDurationHours(context)
}

/**
 * The effectively worked time: the event duration minus all breaks that don't count as work time.
 * Never negative.
 */
fun Event.workingDuration(): TimeInterval {
    var duration = eventDuration()

    for (pause in breaks) {
        if (!pause.isWorkTime) {
            duration = duration.minus(TimeInterval(pause.duration))
        }
    }
    // Breaks longer than the event clamp the result to zero instead of going negative.
    if (duration.value < 0) return TimeInterval(0.0)
    return duration
}

fun Event.startIntervall(): TimeInterval = TimeInterval(startTime)

fun Event.startTimeFormatted(context: Context): String = TimeInterval(startTime).formattedTime(context)

fun Event.endTimeFormatted(context: Context): String = TimeInterval(endTime).formattedTime(context)

fun Event.formattedStartOptionalDateAndTime(context: Context): String {
    if (allDay) return startDay.formattedDate()

    var text = startTimeFormatted(context)
    if (this.startDay != this.endDay && eventType == EventType.Event) {
        text += ", " + startDay.formattedDate()
    }
    return text
}

fun Event.formattedEndOptionalDateAndTime(context: Context): String {
    if (allDay) return endDay.formattedDate()

    var text = endTimeFormatted(context)
    if (this.startDay != this.endDay && eventType == EventType.Event) {
        text += ", " + endDay.formattedDate()
    }
    return text
}

fun Event.endIntervall(): TimeInterval {
    val interval = TimeInterval(endTime)
    // Equal start and end times count as a 24-hour event. For 22:00 to 06:00, the end is 21600 +
    // 86400 = 108000 seconds.
    if (isEndInNextDay()) return interval + TimeInterval(86400.0)
    return interval
}

/**
 * Calculate all ranges of shift time based on start & end time and breaks.
 * @param skipStartDayHours means, if the calendar day start time of the start day should be ignored (e.g. on end day view)
 * @param skipEndDayHours means, if the calendar day end time of the end day should be ignored (e.g. on start day view)
 */
fun Event.workingRanges(
    skipStartDayHours: Boolean = false,
    skipEndDayHours: Boolean = false,
): WorkingRangeResult {
    // Times are seconds from midnight of the start day, so 24 hours is the midnight between the
    // two days. For 22:00 to 06:00, skipping start-day hours gives 24:00 to 30:00, and skipping
    // end-day hours gives 22:00 to 24:00.
    var start = startIntervall()
    var end = endIntervall()
    if (skipStartDayHours) {
        start = TimeInterval(hours = 24, minutes = 0, seconds = 0)
    }
    if (skipEndDayHours) {
        end = TimeInterval(hours = 24, minutes = 0, seconds = 0)
    }

    val result = WorkingRangeResult()
    // All-day events return before any range, break or daylight-saving step runs.
    if (allDay) {
        result.isValid = true
        return result
    }
    val ranges = arrayListOf(WorkingRange(start, end))

    // Becomes false whenever a break does not fit completely inside one range.
    var valid = true
    // Calculate shift ranges without the breaks that don't count as work time.
    for (pause in breaks) {
        // Only breaks with a positive duration are subtracted.
        val breakDuration: TimeInterval = TimeInterval(pause.duration)
        if (breakDuration.value > 0 && !pause.isWorkTime) {
            val newRangeStart = pause.startIntervall(this)
            val newRangeEnd = pause.endIntervall(this)

            // substract break from ranges

            val rangeResult = WorkingRange.findRangeToSubstractFrom(
                ranges,
                newRangeStart,
                newRangeEnd
            )
            var newBreakDuration = breakDuration
            // A break matching no range is ignored, and validity stays unchanged.
            if (rangeResult.rangeIndex != -1) {
                val activeRange = ranges[rangeResult.rangeIndex]
                val overlap = rangeResult.rangeFit
                when (overlap) {
                    RangeFit.CONTAINING -> { // break overlaps whole shift
                        newBreakDuration -= activeRange.duration()
                        valid = false
                        activeRange.endTime = activeRange.startTime  // shift time becomes 0 after substracting break
                    }

                    RangeFit.START_OVERLAP -> { // start of break overlaps with shift
                        val overlapDuration = activeRange.endTime.minus(newRangeStart)
                        newBreakDuration -= overlapDuration
                        valid = false
                        activeRange.endTime -= overlapDuration
                    }

                    RangeFit.END_OVERLAP -> { // end of break overlaps with shift
                        val overlapDuration = newRangeEnd.minus(activeRange.startTime)
                        newBreakDuration -= overlapDuration
                        valid = false
                        activeRange.startTime += overlapDuration
                    }

                    // A break at a range edge moves that edge. A break inside the range splits it:
                    // 08:00 to 16:00 with a break from 12:00 to 12:30 becomes 08:00 to 12:00 and
                    // 12:30 to 16:00. The new part is appended, so the list is not kept sorted.
                    RangeFit.FIT -> { // break substracts matching range

                        if (activeRange.startTime == newRangeStart) {
                            activeRange.startTime += newBreakDuration
                        } else if (activeRange.endTime == newRangeEnd) {
                            activeRange.endTime -= newBreakDuration
                        } else { // break is a part of the range
                            // cut out the match part (from break range) from active range
                            // break range from match range end to active range end
                            ranges.add(WorkingRange(newRangeEnd, activeRange.endTime))

                            // cut end of active range to match range start
                            activeRange.endTime = newRangeStart
                        }
                        newBreakDuration = TimeInterval(0.0)
                    }

                    RangeFit.NO_FIT -> {
                        valid = false
                    }
                }

                // The leftover break is taken from the closest ranges, one after another. The loop
                // stops once nothing is left or no closest range is found.
                if (newBreakDuration.value > 0.0) { // there is still a part of break that does not match with the main ranges
                    var procceedWhileBreakNotSubstracted = true
                    var noClosestRangeFound = false
                    while (procceedWhileBreakNotSubstracted && !noClosestRangeFound) {
                        val closestRangeIndex =
                            WorkingRange.findClosestRangeIndex(
                                ranges,
                                newRangeStart,
                                newRangeEnd
                            )
                        noClosestRangeFound = closestRangeIndex == -1
                        if (closestRangeIndex > -1) {
                            val closestRange = ranges[closestRangeIndex]
                            if (closestRange.duration() >= newBreakDuration) {
                                // The side nearer the break centre is trimmed. For a break from
                                // 12:00 to 13:00 (centre 12:30) and a range from 13:00 to 17:00,
                                // the start is 0.5 h away and the end 4.5 h away, so the start
                                // moves.
                                val breakRangeCenter =
                                    TimeInterval(newRangeStart.value + ((newRangeEnd.value - newRangeStart.value) / 2.0))
                                if (
                                    abs(closestRange.startTime.value - breakRangeCenter.value)
                                    <
                                    abs(closestRange.endTime.value - breakRangeCenter.value)
                                ) {
                                    closestRange.startTime += newBreakDuration
                                } else {
                                    closestRange.endTime -= newBreakDuration
                                }
                                newBreakDuration = TimeInterval(0.0)
                            } else { // the closest range is also smaller than the break range
                                // A range shorter than the remainder is emptied, and the rest
                                // carries over to the next closest range.
                                newBreakDuration = newBreakDuration.minus(closestRange.duration())
                                closestRange.endTime = closestRange.startTime
                            }
                            procceedWhileBreakNotSubstracted = newBreakDuration.value > 0
                        }
                    }
                }
            }
        }
    }

    // Apply DST For ranges

    result.ranges = applyDaylightSavingTransition(ranges)
    result.isValid = valid
    return result
}

/**
 * Adjusts the working ranges for the next daylight-saving transition after the start of the
 * event's start day, measured in elapsed time from that midnight.
 *
 * On spring-forward the skipped time is removed from the ranges; on fall-back the part of each
 * range that lies in the repeated time is added once more.
 */
private fun Event.applyDaylightSavingTransition(
    ranges: ArrayList<WorkingRange>,
): ArrayList<WorkingRange> {
    val zoneId = ZoneId.systemDefault()
    val startMoment =
        LocalDate.of(startDay.year, startDay.month, startDay.number)
            .atStartOfDay(zoneId).toInstant()
    // Without a future transition the ranges are returned unchanged. Only the first transition
    // after that midnight is looked at.
    val transition = zoneId.rules.nextTransition(startMoment) ?: return ranges

    // The transition time on the timeline, measured like the event itself (elapsed since midnight).
    val transitionOnTimeline =
        TimeInterval(Duration.between(startMoment, transition.instant).seconds.toDouble())
    // Positive for spring-forward and negative for fall-back, e.g. +3600 when the offset grows by
    // one hour.
    val shift = TimeInterval(
        (transition.offsetAfter.totalSeconds - transition.offsetBefore.totalSeconds).toDouble(),
    )

    return when {
        shift.value > 0 -> {
            // Spring-forward: leave the skipped time out of the worked timeline.
            val gap = WorkingRange(transitionOnTimeline, transitionOnTimeline + shift)
            // A night shift from 22:00 to 06:00 (79200 to 108000), with the clock jumping at 02:00
            // the next day, gets the gap 93600 to 97200 removed. That leaves 7 hours.
            ArrayList(ranges.flatMap { it.removeRange(gap).newRanges })
        }

        shift.value < 0 -> {
            // Fall-back: the repeated time is worked twice, so its overlaps are added again.
            val repeated = WorkingRange(transitionOnTimeline + shift, transitionOnTimeline)
            // For a range from 00:00 to 08:00, with 03:00 falling back to 02:00, the repeated part
            // 7200 to 10800 is appended once more, giving 9 hours in total.
            ArrayList(
                ranges
                    .map { it.intersection(repeated) }
                    .filter { it.duration().value > 0.0 }
                    .let { ranges + ArrayList(it) },
            )
        }

        else -> ranges
    }
}

fun Event.isSharedCalendarEvent(): Boolean {
    // Any event with an owner user id counts as shared.
    return ownerUserId != null
}

fun Event.isEvent(): Boolean {
    return this.eventType == EventType.Event
}

fun Event.isShift(): Boolean {
    return this.eventType == EventType.Shift
}

/**
 * The row is kept with the deleted flag set, and its content and times are reset. Fields not
 * listed here keep their values.
 */
fun EventTable.softDelete() {
    deleted = true

    location = null
    note = null
    startTime = 0.0
    endTime = 0.0
    date = 0
    endDate = 0
    title = ""
    allDay = false
}
