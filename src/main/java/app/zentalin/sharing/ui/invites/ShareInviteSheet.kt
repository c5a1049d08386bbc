/*
 * Shows an invite's sharing screen in a sheet that fills the parent. A Scaffold with a titled
 * navigation header wraps ShareInviteView, and dismissal goes to onDismiss.
 */
package app.zentalin.sharing.ui.invites

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import app.zentalin.R
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.components.sheets.NativeSheetHeight
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.domain.models.Invite

@Composable
fun ShareInviteSheet(
    invite: Invite,
    onDismiss: () -> Unit,
) {
    SuperSheet(onDismissRequest = onDismiss, height = NativeSheetHeight.MatchParent) {
        // The Scaffold's inner padding is applied to ShareInviteView so its content is not drawn
        // under the top header.
        Scaffold(
            topBar = {
                // In the sheet the header shows a close button that goes through the back
                // dispatcher.
                NavigationHeader(
                    title = stringResource(R.string.share_invite_share_title),
                )
            },
            containerColor = Theme.colors.backgroundSecondary,
        ) { values ->
            ShareInviteView(
                invite = invite,
                modifier = Modifier.padding(values)
            )
        }
    }
}
