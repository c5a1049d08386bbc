/*
 * Holds two single instances of composable RowScope lambdas, each drawing the house_ad_button text
 * in ColorProGradientEnd without font padding. Callers can reuse the same lambda objects rather
 * than creating new ones. The two differ only in font weight and in lambda2's fixed 13.sp size.
 */
package app.zentalin.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import app.zentalin.R
import app.zentalin.ui.theme.Theme

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsProBanner {
    @JvmField
    val lambda1: @Composable RowScope.() -> Unit = @Composable {
        // Turning off includeFontPadding drops extra space above and below the glyphs, so the
        // label sits tighter in its row.
        Text(
            modifier = Modifier,
            text = stringResource(R.string.house_ad_button),
            style = Theme.types.smallButton.copy(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            color = ColorProGradientEnd,
            fontWeight = FontWeight.Black,
        )
    }

    @JvmField
    val lambda2: @Composable RowScope.() -> Unit = @Composable {
        // Unlike lambda1, this overrides the font size to 13.sp and uses Bold instead of Black.
        Text(
            modifier = Modifier,
            text = stringResource(R.string.house_ad_button),
            style = Theme.types.smallButton.copy(fontSize = 13.sp, platformStyle = PlatformTextStyle(includeFontPadding = false)),
            color = ColorProGradientEnd,
            fontWeight = FontWeight.Bold,
        )
    }
}
