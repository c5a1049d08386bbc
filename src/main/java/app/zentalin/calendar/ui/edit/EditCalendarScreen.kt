/*
 * Hosts the calendar edit flow in its own nested navigation graph, with a root destination and a
 * destination for authorized user details. At the root, EditCalendarViewModel is created through
 * its Factory from the app module instance. Its UI state is passed to EditCalendarContent, which
 * sends user actions back through handleUiEvent. Its navigation events are collected as state, and
 * a CloseScreen event calls onClose with the event's calendar id. The details destination leaves
 * by navigating up the shared controller.
 */
package app.zentalin.calendar.ui.edit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.ui.compose.SuperNavHost
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.main.di.appModuleInstance
import app.zentalin.sharing.domain.models.AuthorizedUserId
import app.zentalin.sharing.ui.invites.AuthorizedUserDetailsRoute
import app.zentalin.sharing.ui.invites.AuthorizedUserDetailsScreen

@Composable
fun EditCalendarScreen(
    onClose: (calendarId: CalendarId?) -> Unit,
    calendarId: CalendarId?,
    type: CalendarType,
) = ZentalinScreen {
    val navController = rememberNavController()
    SuperNavHost(
        controller = navController,
        startDestination = EditCalendarRoutes.Root,
    ) {
        composable<EditCalendarRoutes.Root> {

            val viewModel: EditCalendarViewModel = viewModel(
                initializer = remember<CreationExtras.() -> EditCalendarViewModel>(calendarId, type) {
                    {
                        EditCalendarViewModel.Factory(calendarId, type).create(appModuleInstance)
                    }
                }
            )

            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // The initial value of null covers the time before the first emission, which the null
            // branch below ignores.
            val navEventState by viewModel.navEvent.collectAsStateWithLifecycle(initialValue = null)

            // Keyed on the event, so this reruns for each new value, and resetNavEvent is called
            // after every one, including null.
            LaunchedEffect(navEventState) {
                when (navEventState) {
                    is EditCalendarNavEvent.CloseScreen -> onClose((navEventState as EditCalendarNavEvent.CloseScreen).createdCalendarId)
                    null -> Unit
                }
                viewModel.resetNavEvent()
            }

            EditCalendarContent(
                state = uiState,
                handleUiEvent = remember(viewModel) {
                    viewModel::handleUiEvent
                },
                controller = navController,
            )

        }
        composable<AuthorizedUserDetailsRoute> { backStackEntry ->
            val route = backStackEntry.toRoute<AuthorizedUserDetailsRoute>()
            AuthorizedUserDetailsScreen(
                userId = AuthorizedUserId(route.userId),
                onClose = remember(navController) { { navController.navigateUp() } },
            )
        }
    }
}
