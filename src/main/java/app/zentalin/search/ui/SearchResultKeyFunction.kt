/*
 * Adapts a two-argument key function to the index-only form, looking up the item at each index.
 */
package app.zentalin.search.ui

internal class SearchResultKeyFunction(
    private val key: (index: Int, item: SearchEventItem) -> Any,
    private val items: List<SearchEventItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
