/*
 * Holds two label lambdas for the pro banner's button as object fields; both show the same string
 * in ColorProGradientEnd, bold, and differ only in font size.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

internal object ComposableSingletonsProBanner {

    /**
     * Keeps smallButton's own font size; PlatformTextStyle(false) only switches off font padding.
     */
    val proBannerButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.house_ad_button),
            color = ColorProGradientEnd,
            fontWeight = FontWeight.Bold,
            style = Theme.types.smallButton.copy(platformStyle = PlatformTextStyle(false)),
        )
    }

    /**
     * Copies smallButton with the size forced to 13sp and font padding off, so the text sits
     * tighter vertically; every other smallButton attribute carries over.
     */
    val proBannerButtonLabelLarge: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.house_ad_button),
            color = ColorProGradientEnd,
            fontWeight = FontWeight.Bold,
            style = Theme.types.smallButton.copy(fontSize = 13.sp, platformStyle = PlatformTextStyle(false)),
        )
    }
}
