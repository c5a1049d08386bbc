/*
 * Chooses whether to show the template picker sheet or the template editor for the fragment's
 * current day.
 */
package app.zentalin.event.ui

import android.content.Intent
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.ui.theme.startSlideUpActivity
import app.zentalin.templates.ui.edit.EditTemplateActivity
import app.zentalin.templates.ui.selection.TemplateSelectionSheetFragment

private suspend fun DaySelectionFragment.openTemplateOrSheet() {
    val hasTemplates = templateRepository.hasTemplates()
    val hasMultipleCalendars = calendarRepository.getCalendarCountForTypeNotDeleted(CalendarType.Job) > 1

    // The sheet opens when templates exist or when there is more than one non-deleted Job
    // calendar. Otherwise the editor opens directly.
    if (hasTemplates || hasMultipleCalendars)
        TemplateSelectionSheetFragment.showIn(parentFragmentManager, day, null)
    else {
        val intent = Intent(requireContext(), EditTemplateActivity::class.java).apply {
            // The day is passed as a date int under autoInsertDay. If the fragment has no
            // activity, nothing starts.
            putExtra("autoInsertDay", day.toDateInt())
            putExtra("modalActivity", true)
        }
        this.activity?.startSlideUpActivity(intent)
    }
}
