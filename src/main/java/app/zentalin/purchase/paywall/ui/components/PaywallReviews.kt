/*
 * Renders a vertical list of reviews in which each review becomes its own block: a header row with
 * the reviewer name and a star image, then the review text beneath it. The caller's modifier
 * shapes the outer list, and itemModifier is applied to every review block.
 */
package app.zentalin.purchase.paywall.ui.components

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
import app.zentalin.common.reviews.domain.Review
import app.zentalin.common.ui.theme.Theme

@Composable
fun PaywallReviews(
    reviews: List<Review>,
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier,
) {
    // spacedBy adds the 52dp gap only between review blocks, not before the first or after the
    // last; an empty list gives an empty column.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(52.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The same itemModifier instance is passed to each block, so any size or padding it sets
        // repeats for every review.
        reviews.forEach { review ->
            Column(
                modifier = itemModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // fillMaxWidth with SpaceBetween pins the name to the left edge and the star image
                // to the right edge. The star image uses the same drawable for every review.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // A long name stays on one line and is cut with an ellipsis.
                    Text(
                        // Text
                        text = review.name,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        // Style
                        color = Theme.colors.textPrimary,
                        fontWeight = FontWeight.Bold,
                        style = Theme.types.normal,
                    )

                    // Star Rating Image
                    Image(
                        painter = painterResource(id = R.drawable.icon_five_stars),
                        contentDescription = stringResource(R.string.paywall_reviews_stars_alt),
                    )
                }

                // The 2dp gap separates the header row from the review text.
                Spacer(modifier = Modifier.height(2.dp))

                // Text
                Text(
                    // Text
                    text = review.reviewText,
                    // Style
                    color = Theme.colors.textSecondary,
                    style = Theme.types.detail,
                )
            }
        }
    }
}
