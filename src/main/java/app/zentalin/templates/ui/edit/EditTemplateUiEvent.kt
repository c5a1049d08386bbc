/*
 * Defines the closed set of actions the template editing screen can report. Actions that need no
 * data are singleton data objects, and actions that carry a value are data classes, so equal
 * payloads compare as equal events. Because the interface is sealed, a `when` over these events
 * can be checked as exhaustive without an else branch.
 */
package app.zentalin.templates.ui.edit

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.utils.TimeInterval
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.Notification
import app.zentalin.templates.domain.Template

/**
 * Every event type must be declared in this module, so adding one makes any exhaustive `when` over
 * this interface fail to compile until the new case is handled.
 */
sealed interface EditTemplateUiEvent {

    data object ConfirmDelete : EditTemplateUiEvent

    data class ConfirmDeleteBreak(val br: Break) : EditTemplateUiEvent

    data object ConfirmRestore : EditTemplateUiEvent

    data object ConfirmArchive : EditTemplateUiEvent

    data object DonePressed : EditTemplateUiEvent
    data class UpdateJob(val calendarId: CalendarId) : EditTemplateUiEvent

    data class CopyTemplate(val targetJob: CalendarId) : EditTemplateUiEvent

    data class ChangeTitle(val title: String) : EditTemplateUiEvent

    data class ChangeIcon(val abbreviation: String) : EditTemplateUiEvent

    data class ChangeColor(val color: String) : EditTemplateUiEvent

    /**
     * The location is nullable, so this event can be sent without any location.
     */
    data class ChangeLocation(val location: Location?) : EditTemplateUiEvent

    data class ChangeAllDay(val allDay: Boolean) : EditTemplateUiEvent

    data class ChangeStartEnd(
        val start: TimeInterval, val end: TimeInterval
    ) : EditTemplateUiEvent

    data class NewBreak(val newBreak: Break) : EditTemplateUiEvent

    data class NewNotification(val newNotification: Notification) : EditTemplateUiEvent

    data class UpdateBreak(val br: Break) : EditTemplateUiEvent

    /**
     * Unlike NewNotification, this payload is nullable.
     */
    data class UpdateNotification(val notification: Notification?) : EditTemplateUiEvent

    /**
     * The five Apply events that follow carry no data, so anything they need must come from state
     * held outside the event.
     */
    data object ApplyLocationInCalendar : EditTemplateUiEvent

    data object ApplyTimesInCalendar : EditTemplateUiEvent

    data object ApplyAllDayInCalendar : EditTemplateUiEvent

    data object ApplyBreaksInCalendar : EditTemplateUiEvent

    data object ApplyNotificationsInCalendar : EditTemplateUiEvent

    data class EditNotification(val notification: Notification?) : EditTemplateUiEvent

    data class ShowApplyDialog(val dialog: ApplyDialog) : EditTemplateUiEvent

    /**
     * This flag and the flags of the next two events carry both states, so one event type serves
     * for showing and for hiding.
     */
    data class ShowTitleSheet(val show: Boolean) : EditTemplateUiEvent

    data class SelectTargetForCopyDialog(val show: Boolean) : EditTemplateUiEvent

    data class HighlightTitleRow(val highlight: Boolean) : EditTemplateUiEvent

    data class ApplySelectedTemplate(val template: Template) : EditTemplateUiEvent

}
