/*
 * Selection screen state: available jobs, templates grouped by calendar id, current selections,
 * the two flags the activity passes in, and a changed marker.
 */
package app.zentalin.templates.ui.selection

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.templates.domain.Template

data class SelectShiftsUiState(
    val jobs: List<Calendar> = emptyList(),
    val templates: Map<CalendarId, List<Template>> = emptyMap(),
    val selectedTemplates: List<String> = listOf(),
    val selectedJobs: List<CalendarId> = listOf(),
    val excludeMode: Boolean = false,
    val filterResultForJobs: Boolean = false,
    val hasChanges: Boolean = false
) {
    /**
     * Only the two selection lists, without the loaded data or flags.
     */
    data class Inputs(
        val selectedJobs: List<CalendarId>,
        val selectedTemplates: List<String>,
    )
}
