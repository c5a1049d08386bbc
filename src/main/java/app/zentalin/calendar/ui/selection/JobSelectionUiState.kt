/*
 * Holds the job selection screen's state, which by default is an empty list with creation allowed.
 */
package app.zentalin.calendar.ui.selection

import app.zentalin.calendar.domain.models.Calendar

data class JobSelectionUiState(
    val jobs: List<Calendar> = emptyList(),
    val canCreateNewJob: Boolean = true,
)
