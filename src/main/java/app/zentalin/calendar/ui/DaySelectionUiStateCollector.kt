/*
 * Feeds view model UI state into the fragment. Each emission is applied on the main thread inside
 * uiUpdateMutex. collectLatest cancels an update that is still waiting when a newer state arrives.
 * observeUiState restarts collection each time the lifecycle reaches the given state again.
 */
package app.zentalin.calendar.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun DaySelectionFragment.collectUiState() {
    viewModel.uiState.collectLatest { uiState ->
        withContext(Dispatchers.Main) {
            // The lock keeps entriesChanged from overlapping any other code that holds
            // uiUpdateMutex.
            uiUpdateMutex.withLock {
                entriesChanged(uiState.events, uiState.androidEvents, uiState.showAd)
            }
        }
    }
}

internal suspend fun DaySelectionFragment.observeUiState(fragment: Fragment, state: Lifecycle.State) {
    fragment.repeatOnLifecycle(state) {
        collectUiState()
    }
}
