/*
 * Feeds each latest UI state to updateEntries, cancelling unfinished work whenever newer state
 * arrives.
 */
package app.zentalin.event.ui

import kotlinx.coroutines.flow.collectLatest

suspend fun DaySelectionFragment.collectUiState(): Nothing {
    viewModel.uiState.collectLatest { state ->
        updateEntries(state)
    }
    error("SharedFlow never completes, this call should never return.")
}
