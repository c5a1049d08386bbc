/*
 * Keeps an event search index in step with the repository. Change notifications add uuids to
 * pending sets, and a debounced flush turns them into index puts and removals. On start, a full
 * rebuild runs when the stored signature differs or the dirty flag is set. indexMutex serializes
 * index writes and preference updates, while pendingMutex guards the pending sets;
 * markCleanIfNothingPending takes pendingMutex while indexMutex is held, never the reverse.
 * indexChanges emits after every clear, flush and rebuild attempt.
 */
package app.zentalin.search.data

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.event.domain.ZentalinEventRepository

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class EventSearchIndexer(
    private val index: EventSearchIndex,
    private val eventRepository: ZentalinEventRepository,
    private val dataChangeDelegator: DataChangeDelegator,
    private val prefs: Preferences,
    private val appScope: CoroutineScope,
) : DefaultLifecycleObserver {

    private val indexMutex = Mutex()
    private val pendingMutex = Mutex()
    /**
     * Linked sets merge duplicate uuids from repeated notifications and keep their arrival order.
     */
    private val pendingEventUuids = linkedSetOf<String>()
    private val pendingTemplateUuids = linkedSetOf<String>()

    /**
     * One buffered slot, so tryEmit queues a single unread signal for collectors and drops any
     * more until it is taken.
     */
    private val _indexChanges = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val indexChanges: SharedFlow<Unit> = _indexChanges.asSharedFlow()

    private var flushJob: Job? = null
    /**
     * Set by invalidate and reset only by a successful clear; while true, flush and rebuild leave
     * the dirty flag and signature unchanged.
     */
    private var awaitingClear = false

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        dataChangeDelegator.addListener { dataChange, _ ->
            if (dataChange.eventUuids.isNotEmpty() || dataChange.templateUuids.isNotEmpty()) {
                // enqueue suspends on pendingMutex, so it runs in its own coroutine on appScope.
                appScope.launch {
                    enqueue(dataChange.eventUuids, dataChange.templateUuids)
                }
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        appScope.launch { rebuildIfNeeded() }
    }

    /**
     * Forces a full rebuild on next start.
     */
    suspend fun invalidate() {
        indexMutex.withLock {
            awaitingClear = true
            prefs.searchIndexSignature = ""
            prefs.searchIndexDirty = true
        }
    }

    suspend fun clear() {
        indexMutex.withLock {
            val cleared = index.clear()
            if (cleared) {
                awaitingClear = false
                prefs.searchIndexSignature = currentSignature()
                markCleanIfNothingPending()
            }
        }
        _indexChanges.tryEmit(Unit)
    }

    private suspend fun enqueue(eventUuids: List<String>, templateUuids: List<String>) {
        pendingMutex.withLock {
            pendingEventUuids.addAll(eventUuids)
            pendingTemplateUuids.addAll(templateUuids)
            // Marked dirty before flushing, so a process that dies inside the 500 ms window still
            // rebuilds on the next start.
            prefs.searchIndexDirty = true

            // Each call cancels the waiting job and restarts the timer, so a burst of changes
            // yields one flush 500 ms after the last one.
            flushJob?.cancel()
            flushJob = appScope.launch {
                delay(500)
                // Once the delay has passed, a later cancel cannot stop flush after it has drained
                // the pending sets.
                withContext(NonCancellable) {
                    flush()
                }
            }
        }
    }

    private suspend fun flush() {
        val eventUuids: List<String>
        val templateUuids: List<String>
        // Snapshot and empty the sets under the lock, so uuids enqueued during the index work wait
        // for the next flush.
        pendingMutex.withLock {
            eventUuids = pendingEventUuids.toList()
            templateUuids = pendingTemplateUuids.toList()
            pendingEventUuids.clear()
            pendingTemplateUuids.clear()
        }

        indexMutex.withLock {
            val directEvents = eventRepository.findEventsByUuids(eventUuids)
            val resolvedUuids = directEvents.map { it.uuid }.toSet()
            // Uuids the repository no longer returns count as deleted: flushing [a, b] when only a
            // is found removes b.
            val deletedUuids = eventUuids.filterNot { it in resolvedUuids }
            val templateEvents =
                if (templateUuids.isEmpty()) emptyList()
                else eventRepository.findEventsForTemplateUuids(templateUuids)

            val changed = index.put(directEvents + templateEvents)
            val removed = index.remove(deletedUuids)

            // If either write fails, the dirty flag stays set and the next start rebuilds fully.
            if (changed && removed && !awaitingClear) {
                markCleanIfNothingPending()
            }
        }
        _indexChanges.tryEmit(Unit)
    }

    private suspend fun markCleanIfNothingPending() {
        pendingMutex.withLock {
            if (pendingEventUuids.isEmpty() && pendingTemplateUuids.isEmpty()) {
                prefs.searchIndexDirty = false
            }
        }
    }

    private suspend fun rebuildIfNeeded() {
        val signature = currentSignature()
        // A locale change from en-US to de-DE turns "1|1|en-US" into "1|1|de-DE" and forces a
        // rebuild.
        if (prefs.searchIndexSignature == signature && !prefs.searchIndexDirty) return

        Log.d(
            "EventSearchIndexer rebuilding index, signature " +
                "${prefs.searchIndexSignature} -> $signature, dirty ${prefs.searchIndexDirty}"
        )

        indexMutex.withLock {
            var rebuilt = false
            val cleared = index.clear()
            // Events are put only after a successful clear; on failure, the signature and dirty
            // flag stay as they were.
            if (cleared) {
                val events = eventRepository.findAllEvents()
                rebuilt = index.put(events)
            }
            if (rebuilt && !awaitingClear) {
                prefs.searchIndexSignature = signature
                markCleanIfNothingPending()
            }
        }
        _indexChanges.tryEmit(Unit)
    }

    private fun currentSignature(): String {
        val locale = Locale.getDefault().toLanguageTag()
        // Raising either version constant changes the signature and triggers one rebuild.
        return "$SCHEMA_VERSION|$TOKENIZER_VERSION|$locale"
    }

    private companion object {
        const val SCHEMA_VERSION = 1
        const val TOKENIZER_VERSION = 1
    }
}
