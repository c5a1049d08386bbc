package app.zentalin.common.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Returns Nothing, so callers can use it after an elvis operator.
 */
fun objectNotFoundError(tableName: String, uuid: String): Nothing {
    throw IllegalArgumentException("$tableName with uuid $uuid not found in database")
}

/**
 * Executes the given query in chunks.
 *
 * @param params The list of parameters to query.
 * @param query The query block to execute; it gets a chunk of params as input
 */
suspend fun <I, O> chunkedQuery(
    params: List<I>,
    query: suspend (List<I>) -> List<O> // takes chunk and returns query results
): List<O> {
    // Caps bound variables per query. For example, 2000 params run as chunks of 800, 800 and 400.
    val chunkSize = 800 // maximum variables per query
    val chunkedParams = params.chunked(chunkSize)
    // asynchronously run queries and await all async tasks
    return coroutineScope {
        // Chunks run concurrently on IO. awaitAll keeps chunk order, and one failure cancels the
        // rest. Empty params yield an empty list.
        chunkedParams.map { paramChunk ->
            async(Dispatchers.IO) {
                query(paramChunk)
            }
        }.awaitAll().flatten()
    }
}
