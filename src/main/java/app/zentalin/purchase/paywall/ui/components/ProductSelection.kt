/*
 * Renders the paywall's product list in one of three states: an error card, one clickable card per
 * product, or three skeleton placeholders while loading. The selection is not held here. The
 * caller passes in the selected product and is told about taps through onProductSelected, so the
 * checked card only changes when the caller supplies a new product. Each product card shows its
 * title, its subtitle and a check icon that crossfades on and off, and it can overlay a chip
 * holding the product's tag.
 */
package app.zentalin.purchase.paywall.ui.components

import androidx.compose.animation.Crossfade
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import app.zentalin.common.ui.components.SkeletonLoadingBox
import app.zentalin.common.ui.compose.cardBorderStroke
import app.zentalin.common.ui.theme.Theme
import app.zentalin.purchase.paywall.domain.PaywallProduct
import app.zentalin.purchase.paywall.ui.PaywallError

/**
 * The chip is a single-line pill. Text that does not fit is cut short with an ellipsis rather than
 * wrapped.
 */
@Composable
private fun FreeTrailChip(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters here. The 56dp padding comes before clip and background, so the
    // coloured pill is inset 56dp from each side of the space it is given. The second padding
    // comes after background, so it only spaces the text inside the pill.
    Box(
        modifier =
            modifier
                .padding(horizontal = 56.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Theme.colors.buttonPositive)
                .padding(
                    horizontal = Theme.dimens.tinyContentPadding,
                    vertical = 2.dp,
                ),
        contentAlignment = Alignment.Center,
    ) {
        // Font padding is turned off so the pill's height is set by the 2dp vertical padding and
        // the text itself, with no extra space above or below.
        Text(
            text = text,
            modifier = Modifier.align(Alignment.Center),
            color = Theme.colors.textWhite,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = Theme.types.detail.copy(
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
        )
    }
}

/**
 * The caller's modifier is applied to the Column inside the Card, not to the Card itself.
 */
@Composable
private fun ProductError(modifier: Modifier = Modifier) {
    Card(
        shape = Theme.shapes.bigCardShape,
        border = cardBorderStroke(),
    ) {
        Column(
            modifier =
                modifier
                    .fillMaxWidth()
                    .background(Theme.colors.backgroundCard)
                    .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.oops),
                style = Theme.types.title,
            )
            Text(text = stringResource(R.string.cloud_error))
        }
    }
}

/**
 * The modifier goes to the inner Row, not to the outer Box or the Card. The outer Box exists only
 * so the optional chip can be layered over the card's corner.
 */
@Composable
private fun ProductItem(
    product: PaywallProduct,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    freeTrailText: String? = null,
) {
    Box(
        contentAlignment = Alignment.TopStart,
    ) {
        Card(
            onClick = onClick,
            shape = Theme.shapes.bigCardShape,
            border = cardBorderStroke(),
        ) {
            Row(
                modifier =
                    modifier
                        .background(Theme.colors.backgroundCard)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the text column take whatever width the icon leaves. Long titles
                // and subtitles are then ellipsised instead of pushing the icon out.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = product.title,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = Theme.types.title,
                    )
                    Text(
                        text = product.subtitle,
                        style = Theme.types.normal,
                        color = Theme.colors.textSecondary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Spacer(Modifier.width(12.dp))

                // The icon and its content description both follow isSelected, so what is drawn
                // and what accessibility services announce stay in step.
                val imageResource =
                    if (isSelected) {
                        R.drawable.icon_check_round_on
                    } else {
                        R.drawable.icon_check_round_off
                    }
                val alternativeText =
                    if (isSelected) {
                        R.string.paywall_product_selection_active_alt
                    } else {
                        R.string.paywall_product_selection_inactive_alt
                    }

                // The Crossfade is keyed on the drawable id, so it only animates when isSelected
                // flips. The description is read from the outer value, so during a fade both
                // images already carry the new text.
                Crossfade(
                    targetState = imageResource,
                    label = "productSelectionFade",
                ) { icon ->
                    Image(
                        painter = painterResource(icon),
                        contentDescription = stringResource(alternativeText),
                    )
                }
            }
        }

        // Drawing the chip after the Card inside the Box puts it on top of the card. The -5dp
        // offset lifts it across the card's top edge. A null tag draws no chip.
        freeTrailText?.let { text ->
            FreeTrailChip(
                text = text,
                modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .offset(y = (-5).dp),
            )
        }
    }
}

/**
 * The fixed 72dp height and the card shape give each placeholder roughly the footprint of a loaded
 * card.
 */
@Composable
private fun ProductLoadingItem(modifier: Modifier = Modifier) {
    SkeletonLoadingBox(
        modifier = modifier
            .fillMaxWidth()
            .height(72.dp)
            .clip(Theme.shapes.bigCardShape),
    )
}

/**
 * itemModifier is applied to every child row or card, while modifier is applied to the surrounding
 * Column.
 */
@Composable
fun ProductSelection(
    products: List<PaywallProduct>,
    onProductSelected: (PaywallProduct) -> Unit,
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
        // The branch order sets priority. PRODUCTS_ERROR wins even when products are loaded. With
        // products present but product null, and no error, the placeholders are shown.
        when {
            error == PaywallError.PRODUCTS_ERROR -> {
                ProductError(
                    modifier = itemModifier,
                )
            }

            products.isNotEmpty() && product != null -> {
                products.forEach { prod ->
                    val isSelected = prod.productId == product.productId
                    val tag = prod.tag

                    // remember, keyed on the callback and the product, keeps the same click lambda
                    // across recompositions until either of them changes.
                    ProductItem(
                        product = prod,
                        isSelected = isSelected,
                        onClick = remember(onProductSelected, prod) {
                            { onProductSelected(prod) }
                        },
                        modifier = itemModifier.fillMaxWidth(),
                        freeTrailText = tag,
                    )
                }
            }

            else -> {
                // Placeholders while the products are still loading
                ProductLoadingItem(itemModifier)
                // Three placeholders are always shown, whatever number of products is later
                // loaded.
                ProductLoadingItem(itemModifier)
                ProductLoadingItem(itemModifier)
            }
        }
    }
}
