/*
 * Draws two sizes of a promotional banner for the Pro upgrade: a large one and a compact one, laid
 * out the same way. Each is a rounded card filled with a shared horizontal gradient, holding a
 * logo with a subtitle on the left and a "try it free" button on the right. Tapping either the
 * banner or its button calls showPaywall on the current activity. If LocalActivity gives null, the
 * safe call means taps do nothing. The gradient and its two colours at the end of the file are
 * shared by both banners.
 */
package app.zentalin.ui.components

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.zentalin.R
import app.zentalin.purchases.paywall.ui.showPaywall
import app.zentalin.ui.theme.ZentalinTheme
import app.zentalin.ui.theme.Theme

/**
 * The Card takes the clickable with a fresh Modifier, while the caller's modifier goes to the
 * inner Row. A caller's size or padding therefore applies inside the card's clickable surface, not
 * to the card itself.
 */
@Composable
fun ProBanner(modifier: Modifier = Modifier) {
    // This is read before entering ZentalinTheme so that both click lambdas capture the same
    // activity reference.
    val activity = LocalActivity.current
    ZentalinTheme {
        Card(
            modifier = Modifier.clickable(role = Role.Button) { activity?.showPaywall() },
            shape = RoundedCornerShape(13.dp),
        ) {
            // The modifier order matters: the fixed height comes first and background is drawn
            // before padding, so the gradient fills the whole row. The content then gets that
            // height minus 20dp (10dp above, 10dp below).
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.ad_banner_big_height))
                    .background(ProBannerGradient)
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Image(
                        painterResource(R.drawable.ic_pro_banner_logo),
                        contentDescription = null,
                        modifier = Modifier.height(23.dp)
                    )
                    // Setting includeFontPadding to false drops Android's extra font padding, so
                    // the 12.5sp subtitle sits close under the 23dp logo within the 2dp spacing.
                    Text(
                        text = stringResource(R.string.house_ad_subtitle),
                        style = Theme.types.detail.copy(
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            platformStyle = PlatformTextStyle(includeFontPadding = false),
                        ),
                        color = Theme.colors.textWhite.copy(alpha = 0.9f)
                    )
                }
                // The Button handles its own taps, so a tap on it does not also reach the Card's
                // clickable. Both paths still end in the same showPaywall call.
                Button(
                    onClick = { activity?.showPaywall() },
                    modifier = Modifier.defaultMinSize(minHeight = 30.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White.copy(alpha = 0.9f)
                    ),
                    contentPadding = PaddingValues(horizontal = 14.dp),
                ) {
                    // The label uses the gradient's start colour, so the text matches the banner's
                    // left edge against the near-white button.
                    Text(
                        text = stringResource(R.string.try_it_for_free_button),
                        color = ColorProGradientStart,
                        style = Theme.types.smallEmphasis
                    )
                }
            }
        }
    }
}

/**
 * Unlike ProBanner, the clickable sits on the Row together with the caller's modifier. It also has
 * no Button role, and it uses tighter sizes throughout.
 */
@Composable
fun ProBannerSmall(modifier: Modifier = Modifier) {
    val activity = LocalActivity.current
    ZentalinTheme {
        Card(
            shape = RoundedCornerShape(6.dp),
        ) {
            // The clickable comes first in this chain, so its touch area covers the full height
            // and padding that follow it.
            Row(
                modifier = modifier
                    .clickable { activity?.showPaywall() }
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.ad_banner_small_height))
                    .background(ProBannerGradient)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Image(
                        painterResource(R.drawable.ic_pro_banner_logo),
                        contentDescription = null,
                        modifier = Modifier.height(20.dp)
                    )
                    // Here the fontWeight argument overrides the weight from Theme.types.small,
                    // without copying the style as the large banner does.
                    Text(
                        text = stringResource(R.string.house_ad_subtitle),
                        style = Theme.types.small,
                        fontWeight = FontWeight.Medium,
                        color = Theme.colors.textWhite.copy(alpha = 0.9f)
                    )
                }
                Button(
                    onClick = { activity?.showPaywall() },
                    modifier = Modifier.defaultMinSize(minHeight = 26.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White.copy(alpha = 0.9f)
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                ) {
                    Text(
                        text = stringResource(R.string.try_it_for_free_button),
                        color = ColorProGradientStart,
                        style = Theme.types.detail
                    )
                }
            }
        }
    }
}

/**
 * This colour is private but also serves as the button text colour in both banners.
 */
private val ColorProGradientStart = Color(0xFF2283D9)
val ColorProGradientEnd = Color(0xFF1D9BF0)
/**
 * A horizontalGradient with no start or end given runs from the left edge to the right edge of
 * whatever it is drawn on. Each banner's row width therefore sets the span.
 */
val ProBannerGradient = Brush.horizontalGradient(
    listOf(
        ColorProGradientStart,
        ColorProGradientEnd
    ),
)
