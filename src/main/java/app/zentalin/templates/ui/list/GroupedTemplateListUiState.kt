/*
 * Holds the template list screen state: either not loaded yet, or loaded content.
 */
package app.zentalin.templates.ui.list

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.templates.domain.Template

sealed interface GroupedTemplateListUiState {
    data object Initial : GroupedTemplateListUiState

    /**
     * Every field has a default, so Content() means an empty, Normal-mode list with nothing
     * archived.
     */
    data class Content(
        val editMode: Boolean = false,
        val mode: GroupedTemplateListMode = GroupedTemplateListMode.Normal,
        val jobs: List<Calendar> = emptyList(),
        val templates: Map<CalendarId, List<Template>> = emptyMap(),
        val archivedCount: Int = 0,
    ) : GroupedTemplateListUiState
}
