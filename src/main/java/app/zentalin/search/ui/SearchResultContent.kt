/*
 * Screen state bundling the raw result, built rows, suggestions and optional scroll target.
 */
package app.zentalin.search.ui

data class SearchResultContent(
    val searchResult: SearchResult?,
    val results: List<SearchEventItem>,
    val suggestions: List<SearchSuggestionItem>,
    val scrollTarget: SearchScrollTarget?,
)
