/*
 * Holds fixed composable pieces for the notification-permission step of invite creation: a header
 * with the new-invite title, a decline label, and a sheet that shows
 * CreateInviteNotificationPermissionView. The sheet lambda calls the view lambda, so the view
 * appears only inside the sheet.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.rememberNavController

import app.zentalin.R
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.theme.Theme

object `ComposableSingletons$CreateInviteNotificationPermissionViewKt` {
    internal val `lambda$-874282130`: @Composable () -> Unit = {
        NavigationHeader(stringResource(R.string.invites_list_new_invite))
    }

    /**
     * The RowScope receiver means this label can only be invoked from a slot that supplies a
     * RowScope.
     */
    internal val `lambda$550602435`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.create_invite_notification_decline_notification),
            style = Theme.types.normal
        )
    }

    /**
     * rememberNavController gives this composition its own controller, and remember keeps one
     * empty callback across recompositions.
     */
    private val `lambda$1868091184`: @Composable () -> Unit = {
        val navController = rememberNavController()
        CreateInviteNotificationPermissionView(navController, remember {{}})
    }

    /**
     * The dismiss callback is empty, so dismissing the sheet triggers nothing.
     */
    private val `lambda$576126824`: @Composable () -> Unit = {
        SuperSheet(
            onDismissRequest = remember {{}},
        ) { `lambda$1868091184`() }
    }
}
