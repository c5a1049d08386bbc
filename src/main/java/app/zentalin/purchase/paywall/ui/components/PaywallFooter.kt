/*
 * Draws the paywall's bottom bar: a divider line, the product text and one call-to-action button
 * that either buys the product or retries loading products. The caller passes in the product,
 * error and loading state and both callbacks. Nothing is stored here, so each recomposition works
 * out the label and the action again from those inputs.
 */
package app.zentalin.purchase.paywall.ui.components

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
import app.zentalin.cloud.ui.userProfile.LineView
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.theme.Theme
import app.zentalin.purchase.paywall.domain.PaywallProduct
import app.zentalin.purchase.paywall.ui.PaywallError
import app.zentalin.purchase.paywall.ui.maxCardWidth

@Composable
internal fun PaywallFooter(
    product: PaywallProduct?,
    error: PaywallError,
    loading: Boolean,
    buy: () -> Unit,
    retry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Background comes before navigationBarsPadding, so the secondary color also fills the area
    // behind the navigation bar while the content sits above it.
    Column(modifier
        .fillMaxWidth()
        .background(Theme.colors.backgroundSecondary)
        .navigationBarsPadding()
        , horizontalAlignment = Alignment.CenterHorizontally) {
        LineView()
        // Uses the description first, then the subtitle. While product is null it shows an empty
        // string.
        Text(
            product?.description ?: product?.subtitle ?: "",
            Modifier.padding(horizontal = dimensionResource(R.dimen.table_padding)).maxCardWidth().padding(top = 8.dp, bottom = 4.dp),
            style = Theme.types.small,
            color = Theme.colors.textSecondary
        )
        // Label order: on PRODUCTS_ERROR it shows Retry even if a product exists. Otherwise it
        // shows the product's ctaText, or the Loading string while product is null.
        val cta = if(error == PaywallError.PRODUCTS_ERROR)
            stringResource(R.string.Retry)
        else
            product?.ctaText ?: stringResource(R.string.Loading)
        // Enabled once a product exists, or after products fail so Retry can be tapped. On
        // PRODUCTS_ERROR the click calls retry; in every other state it calls buy.
        ActionButton(
            loading,
            if (product != null || error == PaywallError.PRODUCTS_ERROR) true else false, // Enable
            if (error != PaywallError.PRODUCTS_ERROR) buy else retry,
            cta,
            FontWeight.SemiBold,
            Modifier.padding(horizontal = dimensionResource(R.dimen.table_padding)).maxCardWidth().fillMaxWidth(),
        )
        Spacer(Modifier.height(12.dp))
    }
}
