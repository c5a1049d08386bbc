/*
 * Runs a nested navigation graph for calendar details inside a ZentalinScreen, with its own
 * NavController. The root destination builds a DefaultCalendarDetailsViewModel from the app
 * module, draws content once the state leaves Initial, and sends UI events back to the view model.
 * A CloseScreen navigation event calls the caller's closeScreen. A second destination decodes
 * AuthorizedUserDetailsRoute and shows the authorized-user screen on the same NavController, which
 * is also handed to the root content.
 */
package app.zentalin.calendar.ui.detail.default_

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.compose.enterTransition
import app.zentalin.common.ui.compose.exitTransition
import app.zentalin.common.ui.compose.popEnterTransition
import app.zentalin.common.ui.compose.popExitTransition
import app.zentalin.main.di.appModuleInstance
import app.zentalin.sharing.domain.models.AuthorizedUserId
import app.zentalin.sharing.ui.invites.AuthorizedUserDetailsScreen
import app.zentalin.sharing.ui.invites.list.AuthorizedUserDetailsRoute

@Composable
fun DefaultCalendarDetailsScreen(closeScreen: () -> Unit) {
    ZentalinScreen {
        val navController = rememberNavController()

        // Remembering the builder keyed on closeScreen and navController keeps one graph lambda
        // across recompositions and rebuilds it only when either key changes.
        val navGraphBuilder: NavGraphBuilder.() -> Unit = remember(closeScreen, navController) {
            {
                composable<CalendarDetailsRoutes.Root> {
                    val viewModel = viewModel<DefaultCalendarDetailsViewModel>(
                        initializer = { DefaultCalendarDetailsViewModel.Factory.create(appModuleInstance) }
                    )

                    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
                    // With an initial value of null, nothing is acted on until the view model
                    // emits a navigation event.
                    val navEvent by viewModel.navEvents.collectAsStateWithLifecycle(initialValue = null)

                    // Keyed on the collected event, so the effect restarts whenever that value
                    // changes.
                    LaunchedEffect(navEvent) {
                        when (navEvent) {
                            DefaultCalendarDetailsNavigationEvent.CloseScreen -> closeScreen()
                            null -> Unit
                        }
                    }

                    // Initial draws nothing, so the destination stays blank until the view model
                    // publishes Content.
                    when (val state = uiState) {
                        is DefaultCalendarDetailsUiState.Initial -> Unit
                        is DefaultCalendarDetailsUiState.Content -> DefaultCalendarDetailsContent(
                            uiState = state,
                            onEvent = viewModel::handleUiEvent,
                            navController = navController
                        )
                    }
                }

                composable<AuthorizedUserDetailsRoute> { backStackEntry ->
                    val route = backStackEntry.toRoute<AuthorizedUserDetailsRoute>()
                    // The raw userId from the route is wrapped in AuthorizedUserId, and the nested
                    // navController is passed rather than an outer one.
                    AuthorizedUserDetailsScreen(AuthorizedUserId(route.userId), navController)
                }
            }
        }

        // Root is the start destination, and the shared transitions apply to every move within
        // this graph.
        NavHost(
            navController = navController,
            startDestination = CalendarDetailsRoutes.Root,
            enterTransition = enterTransition,
            exitTransition = exitTransition,
            popEnterTransition = popEnterTransition,
            popExitTransition = popExitTransition,
            builder = navGraphBuilder
        )
    }
}
