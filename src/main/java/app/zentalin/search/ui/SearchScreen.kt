/*
 * Shows the search screen inside ZentalinScreen and builds a SearchViewModel for the given query
 * through its Factory and the app module. The collected UI state drives SearchContent, whose
 * events go back to handleUiEvent. Navigation events from the view model are handed to the
 * caller's callbacks and then cleared.
 */
package app.zentalin.search.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.main.di.appModuleInstance

@Composable
fun SearchScreen(query: String, openEvent: (SearchNavEvent.OpenEvent) -> Unit, closeScreen: () -> Unit) {

    ZentalinScreen {

        // The initializer runs only when no view model exists yet for this owner, so a later query
        // value does not rebuild it.
        val viewModel: SearchViewModel = viewModel {
            SearchViewModel.Factory(query).create(appModuleInstance)
        }
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        // Starts as null, so nothing is dispatched before the flow emits.
        val navEvent by viewModel.navEvent.collectAsStateWithLifecycle(null)
        // Dispatch the pending navigation event once, then clear it
        LaunchedEffect(navEvent) {
            when (val event = navEvent) {
                is SearchNavEvent.OpenEvent -> openEvent(event)
                SearchNavEvent.CloseScreen -> closeScreen()
                null -> Unit
            }
            viewModel.resetNavEvent()
        }
        SearchContent(
            state = uiState,
            onEvent = viewModel::handleUiEvent
        )
    }
}
