/*
 * Shows the users who joined through an invite in a modal bottom sheet and passes each user's
 * click and visibility reports to the caller's callbacks. The caller owns the list. When the list
 * becomes empty, the sheet hides itself. When the user dismisses the sheet, the call goes to
 * onDismiss.
 */
package app.zentalin.sharing.ui.invites

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.sheets.SuperModalBottomSheet
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.ui.components.AuthorizedUserWithPermissionItem
import app.zentalin.sharing.ui.components.AuthorizedUsersSectionCard

/**
 * By default the sheet skips the partially expanded state, so it opens fully expanded. A caller
 * can pass its own state to control showing and hiding.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InviteJoinedUsersSheet(
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    accepted: List<AuthorizedUserWithPermissionItem>,
    onUserClick: (AuthorizedUser) -> Unit,
    onUserSeen: (AuthorizedUser) -> Unit,
    onDismiss: () -> Unit,
) {
    // close the sheet when the last joined user is removed
    LaunchedEffect(accepted.isEmpty()) {
        // The effect is keyed on the emptiness flag, not on the list, so it restarts only when the
        // list switches between empty and non-empty. Going from 2 users to 1 does not relaunch it,
        // but going from 1 to 0 does. A sheet opened with an empty list hides at once.
        if (accepted.isEmpty()) sheetState.hide()
    }
    SuperModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
    ) {
        // The caller's modifier gets vertical scrolling, so a long list can scroll inside the
        // sheet. The second modifier adds side padding and 60dp of extra space at the bottom.
        CenteredColumn(
            modifier
                .verticalScroll(rememberScrollState()),
            Modifier
                .padding(horizontal = Theme.dimens.contentPadding)
                .padding(bottom = 60.dp),
        ) {
            // The title adds its own small vertical padding and another content-width horizontal
            // padding on top of the column's padding.
            Text(
                text = stringResource(R.string.invites_joined_sheet_title),
                color = Theme.colors.textGray,
                fontWeight = FontWeight.SemiBold,
                style = Theme.types.normal,
                modifier = Modifier.padding(
                    horizontal = 0.dp,
                    vertical = Theme.dimens.smallContentPadding,
                )
                    .padding(horizontal = Theme.dimens.contentPadding),
            )
            // Joined users
            AuthorizedUsersSectionCard(
                list = accepted,
                onItemVisible = onUserSeen,
                onItemClick = onUserClick,
            )
        }
    }
}
