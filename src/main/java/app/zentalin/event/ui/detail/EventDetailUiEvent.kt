/*
 * Defines the closed set of user actions the event detail screen can report, each subtype carrying
 * only the values that action needs; because the interface is sealed, an exhaustive `when` over it
 * must handle every subtype.
 */
package app.zentalin.event.ui.detail

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.Notification

sealed interface EventDetailUiEvent {
    data class NewNotification(val newNotification: Notification) : EventDetailUiEvent
    data class NewBreak(val newBreak: Break) : EventDetailUiEvent
    data class ConfirmDeleteBreak(val br: Break?) : EventDetailUiEvent
    data class UpdateBreak(val br: Break) : EventDetailUiEvent
    data class EditNotification(val notification: Notification?) : EventDetailUiEvent
    data class UpdateNotification(val notification: Notification?) : EventDetailUiEvent
    /**
     * Carries both times and calendar days, so a start and end on different days arrive in one
     * event.
     */
    data class ChangeStartEndEvent(val event: Event, val startTime: Double, val endTime: Double, val startDay: CalendarDay, val endDay: CalendarDay) : EventDetailUiEvent
    /**
     * Unlike ChangeStartEndEvent, this carries times only, with no event or days.
     */
    data class ChangeStartEndShift(val startTime: Double, val endTime: Double) : EventDetailUiEvent
    data class ChangeAllDay(val allDay: Boolean) : EventDetailUiEvent
    data class ChangeTitle(val title: String) : EventDetailUiEvent
    data class NoteChanged(val note: String?) : EventDetailUiEvent
    data class LocationChanged(val location: Location?) : EventDetailUiEvent
    data class ShowTitleSheet(val show: Boolean) : EventDetailUiEvent
    data class ShowTemplateSelectionSheet(val show: Boolean) : EventDetailUiEvent
    data class ShowNotificationEditSheet(val show: Boolean) : EventDetailUiEvent
    /**
     * Deletion needs no payload, so every use shares this single data object instance.
     */
    data object ConfirmDelete : EventDetailUiEvent
    data class CalendarChanged(val targetCalendar: Calendar) : EventDetailUiEvent
    data class ApplySelectedEvent(val event: Event) : EventDetailUiEvent
    data class RecurrenceRuleChanged(val rule: String?) : EventDetailUiEvent
}
