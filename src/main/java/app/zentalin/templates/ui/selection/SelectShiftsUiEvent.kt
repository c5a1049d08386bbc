/*
 * User actions for the selection screen: toggle a job, toggle a template by UUID, or save.
 */
package app.zentalin.templates.ui.selection

import app.zentalin.calendar.domain.models.Calendar

sealed interface SelectShiftsUiEvent {
    data class ToggleJob(val job: Calendar) : SelectShiftsUiEvent
    data class ToggleShift(val templateUuid: String) : SelectShiftsUiEvent
    data object Save : SelectShiftsUiEvent
}
