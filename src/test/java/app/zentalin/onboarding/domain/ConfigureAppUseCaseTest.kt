package app.zentalin.onboarding.domain

import app.zentalin.common.utils.CalUtil
import app.zentalin.main.di.appModuleInstance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The weekly hours from onboarding spread over Monday to Friday (seconds a day) for the overtime report. */
@RunWith(RobolectricTestRunner::class)
class ConfigureAppUseCaseTest {

    private fun week(hours: Float): List<String> {
        val days = mutableMapOf<Int, String>()
        appModuleInstance.onboardingModule.configureAppUseCase.setRegularHours(hours, days)
        return listOf(CalUtil.MONDAY, CalUtil.TUESDAY, CalUtil.WEDNESDAY, CalUtil.THURSDAY, CalUtil.FRIDAY).map { days[it]!! }
    }

    @Test
    fun weeklyHoursSpreadOverTheWorkdays() {
        assertEquals(listOf("28800", "28800", "28800", "28800", "28800"), week(40f))
        // rounded up to the half hour Monday to Thursday, the rest on Friday
        assertEquals(listOf("30600", "30600", "30600", "30600", "25200"), week(41f))
        assertEquals(listOf("1800", "1800", "1800", "0", "0"), week(1.5f))
        assertEquals(listOf("1800", "0", "0", "0", "0"), week(0.5f))
    }

    @Test
    fun smallWeeksGiveNoDayNegativeHours() {
        // the rounded-up day would leave Friday below zero: the days fill up in turn instead
        assertEquals(listOf("3600", "3600", "3600", "0", "0"), week(3f))
        assertEquals(listOf("3600", "3600", "3600", "1800", "0"), week(3.5f))
        assertEquals(listOf("5400", "5400", "5400", "3600", "0"), week(5.5f))
    }
}
