/*
 * Builds template copies and works out how a template's values differ from the events linked to
 * it. duplicateTemplate looks up the target calendar and gives the copy new identifiers. It then
 * stores the copy through the template repository. findEventsAffectedByTemplateChange gets the
 * affected events from the event repository on the IO dispatcher. It sorts each event's uuid into
 * per-field sets that EventChanges bundles together.
 */
package app.zentalin.templates.domain

import android.content.res.Resources
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.common.domain.SuperId
import app.zentalin.event.domain.EventChanges
import app.zentalin.event.domain.ZentalinEventRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Service for managing template operations - duplication, change analysis
 */
class TemplateService(
    private val templateRepository: TemplateRepository,
    private val zentalinEventRepository: ZentalinEventRepository,
    private val calendarRepository: CalendarRepository,
    private val resources: Resources
) {

    /**
     * Duplicates a template with a new UUID and updated title
     */
    suspend fun duplicateTemplate(template: Template, targetCalendar: String): String {
        // Throws IllegalArgumentException when the calendar id is not found, before any uuid is
        // made or anything is stored.
        val calendar = requireNotNull(calendarRepository.getCalendar(CalendarId(targetCalendar)))

        val newUuid = SuperId.uuidBase62()
        // The suffix is joined after a single space, so "Early" becomes "Early" plus a space plus
        // the localized suffix text.
        val newTitle = template.title + " " + resources.getString(R.string.copy_template_title_suffix)

        // Copy all fields when duplicating a template, using a new internal uuid where needed
        val newBreaks = template.breaks.map { it.copy(uuid = SuperId.uuidBase62()) }
        // Each break and notification gets its own fresh uuid, so none of them shares an
        // identifier with the source template's entries.
        val newNotifications =
            template.notifications.map { it.copy(uuid = SuperId.uuidBase62()) }
        val duplicated = template.copy(
            uuid = newUuid,
            title = newTitle,
            breaks = newBreaks,
            notifications = newNotifications,
            calendar = calendar
        )
        // The copy is stored first, and only then is its new uuid handed back to the caller.
        templateRepository.createTemplate(duplicated)
        return duplicated.uuid
    }

    /**
     * Finds all events that would be affected by importing/updating a template
     */
    suspend fun findEventsAffectedByTemplateChange(template: Template): EventChanges =
        withContext(Dispatchers.IO) {
            // Each returned event is checked against the template field by field, and one event
            // can land in several of the sets below.
            val events = zentalinEventRepository.findEventsAffectedByTemplateChange(template)
            val allDayChanged = mutableSetOf<String>()
            val timeChanged = mutableSetOf<String>()
            val breaksChanged = mutableSetOf<String>()
            val notificationsChanged = mutableSetOf<String>()
            val locationChanged = mutableSetOf<String>()

            for (event in events) {
                // Events with an empty uuid are skipped because the sets are keyed by uuid.
                if (event.uuid.isEmpty()) continue

                // A change between all-day and timed is also counted as a time change.
                if (event.allDay != template.allDay) {
                    allDayChanged.add(event.uuid)
                    timeChanged.add(event.uuid)
                }
                // Start and end times are only compared when the template is not all-day.
                if (!template.allDay &&
                    (event.startTime != template.startTime || event.endTime != template.endTime)
                ) {
                    timeChanged.add(event.uuid)
                }

                // Breaks are compared without their uuids
                val eventBreaks = event.breaks.map { it.copy(uuid = "") }.toSet()
                val templateBreaks = template.breaks.map { it.copy(uuid = "") }.toSet()
                if (eventBreaks != templateBreaks) {
                    breaksChanged.add(event.uuid)
                }

                // Notifications are compared without their uuids and without their last field
                val eventNotifications = event.notifications
                    .map { it.copy("", it.component2(), it.component3(), it.component4(), null) }
                    .toSet()
                // Only the second to fourth notification components take part in the comparison,
                // so notifications that differ only in uuid or the fifth field count as equal.
                val templateNotifications = template.notifications
                    .map { it.copy("", it.component2(), it.component3(), it.component4(), null) }
                    .toSet()
                if (eventNotifications != templateNotifications) {
                    notificationsChanged.add(event.uuid)
                }

                if (event.location != template.location) {
                    locationChanged.add(event.uuid)
                }
            }
            // The sets are passed in the order allDay, time, breaks, notifications, location.
            return@withContext EventChanges(
                allDayChanged,
                timeChanged,
                breaksChanged,
                notificationsChanged,
                locationChanged
            )
        }
}
