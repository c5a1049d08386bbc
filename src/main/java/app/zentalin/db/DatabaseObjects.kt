/*
 * Extension functions on the database model types provide field-by-field equality checks, JSON
 * encoding of nested locations, breaks, rotation days and skip lists, display text, and time
 * arithmetic for templates, breaks and events. Times are TimeInterval values in seconds from the
 * start of a day. An event whose end is not after its start runs into the next day, so its end,
 * and any break that starts before that end, are shifted by 86400 seconds. workingRanges starts
 * from one range covering the event and cuts out each non-work break. cutRangesStartingAt and
 * cutRangesEndingAt clip that result, and autocorrectBreaks repeats the same cutting to produce
 * adjusted break copies.
 */
package app.zentalin.db

import android.content.Context
import app.zentalin.R
import app.zentalin.model.CalendarDay
import app.zentalin.util.TimeInterval
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.abs

/**
 * Builds one entry per rotation day index from 0 until days(), so list index equals day index. A
 * day with no matching template day, or with an empty id list, gets an empty string as a
 * placeholder. If several template days share an index, find takes the first. Example: days() = 3
 * with day 0 holding ["a", "b"] and day 2 holding [] gives ["a", "", ""].
 */
fun TemplateRotation.iconTemplateIds(): List<String> {
    val templateIds: MutableList<String> = ArrayList()
    for (i in 0 until days()) {
        val day = templateDays().find {
            it.day() == i
        }
        if (day != null && day.templateIds().isNotEmpty()) {
            templateIds.add(day.templateIds().first())
        } else {
            templateIds.add("")
        }
    }
    return templateIds
}

/**
 * True only when every listed field matches and locationBreakEquals also holds, so location and
 * break differences count as changes too.
 */
fun Template.templateEquals(other: Template): Boolean {
    return !(abbreviation() != other.abbreviation() ||
            color() != other.color() ||
            title() != other.title() ||
            startTime() != other.startTime() ||
            endTime() != other.endTime() ||
            sortOrder() != other.sortOrder() ||
            allDay() != other.allDay() ||
            archived() != other.archived() ||
            alert() != other.alert() ||
            !locationBreakEquals(other))
}

/**
 * Equal start and end are read as a full 24-hour template, and an end before the start as a span
 * over midnight. Example: start 79200 (22:00) and end 21600 (06:00) give 86400 + 21600 − 79200 =
 * 28800 seconds, which is 8 hours.
 */
fun Template.eventDuration(): TimeInterval {
    val startTime = TimeInterval(startTime())
    val endTime = TimeInterval(endTime())

    return if (startTime == endTime) {
        TimeInterval(86400.0)
    } else if (endTime < (startTime)) {
        TimeInterval(86400.0).plus(endTime).minus(startTime)
    } else {
        return endTime.minus(startTime)
    }
}

/**
 * Subtracts the full duration of each non-work break, whatever its position, and clamps the result
 * at zero so long breaks cannot produce a negative duration.
 */
fun Template.workingDuration(): TimeInterval {
    var duration = eventDuration()
    breaks().forEach {
        if (!it.isWorkTime) {
            duration = duration.minus(TimeInterval(it.duration()))
        }
    }
    if (duration.value < 0) {
        duration = TimeInterval(0.0)
    }
    return duration
}

/**
 * Appends address2 after a comma only when it is present and non-empty; otherwise the text is
 * address1 alone.
 */
fun Location.locationText(): String {
    var returnString = address1()
    if (address2() != null && address2()!!.isNotEmpty()) {
        returnString += ", " + address2()!!
    }
    return returnString
}

/**
 * Coordinates are compared with exact Double equality, so any tiny numeric difference makes two
 * locations unequal.
 */
fun Location.locationEquals(other: Location): Boolean {
    return address1() == other.address1() &&
            address2() == other.address2() &&
            longitude() == other.longitude() &&
            latitude() == other.latitude() &&
            viewport() == other.viewport()
}

/**
 * Either coordinate being exactly 0.0 counts as no coordinates.
 */
fun Location.hasCoordinates() = longitude() != 0.0 && latitude() != 0.0

/**
 * The uuid is not part of the comparison; two breaks are equal when start, duration and work-time
 * flag match.
 */
fun Break.breakEquals(other: Break): Boolean {
    return startTime() == other.startTime() &&
            duration() == other.duration() &&
            isWorkTime == other.isWorkTime
}

/**
 * For an overnight event, a break whose start is earlier than the event's end belongs to the next
 * day, so it is moved up by 86400 seconds. Example: for an event from 22:00 to 06:00, a break at
 * 02:00 (7200) becomes 93600, while a break at 23:00 stays at 82800.
 */
fun Break.startIntervall(entry: Event): TimeInterval {
    var startIntervall = TimeInterval(startTime())
    if (entry.isEndInNextDay() && startIntervall < TimeInterval(
            entry.endTime()
        )
    ) {
        startIntervall += TimeInterval(86400.0)
    }
    return startIntervall
}

/**
 * Uses the day-shifted start from startIntervall, so the end lies on the same side of midnight as
 * the start.
 */
fun Break.endIntervall(entry: Event): TimeInterval {
    return TimeInterval(startIntervall(entry).value + duration())
}

/**
 * A missing location, or one whose combined address text is blank, counts as no location.
 */
fun BaseLocationBreak.hasLocation() = location()?.locationText()?.isNotBlank() ?: false

/**
 * Returns null when hasLocation is false, so the !! below only runs on a non-null location.
 * encodeDefaults writes properties that hold their default values as well.
 */
fun BaseLocationBreak.locationToJson(): String? {
    return if (hasLocation()) {
        Json { encodeDefaults = true }.encodeToString(LocationJson.serializer(), LocationJson(location()!!))
    } else {
        null
    }
}

/**
 * An empty break list is stored as null rather than as an empty JSON array.
 */
fun BaseLocationBreak.breaksToJson(): String? {
    return if (breaks().isEmpty()) {
        null
    } else {
        val breaksSerialized: MutableList<BreakJson> = ArrayList()
        breaks().forEach {
            breaksSerialized.add(BreakJson(it))
        }
        Json { encodeDefaults = true }.encodeToString(ListSerializer(BreakJson.serializer()), breaksSerialized)
    }
}

/**
 * Unlike the other encoders, an empty list yields the literal "[]" instead of null, so the result
 * is never null.
 */
fun TemplateRotation.templateDaysToJson(): String {
    return if (templateDays().isEmpty()) {
        "[]"
    } else {
        val breaksSerialized: MutableList<TemplateRotationDayJson> = ArrayList()
        templateDays().forEach {
            breaksSerialized.add(TemplateRotationDayJson(it))
        }
        Json { encodeDefaults = true }.encodeToString(
            ListSerializer(TemplateRotationDayJson.serializer()),
            breaksSerialized
        )
    }
}

/**
 * An empty skip list is encoded as null; otherwise the template id strings are written as a JSON
 * string array.
 */
fun Report.skipTemplatesToJson(): String? {
    return if (skipTemplates().isEmpty()) {
        null
    } else {
        Json { encodeDefaults = true }.encodeToString(ListSerializer(String.serializer()), skipTemplates())
    }
}

/**
 * Locations must be both absent or both present and equal. Breaks are then compared pairwise by
 * position, so the same breaks in a different order compare unequal.
 */
fun BaseLocationBreak.locationBreakEquals(other: BaseLocationBreak): Boolean {
    if (((location() == null) != (other.location() == null))) return false
    if (location() != null) {
        if (!(location()!!.locationEquals(other.location()!!))) return false
    }

    if (breaks().size != other.breaks().size) return false
    // forEachIndexed is inline, so this return leaves locationBreakEquals itself with false on the
    // first mismatch.
    breaks().forEachIndexed { index, it ->
        if (!it.breakEquals(other.breaks()[index])) return false
    }
    // all tests passed
    return true
}

/**
 * Null when there is no location; otherwise the same address1 and address2 joining as
 * Location.locationText.
 */
fun BaseLocationBreak.locationText(): String? {
    var location: String? = null
    if (location() != null) {
        location = location()!!.address1()
        if (location()!!.address2() != null && location()!!.address2()!!.isNotEmpty()) {
            location += ", " + location()!!.address2()!!
        }
    }
    return location
}

/**
 * Same zero-coordinate rule as Location.hasCoordinates, with a null location also giving false.
 */
fun BaseLocationBreak.hasCoordinates(): Boolean {
    return location() != null && location()!!.longitude() != 0.0 && location()!!.latitude() != 0.0
}

/**
 * Formats the stored start time through TimeInterval using the context; endTimeFormatted does the
 * same for the end time.
 */
fun BaseLocationBreak.startTimeFormatted(context: Context): String {
    return TimeInterval(startTime()).formattedTime(context)
}

fun BaseLocationBreak.endTimeFormatted(context: Context): String {
    return TimeInterval(endTime()).formattedTime(context)
}

/**
 * Uses <=, so equal start and end times count as running into the next day, which matches the
 * 24-hour reading of equal times in eventDuration.
 */
fun Event.isEndInNextDay(): Boolean {
    return endTime() <= startTime()
}

/**
 * All-day events always show the all-day label. Multi-day entries of type event show "Start:" on
 * the first day, "End:" on the last day and the all-day label on the days between. Every other
 * case, including multi-day entries of other types, shows "start - end".
 */
fun Event.timesTextFor(day: CalendarDay, context: Context): String {
    return when {
        allDay() -> {
            "" + context.getString(R.string.all_day)
        }

        eventType() == EventType.event && startDay() != endDay() -> {
            when (day) {
                startDay() -> {
                    context.getString(R.string.Start) + ": " + startTimeFormatted(context)
                }

                endDay() -> {
                    context.getString(R.string.End) + ": " + endTimeFormatted(context)
                }

                else -> {
                    "" + context.getString(R.string.all_day)
                }
            }
        }

        else -> {
            startTimeFormatted(context) + " - " + endTimeFormatted(context)
        }
    }
}

/**
 * All-day events show only the start date. For a timed entry, the date is appended only when the
 * type is event and the start and end days differ.
 */
fun Event.formattedStartOptionalDateAndTime(context: Context): String {
    return if (allDay()) {
        startDay().formattedDate()
    } else {
        var text = startTimeFormatted(context)
        // add day if multiple days shift or event
        if (startDay() != endDay() && eventType() == EventType.event) {
            text += ", " + startDay().formattedDate()
        }
        text
    }
}

/**
 * Mirrors formattedStartOptionalDateAndTime, using the end time and end day.
 */
fun Event.formattedEndOptionalDateAndTime(context: Context): String {
    return if (allDay()) {
        endDay().formattedDate()
    } else {
        var text = endTimeFormatted(context)
        // add day if multiple days shift or event
        if (startDay() != endDay() && eventType() == EventType.event) {
            text += ", " + endDay().formattedDate()
        }
        text
    }
}

/**
 * A null alert or -1.0 means no alert. Otherwise the result starts at midnight of the start day,
 * adds the start time in minutes unless the event is all day, and subtracts the alert lead time.
 * Example: start 30600 (510 minutes) and alert 900 (15 minutes) give 08:15 on the start day.
 */
fun Event.alertDateForAlert(): Date? {
    return if (alert() == null || alert() == -1.0) {
        null
    } else {
        val cal = Calendar.getInstance()
        cal.time = startDay().toDate()
        if (!allDay()) cal.add(Calendar.MINUTE, TimeInterval(startTime()).minutes)
        cal.add(Calendar.MINUTE, TimeInterval(alert()!!).minutes * -1)
        cal.time
    }
}

/**
 * Compares stored content, including the deleted flag and note, and delegates location and break
 * comparison to locationBreakEquals.
 */
fun Event.eventEquals(other: Event): Boolean {
    return (date() == other.date() &&
            templateId() == other.templateId() &&
            startTime() == other.startTime() &&
            endTime() == other.endTime() &&
            allDay() == other.allDay() &&
            color() == other.color() &&
            title() == other.title() &&
            deleted() == other.deleted() &&
            note() == other.note() &&
            abbreviation() == other.abbreviation() &&
            locationBreakEquals(other))
}

/**
 * Adds one day to the end of overnight events so the end is always later than startIntervall, or
 * equal to it plus 24 hours.
 */
fun Event.endIntervall(): TimeInterval {
    val endIntervall = TimeInterval(endTime())
    return if (isEndInNextDay()) endIntervall + TimeInterval(86400.0) else endIntervall
}

/**
 * Inclusive on both ends: a date equal to begin or end counts as between.
 */
fun Event.isDateBetweenDates(date: Date, begin: Date, end: Date): Boolean {
    if (date.before(begin)) {
        return false
    }
    return !date.after(end)
}

/**
 * The indexed set passes the trailing 0 as the seconds argument, so the fields become year,
 * zero-based month (hence −1), day, hour and minute with seconds cleared. Milliseconds keep the
 * value from getInstance.
 */
fun Event.startDate(timeZone: TimeZone?): Date {
    val calendar = Calendar.getInstance()
    val day = CalendarDay(date())
    calendar[day.year, day.month - 1, day.number, TimeInterval(startTime()).hourComponent,
            TimeInterval(startTime()).minuteComponent] = 0
    // A null zone leaves the device default zone in place.
    if (timeZone != null) {
        calendar.timeZone = timeZone
    }
    return calendar.time
}

fun Event.startIntervall(): TimeInterval {
    return TimeInterval(startTime())
}

/**
 * Copies only start and duration into each BreakDummy; the work-time flag and uuid are not copied
 * here, unlike in autocorrectBreaks.
 */
fun Event.transientBreaks(): List<BreakDummy> {
    val newBreaks: MutableList<BreakDummy> = ArrayList()

    breaks().forEach {
        val break_ = BreakDummy()
        break_.durationDummy = it.duration()
        break_.startTimeDummy = it.startTime()
        newBreaks.add(break_)
    }

    return newBreaks
}

/**
 * Adds eventDuration to startDate in whole minutes, so any leftover seconds of the duration are
 * dropped.
 */
fun Event.endDate(timeZone: TimeZone?): Date {
    val calendar = Calendar.getInstance()
    val startDate = startDate(timeZone)
    calendar.time = startDate
    val minutes = eventDuration()
    calendar.add(Calendar.MINUTE, minutes.minutes)

    return calendar.time
}

/**
 * Uses the default time zone for both bounds and the inclusive check of isDateBetweenDates, so the
 * exact start and end instants count as now.
 */
fun Event.isNow(): Boolean {
    val startDate = startDate(null)
    val endDate = endDate(null)

    return isDateBetweenDates(Date(), startDate, endDate)
}

fun Event.toDate(): Date {
    return CalendarDay(date()).toDate()
}

fun Event.toCalendarDay(): CalendarDay {
    return CalendarDay(date())
}

/**
 * Same field setting as startDate but at 00:00:00 of the event date.
 */
fun Event.startDay(timeZone: TimeZone?): Date {
    val calendar = Calendar.getInstance()
    val day = CalendarDay(date())
    calendar[day.year, day.month - 1, day.number, 0, 0] = 0
    if (timeZone != null) {
        calendar.timeZone = timeZone
    }
    return calendar.time
}

/**
 * Multi-day entries and all entries of type event are measured as the calendar difference between
 * start and end date-times, so daylight-saving changes show up in the result. All-day entries use
 * midnight for both ends and then add 24 hours. Example: an all-day event from Monday to Wednesday
 * gives 48 + 24 = 72 hours.
 */
fun Event.eventDuration(): TimeInterval {
    if (endDay().toDateInt() != startDay().toDateInt() || eventType() == EventType.event) {
        var startTime = startTime()
        var endTime = endTime()
        var offset = 0
        if (allDay()) {
            startTime = 0.0
            endTime = 0.0
            offset = 24
        }
        val startDay = startDay()
        val startTimeInterval = TimeInterval(startTime)
        val startDate = Calendar.getInstance()
        // Clears the milliseconds left over from getInstance so the difference below is whole
        // seconds.
        startDate.set(Calendar.MILLISECOND, 0)
        startDate[startDay.year, startDay.month - 1, startDay.number,
                TimeInterval(startTime).hourComponent, TimeInterval(startTime).minuteComponent] = 0

        // A start time past 24 hours has more total hours than its hour-of-day component, and the
        // difference is added as extra hours. Example: 90000 seconds is 25 hours with component 1,
        // so 24 hours are added.
        if (startTimeInterval.hours - startTimeInterval.hourComponent > 0) {
            // add the shifted hours
            startDate.add(
                Calendar.HOUR, startTimeInterval.hours -
                        startTimeInterval.hourComponent
            )
        }

        val endTimeInterval = TimeInterval(endTime)
        val endDay = endDay()
        val endDate = Calendar.getInstance()
        endDate.set(Calendar.MILLISECOND, 0)
        endDate[endDay.year, endDay.month - 1, endDay.number, endTimeInterval.hourComponent,
                endTimeInterval.minuteComponent] = 0

        if (endTimeInterval.hours - endTimeInterval.hourComponent > 0) {
            // add the shifted hours
            endDate.add(
                Calendar.HOUR, endTimeInterval.hours -
                        endTimeInterval.hourComponent
            )
        }

        return TimeInterval((endDate.timeInMillis - startDate.timeInMillis) / 1000.0).addHours(
            offset
        )
    } else {
        // Single-day entries that are not of type event use the same rule as
        // Template.eventDuration: equal times mean 24 hours, and an earlier end wraps over
        // midnight.
        val startIntervall = TimeInterval(startTime())
        val endIntervall = TimeInterval(endTime())
        return if (startIntervall == endIntervall) {
            TimeInterval(86400.0)
        } else if (endIntervall < (startIntervall)) {
            TimeInterval(86400.0).plus(endIntervall).minus(startIntervall)
        } else {
            TimeInterval(endIntervall.value - startIntervall.value)
        }
    }
}

/**
 * A single-day all-day entry shows the all-day label. Working durations longer than one day use
 * the day format, except exactly 24 hours, which stays in the hour format.
 */
fun Event.workingDurationText(context: Context): String {
    var workingDuration: String
    if (allDay() && startDay() == endDay()) {
        workingDuration = context.getString(R.string.all_day)
    } else {
        val workingDurationInterval = workingDuration()
        workingDuration = if (workingDurationInterval.days > 0 && workingDurationInterval != TimeInterval().addHours(
                24
            )
        ) {
            workingDurationInterval.formattedDurationDays(context)
        } else {
            workingDuration().formattedDurationHours(context)
        }
    }
    return workingDuration
}

/**
 * Same rule as Template.workingDuration: every non-work break's duration is subtracted regardless
 * of position, and the result is clamped at zero.
 */
fun Event.workingDuration(): TimeInterval {
    var duration = eventDuration()
    breaks().forEach {
        if (!it.isWorkTime) {
            val break_ = TimeInterval(it.duration())
            duration = duration.minus(break_)
        }
    }
    if (duration.value < 0) {
        duration = TimeInterval(0.0)
    }
    return duration
}

/**
 * Working ranges that end at or before startTime collapse to zero length at their own start.
 * Ranges that straddle startTime begin at startTime instead. The list is new, but the range
 * objects are the fresh ones built by workingRanges and are changed in place.
 */
fun Event.cutRangesStartingAt(startTime: TimeInterval): WorkingRangeResult {
    val result = WorkingRangeResult()

    // first calculate the working ranges
    val tmp = workingRanges()

    // copy of the range list
    val ranges: MutableList<WorkingRange> = ArrayList()
    ranges.addAll(tmp.ranges)

    // cut the ranges
    ranges.forEach {
        if (it.endTime > startTime) {
            if (it.startTime <= startTime) {
                it.startTime = startTime
            }
        } else {
            it.endTime = it.startTime
        }
    }

    result.isValid = tmp.isValid
    result.ranges = ranges
    return result
}

/**
 * Ranges that end after endTime are clipped to it, and a range lying wholly after endTime
 * collapses to a zero-length range at endTime. Ranges already ending earlier are untouched.
 */
fun Event.cutRangesEndingAt(endTime: TimeInterval): WorkingRangeResult {
    val result = WorkingRangeResult()

    // first calculate the working ranges
    val tmp = workingRanges()

    // copy of the range list
    val ranges: MutableList<WorkingRange> = ArrayList()
    ranges.addAll(tmp.ranges)

    // cut the ranges
    ranges.forEach {
        if (it.endTime > endTime) {
            it.endTime = endTime
            if (it.startTime > it.endTime) {
                it.startTime = it.endTime
            }
        }
    }

    result.isValid = tmp.isValid
    result.ranges = ranges
    return result
}

/**
 * Returns no ranges for all-day events, and otherwise one range from start to the day-shifted end
 * with each positive non-work break cut out. isValid stays true only if every break that is placed
 * sits fully inside a single range.
 */
fun Event.workingRanges(): WorkingRangeResult {
    val startIntervall = startIntervall()
    val endIntervall = endIntervall()
    val result = WorkingRangeResult()

    // all-day events do not add working time
    if (allDay()) {
        result.isValid = true
        return result
    }

    // normal event
    val ranges: MutableList<WorkingRange> = ArrayList()
    // Ranges added by splitting are appended at the end, so the list is not ordered by time.
    ranges.add(WorkingRange(startIntervall, endIntervall))
    var valid = true
    for (b in breaks()) {
        var breakDuration = TimeInterval(b.duration())
        // only substract time for breaks that don't count as working time
        if (breakDuration.value > 0 && !b.isWorkTime) {
            // start and end time of break
            val start = b.startIntervall(this)
            val end = b.endIntervall(this)
            // find the range to substract the break from
            val rangeResult = WorkingRange.findRangeToSubstractFrom(ranges, start, end)
            // A break matched to no range is skipped entirely: nothing is subtracted and validity
            // is unchanged.
            if (rangeResult.rangeIndex == -1) {
                // range not found, break starts and ends before and after working time
                continue
            }
            // we have the range now
            val range = ranges[rangeResult.rangeIndex]
            when (rangeResult.rangeFit) {
                // A break touching a range's start or end trims that edge; otherwise the range is
                // split around it. Example: 08:00–17:00 with a 30-minute break at 12:00 becomes
                // 08:00–12:00 and 12:30–17:00. The whole break is used up here.
                RangeFit.FIT -> {
                    if (range.startTime == start) {
                        range.startTime += breakDuration
                    } else if (range.endTime == end) {
                        range.endTime -= breakDuration
                    } else {
                        // add split range
                        ranges.add(WorkingRange(end, range.endTime))
                        range.endTime = start
                    }
                    breakDuration = TimeInterval(0.0)
                }

                // The full break duration stays pending and is taken from the closest ranges
                // below.
                RangeFit.NO_FIT -> {
                    // break starts and ends before and after working time
                    valid = false
                }

                // Example: range 08:00–17:00 and a 30-minute break at 16:45. Fifteen minutes come
                // off the range end, and the other 15 minutes stay pending.
                RangeFit.START_OVERLAP -> {
                    valid = false
                    // break starts inside the range and ends after it, end the range at the break start
                    val substract = range.endTime.minus(start)
                    breakDuration = breakDuration.minus(substract)
                    range.endTime -= substract
                }

                RangeFit.END_OVERLAP -> {
                    valid = false
                    // break starts before the range and ends inside it, start the range at the break end
                    val substract = end.minus(range.startTime)
                    breakDuration = breakDuration.minus(substract)
                    range.startTime += substract
                }

                // The whole range lies inside the break, so it is emptied and only its length is
                // deducted from the break.
                RangeFit.CONTAINING -> {
                    valid = false
                    breakDuration = breakDuration.minus(range.duration())
                    range.endTime = range.startTime
                }
            }

            // substract the remaining break duration from the closest ranges
            if (breakDuration.value > 0) {
                var rangeIndex: Int
                do {
                    rangeIndex = WorkingRange.findClosestRangeIndex(ranges, start, end)
                    if (rangeIndex > -1) {
                        val range1 = ranges[rangeIndex]
                        if (range1.duration() >= breakDuration) {
                            // break fits into range
                            val middleIntervall = TimeInterval(
                                start.value + (end.value - start.value) / 2
                            )
                            if (abs(range1.startTime.value - middleIntervall.value) < abs(
                                    (range1.endTime.value - middleIntervall.value)
                                )
                            ) {
                                // middle intervall is nearer to startTime value
                                range1.startTime += breakDuration
                            } else {
                                // middle intervall is nearer to endTime value
                                range1.endTime -= breakDuration
                            }
                            // Sets the value in place to end the loop; this breakDuration object
                            // was created in this method, so nothing else holds it.
                            breakDuration.value = .0
                        } else {
                            breakDuration = breakDuration.minus(range1.duration())
                            range1.endTime = range1.startTime
                        }
                    }
                    // until breakDuration is zero or no range found
                } while (breakDuration.value > 0 && rangeIndex != -1)
            }
        }
    }
    result.ranges = ranges
    result.isValid = valid

    return result
}

// Builds BreakDummy objects from the event's breaks and adjusts start time
// and duration of breaks that don't count as working time to fit the
// working ranges
fun Event.autocorrectBreaks(): List<BreakDummy> {
    // Runs the same range cutting as workingRanges, but records how each break had to be adjusted
    // instead of collecting ranges. Leftover time is not taken from other ranges, and no validity
    // is tracked.
    val ranges: MutableList<WorkingRange> = ArrayList()
    ranges.add(WorkingRange(startIntervall(), endIntervall()))
    val newBreaks: MutableList<BreakDummy> = ArrayList()

    // Each input break yields exactly one BreakDummy, in the same order. Zero-length and work-time
    // breaks are copied unchanged.
    breaks().forEach {
        val break_ = BreakDummy()
        break_.startTimeDummy = it.startTime()
        break_.durationDummy = it.duration()
        break_.workTimeDummy = it.isWorkTime
        break_.uuidDummy = it.uuid()
        val breakDuration = TimeInterval(it.duration())
        // only substract time for breaks that don't count as working time
        if (breakDuration.value > 0 && !it.isWorkTime) {
            // start and end time of break
            val start = it.startIntervall(this)
            val end = it.endIntervall(this)
            // find the range to substract the break from
            val rangeResult = WorkingRange.findRangeToSubstractFrom(ranges, start, end)
            if (rangeResult.rangeIndex == -1) {
                // range not found, break starts and ends before and after working time
                // mark this break as deleted by setting it to 0 minutes
                break_.durationDummy = 0.0
                newBreaks.add(break_)
                // The break was already added, so this skips the add at the end of the loop and
                // prevents a duplicate.
                return@forEach
            }
            // we have the range now
            val range = ranges[rangeResult.rangeIndex]
            when (rangeResult.rangeFit) {
                RangeFit.FIT -> {
                    if (range.startTime == start) {
                        range.startTime += breakDuration
                    } else if (range.endTime == end) {
                        range.endTime -= breakDuration
                    } else {
                        // add split range
                        ranges.add(WorkingRange(end, range.endTime))
                        range.endTime = start
                    }
                }

                // A break that does not fit any working time is zeroed, which marks it as deleted.
                RangeFit.NO_FIT -> {
                    // break starts and ends before and after working time
                    break_.durationDummy = 0.0
                }

                // Only the part inside the range is kept; the start time is unchanged.
                RangeFit.START_OVERLAP -> {
                    // break starts inside the range and ends after it, end the range at the break start
                    val substract = range.endTime.minus(start)
                    break_.durationDummy = substract.value
                    range.endTime -= substract
                }

                // The break is moved to begin at the range start, and only its overlapping part is
                // kept.
                RangeFit.END_OVERLAP -> {
                    // break starts before the range and ends inside it, start the range at the break end
                    val substract = end.minus(range.startTime)
                    break_.startTimeDummy = range.startTime.value
                    break_.durationDummy = substract.value
                    range.startTime += substract
                }

                // The break is reduced to exactly the range it swallowed, and that range is
                // emptied.
                RangeFit.CONTAINING -> {
                    break_.startTimeDummy = range.startTime.value
                    break_.durationDummy = range.duration().value
                    range.endTime = range.startTime
                }
            }
        }
        newBreaks.add(break_)
    }
    return newBreaks
}
