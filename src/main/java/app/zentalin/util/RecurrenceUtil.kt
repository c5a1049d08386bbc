/*
 * Expands an event's RFC 5545 recurrence rule into concrete occurrences over a day range, and
 * converts between rule strings and the app's simpler RecurrenceRule model for display and
 * editing. filterResults and eventsFor delegate to eventsBetween, which parses the rule with the
 * dmfs library, walks occurrences from a widened start day, and caches each result as integer
 * triples in ruleCache under synchronized blocks. stringFrom and parseForDay work as a pair:
 * stringFrom encodes weekend moving and last-day-of-month as BYSETPOS, BYMONTHDAY and BYDAY parts,
 * and parseForDay recognizes exactly those patterns relative to a given day. ruleTypeFor and
 * titleFor reduce a parsed rule to a preset type and its localized label, while
 * updateRecurrenceEnd and removeSpecialRules rewrite a rule string.
 */
package app.zentalin.util

import android.content.Context
import app.zentalin.R
import app.zentalin.db.Event
import app.zentalin.db.RecurringEvent
import app.zentalin.db.eventDuration
import app.zentalin.model.CalendarDay
import java.util.TimeZone
import org.dmfs.rfc5545.DateTime
import org.dmfs.rfc5545.Weekday
import org.dmfs.rfc5545.recur.Freq
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException

class RecurrenceUtil private constructor(private var context: Context) {

    /**
     * Maps a cache key to a list of [startDateInt, endDateInt, sameAsOriginal] triples; the shown
     * code only adds entries, and each distinct queried range gets its own key.
     */
    private var ruleCache = mutableMapOf<String, List<List<Int>>>()

    /**
     * Instances come from the companion, which derives from SingletonHolder and is given the
     * private constructor.
     */
    companion object : SingletonHolder<RecurrenceUtil, Context>(::RecurrenceUtil)

    /**
     * Events whose recurrence rule is null produce no occurrences in eventsBetween, so they are
     * dropped from the result rather than passed through.
     */
    fun filterResults(events: List<Event>, day: CalendarDay): List<Event> {
        System.currentTimeMillis()

        return events.flatMap {
            eventsFor(day, it)
        }
    }

    fun eventsFor(day: CalendarDay, event: Event): List<Event> {
        return eventsBetween(day, day, event)
    }

    /**
     * The flag is an Int so it can sit in the cached integer lists next to the dates; 1 returns
     * the original object and anything else wraps it with the shifted dates.
     */
    fun createEvent(originalEvent: Event, startDate: Int, endDate: Int, isTheSameAsOriginal: Int): Event {
        return if (isTheSameAsOriginal == 1) {
            originalEvent
        } else {
            RecurringEvent(originalEvent, startDate, endDate)
        }
    }

    fun eventsBetween(startDay: CalendarDay, endDay: CalendarDay, event: Event): List<Event> {

        val events = mutableListOf<Event>()

        val ruleString = event.recurrenceRule()
        if (ruleString != null) {
            // The key includes the event's days, all-day flag, duration days and rule text, so
            // editing any of these misses the old entry instead of returning stale occurrences.
            val cacheKey =
                "${event.uuid()}_${startDay.toDateInt()}_${endDay.toDateInt()}_${event.startDay()}_${event.endDay()}_${event.allDay()}_${event.eventDuration().days}_${event.recurrenceRule()}"
            // On a cache hit the Event objects are rebuilt from the stored triples, so the rule is
            // not parsed or iterated again.
            synchronized(ruleCache) {

                val datePairs = ruleCache[cacheKey]
                if (datePairs != null) {
                    datePairs.forEach {
                        events.add(createEvent(event, it[0], it[1], it[2]))
                    }
                    return events
                }
            }

            try {
                // An invalid rule throws here and jumps to the catch, so nothing is cached and the
                // call returns an empty list every time.
                val rule = org.dmfs.rfc5545.recur.RecurrenceRule(ruleString)

                val startDate = event.startDay()
                var searchStart = startDay
                // Days an occurrence reaches past its start: the calendar day distance for timed
                // events, so 22:00 to 06:00 reaches the next day; the duration days for all-day events.
                val spanDays = if (event.allDay()) event.eventDuration().days else CalUtil.get(context).dayDistance(event.startDay(), event.endDay())
                if (spanDays > 0) {
                    // Widening the search start finds occurrences that begin before the range but
                    // still reach into it: a span of 2 queried for the 10th starts the search on
                    // the 8th.
                    searchStart = searchStart.calendarDayByAdding(-1 * spanDays)
                }

                // The iterator is anchored at the event's own start day in the default time zone;
                // fastForward skips occurrences before the widened start.
                val it = rule.iterator(startDate.toDate().time, TimeZone.getDefault())
                it.fastForward(searchStart.toDate().time)

                val ruleCacheList = mutableListOf<List<Int>>()
                var finished = false
                while (!finished && it.hasNext()) {

                    val nextTime = it.nextDateTime()
                    // The library's month is zero-based, hence the +1 when building the
                    // CalendarDay.
                    val nextDay = CalendarDay(nextTime.dayOfMonth, nextTime.month + 1, nextTime.year)

                    // Occurrences arrive in ascending order, so the first one past endDay ends the
                    // loop, which keeps open-ended rules bounded.
                    if (nextDay.toDateInt() > endDay.toDateInt()) {
                        finished = true
                    } else {
                        val nextDayEnd = nextDay.calendarDayByAdding(spanDays)

                        var include = nextDayEnd.toDateInt() >= startDay.toDateInt() && nextDay.toDateInt() <= nextDayEnd.toDateInt()
                        if (event.allDay()) {
                            // All-day events need their computed end strictly after the first
                            // queried day: an all-day occurrence on the 9th with span 1 ends on
                            // the 10th and is excluded when querying the 10th, whereas a timed
                            // event with the same numbers is included.
                            include = nextDayEnd.toDateInt() > startDay.toDateInt() && nextDay.toDateInt() <= nextDayEnd.toDateInt()
                        }

                        if (include) {
                            val nextStartDate = nextDay.toDateInt()
                            var nextEndDate = nextDay.toDateInt()
                            // Single-day events keep end equal to start; multi-day events shift
                            // the end by the original start-to-end day distance, even for all-day
                            // events.
                            if (event.startDay().toDateInt() != event.endDay().toDateInt()) {
                                nextEndDate = nextDay.calendarDayByAdding(CalUtil.get(context).dayDistance(event.startDay(), event.endDay())).toDateInt()
                            }

                            // Marks the occurrence that falls on the event's own dates, so
                            // createEvent hands back the original object for it.
                            val isTheSame = if (nextStartDate == event.startDay().toDateInt() && nextEndDate == event.endDay().toDateInt()) 1 else 0

                            events.add(createEvent(event, nextStartDate, nextEndDate, isTheSame))
                            ruleCacheList.add(listOf(nextStartDate, nextEndDate, isTheSame))
                        }
                    }
                }
                // The list is stored even when empty, so ranges with no occurrences are cached
                // too.
                synchronized(ruleCache) {
                    ruleCache[cacheKey] = ruleCacheList
                }
            } catch (e: InvalidRecurrenceRuleException) {
                Log.e("InvalidRecurrenceRuleException", e)
            }
        }

        return events
    }

    /**
     * Branch order matters: interval 2 weekly is tested before plain weekly, a null interval
     * counts as 1, monthly with lastDayOfMonth or moveWeekend is custom, and daily or any other
     * interval falls to custom.
     */
    fun ruleTypeFor(rule: RecurrenceRule?): RecurrenceType {
        if (rule == null) {
            return RecurrenceType.never
        }

        val simpleInterval = rule.interval == null || rule.interval == 1
        val hasSpecialRules = rule.lastDayOfMonth || rule.moveWeekend != 0
        return when {
            rule.frequency == RecurrenceFrequency.weekly && rule.interval != null && rule.interval == 2 -> RecurrenceType.two_weekly
            rule.frequency == RecurrenceFrequency.weekly && simpleInterval -> RecurrenceType.weekly
            rule.frequency == RecurrenceFrequency.monthly && simpleInterval && !hasSpecialRules -> RecurrenceType.monthly
            rule.frequency == RecurrenceFrequency.yearly && simpleInterval -> RecurrenceType.yearly
            else -> RecurrenceType.custom
        }
    }

    fun titleFor(ruleString: String?, day: CalendarDay?): String {
        // Parsing with the day lets the monthly weekend and last-day patterns be recognized; an
        // invalid string throws from the parser, since nothing here catches it.
        val ruleType = if (ruleString != null) ruleTypeFor(parseForDay(ruleString, day)) else RecurrenceType.never
        return titleFor(ruleType)
    }

    fun titleFor(type: RecurrenceType): String {
        // Starts as the Custom label, which custom and any unmatched type keep.
        var title = context.getString(R.string.Custom)
        when (type) {
            RecurrenceType.never -> title = context.getString(R.string.Never)
            RecurrenceType.weekly -> title = context.getString(R.string.every_week)
            RecurrenceType.two_weekly -> title = context.getString(R.string.every_2_weeks)
            RecurrenceType.monthly -> title = context.getString(R.string.every_month)
            RecurrenceType.yearly -> title = context.getString(R.string.every_year)
            else -> {}
        }
        return title
    }

    fun stringFrom(rule: RecurrenceRule?): String? {

        if (rule == null) {
            return null
        }

        // MONTHLY is only a starting frequency; it stays if the model's frequency is not one of
        // the four handled cases.
        val rrule = org.dmfs.rfc5545.recur.RecurrenceRule(Freq.MONTHLY)

        when (rule.frequency) {
            RecurrenceFrequency.daily -> {
                rrule.setFreq(Freq.DAILY, false)
            }

            RecurrenceFrequency.weekly -> {
                rrule.setFreq(Freq.WEEKLY, false)
            }

            RecurrenceFrequency.monthly -> {
                rrule.setFreq(Freq.MONTHLY, false)
            }

            RecurrenceFrequency.yearly -> {
                rrule.setFreq(Freq.YEARLY, false)
            }

            else -> {}
        }

        rrule.setInterval(1);
        if (rule.interval != null) {
            rrule.setInterval(rule.interval!!)
        }

        // Special rules:
        var setPos: MutableList<Int>? = null
        var monthDay: MutableList<Int>? = null
        var weeklyDay: MutableList<org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum>? = null

        // moveWeekend: -1 = before, 0 = no move, 1 = after
        if (rule.moveWeekend != 0) {

            // Combined with BYDAY Monday to Friday, BYSETPOS 1 takes the first weekday among the
            // candidate days and -1 the last: for day 15 moved after, days 15, 16 and 17 are
            // candidates, so a Saturday 15th yields Monday the 17th.
            setPos = mutableListOf(rule.moveWeekend)
            weeklyDay = mutableListOf(
                org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum(0, Weekday.MO),
                org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum(0, Weekday.TU),
                org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum(0, Weekday.WE),
                org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum(0, Weekday.TH),
                org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum(0, Weekday.FR)
            )

            // The bounds keep every candidate day between 1 and 28, which exist in every month;
            // outside them no BYMONTHDAY is set.
            if (rule.moveWeekend == 1 && rule.day <= 26) {
                // Move after
                monthDay = mutableListOf(rule.day, rule.day + 1, rule.day + 2)
            } else if (rule.moveWeekend == -1 && rule.lastDayOfMonth) {
                // is last day of month, Saturday=>Friday
                monthDay = mutableListOf(26, 27, 28, 29, 30, 31)
            } else if (rule.moveWeekend == -1 && rule.day >= 3 && rule.day <= 28) {
                // Move before
                monthDay = mutableListOf(rule.day - 2, rule.day - 1, rule.day)
            }
        } else if (rule.lastDayOfMonth) {
            // BYSETPOS -1 over days 28 to 31 picks the last day that exists in the month, for
            // example the 28th or 29th in February.
            setPos = mutableListOf(-1)
            monthDay = mutableListOf(28, 29, 30, 31)
        }

        if (setPos != null) {
            rrule.setByPart(org.dmfs.rfc5545.recur.RecurrenceRule.Part.BYSETPOS, setPos)
        }

        if (monthDay != null) {
            rrule.setByPart(org.dmfs.rfc5545.recur.RecurrenceRule.Part.BYMONTHDAY, monthDay)
        }

        if (weeklyDay != null) {
            rrule.setByDayPart(weeklyDay)
        }

        return rrule.toString()
    }

    /**
     * Only monthly rules with a day are checked for special patterns, since those patterns are
     * relative to the day number; other rules carry just frequency and interval.
     */
    fun parseForDay(string: String?, day: CalendarDay?): RecurrenceRule? {
        if (string == null) {
            return null
        } else {
            val rule = org.dmfs.rfc5545.recur.RecurrenceRule(string)
            val recurrenceRule = RecurrenceRule()
            when (rule.freq) {
                Freq.DAILY -> recurrenceRule.frequency = RecurrenceFrequency.daily
                Freq.WEEKLY -> recurrenceRule.frequency = RecurrenceFrequency.weekly
                Freq.MONTHLY -> recurrenceRule.frequency = RecurrenceFrequency.monthly
                Freq.YEARLY -> recurrenceRule.frequency = RecurrenceFrequency.yearly
                else -> {}
            }
            recurrenceRule.interval = rule.interval

            if (rule.freq == Freq.MONTHLY && day != null) {
                recurrenceRule.day = day.number

                // Check if it's a special case of moving occurrence if on weekend
                val setPos = rule.getByPart(org.dmfs.rfc5545.recur.RecurrenceRule.Part.BYSETPOS)
                val monthDay = rule.getByPart(org.dmfs.rfc5545.recur.RecurrenceRule.Part.BYMONTHDAY)
                val originalDays = arrayListOf(
                    org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum(0, Weekday.MO),
                    org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum(0, Weekday.TU),
                    org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum(0, Weekday.WE),
                    org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum(0, Weekday.TH),
                    org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum(0, Weekday.FR)
                )
                val byDayPart = rule.byDayPart

                // Matching is exact list equality in the order stringFrom writes; when the
                // weekdays match but no pattern does, the rule is returned with no special flags
                // and ruleTypeFor reads it as monthly.
                byDayPart?.let { byParts ->
                    if (weekdaysEqual(byParts, originalDays)) {
                        // After example
                        if (setPos == arrayListOf(1) && monthDay == arrayListOf(
                                day.number,
                                day.number + 1,
                                day.number + 2
                            )
                        ) {
                            recurrenceRule.moveWeekend = 1
                            return recurrenceRule
                        } else if (setPos == arrayListOf(-1) && monthDay == arrayListOf(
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
                        } else if (setPos == arrayListOf(-1) &&
                            (monthDay == arrayListOf(day.number - 2, day.number - 1, day.number))
                        ) {
                            recurrenceRule.moveWeekend = -1
                            return recurrenceRule
                        }
                        return recurrenceRule
                    }
                }
                // Last day of month without weekend moving, the pattern stringFrom writes when
                // moveWeekend is 0.
                if (setPos == arrayListOf(-1) && (monthDay == arrayListOf(28, 29, 30, 31))) {
                    recurrenceRule.lastDayOfMonth = true
                    return recurrenceRule
                }
            }

            return recurrenceRule
        }
    }

    /**
     * Compares only the weekday of each entry, ignoring its position number, and requires the same
     * order and size.
     */
    private fun weekdaysEqual(
        byParts: List<org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum>,
        originalDays: ArrayList<org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum>,
    ): Boolean {
        var areIdentical = byParts.size == originalDays.size
        if (areIdentical) {
            for (i in byParts.indices) {
                if (byParts[i].weekday != originalDays[i].weekday) {
                    areIdentical = false
                }
            }
        }
        return areIdentical
    }

    fun updateRecurrenceEnd(ruleString: String?, end: CalendarDay?): String {
        // A null rule string throws at the !! assertion.
        val rule = org.dmfs.rfc5545.recur.RecurrenceRule(ruleString!!)
        // A null end clears UNTIL; otherwise a date-only DateTime is built with the zero-based
        // month the library expects.
        val endDay = if (end != null) DateTime(DateTime.GREGORIAN_CALENDAR_SCALE, end.year, end.month - 1, end.number) else null
        rule.until = endDay

        return rule.toString()
    }

    /**
     * Returns null for a null string; otherwise the rule is rebuilt by stringFrom from frequency
     * and interval alone, so parts such as UNTIL or COUNT in the original string are not carried
     * over.
     */
    fun removeSpecialRules(ruleString: String?, day: CalendarDay?): String? {
        val rule = parseForDay(ruleString, day)
        rule?.let {
            it.lastDayOfMonth = false
            it.moveWeekend = 0
        }

        return stringFrom(rule)
    }
}
