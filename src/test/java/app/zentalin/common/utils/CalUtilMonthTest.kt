package app.zentalin.common.utils

import app.zentalin.common.domain.model.CalendarDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The month pages of the Calendar tab: six weeks of seven days in the chosen weekday order, and day arithmetic. */
@RunWith(RobolectricTestRunner::class)
class CalUtilMonthTest {

    private fun grid(month: Int, year: Int, weekStart: Int): List<List<String>> {
        val cal = CalUtil.get(RuntimeEnvironment.getApplication())
        cal.updateFirstWeekday(weekStart)
        // Each day as "d.m", other months' days in brackets.
        return cal.calendarMonthFor(month, year).weeks.map { w ->
            w.days.map { d -> if (d.dayOfThisMonth) "${d.number}.${d.month}" else "(${d.number}.${d.month})" }
        }
    }

    @Test
    fun monthPagesAreSixFullWeeksFromTheChosenFirstWeekday() {
        // January 2026 starts on a Thursday: Monday-first pages lead with 29-31 December 2025.
        val january = grid(1, 2026, CalUtil.MONDAY)
        assertEquals(6, january.size)
        assertTrue(january.all { it.size == 7 })
        assertEquals(listOf("(29.12)", "(30.12)", "(31.12)", "1.1", "2.1", "3.1", "4.1"), january.first())
        assertEquals(listOf("(2.2)", "(3.2)", "(4.2)", "(5.2)", "(6.2)", "(7.2)", "(8.2)"), january.last())
        // February 2026 starts on a Sunday and fills exactly four Sunday-first weeks; two weeks of March follow.
        val february = grid(2, 2026, CalUtil.SUNDAY)
        assertEquals(listOf("1.2", "2.2", "3.2", "4.2", "5.2", "6.2", "7.2"), february.first())
        assertEquals(listOf("(1.3)", "(8.3)"), february.drop(4).map { it.first() })
        // December runs into January of the next year, and the filler week goes on from there.
        val december = grid(12, 2025, CalUtil.MONDAY)
        assertEquals(listOf("29.12", "30.12", "31.12", "(1.1)", "(2.1)", "(3.1)", "(4.1)"), december[4])
        assertEquals("(5.1)", december[5].first())
    }

    @Test
    fun dayArithmeticAcrossMonthsAndYears() {
        val cal = CalUtil.get(RuntimeEnvironment.getApplication())
        assertEquals(CalendarDay(20260228), CalendarDay(20260131).calendarDayByAddingMonth(1))
        assertEquals(CalendarDay(20251231), CalendarDay(20260101).calendarDayByAdding(-1))
        assertEquals(-14, CalendarDay(20260115).monthsDistanceTo(CalendarDay(20241120)))
        assertEquals(365, cal.dayDistance(CalendarDay(20250301), CalendarDay(20260301)))
        assertTrue(cal.isInRange(CalendarDay(20260301), CalendarDay(20260301), CalendarDay(20260301)))
        assertFalse(cal.isInRange(CalendarDay(20260301), CalendarDay(20260310), CalendarDay(20260311)))
        assertEquals(20180504, CalendarDay(20180504).toDateInt())
    }
}
