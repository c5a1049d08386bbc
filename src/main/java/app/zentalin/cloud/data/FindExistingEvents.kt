/*
 * Starts one IO-dispatched lookup per uuid chunk in the caller's scope and appends each Deferred
 * to the given list in chunk order, without awaiting; the caller must await them.
 */
package app.zentalin.cloud.data

import app.zentalin.calendar.data.db.EventTable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal fun CoroutineScope.findExistingEvents(
    repository: SyncRepositoryImpl,
    chunks: List<List<String>>,
    deferredExisting: MutableList<Deferred<List<EventTable>>>
) {
    for (chunk in chunks) {
        val deferred = async(Dispatchers.IO) {
            repository.findEventsForChunk(chunk)
        }
        deferredExisting.add(deferred)
    }
}
