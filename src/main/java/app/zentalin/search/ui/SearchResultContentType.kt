/*
 * Content-type lookup for result rows: it bounds-checks the index, then reports null for every
 * row.
 */
package app.zentalin.search.ui

internal class SearchResultContentType(
    private val items: List<SearchEventItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
