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
    SuperSheet(onDismiss = onDismiss, sheetHeight = NativeSheetHeight.MatchParent) {
        // Read inside SuperSheet's content, so any close action SuperSheet provides reaches the
        // header's close button.
        val onClose = LocalCloseBottomSheet.current
        // Scaffold's content padding is passed to the view so it is not drawn beneath the header.
        Scaffold(
            topBar = {
                NavigationHeader(
                    title = stringResource(R.string.share_invite_share_title),
                    onClose = onClose,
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
