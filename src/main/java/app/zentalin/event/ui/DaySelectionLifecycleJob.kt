/*
 * Collects the view model's UI state while the fragment's lifecycle is at least the given state
 * and feeds each emission to entriesChanged on the main thread. Collection stops below that state
 * and restarts on return, and collectLatest abandons an update still running when newer state
 * arrives.
 */
package app.zentalin.event.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class DaySelectionLifecycleJob (private val fragment: Fragment, private val state: Lifecycle.State, private val daySelectionFragment: DaySelectionFragment) {
    suspend operator fun invoke() {
        // Suspends until the lifecycle is destroyed.
        fragment.repeatOnLifecycle(state) {
            daySelectionFragment.viewModel.uiState.collectLatest { uiState ->
                withContext(Dispatchers.Main) {
                    // The lock keeps list updates from overlapping with other holders of
                    // uiUpdateMutex.
                    daySelectionFragment.uiUpdateMutex.withLock {
                        daySelectionFragment.entriesChanged(
                            uiState.events,
                            uiState.androidEvents,
                            uiState.showAd,
                            uiState.hasMultipleJobs
                        )
                    }
                }
            }
        }
    }
}
