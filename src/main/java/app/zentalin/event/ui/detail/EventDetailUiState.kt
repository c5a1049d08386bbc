/*
 * Holds the event detail screen state: the event being edited, which starts as the private root
 * event, plus sheet flags, a calendar count and an unsaved flag.
 */
package app.zentalin.event.ui.detail

import app.zentalin.event.domain.models.Event
import app.zentalin.shared.domain.models.Notification

/**
 * Because event defaults to rootEvent, a fresh state shows the unedited event with unsaved false.
 */
data class EventDetailUiState(
    private val rootEvent: Event,
    val event: Event = rootEvent,
    val inputs: Inputs = Inputs(),
    val calendarCountForType: Int = 0,
    val unsaved: Boolean = false,
) {
    data class Inputs(
        val notificationForEditSheet: Notification? = null,
        val showNotificationEditSheet: Boolean = false,
        val showTemplateSelectionSheet: Boolean = false,
        val showTitleSheet: Boolean = false,
    )
}
