/*
 * Builds a footer bar: a full-width box in the theme's footer color, with bottom padding equal to
 * the navigation bar height or a theme minimum, whichever is larger, optionally lifted above the
 * keyboard. Content sits in an inner box that is centred and width-limited by tableMaxWidth. The
 * padding value flows from navigationBarHeight through getFooterPadding into
 * footerNavigationBarsPadding. That height comes from Compose insets, or from the root view's
 * insets when Compose reports zero.
 */
package app.zentalin.common.ui.components.bars

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import app.zentalin.R
import app.zentalin.common.ui.compose.tableMaxWidth
import app.zentalin.common.ui.theme.Theme

@Composable
fun FooterContainer(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Theme.colors.backgroundHeaderFooter,
    imePadding: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    // The background comes before the paddings so the color also fills the padded area. The
    // navigation bar insets are consumed before imePadding, so the keyboard padding leaves out the
    // part already covered by the bar padding. The minimum height is measured inside the paddings.
    Box(
        modifier = modifier
            .background(backgroundColor)
            .padding(horizontal = Theme.dimens.contentPadding)
            .fillMaxWidth()
            .footerNavigationBarsPadding()
            .run { if (imePadding) this.imePadding() else this }
            .heightIn(min = dimensionResource(R.dimen.footer_view_height))
            // keeps touches on the footer from reaching what lies behind it
            .pointerInput(Unit) { detectTapGestures { } },
        contentAlignment = Alignment.TopStart,
    ) {
        // The inner box is centred across the full footer width, while the content starts at its
        // top-left.
        Box(
            modifier = Modifier
                .tableMaxWidth()
                .align(Alignment.Center),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}

// Pads the bottom by the navigation bar height (at least the footer minimum)
// and consumes the navigation bar insets.
@Composable
@NonRestartableComposable
fun Modifier.footerNavigationBarsPadding(): Modifier {
    val paddingBottom = getFooterPadding()
    return this
        .consumeWindowInsets(WindowInsets.navigationBars)
        .padding(bottom = paddingBottom)
}

@Composable
fun getFooterPadding(): Dp {
    val topLevelPadding = Theme.dimens.footerNavBarMinPadding
    val padding = navigationBarHeight()
    // Keyed on the bar height, so the max is recomputed only when that height changes. For
    // example, with a bar of 0dp and a minimum of 16dp the result is 16dp, and with a 48dp bar it
    // is 48dp.
    return remember(padding) {
        max(padding, topLevelPadding)
    }
}

@Composable
fun navigationBarHeight(): Dp {
    // This is zero when there is no navigation bar or when Compose has not received insets yet.
    val padding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    if (padding > 0.dp) {
        return padding
    }

    // fall back to the root view's insets
    val view = LocalView.current

    // This is null when the view has no root insets, and then the zero Compose value is returned.
    val insets = ViewCompat.getRootWindowInsets(view)
        ?.getInsets(WindowInsetsCompat.Type.navigationBars())

    return if (insets != null) {
        with(LocalDensity.current) {
            // Converts the inset from pixels to dp using the current density.
            insets.bottom.toDp()
        }
    } else {
        padding
    }
}
