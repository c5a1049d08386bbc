package app.zentalin.sharing.ui.invites.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.compose.tableMaxWidth
import app.zentalin.common.ui.theme.Theme

/**
 * Composable lambdas used within the invites list content.
 */
internal object ComposableSingletonsInvitesListContent {


    /**
     * Header for the "People with Access" section of the invites list. The header is a text
     * element inside a lazy list item and uses the theme's dimensions, colors and text styles.
     */
    internal val lambda_1853137318: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .tableMaxWidth()
                .fillMaxWidth()
                .padding(
                    Theme.dimens.contentPadding,
                    Theme.dimens.smallContentPadding,
                )
                .animateItem(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The Box, not this Text, is the lazy list item, yet both carry animateItem() from the
            // LazyItemScope receiver, so placement changes of the header row are animated at two
            // levels. The Box modifiers run in order: the table maximum width is applied first,
            // then the full width inside it, then padding inside that width. Because padding comes
            // after fillMaxWidth, the text is inset from the filled width rather than widening it.
            // The two padding arguments are horizontal (contentPadding) and vertical
            // (smallContentPadding), so both sides and both ends get the same amount.
            Text(
                modifier = Modifier
                    .animateItem(),
                text = stringResource(R.string.invites_list_people_with_access),
                fontWeight = FontWeight.SemiBold,
                color = Theme.colors.textGray,
                style = Theme.types.normal,
            )
        }
    }

    /**
     * Renders a spacer within a lazy list's item scope. The spacer provides vertical
     * spacing between elements in the list.
     */
    internal val lambda_1033141026: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(30.dp))
    }

    /**
     * Header for the active invite links section of the invites list.
     */
    internal val lambda_1575738403: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .tableMaxWidth()
                .fillMaxWidth()
                .padding(
                    Theme.dimens.contentPadding,
                    Theme.dimens.smallContentPadding,
                )
                .animateItem(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Unlike the "People with Access" header, this Text has no item animation of its own.
            // It relies on the Box's animateItem() instead. Its Alignment.CenterStart overrides
            // the Box's TopStart for this child only. The two give the same position unless the
            // Box is taller than the text. The Box uses the same width, padding and order as the
            // other header, so both section headers line up.
            Text(
                modifier = Modifier
                    .align(Alignment.CenterStart),
                text = stringResource(R.string.invites_list_active_invites_links),
                fontWeight = FontWeight.SemiBold,
                color = Theme.colors.textGray,
                style = Theme.types.normal,
            )
        }
    }

    /**
     * Renders the given text as a single bold title line that is clipped when too long.
     */
    internal val lambda_2067041635: @Composable (String) -> Unit = { text ->
        Text(
            text = text,
            color = Theme.colors.buttonIllustration,
            style = Theme.types.title,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Clip,
            maxLines = 1,
        )
    }

    /**
     * Text with the invites_list_stop string, used in a row. The text is rendered in
     * the small detail style with the secondary text color.
     */
    internal val lambda_514763967: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.invites_list_stop),
            style = Theme.types.smallDetail,
            color = Theme.colors.textSecondary,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Preview of the invites list content with the preview state.
     */
    private val lambda_1832313479: @Composable () -> Unit = {
        InvitesListContent(
            invitesListContentUiState = mangeInvitesPreviewContentUiState,
            onUiEvent = {},
            isActive = true,
            listState = rememberLazyListState(),
            tableMaxWidthPadding = 0.dp,
        )
    }

    /**
     * Preview of the invites list content without invites and with an error.
     */
    private val lambda_809260550: @Composable () -> Unit = {
        InvitesListContent(
            invitesListContentUiState = mangeInvitesPreviewContentUiState.copy(
                activateInvites = emptyList(),
                error = Exception("Any exception"),
            ),
            onUiEvent = {},
            isActive = true,
            listState = rememberLazyListState(),
            tableMaxWidthPadding = 0.dp,
        )
    }

    /**
     * Preview of the invites list, created with the `InvitesListContent` composable
     * and the preview state as input.
     */
    private val lambda_249181441: @Composable () -> Unit = {
        InvitesListContent(
            invitesListContentUiState = mangeInvitesPreviewContentUiState,
            onUiEvent = {},
            isActive = true,
            listState = rememberLazyListState(),
            tableMaxWidthPadding = 0.dp,
        )
    }

}
