/*
 * Content-type lookup for suggestion chips: it checks the index is in range, then returns null for
 * every chip.
 */
package app.zentalin.search.ui

internal class SearchSuggestionContentType(
    private val items: List<SearchSuggestionItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
