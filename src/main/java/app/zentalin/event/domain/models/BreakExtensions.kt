package app.zentalin.event.domain.models

import app.zentalin.common.utils.TimeInterval

/**
 * Returns the start intervall of the break.
 * startTime may be larger then 24 hours, so this is not the time of the day.
 *
 * @return start time of the break
 */
@Suppress("unused")
fun Break.startIntervall(entry: Event): TimeInterval {
    var startIntervall = TimeInterval(startTime)
    // For an event ending after midnight, a break starting before the end time belongs to the next
    // day. With end 21600 and start 7200, the result is 93600.
    if (entry.isEndInNextDay() && startIntervall < TimeInterval(entry.endTime)) {
        startIntervall += TimeInterval(86400.0)
    }
    return startIntervall
}

/**
 * Returns the end intervall of the break.
 * endTime may be larger then 24 hours, so this is not the time of the day.
 *
 * @return end time of the break
 */
@Suppress("unused")
fun Break.endIntervall(entry: Event): TimeInterval = TimeInterval(startIntervall(entry).value + duration)
