/*
 * Keeps an on-device AppSearch index of events: put turns events into search documents and writes
 * them in batches, remove deletes by id, clear deletes within the events namespace and document
 * class, and search returns matching document ids in rank order. All four go through session(),
 * which opens one shared session under a mutex and sets the schema on first use, so callers need
 * no setup step. Errors are caught and logged, then reported as false or an empty list instead of
 * being thrown.
 */
package app.zentalin.search.data

import android.content.Context
import androidx.appsearch.app.AppSearchResult
import androidx.appsearch.app.AppSearchSession
import androidx.appsearch.app.PutDocumentsRequest
import androidx.appsearch.app.RemoveByDocumentIdRequest
import androidx.appsearch.app.SearchSpec
import androidx.appsearch.app.SetSchemaRequest
import androidx.appsearch.platformstorage.PlatformStorage
import androidx.concurrent.futures.await
import app.zentalin.common.utils.Log
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.search.domain.searchValue
import app.zentalin.search.domain.searchWords
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EventSearchIndex(
    private val context: Context,
) {

    /**
     * Null until the first session() call and only read or written inside sessionMutex.
     */
    private var session: AppSearchSession? = null
    /**
     * Keeps two concurrent first callers from each opening a session and setting the schema.
     */
    private val sessionMutex = Mutex()

    /**
     * Returns true only if every batch succeeded and the flush did not throw. A failed batch does
     * not stop later ones, so 450 events go out as batches of 200, 200 and 50 even if the first
     * fails.
     */
    suspend fun put(events: List<Event>): Boolean {
        val start = Log.performanceStart()
        // An empty list returns true without opening a session.
        if (events.isEmpty()) return true

        var hadError = false
        try {
            events.chunked(BATCH_SIZE).forEach { batch ->
                val documents = batch.map { it.toSearchDocument() }
                val result = session().putAsync(
                    PutDocumentsRequest.Builder()
                        .addDocuments(documents)
                        .build()
                ).await()

                if (!result.isSuccess) {
                    hadError = true
                    // The out-of-space check only changes the log message, not the result.
                    val isOutOfSpace = result.failures.values.any {
                        it.resultCode == AppSearchResult.RESULT_OUT_OF_SPACE
                    }
                    Log.e("EventSearchIndex put failed for ${result.failures.size} documents, out of space: $isOutOfSpace")
                }
            }
            // Flushes once after all batches, not per batch.
            session().requestFlushAsync().await()
        } catch (t: Throwable) {
            hadError = true
            Log.e(t)
        }
        Log.performance("EventSearchIndex.put", start)
        return !hadError
    }

    suspend fun remove(uuids: List<String>): Boolean {
        val start = Log.performanceStart()
        if (uuids.isEmpty()) return true
        val success = try {
            // Ids are removed from the events namespace, the same namespace baseSearchSpec filters
            // on.
            val result = session().removeAsync(
                RemoveByDocumentIdRequest.Builder("events")
                    .addIds(uuids)
                    .build()
            ).await()
            session().requestFlushAsync().await()

            // Documents that are already gone count as removed
            val failures = result.failures.values
                .filterNot { it.resultCode == AppSearchResult.RESULT_NOT_FOUND }
            if (failures.isNotEmpty()) {
                Log.e("EventSearchIndex remove failed for ${failures.size} documents")
            }
            // True when there were no failures, or only not-found ones.
            failures.isEmpty()
        } catch (t: Throwable) {
            Log.e(t)
            false
        }
        Log.performance("EventSearchIndex.remove", start)
        return success
    }

    suspend fun clear(): Boolean {
        val start = Log.performanceStart()
        val success = try {
            session().removeAsync("", baseSearchSpec().build()).await()
            true
        } catch (t: Throwable) {
            Log.e(t)
            false
        }
        Log.performance("EventSearchIndex.clear", start)
        return success
    }

    /**
     * Terms are lowercased and joined by spaces, and an event type adds an eventKind property
     * restriction. If searchWords yields Team and Lunch, the query becomes "team lunch" plus the
     * eventKind term. Prefix matching lets "lun" match "lunch".
     */
    suspend fun search(query: String, eventType: EventType?): List<String> {
        val terms = query.searchWords().map { it.lowercase() }
        // A query with no words returns nothing instead of every document.
        if (terms.isEmpty()) return emptyList()
        val builder = StringBuilder()
        builder.append(terms.joinToString(" "))
        eventType?.let { builder.append(" ").append("eventKind:").append(it.searchValue) }

        val searchSpec = baseSearchSpec()
            .setTermMatch(SearchSpec.TERM_MATCH_PREFIX)
            .setRankingStrategy(SearchSpec.RANKING_STRATEGY_RELEVANCE_SCORE)
            .setResultCountPerPage(PAGE_SIZE)
            .build()
        return try {
            // use closes the results. Pages of up to PAGE_SIZE are read until an empty page comes
            // back.
            session().search(builder.toString(), searchSpec).use { results ->
                val ids = mutableListOf<String>()
                var page = results.nextPageAsync.await()
                while (page.isNotEmpty()) {
                    page.forEach { ids.add(it.genericDocument.id) }
                    page = results.nextPageAsync.await()
                }
                ids
            }
        } catch (t: Throwable) {
            Log.e(t)
            emptyList()
        }
    }

    private suspend fun session(): AppSearchSession = sessionMutex.withLock {
        // If openSession throws, the field stays null, so the next call tries again.
        session ?: openSession().also { session = it }
    }

    private fun baseSearchSpec(): SearchSpec.Builder =
        SearchSpec.Builder()
            .addFilterNamespaces("events")
            .addFilterDocumentClasses(EventSearchDocument::class.java)

    private suspend fun openSession(): AppSearchSession {
        val createdSession = PlatformStorage.createSearchSessionAsync(
            PlatformStorage.SearchContext.Builder(
                context,
                "zentalin_search",
            ).build()
        ).await()
        // Force override lets the schema replace an incompatible one, which can drop stored
        // documents, and the class is hidden from system display.
        createdSession.setSchemaAsync(
            SetSchemaRequest.Builder()
                .addDocumentClasses(EventSearchDocument::class.java)
                .setDocumentClassDisplayedBySystem(
                    EventSearchDocument::class.java,
                    false,
                )
                .setVersion(SEARCH_SCHEMA_VERSION)
                .setForceOverride(true)
                .build()
        ).await()
        return createdSession
    }

    companion object {
        private const val BATCH_SIZE = 200
        private const val PAGE_SIZE = 500
        private const val SEARCH_SCHEMA_VERSION = 1
    }
}
