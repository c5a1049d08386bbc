/*
 * Shows the paywall's justified legal notice in gray, with the store name placed inside the text
 * and turned into a link to the Play Store subscriptions page.
 */
package app.zentalin.purchase.paywall.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import app.zentalin.R
import app.zentalin.common.domain.Hyperlink
import app.zentalin.common.ui.components.rememberAnnotatedStringWith
import app.zentalin.common.ui.theme.Theme

@Composable
internal fun PaywallLegalText(modifier: Modifier = Modifier) {
    // This one value fills the text's format argument and also becomes the Hyperlink text, so the
    // two always match.
    val storeName = stringResource(R.string.paywall_playstore)
    // The store name inside the legal text links to the subscription management page
    val legalText = rememberAnnotatedStringWith(
        stringResource(R.string.paywall_text, storeName),
        remember { listOf(Hyperlink(storeName, "https://play.google.com/store/account/subscriptions")) },
    )

    Text(
        legalText,
        modifier,
        color = Theme.colors.textGray,
        style = Theme.types.detail,
        textAlign = TextAlign.Justify,
    )
}
