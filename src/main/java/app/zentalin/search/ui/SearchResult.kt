/*
 * Events returned for one set of search inputs, with a finality flag.
 */
package app.zentalin.search.ui

import app.zentalin.event.domain.models.Event

data class SearchResult(
    val inputs: SearchInputs,
    val events: List<Event>,
    val isFinalResult: Boolean,
)
