/*
 * Lays out question-and-answer pairs as a vertical column of expandable items. Each item shows the
 * question as its header and the answer, combined with its hyperlinks, as annotated content.
 */
package app.zentalin.purchases.paywall.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.zentalin.purchases.paywall.domain.QuestionAnswer
import app.zentalin.ui.components.ExpandableListItem
import app.zentalin.ui.components.rememberAnnotatedStringWith

@Composable
internal fun PaywallFAQ(
    faqs: List<QuestionAnswer>,
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Items keep list order, and an empty list gives an empty column. Every item gets the same
        // itemModifier, while modifier goes to the column.
        faqs.forEach { faq ->
            ExpandableListItem(
                header = faq.question,
                content = rememberAnnotatedStringWith(faq.answer, faq.hyperlinks),
                modifier = itemModifier,
            )
        }
    }
}
