/*
 * Runs the first range query for a new observer and seeds lastResult for later change checks.
 */
package app.zentalin.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AndroidCalendarDatabase.registerRangeObserver(
    onChange: ((Map<Int, List<Event>>) -> Unit)?,
    observer: EventObserverRange
) {
    val entries = withContext(Dispatchers.IO) {
        queryRangeObserver(
            observer
        )
    }

    // This calls the onChange parameter, not observer.callback, before lastResult is set.
    onChange?.invoke(entries)
    observer.lastResult = entries
}
