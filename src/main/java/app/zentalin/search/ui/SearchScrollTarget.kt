/*
 * Pairs an item id with its search inputs and whether the result is final.
 */
package app.zentalin.search.ui

data class SearchScrollTarget(
    val itemId: String,
    val inputs: SearchInputs,
    val isFinalResult: Boolean,
)
