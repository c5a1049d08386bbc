package app.zentalin.search.domain

/** Shared capability contract for shift and external-calendar event search. */
interface SearchService {
    /**
     * Returns Any, so callers cast to each implementation's result.
     */
    suspend fun search(query: String, configuration: SearchServiceConfiguration): Any
    fun isAvailable(): Boolean
}
