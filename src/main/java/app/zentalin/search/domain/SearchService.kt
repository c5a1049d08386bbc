package app.zentalin.search.domain

import app.zentalin.event.domain.models.Event

/** Shared capability contract for shift and external-calendar event search. */
interface SearchService {
    suspend fun search(query: String, configuration: SearchServiceConfiguration): List<Event>
    fun isAvailable(): Boolean
}
