/*
 * Backs the template selection sheet. It combines the active, non-deleted templates with the
 * shifts already on the day into a filtered list. A selection event either updates the shift being
 * edited or creates a new shift for that day, and only a newly created shift triggers a delayed
 * calendar-interaction notification.
 */
package app.zentalin.templates.ui.selection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.main.di.AppModule
import app.zentalin.templates.domain.TemplateRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal class TemplateSelectionViewModel(
    private val day: CalendarDay,
    private val selectedEntry: Event?,
    private val eventRepository: ZentalinEventRepository,
    private val notificationCenter: NotificationCenter,
    private val templateRepository: TemplateRepository,
    private val appScope: CoroutineScope
) : ViewModel() {

    /**
     * Alle Vorlagen, die noch nicht als [Event] am ausgewählten [day] existieren,
     * außer der Vorlage des ausgewählten Eintrags.
     */
    val templatesDataSource = combine(
        templateRepository.observeTemplatesNotDeleted(onlyArchived = false),
        eventRepository.observeShiftsForDay(day)
    ) { templates, events ->
        templates.filter { template ->
            events.none {
                // A template is dropped when some shift on the day already uses it, unless that
                // shift is the entry being edited; e.g. when editing shift A (template T1) while
                // shift B (template T2) is also on the day, T1 stays and T2 is hidden.
                it.template.uuid == template.uuid && it.uuid != selectedEntry?.uuid
            }
        }
    }

    fun handleUiEvent(event: TemplateSelectionUiEvent) {
        when (event) {
            is TemplateSelectionUiEvent.TemplateSelected -> {
                // Update or create the shift.
                viewModelScope.launch {
                    // Use the selectedEntry for updating if it exists.
                    if (selectedEntry != null) {
                        eventRepository.updateWithTemplate(selectedEntry, event.template)
                        // Returning here skips both shift creation and the notification, so
                        // editing an existing shift never posts it.
                        return@launch
                    }
                    // Otherwise create a new shift.
                    eventRepository.createShiftWithTemplate(
                        day = day,
                        template = event.template,
                        null,
                        null
                    )
                    // After creating, notify that the user interacted with the calendar.
                    appScope.launch {
                        // This runs in the app scope rather than viewModelScope, so the delayed
                        // post is not tied to this view model's lifetime.
                        delay(300L)
                        notificationCenter.post(NotificationMessage.UserInteractedWithCalendar)
                    }
                }
            }
        }
    }

    /**
     * Takes the event and template repositories, the notification center and the app-wide
     * coroutine scope from the app module.
     */
    object Factory {
        fun create(day: CalendarDay, selectedEntry: Event?, appModule: AppModule) = TemplateSelectionViewModel(
            day = day,
            selectedEntry = selectedEntry,
            eventRepository = appModule.eventModule.zentalinEventRepository,
            notificationCenter = appModule.notificationCenter,
            templateRepository = appModule.templateModule.templateRepository,
            appScope = appModule.coroutineScope
        )
    }
}
