/*
 * Keeps the edited template's calendar if the list still holds it; otherwise switches to the
 * list's default calendar.
 */
package app.zentalin.templates.ui.edit

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.isDefault
import kotlinx.coroutines.flow.update

internal fun EditTemplateViewModel.selectDefaultCalendar(list: List<Calendar>) {
  val selectedCalendarExists = list.any { it.calendarId == editingTemplate.value.calendar.calendarId }
  if (selectedCalendarExists) {
    return
  }
  // first throws if no calendar is default, including on an empty list.
  editingTemplate.update { it.copy(calendar = list.first { it.isDefault() }) }
}
