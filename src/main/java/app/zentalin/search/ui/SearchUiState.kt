package app.zentalin.search.ui

/**
 * An empty query shows neither the dots nor the empty state. The two flags differ only in
 * isSearching, so at most one is true.
 */
data class SearchUiState(
    val query: String = "",
    val scope: SearchScope = SearchScope.All,
    val results: List<SearchEventItem> = emptyList(),
    val suggestions: List<SearchSuggestionItem> = emptyList(),
    /** True while a search is in progress. */
    val isSearching: Boolean = false,
    val scrollTarget: SearchScrollTarget? = null,
) {
    /** The empty state: a non-empty query, no search running and no results. */
    val showsNoResults: Boolean get() = !isSearching && results.isEmpty() && query.isNotEmpty()

    /** The dots: a non-empty query is being searched while there is still nothing to show. */
    val showsSearching: Boolean get() = isSearching && results.isEmpty() && query.isNotEmpty()
}
