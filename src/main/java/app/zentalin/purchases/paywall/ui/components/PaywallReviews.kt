/*
 * Renders the paywall's customer reviews as a vertical stack, one entry per Review in list order.
 * Each entry puts the reviewer's name and a star graphic on one line and the review text below it.
 * The star graphic is one fixed drawable, shown the same way for every review. The caller's
 * modifier styles the outer column, while itemModifier is reused on each entry; an empty list
 * yields an empty column.
 */
package app.zentalin.purchases.paywall.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.purchases.paywall.domain.Review
import app.zentalin.ui.theme.Theme

@Composable
fun PaywallReviews(
    reviews: List<Review>,
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier
) {
    // The 52dp spacing applies only between entries, so two reviews give one 52dp gap and a single
    // review gives none.
    Column(
        verticalArrangement = Arrangement.spacedBy(52.dp),
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        for (review in reviews) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = itemModifier
            ) {
                // fillMaxWidth together with SpaceBetween pushes the name to the start edge and
                // the stars to the end edge; without the full width, the row would wrap its
                // content and the two would sit side by side.
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The name is capped at one line with an ellipsis, so a long name never wraps
                    // onto extra lines.
                    Text(
                        text = review.name,
                        style = Theme.types.normal,
                        fontWeight = FontWeight.Bold,
                        color = Theme.colors.textPrimary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Unlike the feature icons, the stars carry a localized content description,
                    // so screen readers announce the rating.
                    Image(
                        painter = painterResource(id = R.drawable.ic_five_stars),
                        contentDescription = stringResource(R.string.paywall_reviews_stars_alt),
                    )
                }
                Spacer(Modifier.height(2.dp))
                // No maxLines is set, so long review text wraps over as many lines as it needs.
                Text(
                    text = review.reviewText,
                    style = Theme.types.detail,
                    color = Theme.colors.textSecondary
                )
            }
        }
    }
}
