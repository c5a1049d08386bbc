package app.zentalin.search.ui

/**
 * Keeps the inputs beside the events so a result can be matched to the query and scope that
 * produced it.
 */
data class SearchResult(
    val inputs: SearchInputs,
    val events: List<SearchEventItem>,
    val isFinalResult: Boolean,
)
