/*
 * Supplies fixed composable pieces for the permission-selection step: a new-invite header, a
 * share-notes icon, and a sample Setup state shown by CreateInvitePermissionSelectionView inside a
 * SuperSheet. The sample draws its calendars from PreviewData so both permission lists are
 * non-empty.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.rememberNavController

import app.zentalin.R
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.utils.Constants

object `ComposableSingletons$CreateInvitePermissionSelectionViewKt` {
    internal val `lambda$-1225633643`: @Composable () -> Unit = {
        NavigationHeader(stringResource(R.string.invites_list_new_invite))
    }

    /**
     * A null contentDescription leaves the icon without an accessibility label.
     */
    internal val `lambda$1124606371`: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.icon_share_notes),
            contentDescription = null
        )
    }

    private val `lambda$821179581`: @Composable () -> Unit = {
        val calendars =listOf(PreviewData.eventCalendar, PreviewData.eventCalendar.copy(title = "Birthdays", color = Constants.COLORS_SHARED_CALENDARS[3]))
        val viewState = CreateInviteUiState.Setup(
            selectableCalendarsWithWritePermission = listOf(PreviewData.jobCalendar),
            selectableCalendarsWithReadPermission = calendars
        )
        CreateInvitePermissionSelectionView(viewState, remember {{}}, rememberNavController())
    }

    /**
     * Unlike the other sheet wrappers here, this one passes bottomSheetState explicitly as null.
     */
    private val `lambda$881110917`: @Composable () -> Unit = {
        SuperSheet(
            onDismissRequest = remember {{}},
            bottomSheetState = null
        ) { `lambda$821179581`() }
    }
}
