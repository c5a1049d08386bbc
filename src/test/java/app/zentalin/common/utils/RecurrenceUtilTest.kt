package app.zentalin.common.utils

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.event.domain.models.Event
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Repeat rules as the repeat screens write them and as the calendar expands them into days. */
@RunWith(RobolectricTestRunner::class)
class RecurrenceUtilTest {

    private val recurrence = RecurrenceUtil::class.java.getDeclaredConstructor(android.content.Context::class.java)
        .apply { isAccessible = true }.newInstance(RuntimeEnvironment.getApplication())

    private fun monthly(lastDay: Boolean, moveWeekend: Int, day: Int) = RecurrenceRule().apply {
        frequency = RecurrenceFrequency.monthly
        lastDayOfMonth = lastDay
        this.moveWeekend = moveWeekend
        this.day = day
    }

    private fun days(rule: String?, start: Int, from: Int, to: Int, end: Int = start) = recurrence.eventsBetween(
        CalendarDay(from), CalendarDay(to),
        PreviewData.event.copy(uuid = "r", recurrenceRule = rule, date = start, endDate = end),
    ).map { it.date to it.endDate }.map { (d, e) -> if (d == e) d else "$d-$e" }

    @Test
    fun expansionFindsTheDaysOfAWindow() {
        // Last day of the month, moved to the previous Friday: 31 Jan 2026 and 31 May 2026 are weekend days.
        val lastWorkday = recurrence.stringFrom(monthly(true, -1, 30))
        assertEquals(listOf(20260130, 20260227, 20260331, 20260430, 20260529), days(lastWorkday, 20260130, 20260101, 20260531))
        // Every 2 weeks from a Monday; the window starts mid-series and ends on an occurrence.
        assertEquals(listOf(20260316, 20260330), days("FREQ=WEEKLY;INTERVAL=2", 20260302, 20260310, 20260330))
        // A weekly two-day entry that began the day before the window still overlaps it.
        assertEquals(listOf("20260309-20260310", "20260316-20260317"), days("FREQ=WEEKLY", 20260302, 20260310, 20260316, end = 20260303))
        assertEquals(emptyList<Any>(), days(null, 20260301, 20260301, 20260331))
    }

    @Test
    fun anOvernightOccurrenceIsFoundOnTheMorningAfterItStarts() {
        // Monday 22:00 to Tuesday 06:00, every week: the day list of Tuesday 10 March shows the night of the 9th.
        val night = PreviewData.event.copy(uuid = "n", recurrenceRule = "FREQ=WEEKLY", date = 20260302, endDate = 20260303,
            allDay = false, startTime = 22 * 3600.0, endTime = 6 * 3600.0)
        assertEquals(listOf("20260309-20260310"), recurrence.eventsFor(CalendarDay(20260310), night).map { "${it.date}-${it.endDate}" })
    }

    @Test
    fun changedTimesOnTheSameDaysAreExpandedAgain() {
        // Monday 22:00 to Tuesday 06:00 lasts 8 hours; moved to 08:00 to 20:00 it lasts 36 hours. Both reach
        // Tuesday, so the occurrence that began the day before the window overlaps it either way.
        val night = PreviewData.event.copy(uuid = "t", recurrenceRule = "FREQ=WEEKLY", date = 20260302, endDate = 20260303,
            allDay = false, startTime = 22 * 3600.0, endTime = 6 * 3600.0)
        fun expand(e: Event) = recurrence.eventsBetween(CalendarDay(20260310), CalendarDay(20260316), e).map { "${it.date}-${it.endDate}" }
        assertEquals(listOf("20260309-20260310", "20260316-20260317"), expand(night))
        assertEquals(listOf("20260309-20260310", "20260316-20260317"), expand(night.copy(startTime = 8 * 3600.0, endTime = 20 * 3600.0)))
    }
}
