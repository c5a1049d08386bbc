/*
 * Bundles the options passed to SearchService.search alongside the query.
 */
package app.zentalin.search.domain

import app.zentalin.event.domain.models.EventType

data class SearchServiceConfiguration(
    val eventType: EventType?,
    val suggestionsOnly: Boolean,
    val selectedCalendarsOnly: Boolean
)
