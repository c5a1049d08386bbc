/*
 * Re-queries one day's events on the IO dispatcher and hands them to the observer's callback,
 * skipping the call when the result equals the stored one and no update is forced.
 */
package app.zentalin.db

import app.zentalin.model.CalendarDay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AndroidCalendarDatabase.notifyDayObserver(
    observer: EventObserverDay,
    forceUpdate: Boolean,
    originalObserver: DatabaseObserver
) {
    val entry = withContext(Dispatchers.IO) {
        // The day comes from originalObserver, which must be an EventObserverDay or the cast
        // throws.
        findEventsForDay(
            CalendarDay((originalObserver as EventObserverDay).dayInt),
        )
    }
    // Skip unchanged results unless an update is forced
    if (observer.lastResult != null && observer.lastResult == entry && !forceUpdate) return
    observer.lastResult = entry
    observer.callback?.invoke(entry)
}
