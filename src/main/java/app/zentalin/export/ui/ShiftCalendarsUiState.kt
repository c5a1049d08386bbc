/*
 * Immutable screen state: jobs, their templates grouped by job calendar id, and the serialized
 * device calendars offered as export targets.
 */
package app.zentalin.export.ui

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.templates.domain.Template

data class ShiftCalendarsUiState(
    val jobs: List<Calendar> = emptyList(),
    val templates: Map<CalendarId, List<TemplateWithTargetCalendar>> = emptyMap(),
    val defaultCalendarId: String? = null,
    val serializedCalendars: List<String> = emptyList(),
) {
    /**
     * One template with its resolved target calendar; default is true when no per-template choice
     * is stored for it.
     */
    data class TemplateWithTargetCalendar(
        val template: Template,
        val targetCalendar: EventCalendar,
        val default: Boolean,
    )
}
