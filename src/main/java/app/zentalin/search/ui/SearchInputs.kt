/*
 * Query text and event-type scope that together define one search request.
 */
package app.zentalin.search.ui

data class SearchInputs(
    val query: String = "",
    val scope: SearchScope = SearchScope.All,
)
