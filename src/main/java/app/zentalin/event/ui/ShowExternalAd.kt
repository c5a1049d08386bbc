package app.zentalin.event.ui

/**
 * Determines whether an external ad should be shown.
 *
 * Delegates to the fragment's shouldShowExternalAd use case.
 */
suspend fun DaySelectionFragment.showExternalAd() = shouldShowExternalAd()
