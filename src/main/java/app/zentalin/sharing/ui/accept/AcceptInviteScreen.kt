/*
 * Hosts the share invite acceptance flow in a navigation host inside a column that animates its
 * size changes. One view model, built from the app module and the token, drives the root
 * destination: its UI state picks which panel is drawn, and its navigation events push the
 * accepted destination. The content, error, loading and accepted panels send user events back
 * through the view model's handleEvent, while the no-user panel gets the nav controller instead.
 * The embedded login graph is registered in the same host.
 */
package app.zentalin.sharing.ui.accept

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import app.zentalin.cloud.ui.shared.embeddedLoginGraph
import app.zentalin.common.ui.compose.SuperNavHost
import app.zentalin.main.di.appModuleInstance

val AcceptSheetContentHeight = 400.dp
val AcceptSheetTopSpacer = 75.dp
val AcceptSheetInitialsBubbleHeight = 75.dp

/**
 * Root composable for the share invite acceptance flow.
 *
 * Owns the [NavHostController] and [AcceptInviteViewModel] and hosts the
 * [AcceptInviteRoutes.Root] and [AcceptInviteRoutes.Accepted] destinations
 * together with the embedded login graph.
 *
 * @param token Share invite token handed to the view model.
 */
@Composable
fun AcceptInviteScreen(token: String) {
    val navController = rememberNavController()
    // The initializer runs only when no view model exists yet for this owner, so the token is
    // captured on first creation and a later token does not replace it.
    val vm: AcceptInviteViewModel = viewModel {
        AcceptInviteViewModel.Factory.create(appModuleInstance, token)
    }
    Column(
        modifier = Modifier.animateContentSize(),
        verticalArrangement = Arrangement.Top,
    ) {
        SuperNavHost(controller = navController, startDestination = AcceptInviteRoutes.Root) {
            composable<AcceptInviteRoutes.Root> {
                val uiState by vm.uiState.collectAsStateWithLifecycle()
                // Starting at null lets the effect below run once with nothing to do before any
                // event arrives.
                val navEvent by vm.navEvents.collectAsStateWithLifecycle(initialValue = null)

                // Keyed on the collected value, so navigation runs when that value changes, not on
                // every emission.
                LaunchedEffect(navEvent) {
                    when (navEvent) {
                        AcceptInviteNavEvent.InviteAccepted -> navController.navigate(AcceptInviteRoutes.Accepted)
                        null -> Unit
                    }
                }

                // Binding to a local val allows smart casts, which the delegated uiState property
                // does not.
                when (val state = uiState) {
                    is AcceptInviteUiState.Initial -> Unit
                    is AcceptInviteUiState.Content -> AcceptInviteContent(
                        content = state,
                        onEvent = vm::handleEvent,
                    )
                    is AcceptInviteUiState.Error -> AcceptInviteError(
                        state = state,
                        onEvent = vm::handleEvent,
                    )
                    is AcceptInviteUiState.Loading -> AcceptInviteLoading(
                        onEvent = vm::handleEvent,
                    )
                    is AcceptInviteUiState.NoUser -> AcceptInviteNoUser(
                        state = state,
                        controller = navController,
                    )
                }
            }
            composable<AcceptInviteRoutes.Accepted>  { AcceptInviteAccepted(vm::handleEvent) }
            // Login destinations share navController with the invite routes.
            embeddedLoginGraph(navController)
        }
    }
}
