/*
 * Expands recurrence rules into event copies for a window of days, and converts between rule
 * strings and the app's RecurrenceRule model with its weekend-shift and last-day-of-month options.
 * eventsBetween parses an event's rule with the dmfs RFC 5545 library and steps its iterator from
 * a point pulled back by the event's span. It keeps the occurrences that overlap the window and
 * caches their day triples. parseForDay and stringFrom recognise and write fixed BYSETPOS,
 * BYMONTHDAY and BYDAY combinations. ruleTypeFor and titleFor reduce a model to a preset type and
 * a localized label.
 */
package app.zentalin.common.utils

import android.content.Context
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.eventDuration
import app.zentalin.event.domain.models.Event
import org.dmfs.rfc5545.DateTime
import org.dmfs.rfc5545.Weekday
import org.dmfs.rfc5545.recur.Freq
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException
import org.dmfs.rfc5545.recur.RecurrenceRule.Part
import org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator
import java.util.TimeZone

/**
 * The constructor is private, so instances come from the companion SingletonHolder.
 */
class RecurrenceUtil private constructor(private val context: Context) {

    companion object :
        SingletonHolder<RecurrenceUtil, Context>(::RecurrenceUtil)

    /**
     * Compares only the weekday of each entry, ignoring its position number, and needs the same
     * order: [MO, TU] against [TU, MO] gives false.
     */
    private fun weekdaysEqual(
        byDayPart: List<WeekdayNum>,
        weekDays: List<WeekdayNum>
    ): Boolean {
        if (byDayPart.size != weekDays.size) return false
        return byDayPart.withIndex().all { (index, value) -> value.weekday == weekDays[index].weekday }
    }

    /**
     * When isRoot is 1 the original event is returned unchanged and the two day ints are ignored.
     * Otherwise the result is a copy carrying the given start and end day ints and flagged as a
     * recurrence instance.
     */
    fun createEvent(event: Event, startDay: Int, endDay: Int, isRoot: Int): Event {
        if (isRoot == 1) {
            return event
        }
        return event.copy(
            date = startDay,
            endDate = endDay,
            isRecurrenceInstance = true
        )
    }

    /**
     * Cache key to a list of [startDay, endDay, isRoot] int triples. The key holds the window, the
     * event's own days, all-day flag, duration days and the rule text, so editing any of these
     * misses the cache. Nothing in this class removes entries. Access is guarded by synchronizing
     * on the map.
     */
    private val ruleCache = mutableMapOf<String, List<List<Int>>>()

    /**
     * Returns the occurrences that overlap startDay to endDay inclusive, or an empty list when the
     * event has no rule or the rule fails to parse.
     */
    fun eventsBetween(startDay: CalendarDay, endDay: CalendarDay, event: Event): List<Event> {
        val events: MutableList<Event> = mutableListOf()
        if (event.recurrenceRule == null) {
            return events
        }

        // Check the cache first
        val cacheKey: String =
            event.uuid + "_" + startDay.toDateInt() + "_" + endDay.toDateInt() + "_" + event.startDay + "_" + event.endDay + "_" + event.allDay + "_" + event.eventDuration().days + "_" + event.recurrenceRule
        // On a hit, fresh Event objects are rebuilt from the stored triples through createEvent.
        // The return inside let leaves eventsBetween itself.
        synchronized(ruleCache) {
            ruleCache[cacheKey]?.let {
                for (values in it) {
                    events.add(createEvent(event, values[0], values[1], values[2]))
                }
                return events
            }
        }

        val recurrenceRule: String = event.recurrenceRule ?: return events
        var rRule: org.dmfs.rfc5545.recur.RecurrenceRule
        try {
            rRule = org.dmfs.rfc5545.recur.RecurrenceRule(recurrenceRule)
            // Occurrences are anchored at the event's own start day in the default time zone.
            val rDtStart = event.startDay.toDate()
            var adjustedStartDay = startDay
            // Days an occurrence reaches past its start: the calendar day distance for timed
            // events, so 22:00 to 06:00 reaches the next day; the duration days for all-day events.
            val spanDays = if (event.allDay) event.eventDuration().days else CalUtil.get(context).dayDistance(event.startDay, event.endDay)
            // Pulling the start back finds occurrences that began before the window but still
            // reach into it. For example, with spanDays 2 and a window starting on the 10th,
            // iteration begins at the 8th.
            if (spanDays > 0) {
                adjustedStartDay = startDay.calendarDayByAdding(-1 * spanDays)
            }
            val ruleIterator: RecurrenceRuleIterator =
                rRule.iterator(rDtStart.time, TimeZone.getDefault())

            // Skips occurrences before the adjusted start, so a rule with an early start day is
            // not walked from its beginning.
            ruleIterator.fastForward(adjustedStartDay.toDate().time)

            var eventRuleResults = mutableListOf<List<Int>>()
            var finished = false
            // Unbounded rules stop only through the endDay check below, because hasNext stays
            // true.
            while (finished == false && ruleIterator.hasNext()) {
                val dt: DateTime = ruleIterator.nextDateTime()

                // The library's month is zero-based, hence the +1.
                val day = CalendarDay(dt.dayOfMonth, dt.month + 1, dt.year)
                // Occurrences arrive in ascending order, so once one starts after the window no
                // later one can qualify.
                if (day.toDateInt() > endDay.toDateInt()) {
                    finished = true
                    continue
                }
                // The day each occurrence reaches to, used only for the overlap test.
                val recurrenceEndDay = day.calendarDayByAdding(spanDays)

                // A timed occurrence qualifies when its reach ends on or after the window start.
                // An occurrence on the 9th with spanDays 1 reaches the 10th, so it is kept for a
                // window starting on the 10th.
                var worksWithDaysdiff =
                    (recurrenceEndDay.toDateInt() >= startDay.toDateInt()) && (day.toDateInt() <= recurrenceEndDay.toDateInt())
                if (event.allDay == true) {
                    // All-day occurrences need their reach to end strictly after the window start.
                    // The same 9th-to-10th occurrence is dropped for a window starting on the
                    // 10th.
                    worksWithDaysdiff =
                        (recurrenceEndDay.toDateInt() > startDay.toDateInt()) && (day.toDateInt() <= recurrenceEndDay.toDateInt())

                }
                if (worksWithDaysdiff) {
                    val startDayInt = day.toDateInt()
                    var endDayInt = day.toDateInt()

                    // The end day uses the calendar day distance of the original event, also for
                    // all-day events, whose overlap test uses their duration days.
                    if (event.startDay.toDateInt() != event.endDay.toDateInt()) {
                        val dayDiff =
                            CalUtil.get(context).dayDistance(event.startDay, event.endDay)
                        endDayInt = day.calendarDayByAdding(dayDiff).toDateInt()
                    }

                    // Only an occurrence whose days equal the event's own days counts as root, so
                    // that one is handed back as the original event.
                    val isRoot =
                        if (startDayInt == event.startDay.toDateInt() && endDayInt == event.endDay.toDateInt()) 1 else 0

                    val e = createEvent(event, startDayInt, endDayInt, isRoot)
                    events.add(e)
                    eventRuleResults.add(listOf(startDayInt, endDayInt, isRoot))
                }

            }

            // The cache is written only after the loop finishes. A parse failure leaves no entry,
            // so the next call parses again.
            synchronized(ruleCache) {
                ruleCache[cacheKey] = eventRuleResults
            }

        } catch (e: InvalidRecurrenceRuleException) {
            // The failure is logged and the events gathered so far are returned.
            Log.e("InvalidRecurrenceRuleException", e)
        }


        return events
    }


    /**
     * A window of one day, so the result holds the occurrences that touch that day.
     */
    fun eventsFor(day: CalendarDay, event: Event): List<Event> {
        return eventsBetween(day, day, event)
    }


    /**
     * Returns null for a null, blank or unparseable string. A frequency outside the four handled
     * ones leaves the model's frequency at its default. The day is needed to recognise the
     * weekday-shift patterns that stringFrom writes.
     */
    fun parseForDay(ruleString: String?, day: CalendarDay?): RecurrenceRule? {
        if (ruleString.isNullOrBlank()) {
            return null
        }

        var rule: org.dmfs.rfc5545.recur.RecurrenceRule

        try {
            rule = org.dmfs.rfc5545.recur.RecurrenceRule(ruleString)
        } catch (e: InvalidRecurrenceRuleException) {
            Log.e("RecurrenceUtil parseForDay invalid recurrence rule", e)
            return null
        }

        val recurrenceRule = RecurrenceRule()


        when (rule.freq) {
            Freq.DAILY -> recurrenceRule.frequency = RecurrenceFrequency.daily
            Freq.WEEKLY -> recurrenceRule.frequency = RecurrenceFrequency.weekly
            Freq.MONTHLY -> recurrenceRule.frequency = RecurrenceFrequency.monthly
            Freq.YEARLY -> recurrenceRule.frequency = RecurrenceFrequency.yearly
            else -> {
            }
        }


        recurrenceRule.interval = rule.interval

        // If this is a rule that is defined "on the last day", like on the 30, 31 or last day of month
        if (rule.freq == Freq.MONTHLY && day != null) {
            // Store the previously used day of month in "day"
            recurrenceRule.day = day.number
            // The comparisons below are exact list equality, so the order of values in the string
            // matters.
            val setPosList = rule.getByPart(Part.BYSETPOS)
            val dayList = rule.getByPart(Part.BYMONTHDAY)

            // Monday to Friday, the weekday set stringFrom writes for weekend shifts.
            val weekdayList = listOf(
                WeekdayNum(0, Weekday.MO),
                WeekdayNum(0, Weekday.TU),
                WeekdayNum(0, Weekday.WE),
                WeekdayNum(0, Weekday.TH),
                WeekdayNum(0, Weekday.FR)
            )

            if (rule.byDayPart != null) {
                if (weekdaysEqual(rule.byDayPart, weekdayList)) {

                    // BYSETPOS 1 over days d, d+1 and d+2, limited to weekdays, picks the first
                    // weekday on or after d. With d = 15 and the 15th a Saturday, Monday the 17th
                    // is chosen.
                    if (setPosList == listOf(1) && dayList == listOf(
                            day.number,
                            day.number + 1,
                            day.number + 2
                        )
                    ) {
                        recurrenceRule.moveWeekend = 1
                        return recurrenceRule
                    } else if (setPosList == listOf(-1) && dayList == listOf(
                            26,
                            27,
                            28,
                            29,
                            30,
                            31
                        )
                    ) {
                        recurrenceRule.moveWeekend = -1
                        recurrenceRule.lastDayOfMonth = true
                        return recurrenceRule
                    } else if (setPosList == listOf(-1) && dayList == listOf(
                            day.number - 2,
                            day.number - 1,
                            day.number
                        )
                    ) {
                        recurrenceRule.moveWeekend = -1
                        return recurrenceRule
                    }
                    // A weekday-only rule that matches none of the patterns keeps just its
                    // frequency, interval and day, without checking the last-day pattern below.
                    return recurrenceRule
                }
            }

            // BYSETPOS -1 over the 28th to the 31st picks the last existing day of each month.
            if (setPosList == listOf(-1) && dayList == listOf(28, 29, 30, 31)) {
                recurrenceRule.lastDayOfMonth = true
            }
        }

        return recurrenceRule
    }

    /**
     * Round-trips the rule with both special options cleared. stringFrom writes only the
     * frequency, interval and these options, so other rule parts are not carried over. A null or
     * unparseable input gives null.
     */
    fun removeSpecialRules(ruleString: String?, day: CalendarDay?): String? {
        val rule: RecurrenceRule? = this.parseForDay(ruleString, day)
        rule?.lastDayOfMonth = false
        rule?.moveWeekend = 0
        return this.stringFrom(rule)
    }

    fun ruleTypeFor(rule: RecurrenceRule?): RecurrenceType {
        val defaultRuleType: RecurrenceType = RecurrenceType.never

        if (rule == null) {
            return defaultRuleType
        }

        // A missing interval counts as 1.
        val isBasicFrequency = rule.interval?.equals(1) != false
        val isSpecialOption = rule.lastDayOfMonth || rule.moveWeekend != 0

        // This is checked before the weekly case, so an interval of 2 maps to two_weekly rather
        // than custom. Weekly and yearly ignore the special options, while monthly needs none of
        // them. Daily rules and any other interval fall through to custom.
        if (rule.frequency === RecurrenceFrequency.weekly && rule.interval == 2) {
            return RecurrenceType.two_weekly
        }

        if (rule.frequency === RecurrenceFrequency.weekly && isBasicFrequency) {
            return RecurrenceType.weekly
        }

        if (rule.frequency === RecurrenceFrequency.monthly && isBasicFrequency && !isSpecialOption) {
            return RecurrenceType.monthly
        }

        if (rule.frequency == RecurrenceFrequency.yearly && isBasicFrequency) {
            return RecurrenceType.yearly
        }

        return RecurrenceType.custom
    }

    /**
     * Builds a new rule from scratch. An unknown frequency keeps the initial MONTHLY.
     */
    fun stringFrom(rule: RecurrenceRule?): String? {
        if (rule == null) {
            return null
        }

        val recurrenceRule = org.dmfs.rfc5545.recur.RecurrenceRule(Freq.MONTHLY)

        when (rule.frequency) {
            RecurrenceFrequency.daily -> recurrenceRule.setFreq(Freq.DAILY, false)
            RecurrenceFrequency.weekly -> recurrenceRule.setFreq(Freq.WEEKLY, false)
            RecurrenceFrequency.monthly -> recurrenceRule.setFreq(Freq.MONTHLY, false)
            RecurrenceFrequency.yearly -> recurrenceRule.setFreq(Freq.YEARLY, false)
            else -> {
            }
        }

        // Defaults
        recurrenceRule.setInterval(1)

        rule.interval?.let { recurrenceRule.setInterval(it) }

        var setPosList: MutableList<Int>? = null
        var dayList: MutableList<Int>? = null
        var weekdayNumList: MutableList<WeekdayNum>? = null
        if (rule.moveWeekend != 0) {
            setPosList = mutableListOf(rule.moveWeekend)
            weekdayNumList = mutableListOf(
                WeekdayNum(0, Weekday.MO),
                WeekdayNum(0, Weekday.TU),
                WeekdayNum(0, Weekday.WE),
                WeekdayNum(0, Weekday.TH),
                WeekdayNum(0, Weekday.FR)
            );


            // Keeping d at 26 or below keeps d+2 at 28 or below. Keeping d between 3 and 28 keeps
            // d-2 at least 1. Outside these ranges no BYMONTHDAY is written, so only BYSETPOS and
            // the weekday list remain.
            if (rule.moveWeekend == 1 && rule.day <= 26) {
                dayList = mutableListOf(rule.day, rule.day + 1, rule.day + 2)
            } else if (rule.moveWeekend == -1 && rule.lastDayOfMonth) {
                dayList = mutableListOf(26, 27, 28, 29, 30, 31)
            } else if (rule.moveWeekend == -1 && rule.day >= 3 && rule.day <= 28) {
                dayList = mutableListOf(rule.day - 2, rule.day - 1, rule.day)
            }

        } else {

            // This pattern is written only when no weekend shift is set. parseForDay reads it back
            // as lastDayOfMonth.
            if (rule.lastDayOfMonth) {
                setPosList = mutableListOf(-1)
                dayList = mutableListOf(28, 29, 30, 31)
            }
        }

        if (setPosList != null) {
            recurrenceRule.setByPart(Part.BYSETPOS, setPosList)
        }
        if (dayList != null) {
            recurrenceRule.setByPart(Part.BYMONTHDAY, dayList)
        }
        if (weekdayNumList != null) {
            recurrenceRule.setByDayPart(weekdayNumList)
        }

        return recurrenceRule.toString()
    }

    /**
     * Every type other than the five listed, including custom, gets the Custom label.
     */
    fun titleFor(type: RecurrenceType): String {
        val custom = context.getString(R.string.Custom)

        when (type) {
            RecurrenceType.never -> return context.getString(R.string.Never)
            RecurrenceType.weekly -> return context.getString(R.string.every_week)
            RecurrenceType.two_weekly -> return context.getString(R.string.every_2_weeks)
            RecurrenceType.monthly -> return context.getString(R.string.every_month)
            RecurrenceType.yearly -> return context.getString(R.string.every_year)
            else -> return custom
        }
    }

    fun titleFor(ruleString: String?, day: CalendarDay?): String {
        val defaultRuleType: RecurrenceType = RecurrenceType.never

        // A null string counts as never. A non-null string that does not parse also gives never,
        // through ruleTypeFor(null).
        val ruleType = if (ruleString != null) ruleTypeFor(parseForDay(ruleString, day)) else defaultRuleType

        return titleFor(ruleType)
    }

    /**
     * Needs a non-null, parseable string, since a parse failure is not caught here. A null newEnd
     * clears UNTIL. Otherwise the month is shifted to the library's zero-based form and UNTIL is
     * set to a date-only value.
     */
    fun updateRecurrenceEnd(ruleString: String?, newEnd: CalendarDay?): String {

        val rule = org.dmfs.rfc5545.recur.RecurrenceRule(ruleString!!)
        val until = if (newEnd != null) DateTime(
            newEnd.year,
            newEnd.month - 1,
            newEnd.number
        ) else null

        rule.setUntil(until)

        return rule.toString()
    }

}
