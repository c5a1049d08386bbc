/*
 * Shows the invite-creation flow inside a bottom sheet, with sheet visibility deciding how long
 * its state lives. A view model in a separate store owner supplies a state flow that a nested
 * NavHost passes to the permission selection, notification permission and share overview screens.
 * When the sheet hides, the store is cleared and the keyed block rebuilds the collector and nav
 * controller, so reopening starts at permission selection with a new view model.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.activity.compose.BackHandler
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.zentalin.common.ui.compose.enterTransition
import app.zentalin.common.ui.compose.exitTransition
import app.zentalin.common.ui.compose.popEnterTransition
import app.zentalin.common.ui.compose.popExitTransition
import app.zentalin.common.ui.compose.rememberViewModelStoreOwner
import app.zentalin.main.di.appModuleInstance
import kotlinx.coroutines.launch

@Composable
fun CreateInviteBottomSheetContent(
    sheetState: SheetState,
    modifier: Modifier = Modifier,
) {
    // Kept apart from the screen's own store so clearing it discards only this sheet's view model.
    val viewModelStoreOwner = rememberViewModelStoreOwner()
    val coroutineScope = rememberCoroutineScope()

    // Drop the view model once the sheet is hidden so the next opening starts fresh
    LaunchedEffect(sheetState.isVisible) {
        if (!sheetState.isVisible) {
            viewModelStoreOwner.viewModelStore.clear()
        }
    }

    // The factory runs only when the store holds no view model, so after a clear the next lookup
    // builds a new one.
    val viewModel: CreateInviteViewModel =
        viewModel(viewModelStoreOwner = viewModelStoreOwner) {
            CreateInviteViewModel.Factory.create(
                appModule = appModuleInstance
            )
        }

    // Recreate state and navigation whenever the sheet visibility changes
    key(sheetState.isVisible) {
        val uiState = viewModel.uiState.collectAsStateWithLifecycle()
        val navController = rememberNavController()

        // Back hides the sheet only while it is visible; the NavHost, composed later, can still
        // take back presses to pop its own destinations first.
        BackHandler(enabled = sheetState.isVisible) {
            coroutineScope.launch {
                sheetState.hide()
            }
        }

        NavHost(
            navController = navController,
            startDestination = CreateInviteSheetNavRoute.SelectPermissions,
            modifier = modifier,
            enterTransition = enterTransition,
            exitTransition = exitTransition,
            popEnterTransition = popEnterTransition,
            popExitTransition = popExitTransition,
        ) {
            composable<CreateInviteSheetNavRoute.SelectPermissions> {
                val uiStateValue = uiState.value

                // Nothing is drawn on this destination until the state becomes Setup.
                if (uiStateValue is CreateInviteUiState.Setup) {
                    CreateInvitePermissionSelectionView(
                        setup = uiStateValue,
                        handleUiEvent = remember(viewModel) { viewModel::handleUiEvent },
                        controller = navController,
                    )
                }
            }
            composable<CreateInviteSheetNavRoute.NotificationPermission> {
                CreateInviteNotificationPermissionView(
                    controller = navController,
                    onEvent = remember(viewModel) { viewModel::handleUiEvent },
                )
            }
            // Unlike the selection screen, this one receives any state value, plus the sheet
            // state.
            composable<CreateInviteSheetNavRoute.ShareOverview> {
                CreateInviteShareView(
                    uiState = uiState.value,
                    handleUiEvent = remember(viewModel) { viewModel::handleUiEvent },
                    sheetState = sheetState,
                )
            }
        }
    }
}
