/*
 * Shows the paywall legal paragraph with the store name formatted into it, and links that name to
 * the store's subscription management page.
 */
package app.zentalin.purchases.paywall.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.zentalin.R
import app.zentalin.common.domain.Hyperlink
import app.zentalin.ui.components.rememberAnnotatedStringWith
import app.zentalin.ui.theme.Theme

@Composable
internal fun PaywallLegalText(modifier: Modifier = Modifier) {
    val playStore = stringResource(R.string.paywall_playstore)
    val text = stringResource(
        R.string.paywall_text,
        playStore,
    )
    // remember has no keys here, so the link list is built on the first composition and reused on
    // every recomposition.
    val links = remember {
        listOf(
            Hyperlink(
                term = playStore,
                url = "https://play.google.com/store/account/subscriptions",
            ),
        )
    }
    val annotated = rememberAnnotatedStringWith(text, links)
    Text(
        text = annotated,
        modifier = modifier,
        color = Theme.colors.textGray,
        textAlign = TextAlign.Justify,
        style = Theme.types.detail,
    )
}
