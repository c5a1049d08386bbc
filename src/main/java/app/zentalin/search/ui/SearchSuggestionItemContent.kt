/*
 * Returns the per-index chip lambda for the lazy suggestions list. It passes each chip its index
 * and a click handler remembered per onSelect and item. Because it reads
 * initialAnimationDone.value during composition, changing that state recomposes the chips.
 */
package app.zentalin.search.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Chip content for the search suggestions bar.
internal fun SearchSuggestionItemContent(
    items: List<SearchSuggestionItem>,
    onSelect: (SearchSuggestionItem) -> Unit,
    initialAnimationDone: MutableState<Boolean>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val onClick = remember(onSelect, item) {
        {
            onSelect(item)
        }
    }
    SearchSuggestionChip(
        item,
        index,
        onClick,
        initialAnimationDone.value,
    )
}
