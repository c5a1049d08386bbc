package app.zentalin.purchase.paywall.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.zentalin.common.ui.theme.Theme
import app.zentalin.purchase.paywall.domain.ProFeature

/**
 * This component displays a List of Pro Features arranged vertically, and Pro Feature Item in a
 * Row.
 * Each Row contains a Pro Feature Item Icon, the Title and the Text in a Column Composable.
 *
 * @param features List of [ProFeature] data to be displayed.
 * @param modifier Optional [Modifier] for the Column.
 * @param itemModifier Optional [Modifier] for each Row.
 */
@Composable
fun PaywallProFeatures(
    features: List<ProFeature>,
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier,
) {
    // Items are 32.dp apart, with no space before the first or after the last. An empty list draws
    // an empty Column.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(32.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Features are drawn in list order, one Row each. The same itemModifier is applied to
        // every Row.
        features.forEach { feature ->
            Row(
                modifier = itemModifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Image from the Feature Item data
                Card(
                    elevation = CardDefaults.elevatedCardElevation(),
                ) {
                    // A null contentDescription marks the icon as decorative for accessibility
                    // services. The title text next to it carries the meaning.
                    Image(
                        painter = painterResource(feature.icon),
                        contentDescription = null,
                    )
                }

                // Keeps a fixed 24.dp gap between the icon card and the text column.
                Spacer(modifier = Modifier.width(24.dp))

                // The feature item title and text arranged in a Column Composable
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The title sits above the text, and both are top-aligned with the icon.
                    Text(
                        // Text
                        text = feature.title,
                        // Style
                        color = Theme.colors.textPrimary,
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        // Text
                        text = feature.text,
                        // Style
                        color = Theme.colors.textGray,
                    )
                }
            }
        }
    }
}
