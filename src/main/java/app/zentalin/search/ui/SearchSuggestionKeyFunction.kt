/*
 * Wraps a key function taking index and item into the index-only form, fetching the item from the
 * list.
 */
package app.zentalin.search.ui

internal class SearchSuggestionKeyFunction(
    private val key: (index: Int, item: SearchSuggestionItem) -> Any,
    private val items: List<SearchSuggestionItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
