/*
 * Holds the searchable fields of one indexed item, keyed by namespace and uuid.
 */
package app.zentalin.search.data

data class EventSearchDocument(
    val namespace: String,
    val uuid: String,
    val title: String?,
    val note: String?,
    val location: String?,
    val eventKind: String?,
    val dateKeywords: List<String>?,
) {
    companion object
}
