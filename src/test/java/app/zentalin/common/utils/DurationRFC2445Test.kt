/*
 * Parses and formats RFC 2445 durations. The sign, weeks, days, hours, minutes and seconds come
 * out in milliseconds, formatSeconds output parses back, and text without P throws.
 */
package app.zentalin.common.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** Android calendar events carry their length as an RFC 2445 duration (AndroidEventRepositoryImpl reads it). */
class DurationRFC2445Test {

    @Test
    fun parsesEveryDesignatorAndTheSign() {
        // Two days, 3 hours, 4 minutes and 5 seconds make 183,845 seconds, negated by the sign.
        assertEquals(-183_845_000L, DurationRFC2445.parseDurationToMilliseconds("-P2DT3H4M5S"))
        assertEquals(604_800_000L, DurationRFC2445.parseDurationToMilliseconds("+P1W"))
        assertEquals(0L, DurationRFC2445.parseDurationToMilliseconds(""))
    }

    @Test
    fun formattedSecondsReadBack() {
        assertEquals(90_000L, DurationRFC2445.parseDurationToMilliseconds(DurationRFC2445.formatSeconds(90)))
    }

    @Test(expected = RuntimeException::class)
    fun rejectsTextWithoutP() {
        DurationRFC2445.parseDurationToMilliseconds("1H")
    }
}
