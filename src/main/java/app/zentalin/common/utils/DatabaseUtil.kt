/*
 * Places event and break times, held as seconds of the day, on one timeline for events that run
 * past midnight, and picks where a new break should start. Instances come from the companion's
 * get(context).
 */
package app.zentalin.common.utils

import android.content.Context
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.isEndInNextDay
import app.zentalin.event.domain.models.isNow
import java.util.Date

class DatabaseUtil private constructor(private val context: Context) {

    fun startIntervall(entry: Event, start: Double): TimeInterval {
        // A time before the end of an overnight event belongs to the next day, so 86400 is added:
        // with an event end of 7200, a start of 3600 becomes 90000.
        val s = if (entry.isEndInNextDay() && start < entry.endTime) start + 24 * 3600 else start
        return TimeInterval(s)
    }

    fun endIntervall(entry: Event, startTime: Double, duration: Double): TimeInterval {
        val durationInterval = TimeInterval(duration)
        return TimeInterval(startIntervall(entry, startTime).value + durationInterval.value)
    }

    fun newBreakStartTime(event: Event): Double {
        if (event.isNow()) {
            // An event that is happening now gets the current clock time in seconds of the day,
            // with the seconds part dropped.
            return (CalUtil.get(context).hourForDate(Date()) * 3600 + CalUtil.get(context).minuteForDate(Date()) * 60).toDouble()
        }

        // Otherwise takes the latest break end, or the event start if there are no breaks; if that
        // is not before the event end, the event start is returned.
        var newStartTime = event.startTime
        for (pause in event.breaks) {
            val pauseEndTime = endIntervall(event, pause.startTime, pause.duration).value
            if (pauseEndTime > newStartTime) {
                newStartTime = pauseEndTime
            }
        }
        val eventEndTime = if (event.isEndInNextDay()) event.endTime + 24 * 3600 else event.endTime
        return if (newStartTime < eventEndTime) newStartTime else event.startTime
    }

    // Singleton companion object implementation
    companion object : SingletonHolder<DatabaseUtil, Context>(::DatabaseUtil)
}
