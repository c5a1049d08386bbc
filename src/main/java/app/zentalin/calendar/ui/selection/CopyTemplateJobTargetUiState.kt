/*
 * Holds the job calendars offered as copy targets and whether adding a job is allowed.
 */
package app.zentalin.calendar.ui.selection

import app.zentalin.calendar.domain.models.Calendar

data class CopyTemplateJobTargetUiState(
    val jobs: List<Calendar> = emptyList(),
    val canCreateNewJob: Boolean = true,
)
