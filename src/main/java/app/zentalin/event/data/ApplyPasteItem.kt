/*
 * Pastes a copied block of days onto the calendar from a start day, creating fresh events from
 * each pasted event's template. With deleteExisting, every shift in the target range is deleted
 * first; otherwise only same-template shifts in selected calendars are removed per day before each
 * insert. Each new event gets a new uuid, cleared cloud state, its breaks and computed
 * notifications, and its uuid goes into the caller's exportUuids.
 */
package app.zentalin.event.data

import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.PasteItem
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData

internal suspend fun ZentalinEventRepositoryImpl.applyPasteItem(
    deleteExisting: Boolean,
    startDay: CalendarDay,
    pasteItem: PasteItem,
    exportUuids: MutableList<String>,
) {
    if (deleteExisting) {
        val firstDay = startDay
        // The range is inclusive, so a 3-day paste starting on day D ends on D+2.
        val lastDay = startDay.calendarDayByAdding(pasteItem.days - 1)
        val shiftsBetweenSelected = shiftsBetweenSelected(firstDay, lastDay)
        deleteEvents(shiftsBetweenSelected)
    }

    // Tracks events created by this paste so a second pasted event with the same template on the
    // same day does not delete the first.
    val pastedUuids = mutableSetOf<String>()
    for (i in 0..<pasteItem.days) {
        val currentDay = startDay.calendarDayByAdding(i)
        // Since i is always below days, dayIndex equals i; days with no entry in pasteItemDays are
        // skipped.
        val dayIndex = i % pasteItem.days
        val pasteDay = pasteItem.pasteItemDays.firstOrNull { it.day == dayIndex } ?: continue
        for (event in pasteDay.events) {
            // Events whose template is not found, or whose calendar is missing or deleted, are
            // skipped silently.
            val templateAndCalendar = templateDao.findFullTemplateByUuid(event.template.uuid, null) ?: continue
            val calendar = templateAndCalendar.calendar
            if (calendar == null || calendar.deleted) continue

            if (!deleteExisting) {
                // Remove existing shifts of the same template on this day before pasting
                val shiftsForDay = findShiftsForDay(currentDay)
                for (shiftForDay in shiftsForDay) {
                    if (shiftForDay.template.uuid == templateAndCalendar.template.templateUuid && shiftForDay.calendar.selected && shiftForDay.uuid !in pastedUuids) {
                        val existingEvent = findEventByUuid(shiftForDay.uuid)
                        if (existingEvent != null) {
                            deleteEvent(existingEvent)
                        }
                    }
                }
            }

            val uuid = SuperId.uuidBase62()
            val copyBreaks = event.copyBreaks()
            val copyEvent =
                event.copy(
                    date = currentDay.toDateInt(),
                    breaks = copyBreaks,
                    uuid = uuid,
                    cloudId = null,
                    cloudInSync = false,
                    localLastModified = 0.0,
                )

            val createdEventId = eventDao.insertOrIgnoreLocally(
                copyEvent.toData(
                    0L,
                    templateAndCalendar.template.id,
                    templateAndCalendar.template.calendarId,
                )
            )
            // Breaks are linked to the new event through the id returned by the insert.
            eventDao.insertBreaks(
                copyEvent.breaks.map {
                    it.toData(eventId = createdEventId)
                }
            )
            val notifications = copyEvent.calculateNotifications().map { it.toData(0L, createdEventId, null) }
            eventDao.insertNotifications(notifications)
            // The caller's list is filled in place, so it collects uuids from all pasted days.
            exportUuids.add(copyEvent.uuid)
            pastedUuids.add(copyEvent.uuid)

        }
    }
}
