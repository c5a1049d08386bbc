/*
 * Holds composable lambdas for the navigation header: a subtitle slot used in an animated scope,
 * and preview layouts for NavigationHeader. These fields feed one another. The action lambdas go
 * into a header's actions parameter, halfProgressIndicator becomes a header's content, and
 * discardChangesHeader and emptyScaffoldContent fill a Scaffold's top bar and body. The previews
 * cover a title with a subtitle, long titles, headers with actions, a header with only a progress
 * bar, and a header with pending discardable changes.
 */
package app.zentalin.common.ui.components.bars

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextOverflow
import app.zentalin.common.ui.components.DoneIconActionButton
import app.zentalin.common.ui.theme.Theme

object ComposableSingletonsNavigationHeaderKt {
    /**
     * The subtitle is shown as a single line and ellipsised when it overflows, so a long subtitle
     * cannot grow the header's height.
     */
    internal val animatedSubtitle: @Composable AnimatedContentScope.(String) -> Unit = { subtitle ->
        Text(
            text = subtitle,
            color = Theme.colors.textSecondary,
            style = Theme.types.detail,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }

    /**
     * This and closeAndActionHeaderActions render the same done button with a click that does
     * nothing. They differ only in which preview header receives them.
     */
    private val backAndActionHeaderActions: @Composable () -> Unit = {
        DoneIconActionButton(
            onClick = { }
        )
    }

    private val closeAndActionHeaderActions: @Composable () -> Unit = {
        DoneIconActionButton(
            onClick = { }
        )
    }

    private val titleVariantsPreview: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            NavigationHeader(
                title = "This is a title",
                subtitle = "This is a subtitle"
            )

            NavigationHeader(
                title = "This is a very long title"
            )

            NavigationHeader(
                title = "This is a very long title"
            )

            // This title is longer than the earlier ones and shows how the header handles the most
            // text among these previews.
            NavigationHeader(
                title = "This is a very long title. Could be soooo long"
            )

            NavigationHeader(
                title = "This header has back and action",
                actions = backAndActionHeaderActions
            )

            NavigationHeader(
                title = "This header has close and action",
                actions = closeAndActionHeaderActions
            )
        }
    }

    /**
     * Progress is passed as a lambda that returns 0.5, so the bar is drawn half full. The
     * ColumnScope receiver matches the header's content slot.
     */
    private val halfProgressIndicator: @Composable ColumnScope.() -> Unit = {
        LinearProgressIndicator(progress = { 0.5f })
    }

    private val progressOnlyHeaderPreview: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            NavigationHeader(
                content = halfProgressIndicator
            )
        }
    }

    /**
     * The state has pending changes, and its popover targets the header rather than the footer.
     */
    private val discardChangesHeader: @Composable () -> Unit = {
        NavigationHeader(
            title = "This is a very long title",
            discardChangesState = DiscardChangesState(
                hasChanges = true,
                popover = DiscardPopover.Header
            )
        )
    }

    /**
     * The padding is ignored and nothing is drawn, so the preview shows only the top bar.
     */
    private val emptyScaffoldContent: @Composable (PaddingValues) -> Unit = { contentPadding ->
    }

    private val discardChangesHeaderPreview: @Composable () -> Unit = {
        Scaffold(
            topBar = discardChangesHeader,
            content = emptyScaffoldContent
        )
    }
}
