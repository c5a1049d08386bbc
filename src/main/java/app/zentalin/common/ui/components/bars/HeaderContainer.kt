/*
 * Wraps header content in a full-width box in the theme's header color and adds status bar
 * padding, except when LocalIsInBottomSheet reports that the header is inside a bottom sheet. The
 * caller's content is passed directly as the box content, aligned to the top-left.
 */
package app.zentalin.common.ui.components.bars

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import app.zentalin.common.ui.components.sheets.LocalIsInBottomSheet
import app.zentalin.common.ui.theme.Theme

@Composable
fun HeaderContainer(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Theme.colors.backgroundHeaderFooter,
    content: @Composable BoxScope.() -> Unit,
) {
    // The background comes before the status bar padding, so the color also extends behind the
    // status bar.
    Box(
        modifier = modifier
            .background(backgroundColor)
            .fillMaxWidth()
            .run {
                // no status bar padding inside a bottom sheet
                if (!LocalIsInBottomSheet.current) statusBarsPadding() else this
            },
        contentAlignment = Alignment.TopStart,
        content = content
    )
}
