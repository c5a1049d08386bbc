/*
 * Supplies the label content for the pro banner's button as RowScope lambdas, so either can be
 * passed wherever a Row-scoped button content slot is expected. Both show the same string resource
 * in bold ColorProGradientEnd on the theme's smallButton style, with font padding turned off so
 * the text box hugs the glyphs.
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

@Suppress("TestFunctionName", "FunctionName")
object ComposableSingletons_ProBannerKt {
    /**
     * JvmField exposes the lambda as a plain public field, so Java callers read it directly
     * without a getter.
     */
    @JvmField
    val proBannerButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.house_ad_button),
            color = ColorProGradientEnd,
            fontWeight = FontWeight.Bold,
            style = Theme.types.smallButton.copy(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }

    /**
     * This is the same label as proBannerButtonLabel but fixed at 13sp.
     */
    @JvmField
    val proBannerButtonLabelLarge: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.house_ad_button),
            color = ColorProGradientEnd,
            fontWeight = FontWeight.Bold,
            style = Theme.types.smallButton.copy(fontSize = 13.sp, platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}
