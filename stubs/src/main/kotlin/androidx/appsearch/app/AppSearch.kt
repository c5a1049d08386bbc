// Stand-in for androidx.appsearch:appsearch (AppSearchSession and its requests/results), which is not served.
// A small local index: documents are kept per database, written to a file on requestFlush, and found by
// term or prefix-term queries ("a b" = a AND b; "prop:value" restricts a term to one property), ranked by a
// tf-idf relevance score and handed out in pages. Without the library's annotation processor a document class
// is read through reflection: its "namespace" field is the namespace, the first other String field its id, and
// its other String and List<String> fields are its indexed text properties; the schema type is the class name.
package androidx.appsearch.app

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.io.Closeable
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.lang.reflect.Modifier
import java.text.Normalizer
import java.util.Locale
import kotlin.math.ln

/**
 * Properties here are lists of strings only; the library's GenericDocument also carries long,
 * double, boolean, byte-array and nested-document properties.
 */
class GenericDocument internal constructor(
    val namespace: String,
    val id: String,
    val schemaType: String,
    internal val properties: HashMap<String, ArrayList<String>>,
) : Serializable

class AppSearchResult<V> internal constructor(val resultCode: Int, val resultValue: V?, val errorMessage: String?) {
    val isSuccess: Boolean get() = resultCode == RESULT_OK

    companion object {
        const val RESULT_OK = 0
        const val RESULT_OUT_OF_SPACE = 5
        const val RESULT_NOT_FOUND = 6
    }
}

class AppSearchBatchResult<K, V> internal constructor(
    val successes: Map<K, V?>,
    val failures: Map<K, AppSearchResult<V>>,
) {
    val isSuccess: Boolean get() = failures.isEmpty()
}

class PutDocumentsRequest private constructor(internal val documents: List<Any>) {
    class Builder {
        private val documents = ArrayList<Any>()
        fun addDocuments(documents: Collection<Any>) = apply { this.documents.addAll(documents) }
        fun build() = PutDocumentsRequest(documents.toList())
    }
}

class RemoveByDocumentIdRequest private constructor(internal val namespace: String, internal val ids: Set<String>) {
    class Builder(private val namespace: String) {
        private val ids = LinkedHashSet<String>()
        fun addIds(ids: Collection<String>) = apply { this.ids.addAll(ids) }
        fun build() = RemoveByDocumentIdRequest(namespace, ids.toSet())
    }
}

class SetSchemaRequest private constructor(
    internal val schemaTypes: Set<String>,
    internal val hiddenFromSystem: Set<String>,
    internal val version: Int,
    internal val forceOverride: Boolean,
) {
    class Builder {
        private val types = LinkedHashSet<String>()
        private val hidden = HashSet<String>()
        private var version = 1
        private var forceOverride = false
        fun addDocumentClasses(vararg classes: Class<*>) = apply { classes.forEach { types += it.name } }
        fun setDocumentClassDisplayedBySystem(documentClass: Class<*>, displayed: Boolean) =
            apply { if (displayed) hidden -= documentClass.name else hidden += documentClass.name }
        fun setVersion(version: Int) = apply { this.version = version }
        fun setForceOverride(forceOverride: Boolean) = apply { this.forceOverride = forceOverride }
        fun build() = SetSchemaRequest(types.toSet(), hidden.toSet(), version, forceOverride)
    }
}

class SetSchemaResponse internal constructor(val deletedTypes: Set<String>)

class SearchSpec private constructor(
    internal val namespaces: Set<String>,
    internal val schemaTypes: Set<String>,
    internal val termMatch: Int,
    internal val rankingStrategy: Int,
    internal val resultCountPerPage: Int,
) {
    class Builder {
        private val namespaces = HashSet<String>()
        private val schemaTypes = HashSet<String>()
        private var termMatch = TERM_MATCH_EXACT_ONLY
        private var ranking = RANKING_STRATEGY_NONE
        private var perPage = 10
        fun addFilterNamespaces(vararg namespaces: String) = apply { this.namespaces += namespaces }
        fun addFilterDocumentClasses(vararg classes: Class<*>) = apply { classes.forEach { schemaTypes += it.name } }
        fun setTermMatch(termMatch: Int) = apply { this.termMatch = termMatch }
        fun setRankingStrategy(rankingStrategy: Int) = apply { ranking = rankingStrategy }
        fun setResultCountPerPage(count: Int) = apply { perPage = count }
        fun build() = SearchSpec(namespaces.toSet(), schemaTypes.toSet(), termMatch, ranking, perPage)
    }

    companion object {
        const val TERM_MATCH_EXACT_ONLY = 1
        const val TERM_MATCH_PREFIX = 2
        const val RANKING_STRATEGY_NONE = 0
        const val RANKING_STRATEGY_RELEVANCE_SCORE = 3
    }
}

class SearchResult internal constructor(val genericDocument: GenericDocument, val rankingSignal: Double)

/** The matches of one search, taken when it was made, handed out a page at a time. */
class SearchResults internal constructor(private val matches: List<SearchResult>, private val perPage: Int) : Closeable {
    private var next = 0

    val nextPageAsync: ListenableFuture<List<SearchResult>>
        get() = synchronized(this) {
            val page = matches.subList(next, minOf(matches.size, next + perPage)).toList()
            next += page.size
            Futures.immediateFuture(page)
        }

    override fun close() { next = matches.size }
}

class AppSearchSession internal constructor(private val store: LocalIndex) : Closeable {

    fun setSchemaAsync(request: SetSchemaRequest): ListenableFuture<SetSchemaResponse> =
        store.call { store.setSchema(request) }

    fun putAsync(request: PutDocumentsRequest): ListenableFuture<AppSearchBatchResult<String, Void>> =
        store.call { store.put(request.documents) }

    fun removeAsync(request: RemoveByDocumentIdRequest): ListenableFuture<AppSearchBatchResult<String, Void>> =
        store.call { store.remove(request.namespace, request.ids) }

    fun removeAsync(queryExpression: String, searchSpec: SearchSpec): ListenableFuture<Void?> =
        store.call { store.removeMatching(queryExpression, searchSpec); null }

    fun search(queryExpression: String, searchSpec: SearchSpec): SearchResults =
        SearchResults(store.search(queryExpression, searchSpec), searchSpec.resultCountPerPage.coerceAtLeast(1))

    fun requestFlushAsync(): ListenableFuture<Void?> = store.call { store.flush(); null }

    /**
     * Closing does nothing here, so the session keeps working afterwards; the library's session
     * rejects calls once it is closed.
     */
    override fun close() {}
}

/** One database: its documents by namespace and id, its schema, and the file they are written to. */
internal class LocalIndex(private val file: File) {
    private var version = 0
    private var schemaTypes = HashSet<String>()
    private var documents = LinkedHashMap<String, GenericDocument>()

    init {
        if (file.exists()) {
            @Suppress("UNCHECKED_CAST")
            ObjectInputStream(file.inputStream().buffered()).use { input ->
                version = input.readInt()
                schemaTypes = input.readObject() as HashSet<String>
                documents = input.readObject() as LinkedHashMap<String, GenericDocument>
            }
        }
    }

    /**
     * Each call runs its block at once on the calling thread, under the index lock, and returns a
     * future that is already complete; the library runs the work on its own executor, so its
     * futures may still be pending when they are returned.
     */
    fun <T> call(block: () -> T): ListenableFuture<T> = synchronized(this) {
        try {
            Futures.immediateFuture(block())
        } catch (t: Throwable) {
            Futures.immediateFailedFuture(t)
        }
    }

    fun setSchema(request: SetSchemaRequest): SetSchemaResponse {
        val dropped = schemaTypes - request.schemaTypes
        if (dropped.isNotEmpty() && !request.forceOverride) {
            // A schema change that would drop types fails the future with IllegalStateException
            // here, where the library fails it with an AppSearchException.
            throw IllegalStateException("Schema types $dropped would be deleted; set forceOverride")
        }
        documents.values.removeAll { it.schemaType in dropped }
        schemaTypes = HashSet(request.schemaTypes)
        version = request.version
        return SetSchemaResponse(dropped)
    }

    fun put(objects: List<Any>): AppSearchBatchResult<String, Void> {
        val successes = LinkedHashMap<String, Void?>()
        val failures = LinkedHashMap<String, AppSearchResult<Void>>()
        for (obj in objects) {
            val doc = toGenericDocument(obj)
            if (doc.schemaType !in schemaTypes) {
                failures[doc.id] = AppSearchResult(AppSearchResult.RESULT_NOT_FOUND, null, "Schema type ${doc.schemaType} not set")
            } else {
                documents.remove(key(doc.namespace, doc.id))
                documents[key(doc.namespace, doc.id)] = doc
                successes[doc.id] = null
            }
        }
        return AppSearchBatchResult(successes, failures)
    }

    fun remove(namespace: String, ids: Set<String>): AppSearchBatchResult<String, Void> {
        val successes = LinkedHashMap<String, Void?>()
        val failures = LinkedHashMap<String, AppSearchResult<Void>>()
        for (id in ids) {
            if (documents.remove(key(namespace, id)) != null) successes[id] = null
            else failures[id] = AppSearchResult(AppSearchResult.RESULT_NOT_FOUND, null, "Document $namespace/$id not found")
        }
        return AppSearchBatchResult(successes, failures)
    }

    fun removeMatching(query: String, spec: SearchSpec) {
        val gone = search(query, spec).map { key(it.genericDocument.namespace, it.genericDocument.id) }.toSet()
        documents.keys.removeAll(gone)
    }

    fun search(query: String, spec: SearchSpec): List<SearchResult> = synchronized(this) {
        // Only terms joined by AND are parsed. OR is read as the word "or", and the minus sign and
        // parentheses of the library's query language only separate words here, so "-x" matches
        // the documents that contain x.
        val terms = query.split(Regex("\\s+")).filter { it.isNotEmpty() }.flatMap { part ->
            val colon = part.indexOf(':')
            val property = if (colon > 0) part.substring(0, colon) else null
            tokens(if (colon > 0) part.substring(colon + 1) else part).map { property to it }
        }
        val candidates = documents.values.filter {
            (spec.namespaces.isEmpty() || it.namespace in spec.namespaces) &&
                (spec.schemaTypes.isEmpty() || it.schemaType in spec.schemaTypes)
        }
        val prefix = spec.termMatch == SearchSpec.TERM_MATCH_PREFIX
        val tokenized = candidates.map { doc -> doc to doc.properties.mapValues { (_, values) -> values.flatMap(::tokens) } }
        // How many tokens of the document (of one property, or of all) the term matches.
        fun hits(tokens: Map<String, List<String>>, property: String?, term: String): Int =
            tokens.entries.filter { property == null || it.key == property }
                .sumOf { (_, words) -> words.count { if (prefix) it.startsWith(term) else it == term } }
        val documentCounts = terms.map { (property, term) -> tokenized.count { hits(it.second, property, term) > 0 } }
        val scored = tokenized.mapNotNull { (doc, tokens) ->
            var score = 0.0
            terms.forEachIndexed { i, (property, term) ->
                val tf = hits(tokens, property, term)
                if (tf == 0) return@mapNotNull null
                score += tf * ln(1.0 + candidates.size.toDouble() / documentCounts[i])
            }
            SearchResult(doc, score)
        }
        return if (spec.rankingStrategy == SearchSpec.RANKING_STRATEGY_RELEVANCE_SCORE) {
            scored.sortedByDescending { it.rankingSignal }
        } else scored
    }

    fun flush() {
        file.parentFile?.mkdirs()
        val temp = File(file.path + ".tmp")
        ObjectOutputStream(temp.outputStream().buffered()).use { out ->
            out.writeInt(version)
            out.writeObject(schemaTypes)
            out.writeObject(documents)
        }
        if (!temp.renameTo(file)) throw java.io.IOException("Cannot write $file")
    }

    private fun key(namespace: String, id: String) = "$namespace\u0000$id"

    private fun toGenericDocument(obj: Any): GenericDocument {
        val fields = obj.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
        fields.forEach { it.isAccessible = true }
        val namespaceField = fields.firstOrNull { it.name == "namespace" }
            ?: throw IllegalArgumentException("${obj.javaClass.name} has no namespace field")
        val idField = fields.firstOrNull { it !== namespaceField && it.type == String::class.java }
            ?: throw IllegalArgumentException("${obj.javaClass.name} has no id field")
        val properties = HashMap<String, ArrayList<String>>()
        for (field in fields) {
            if (field === namespaceField || field === idField) continue
            when (val value = field.get(obj)) {
                is String -> properties[field.name] = arrayListOf(value)
                is Collection<*> -> properties[field.name] = value.filterIsInstance<String>().toCollection(ArrayList())
            }
        }
        return GenericDocument(namespaceField.get(obj) as String, idField.get(obj) as String, obj.javaClass.name, properties)
    }

    companion object {
        private val open = HashMap<String, LocalIndex>()

        fun forFile(file: File): LocalIndex = synchronized(open) { open.getOrPut(file.absolutePath) { LocalIndex(file) } }

        /**
         * Lower-cased, accent-free words: letters, digits, symbols (emoji), marks and the joiners of emoji
         * sequences belong to a word; everything else separates words.
         */
        fun tokens(text: String): List<String> {
            val words = ArrayList<String>()
            val word = StringBuilder()
            var i = 0
            while (i <= text.length) {
                val cp = if (i < text.length) text.codePointAt(i) else ' '.code
                val type = Character.getType(cp)
                if (Character.isLetterOrDigit(cp) || cp == 0x200D || type == Character.OTHER_SYMBOL.toInt() ||
                    type == Character.MODIFIER_SYMBOL.toInt() || type == Character.NON_SPACING_MARK.toInt() ||
                    type == Character.COMBINING_SPACING_MARK.toInt() || type == Character.ENCLOSING_MARK.toInt()
                ) {
                    word.appendCodePoint(cp)
                } else if (word.isNotEmpty()) {
                    val folded = Normalizer.normalize(word.toString().lowercase(Locale.ROOT), Normalizer.Form.NFD)
                        .replace(Regex("\\p{Mn}+"), "")
                    if (folded.isNotEmpty()) words += folded
                    word.clear()
                }
                i += Character.charCount(cp)
            }
            return words
        }
    }
}
