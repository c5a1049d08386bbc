/*
 * Renders the paywall's product picker as a vertical list of cards spaced 10dp apart.
 * ProductSelection picks one of three states: an error card, one selectable card per product, or
 * three skeleton placeholders while data is pending. The caller owns the selected product: a tap
 * passes the tapped product to onSelectProduct, and the caller sends the new choice back in as
 * product. A card whose product has a non-null tag gets a small chip over its top edge.
 */
package app.zentalin.purchases.paywall.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.purchases.paywall.domain.PaywallProduct
import app.zentalin.purchases.paywall.ui.PaywallError
import app.zentalin.purchases.paywall.ui.paywallBorder
import app.zentalin.ui.components.SkeletonLoadingBox
import app.zentalin.ui.theme.Theme

@Composable
internal fun ProductSelection(
    products: List<PaywallProduct>,
    onSelectProduct: (PaywallProduct) -> Unit,
    product: PaywallProduct?,
    error: PaywallError,
    itemModifier: Modifier = Modifier,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The branches are checked in order, so PRODUCTS_ERROR wins even when products are already
        // loaded.
        when {
            error == PaywallError.PRODUCTS_ERROR -> {
                ProductError(itemModifier)
            }

            // Both conditions must hold. A non-empty list with a null product still falls through
            // to the skeletons, so the cards appear only once a selection exists.
            products.isNotEmpty() && product != null -> {
                // Selection is matched by productId rather than by object identity. A product
                // passed in as a different instance with the same id still shows as selected.
                products.forEach { p ->
                    ProductItem(
                        modifier = itemModifier.fillMaxWidth(),
                        product = p,
                        selected = p.productId == product.productId,
                        onClick = { onSelectProduct(p) },
                        freeTrialLabel = p.tag,
                    )
                }
            }

            else -> {
                // Always three placeholders, whatever number of products eventually arrives.
                ProductLoadingItem(itemModifier)
                ProductLoadingItem(itemModifier)
                ProductLoadingItem(itemModifier)
            }
        }
    }
}

/**
 * Wraps the card in a Box so the optional chip can be aligned against the card's corner and drawn
 * on top of it.
 */
@Composable
private fun ProductItem(
    product: PaywallProduct,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    freeTrialLabel: String? = null,
) {
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // The card itself takes no caller modifier. The passed modifier is applied to the inner
        // Row, so itemModifier sizes the content inside the card border.
        Card(
            onClick = onClick,
            modifier = Modifier,
            border = paywallBorder(1.dp),
        ) {
            Row(
                modifier = modifier
                    .background(Theme.colors.backgroundCard)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column all the width the icon and spacer leave over.
                // The check icon therefore stays at the end, and long text is cut with an
                // ellipsis: titles after one line, subtitles after two.
                Column(
                    modifier = Modifier.Companion.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = product.title,
                        style = Theme.types.title,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = product.subtitle,
                        style = Theme.types.normal,
                        color = Theme.colors.textSecondary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Spacer(Modifier.width(width = 12.dp))

                // The drawable id doubles as the AnimatedContent target state, so toggling
                // selected animates between the two icons using paywallTransitionSpec.
                val icon = if (selected) {
                    R.drawable.ic_check_round_on
                } else {
                    R.drawable.ic_check_round_off
                }
                val alt = if (selected) {
                    R.string.paywall_product_selection_active_alt
                } else {
                    R.string.paywall_product_selection_inactive_alt
                }
                AnimatedContent(
                    targetState = icon,
                    transitionSpec = { paywallTransitionSpec },
                    label = "productSelectionFade",
                ) { icon ->
                    Image(
                        painter = painterResource(icon),
                        contentDescription = stringResource(alt)
                    )
                }
            }
        }

        // Aligned to TopEnd and shifted up 5dp, the chip sits partly above the card's top edge.
        if (freeTrialLabel != null) {
            FreeTrailChip(
                freeTrialLabel,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(y = (-5).dp),
            )
        }
    }
}

@Composable
private fun FreeTrailChip(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters here. The 56dp horizontal padding is applied before clip and
    // background, so it becomes a transparent inset from the card's right side. The 5dp/2dp
    // padding is applied after, so it is the coloured area around the text.
    Box(
        modifier = modifier
            .padding(horizontal = 56.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(Theme.colors.buttonPositive)
            .padding(horizontal = 5.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            modifier = Modifier.align(Alignment.Center),
            color = Theme.colors.textWhite,
            style = Theme.types.detail.copy(
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            ),
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun ProductLoadingItem(modifier: Modifier = Modifier) {
    // The fixed 72dp height and the card-shaped clip keep each placeholder close to the size and
    // outline of a real product card.
    SkeletonLoadingBox(
        modifier = modifier
            .fillMaxWidth()
            .height(72.dp)
            .clip(CardDefaults.shape)
    )
}

@Composable
private fun ProductError(modifier: Modifier = Modifier) {
    // As in ProductItem, the card gets no modifier; the caller's modifier is applied to the inner
    // Column.
    Card {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .background(Theme.colors.backgroundCard)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(id = R.string.oops),
                style = Theme.types.title,
            )
            Text(
                text = stringResource(id = R.string.cloud_error),
            )
        }
    }
}
