package app.zentalin.event.ui

import kotlinx.coroutines.sync.withLock

/**
 * Updates [DaySelectionFragment] recycler view entries when receiving updates
 * from [DaySelectionUiState].
 *
 * We use mutex to avoid overlapping calls between [entriesChanged].
 */
suspend fun DaySelectionFragment.updateEntries(
    uiState: DaySelectionUiState,
) = uiUpdateMutex.withLock {
    // The lock makes each entriesChanged call finish before the next one starts.
    entriesChanged(
        uiState.events,
        uiState.androidEvents,
        uiState.showAd,
        uiState.hasMultipleJobs
    )
}
