package app.zentalin.util

import android.content.Context
import app.zentalin.db.Event
import app.zentalin.db.isEndInNextDay
import app.zentalin.db.isNow
import java.util.Date

class DatabaseUtil private constructor(private val context: Context) {

    companion object : SingletonHolder<DatabaseUtil, Context>(::DatabaseUtil)

    fun startIntervall(entry: Event, time: Double): TimeInterval {

        var timeWithPotentialDateOffset = time

        // For events ending on the next day, times before the end time belong to the next day
        // and get shifted by one day.
        if (entry.isEndInNextDay() && time < entry.endTime()) {
            // Shifts by one day in seconds. For example, end 21600 (6:00) and time 7200 (2:00)
            // give 93600.
            timeWithPotentialDateOffset += 86400.0
        }

        return TimeInterval(timeWithPotentialDateOffset)
    }

    fun endIntervall(entry: Event, start: Double, duration: Double) : TimeInterval {
        // The end is the day-shifted start plus the duration. On an overnight event, a break at
        // 7200 lasting 1800 ends at 95400.
        return TimeInterval(startIntervall(entry, start).value + TimeInterval(duration).value)
    }

    /**
     * Calculates if a "now"-type break entry should get the current time as start time, or
     * start at the end of the last break.
     * @param event the running event
     * @return timestamp to use as break start time
     */
    fun newBreakStartTime(event: Event): Double {

        if (event.isNow()) {
            // Seconds since midnight, so 14:30 gives 52200.
            return context.calUtil().hourForDate(Date()) * 3600 + context.calUtil()
                .minuteForDate(Date()) * 60
        }

        // With no breaks, the candidate stays at the shift start.
        var latestAccumulatedBreakEnding = event.startTime()
        for (breakEntry in event.breaks()) {
            val accumulatedBreakEnding =
                endIntervall(event, breakEntry.startTime(), breakEntry.duration()).value
            if (accumulatedBreakEnding > latestAccumulatedBreakEnding) {
                latestAccumulatedBreakEnding = accumulatedBreakEnding
            }
        }

        // Ensures, that the latest break ending is only used if it fits into shift
        val shiftEnd = if (event.isEndInNextDay()) event.endTime() + 86400.0 else event.endTime()
        if (latestAccumulatedBreakEnding < shiftEnd) {
            return latestAccumulatedBreakEnding
        } else {
            return event.startTime()
        }
    }

}
