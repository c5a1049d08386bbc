/*
 * Checks public holidays per region: each case writes the country to the preferences, initialises
 * the holiday helper and activates one region's default holidays, then queries days by date.
 * Bavaria and Berlin show that a region's own days appear and another region's do not. Austria
 * shows that reset() clears both the answers and the stored active days.
 */
package app.zentalin.common.utils

import app.zentalin.common.domain.model.CalendarDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Public holidays (Settings → HolidayRegionActivity): pick a country, then a region, and read a day's holidays. */
@RunWith(RobolectricTestRunner::class)
class HolidayUtilTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The country is stored before initme() runs, and the region is activated last, with the same
     * region string passed as both arguments.
     */
    private fun chooseRegion(country: String, region: String): HolidayUtil {
        Preferences.get(context).holidayCountry = country
        val holidays = HolidayUtil.get(context).apply { initme() }
        holidays.activateDefaultHolidaysForRegion(region, region)
        return holidays
    }

    @Test
    fun aRegionShowsItsOwnHolidaysAndResetClearsThem() {
        val bavaria = chooseRegion("DE", "DE_BY")
        assertEquals(listOf("EPIPHANY"), bavaria.getHolidays(CalendarDay(6, 1, 2026)))
        assertEquals("Heilige Drei Könige", bavaria.getHolidaysString(CalendarDay(6, 1, 2026)))
        assertTrue(bavaria.hasHoliday(CalendarDay(1, 1, 2031)))
        assertFalse(bavaria.hasHoliday(CalendarDay(7, 1, 2026)))

        val berlin = chooseRegion("DE", "DE_BE")
        assertFalse(berlin.hasHoliday(CalendarDay(6, 1, 2026)))

        val holidays = chooseRegion("AT", "AT")
        assertTrue(holidays.hasHoliday(CalendarDay(26, 10, 2026)))
        holidays.reset()
        assertFalse(holidays.hasHoliday(CalendarDay(26, 10, 2026)))
        assertTrue(Preferences.get(context).holidayActiveDays.isEmpty())
    }
}
