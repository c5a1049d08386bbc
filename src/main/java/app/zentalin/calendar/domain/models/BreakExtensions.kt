package app.zentalin.calendar.domain.models

import app.zentalin.common.utils.TimeInterval

fun Break.startIntervall(entry: Event): TimeInterval {
    val interval = TimeInterval(startTime)

    // For events ending on the next day, breaks before the end time belong to that next day
    return if (entry.isEndInNextDay() && interval < TimeInterval(entry.endTime))
        // 86400 seconds is one day: a 7200 (02:00) break in a 22:00–06:00 event becomes 93600.
        interval + TimeInterval(86400.0)
    else
        interval
}

fun Break.endIntervall(entry: Event): TimeInterval {
    return TimeInterval(this.startIntervall(entry).value + this.duration)
}
