package app.zentalin.shared.domain.models

import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.isEndInNextDay

// nur die startdaten des breaks zweiter hälfte muss korrigiert werden
// pauser von 00:00-05:00 hat eigentich einen startTime von 0:0, nah der änderung ist sein startTime=24:0 -> also fix 86400

fun Break.startIntervall(entry: Event): TimeInterval {
    var startIntervall = TimeInterval(startTime)
    // For an event that ends the next day, a break that starts before the event's end belongs to
    // that next day, so it moves forward 24h. For example, a 22:00–06:00 event with a break at
    // 7200 gives 93600.
    if (entry.isEndInNextDay() && startIntervall < TimeInterval(entry.endTime)) {
        val _24h = TimeInterval(seconds = Constants.HOURS_24_TIME_INTERVALL)
        startIntervall += _24h
    }
    return startIntervall
}

fun Break.endIntervall(entry: Event): TimeInterval {
    // The end is computed from the shifted start, so next-day breaks stay consistent.
    return TimeInterval(startIntervall(entry).value + this.duration)
}
