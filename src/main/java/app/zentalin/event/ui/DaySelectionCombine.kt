/*
 * Builds the day-selection UI state from the loaded event lists, the ad flag and a job count
 * reduced to a yes/no flag.
 */
package app.zentalin.event.ui

import app.zentalin.event.domain.models.Event

internal fun combineDaySelectionState(
    androidEvents: List<Event>,
    events: List<Event>,
    showAd: Boolean,
    jobCount: Int,
): DaySelectionUiState =
    DaySelectionUiState(
        androidEvents = androidEvents,
        events = events,
        showAd = showAd,
        hasMultipleJobs = jobCount > 1,
    )
