/*
 * For the fragment's day, decides whether to open the template editor directly or to show the
 * template selection sheet.
 */
package app.zentalin.event.ui

import android.content.Intent

import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.ui.theme.startSlideUpActivity
import app.zentalin.templates.ui.edit.EditTemplateActivity
import app.zentalin.templates.ui.selection.TemplateSelectionSheetFragment

internal suspend fun DaySelectionFragment.showTemplateOrEditor() {
    val hasAnyTemplate = this.templateRepository.hasTemplates()
    // True when more than one non-deleted Job calendar exists.
    val hasMultipleCalendars =
        this.calendarRepository.getCalendarCountForTypeNotDeleted(CalendarType.Job) > 1

    // The editor opens only with zero templates and at most one Job calendar; e.g. no templates
    // but two Job calendars still shows the sheet.
    if (!hasAnyTemplate && !hasMultipleCalendars) {
        val editorIntent = Intent(this.requireContext(), EditTemplateActivity::class.java).apply {
            // Inside apply, this is the Intent, so the labelled receiver is needed to reach the
            // fragment's day.
            putExtra("autoInsertDay", this@showTemplateOrEditor.day.toDateInt())
            putExtra("modalActivity", true)
        }
        // A detached fragment has no activity, so nothing starts.
        this.activity?.let { it.startSlideUpActivity(editorIntent) }
    } else {
        TemplateSelectionSheetFragment.showIn(
            this.parentFragmentManager,
            this.day,
            null
        )
    }
}
