/*
 * Re-runs the observer's range query on the IO dispatcher and delivers the map of event lists only
 * when it changed or an update is forced.
 */
package app.zentalin.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AndroidCalendarDatabase.notifyRangeObserver(
    observer: EventObserverRange,
    forceUpdate: Boolean,
    originalObserver: DatabaseObserver,
) {
    val entries = withContext(Dispatchers.IO) {
        queryRangeObserver(
            originalObserver as EventObserverRange
        )
    }

    // Skip unchanged results unless an update is forced
    if (observer.lastResult != null && observer.lastResult == entries && !forceUpdate) return

    // Stored even when no callback is set, so later comparisons still see the latest result.
    observer.lastResult = entries
    observer.callback?.invoke(entries)
}
