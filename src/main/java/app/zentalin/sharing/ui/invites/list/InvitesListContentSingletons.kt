/*
 * Holds top-level composable lambdas for the invites list: three previews that render
 * InvitesListContent with the shared preview state and a fresh nav controller, two section headers
 * and a spacer used as lazy-list item bodies, and two bold text pieces for a stop action. The item
 * lambdas take LazyItemScope as receiver so they can call animateItem, which means they can only
 * be passed where a lazy list supplies that scope. Both headers share the same width cap, padding
 * and gray semi-bold text, and differ only in string and text alignment.
 */
package app.zentalin.sharing.ui.invites.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController
import app.zentalin.R
import app.zentalin.common.ui.compose.tableMaxWidth
import app.zentalin.common.ui.theme.Theme

/**
 * Preview of the normal list, with a no-op action handler so taps do nothing.
 */
internal val manageInvitesPreview = @Composable {
    InvitesListContent({}, mangeInvitesPreviewContentUiState, rememberNavController())
}

/**
 * Copies the preview state with its first property set to an empty list and an error attached, so
 * the error branch of InvitesListContent is rendered.
 */
internal val contentErrorPreview = @Composable {
    InvitesListContent(
        uiState = mangeInvitesPreviewContentUiState.copy(emptyList(), error = Exception("Any exception")),
        action = {},
        navController = rememberNavController()
    )
}

/**
 * Renders exactly the same arguments as manageInvitesPreview.
 */
internal val manageInvitesPreviewAlt = @Composable {
    InvitesListContent({}, mangeInvitesPreviewContentUiState, rememberNavController())
}

/**
 * tableMaxWidth comes before fillMaxWidth, so the fill happens inside whatever bound tableMaxWidth
 * sets, and the padding is applied inside that width.
 */
internal val peopleWithAccessItem: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .tableMaxWidth()
            .fillMaxWidth()
            .padding(
                horizontal = Theme.dimens.contentPadding,
                vertical = Theme.dimens.smallContentPadding
            )
            .animateItem(),
        contentAlignment = Alignment.TopStart
    ) {
        // This Text keeps the Box's TopStart alignment, unlike the header in activeLinksItem.
        Text(
            modifier = Modifier.animateItem(),
            text = stringResource(R.string.invites_list_people_with_access),
            style = Theme.types.normal,
            color = Theme.colors.textGray,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Fixed 30 dp vertical gap item placed between list sections.
 */
internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(30.dp))
}

/**
 * Same box as peopleWithAccessItem, with a different string.
 */
internal val activeLinksItem: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .tableMaxWidth()
            .fillMaxWidth()
            .padding(
                horizontal = Theme.dimens.contentPadding,
                vertical = Theme.dimens.smallContentPadding
            )
            .animateItem(),
        contentAlignment = Alignment.TopStart
    ) {
        // align(CenterStart) overrides the Box's TopStart for this child, so the label is
        // vertically centered inside the padded box.
        Text(
            modifier = Modifier.align(Alignment.CenterStart),
            text = stringResource(R.string.invites_list_active_invites_links),
            style = Theme.types.normal,
            color = Theme.colors.textGray,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Takes the text from the caller; with TextOverflow.Clip, text too long for one line is cut at the
 * edge without an ellipsis.
 */
internal val stopText: @Composable (String) -> Unit = { text ->
    // single clipped line
    Text(
        text = text,
        color = Theme.colors.buttonIllustration,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Clip,
        maxLines = 1,
        style = Theme.types.title
    )
}

/**
 * RowScope receiver means this label can only be placed inside a Row, such as button content; its
 * text always comes from the fixed stop string resource.
 */
internal val stopLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.invites_list_stop),
        style = Theme.types.smallDetail,
        color = Theme.colors.textSecondary,
        fontWeight = FontWeight.Bold
    )
}
