/*
 * Returns the per-index item lambda for the lazy results list. Each call looks up the row's item,
 * wraps it in a column limited by tableMaxWidth, and renders SearchResultRow with a click handler.
 */
package app.zentalin.search.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.compose.tableMaxWidth

// Row content for the search results list; a divider follows every row but the last.
internal fun SearchResultItemContent(
    items: List<SearchEventItem>,
    onSelect: (SearchEventItem) -> Unit,
    inlinedItems: List<SearchEventItem>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val event = items[index]
    val rowModifier = Modifier.tableMaxWidth()
    Column(
        modifier = rowModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Keyed on onSelect and the item, so the same lambda is reused across recompositions until
        // either one changes.
        val onClick = remember(onSelect, event) {
            {
                onSelect(event)
            }
        }
        SearchResultRow(event, onClick)
        // The divider test uses inlinedItems.lastIndex, not items. When inlinedItems is empty,
        // lastIndex is -1, so no divider is drawn.
        if (index < inlinedItems.lastIndex) {
            SectionCardItemDivider()
        }
    }
}
