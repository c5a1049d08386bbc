/*
 * Shows paywall FAQ entries as a vertical column of expandable items spaced 18dp apart and aligned
 * to the start. Each item uses the question as its visible text and, as its expandable detail, the
 * answer built into an annotated string together with that entry's hyperlinks.
 */
package app.zentalin.purchase.paywall.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.zentalin.common.ui.components.ExpandableListItem
import app.zentalin.common.ui.components.rememberAnnotatedStringWith
import app.zentalin.purchase.paywall.domain.QuestionAnswer

@Composable
fun PaywallFAQ(
    list: List<QuestionAnswer>,
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // One item is emitted per entry in list order, so an empty list renders an empty column.
        // itemModifier is shared by every item, while modifier applies only to the column.
        list.forEach { faq ->
            ExpandableListItem(
                text = faq.question,
                detail = rememberAnnotatedStringWith(
                    s = faq.answer,
                    list = faq.hyperlinks,
                ),
                modifier = itemModifier,
            )
        }
    }
}
