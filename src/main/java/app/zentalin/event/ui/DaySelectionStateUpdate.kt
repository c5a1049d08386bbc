/*
 * Lets a coroutine push a new day-selection state to the fragment on the main thread.
 */
package app.zentalin.event.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DaySelectionFragment.updateDaySelectionState(state: DaySelectionUiState) {
    // The caller suspends until the fragment has shown the state.
    withContext(Dispatchers.Main) {
        showDaySelectionState(state)
    }
}
