/*
 * Shows a full-height sheet with a three-screen flow for creating an invite, and all three screens
 * share one view model. The view model's state is collected once and passed down, and every screen
 * sends its events to the view model's handleUiEvent. The nav host starts on the permission
 * selection screen, and navigation between screens goes through the shared controller.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.zentalin.common.ui.components.sheets.NativeSheetHeight
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.compose.SuperNavHost
import app.zentalin.main.di.appModuleInstance

@Composable
fun CreateInviteSheet(onDismiss: () -> Unit) {
    // The controller is created outside the sheet content, so the nav host and each screen use
    // this one instance.
    val navController = rememberNavController()
    SuperSheet(onDismissRequest = onDismiss, height = NativeSheetHeight.MatchParent) {
        val viewModel: CreateInviteViewModel = viewModel(
            factory = viewModelFactory {
                // The factory builds the view model from appModuleInstance, and viewModel keeps
                // that instance across recompositions.
                initializer { CreateInviteViewModel.Factory.create(appModuleInstance) }
            }
        )
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        SuperNavHost(
            controller = navController,
            startDestination = CreateInviteSheetNavRoute.SelectPermissions
        ) {
            composable<CreateInviteSheetNavRoute.SelectPermissions> {
                // Copying to a local lets the `is` check smart-cast it, which a delegated property
                // would not allow.
                val state = uiState
                // While the state is anything other than Setup, this destination renders nothing.
                if (state is CreateInviteUiState.Setup) {
                    CreateInvitePermissionSelectionView(
                        setup = state,
                        handleUiEvent = viewModel::handleUiEvent,
                        controller = navController
                    )
                }
            }
            composable<CreateInviteSheetNavRoute.NotificationPermission> {
                CreateInviteNotificationPermissionView(
                    controller = navController,
                    onEvent = viewModel::handleUiEvent
                )
            }
            composable<CreateInviteSheetNavRoute.ShareOverview> {
                // This screen receives the whole state and not just the Setup case, unlike the
                // first screen.
                CreateInviteShareView(
                    uiState = uiState,
                    handleUiEvent = viewModel::handleUiEvent
                )
            }
        }
    }
}
