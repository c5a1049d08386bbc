/*
 * Renders a vertical list of paywall feature rows, one per ProFeature in list order, each pairing
 * an elevated card that holds the feature icon with a column of title and description text. The
 * caller's modifier styles the outer column, while itemModifier is reused unchanged on every row.
 * An empty list yields an empty column.
 */
package app.zentalin.purchases.paywall.ui.components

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
import app.zentalin.purchases.paywall.domain.ProFeature
import app.zentalin.ui.theme.Theme

@Composable
fun PaywallProFeatures(
    proFeatures: List<ProFeature>,
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier
) {
    // spacedBy adds 32dp only between rows and not before the first or after the last, so three
    // features give two gaps of 32dp.
    Column(
        verticalArrangement = Arrangement.spacedBy(32.dp),
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        for (feature in proFeatures) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = itemModifier
            ) {
                // The card's default elevation gives each icon a raised tile.
                Card(
                    elevation = CardDefaults.elevatedCardElevation()
                ) {
                    // feature.icon is handed to painterResource, so it must be a drawable resource
                    // id; the null description keeps screen readers from announcing the icon,
                    // leaving the title text to carry its meaning.
                    Image(
                        painterResource(feature.icon),
                        contentDescription = null
                    )
                }
                // A fixed 24dp gap separates the icon card from the text column.
                Spacer(Modifier.width(24.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = feature.title,
                        color = Theme.colors.textPrimary
                    )
                    // Only 2dp separates the title from its description, so the pair reads as one
                    // block.
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = feature.text,
                        color = Theme.colors.textGray
                    )
                }
            }
        }
    }
}
