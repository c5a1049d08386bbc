/*
 * Reloads one event by id and source day on the IO dispatcher, then notifies the observer unless
 * the result is unchanged and unforced.
 */
package app.zentalin.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AndroidCalendarDatabase.notifyEntryObserver(
    observer: EventObserverEntry,
    forceUpdate: Boolean,
    originalObserver: DatabaseObserver
) {
    val entry = withContext(Dispatchers.IO) {
        // originalObserver must be an EventObserverEntry; after this cast it is smart-cast, so
        // sourceDay needs no second cast.
        findEventByUuid(
            (originalObserver as EventObserverEntry).eventId,
            originalObserver.sourceDay
        )
    }
    // Skip unchanged results unless an update is forced
    if (observer.lastResult != null && observer.lastResult == entry && !forceUpdate) return
    observer.lastResult = entry
    observer.callback?.invoke(entry)
}
