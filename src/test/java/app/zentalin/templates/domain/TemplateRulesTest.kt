/*
 * Checks a template's span and working time, and the title abbreviation, on templates built from
 * TemplateDummy. Times are in seconds.
 */
package app.zentalin.templates.domain

import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.shared.domain.models.Break
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the Shifts list and editor show: a template's span and working time, and the symbol made from its title. */
@RunWith(RobolectricTestRunner::class)
class TemplateRulesTest {

    /**
     * Hours become seconds, so template(22, 6) runs from 79200.0 to 21600.0.
     */
    private fun template(start: Int, end: Int, vararg breaks: Break) =
        TemplateDummy("t").toDomain().copy(startTime = start * 3600.0, endTime = end * 3600.0, breaks = breaks.toList())

    /**
     * An unpaid break at noon; its id holds its length, so two breaks of different lengths get
     * distinct ids.
     */
    private fun unpaid(minutes: Int) = Break("b$minutes", 12 * 3600.0, minutes * 60.0, isWorkTime = false)

    @Test
    fun spanCrossesMidnightAndOnlyUnpaidBreaksAreTakenOff() {
        assertEquals(8 * 3600.0, template(9, 17).eventDuration().value, 0.0)
        // The end is before the start, so the span wraps past midnight: 2 hours before and 6 after
        // make 8.
        assertEquals(8 * 3600.0, template(22, 6).eventDuration().value, 0.0)
        // Equal start and end count as a full day, not zero.
        assertEquals(24 * 3600.0, template(7, 7).eventDuration().value, 0.0)

        val paid = Break("p", 12 * 3600.0, 15 * 60.0, isWorkTime = true)
        // 8 hours minus the 30 unpaid minutes gives 7.5; the 15 paid minutes stay counted.
        assertEquals(7.5 * 3600, template(9, 17, unpaid(30), paid).workingDuration().value, 0.0)
        // 75 unpaid minutes in a 1-hour span give 0, not a negative time.
        assertEquals(0.0, template(9, 10, unpaid(45), unpaid(30)).workingDuration().value, 0.0)
    }

    @Test
    fun titleGivesUpToTwoLettersOrStopsAtAnEmoji() {
        val resolver = TitleAbbreviationResolver(RuntimeEnvironment.getApplication())
        assertEquals("NI", resolver.abbreviation("night"))
        // Only the first word's letters count, so "a b" yields one letter.
        assertEquals("A", resolver.abbreviation("a b"))
        // Leading spaces are skipped before letters are taken.
        assertEquals("EA", resolver.abbreviation(" early"))
        // An emoji is kept and ends the abbreviation.
        assertEquals("N🌙", resolver.abbreviation("N🌙x"))
        assertEquals("", resolver.abbreviation(""))
    }
}
