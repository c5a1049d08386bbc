/*
 * Holds ready-made composable lambdas for the notification permission screen. permissionViewLambda
 * shows the view with a fresh NavController and an event handler that does nothing. sheetLambda
 * puts that same lambda inside a SuperSheet whose dismiss does nothing. declineTextLambda is a
 * RowScope label for the decline action in the normal theme style.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.zentalin.R
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.theme.Theme

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsCreateInviteNotificationPermissionView {
    val permissionViewLambda: @Composable () -> Unit =
        @Composable {
            // rememberNavController runs inside the lambda because it has to be called during
            // composition.
            val navController: NavHostController = rememberNavController()
            CreateInviteNotificationPermissionView(navController = navController, onUiEvent = {})
        }

    val sheetLambda: @Composable () -> Unit =
        @Composable {
            SuperSheet(
                onDismiss = {},
                content = permissionViewLambda,
            )
        }

    val declineTextLambda: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = stringResource(R.string.create_invite_notification_decline_notification),
                style = Theme.types.normal,
            )
        }
}
