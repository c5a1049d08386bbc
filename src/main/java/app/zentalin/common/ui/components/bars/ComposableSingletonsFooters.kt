/*
 * Holds composable lambdas as fields of a single object: the content of a small back-footer
 * button, and preview layouts for the footer components. The button content reads the navigation
 * context once and chooses both whether the back arrow appears and which label is shown. The
 * previews call ActionButtonFooter, BackFooter and EditFooter with fixed sample values and click
 * handlers that do nothing.
 */
package app.zentalin.common.ui.components.bars

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

object ComposableSingletonsFootersKt {
    internal val smallBackFooterButtonContent: @Composable RowScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth()) {
            // The context is read once and used for both the icon check and the label, so the
            // arrow and the text always match.
            val context = navigationContext()
            // The back arrow is only shown for pushed screens
            if (context == NavigationContext.Push) {
                // The arrow is aligned to the start edge and tinted with the theme's primary text
                // colour, so it follows the active theme.
                Image(
                    painter = painterResource(R.drawable.icon_back),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.CenterStart),
                    colorFilter = ColorFilter.tint(Theme.colors.textPrimary)
                )
            }

            // The text is centred across the full width, so it stays in the same place whether or
            // not the arrow is drawn. Because the when is used as a value, it must cover every
            // NavigationContext case, and any new case needs a branch here. For example, Push
            // shows Back and Sheet shows Close.
            Text(
                text = when (context) {
                    NavigationContext.Push -> stringResource(R.string.Back)
                    NavigationContext.Sheet -> stringResource(R.string.Close)
                },
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(0.dp),
                textAlign = TextAlign.Center
            )
        }
    }

    private val actionButtonFooterPreview: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ActionButtonFooter(
                text = "Action Button",
                onClick = { }
            )
        }
    }

    private val backFooterPreview: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
        }
        BackFooter()
    }

    private val editFooterPreview: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The first footer uses the default discard state.
            EditFooter(
                state = DiscardChangesState(),
                onClick = { }
            )

            // The second footer has done enabled, pending changes, and the discard popover
            // anchored to the footer, so both states appear together.
            EditFooter(
                doneEnabled = true,
                state = DiscardChangesState(
                    hasChanges = true,
                    popover = DiscardPopover.Footer
                ),
                onClick = { }
            )
        }
    }
}
