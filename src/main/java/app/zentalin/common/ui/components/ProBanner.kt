/*
 * Draws a large and a small promotional banner, and a tap on either opens the paywall from the
 * current activity. Each banner wraps a Card inside ZentalinScreen and fills a fixed-height Row
 * with a horizontal two-color gradient. A logo and subtitle sit on the left and a button on the
 * right. The subtitle comes from rememberSubtitle, which picks one of four strings once and keeps
 * that pick across recomposition and saved state. When LocalActivity is null, taps do nothing.
 */
package app.zentalin.common.ui.components

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.runtime.saveable.rememberSaveable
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
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.theme.Theme
import app.zentalin.purchase.paywall.ui.showPaywall
import kotlin.random.Random

/**
 * The start color stays private. The end color is public, so other code can reuse it.
 */
private val ColorProGradientStart = Color(0xFF2283D9)
val ColorProGradientEnd = Color(0xFF1D9BF0)
/**
 * Both banners share this brush, which is built once when the file loads and shades from the start
 * color on the left to the end color on the right.
 */
private val ProBannerGradient = Brush.horizontalGradient(
    colors = listOf(
        ColorProGradientStart,
        ColorProGradientEnd,
    ),
)

@Composable
fun ProBanner(modifier: Modifier = Modifier) {
    // This is null when there is no hosting activity, and the ?. calls then skip the paywall.
    val activity = LocalActivity.current

    ZentalinScreen {
        // The whole card is clickable and is announced as a button, so a tap anywhere opens the
        // paywall, as the inner Button does.
        Card(
            modifier = Modifier.clickable(role = Role.Button) {
                activity?.showPaywall()
            },
            shape = RoundedCornerShape(13.dp),
        ) {
            // The caller's modifier applies to this Row, not to the Card, so outside size
            // modifiers act inside the card's rounded shape. The background is drawn before
            // padding, so the gradient also fills the padded edges.
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.ad_banner_big_height))
                    .background(ProBannerGradient)
                    .padding(start = Theme.dimens.contentPadding, end = 15.dp)
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Image(
                        painter = painterResource(R.drawable.icon_pro_banner_logo),
                        contentDescription = null,
                        modifier = Modifier.height(23.dp),
                    )
                    // Turning off includeFontPadding removes extra font space above and below the
                    // text, which helps the logo, the 2dp gap and the text fit the fixed height.
                    Text(
                        text = rememberSubtitle(),
                        color = Theme.colors.textWhite.copy(alpha = 0.9f),
                        style = Theme.types.detail.copy(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            platformStyle = PlatformTextStyle(includeFontPadding = false),
                        ),
                    )
                }
                // The Button takes its own taps, and they reach the paywall through this onClick
                // rather than through the card's handler.
                Button(
                    onClick = { activity?.showPaywall() },
                    modifier = Modifier.defaultMinSize(minHeight = 30.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White.copy(alpha = 0.9f),
                    ),
                    contentPadding = PaddingValues(horizontal = 14.dp),
                ) {
                    ComposableSingletonsProBanner.proBannerButtonLabelLarge(this)
                }
            }
        }
    }
}

@Composable
fun ProBannerSmall(modifier: Modifier = Modifier) {
    val activity = LocalActivity.current

    ZentalinScreen {
        // Unlike ProBanner, the Card is not clickable here. The click handler sits on the Row,
        // after the caller's modifier, and has no button role.
        Card(
            shape = RoundedCornerShape(6.dp),
        ) {
            Row(
                modifier = modifier
                    .clickable { activity?.showPaywall() }
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.ad_banner_small_height))
                    .background(ProBannerGradient)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The logo height reuses the theme's content padding value instead of a fixed
                    // dp.
                    Image(
                        painter = painterResource(R.drawable.icon_pro_banner_logo),
                        contentDescription = null,
                        modifier = Modifier.height(Theme.dimens.contentPadding),
                    )
                    Text(
                        text = rememberSubtitle(),
                        color = Theme.colors.textWhite.copy(alpha = 0.9f),
                        style = Theme.types.small,
                        fontWeight = FontWeight.Medium,
                    )
                }
                Button(
                    onClick = { activity?.showPaywall() },
                    modifier = Modifier.defaultMinSize(minHeight = 26.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White.copy(alpha = 0.9f),
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                ) {
                    ComposableSingletonsProBanner.proBannerButtonLabel(this)
                }
            }
        }
    }
}

@Composable
fun rememberSubtitle(): String {
    // We need to use `saveable` to prevent the random number from changing
    // on recomposition or screen rotations.
    val randomNumber = rememberSaveable { Random.nextInt(1, 5) }
    // A value of 1 falls to else and gives subtitle 1, while 3 gives subtitle 3. Each banner calls
    // this at its own place in the composition, so two banners on screen can show different
    // subtitles.
    return when (randomNumber) {
        2 -> stringResource(id = R.string.house_ad_subtitle_2)
        3 -> stringResource(id = R.string.house_ad_subtitle_3)
        4 -> stringResource(id = R.string.house_ad_subtitle_4)
        else -> stringResource(id = R.string.house_ad_subtitle_1)
    }
}
