/*
 * Renders the bottom purchase bar: a divider, the product's description text, and one action
 * button that either buys or retries. The button's action and label depend only on whether error
 * equals PRODUCTS_ERROR. The product sets the label text and whether buying is enabled. The footer
 * holds no state; the caller owns the loading flag, the error and both callbacks.
 */
package app.zentalin.purchases.paywall.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.purchases.paywall.domain.PaywallProduct
import app.zentalin.purchases.paywall.ui.PaywallError
import app.zentalin.purchases.paywall.ui.maxCardWidth
import app.zentalin.ui.cloud.userProfile.ActionButton
import app.zentalin.ui.cloud.userProfile.LineView
import app.zentalin.ui.theme.Theme

@Composable
internal fun PaywallFooter(
    product: PaywallProduct?,
    error: PaywallError,
    isLoading: Boolean,
    onBuyClicked: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The background is applied before navigationBarsPadding, so the colour also fills the area
    // behind the system navigation bar while the content stays above it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Theme.colors.backgroundSecondary)
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LineView()
        // Falls back from description to subtitle, then to an empty string when product is null or
        // both fields are null.
        Text(
            text = product?.description ?: product?.subtitle ?: "",
            modifier = Modifier
                .padding(horizontal = dimensionResource(R.dimen.table_padding))
                .maxCardWidth()
                .padding(top = 8.dp, bottom = 4.dp),
            color = Theme.colors.textSecondary,
            style = Theme.types.small,
        )
        // The button is enabled when a product exists or when product loading failed, so Retry
        // stays clickable without a product. For example, a null product with PRODUCTS_ERROR gives
        // an enabled Retry button, and a null product with any other error gives a disabled
        // button.
        ActionButton(
            isLoading = isLoading,
            enabled = (product != null) || error == PaywallError.PRODUCTS_ERROR,
            onClick = if (error != PaywallError.PRODUCTS_ERROR) {
                onBuyClicked
            } else {
                onRetry
            },
            text = if (error != PaywallError.PRODUCTS_ERROR) {
                // With no products error and a null product, the label falls back to the Loading
                // string.
                product?.ctaText ?: stringResource(R.string.Loading)
            } else {
                stringResource(R.string.Retry)
            },
            textStyle = FontWeight.SemiBold,
            modifier = Modifier
                .padding(horizontal = dimensionResource(R.dimen.table_padding))
                .maxCardWidth()
                .fillMaxWidth(),
        )
        Spacer(Modifier.height(12.dp))
    }
}
