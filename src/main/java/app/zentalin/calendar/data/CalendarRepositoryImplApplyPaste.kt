/*
 * Copies a paste item's days onto consecutive calendar days from a start day, storing each event
 * as a new row with its breaks. Existing shifts are cleared either across the whole span up front
 * or per day and template, and every new uuid is appended to exportUuids.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.data.db.toData
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.PasteItem

/**
 * Applies a [PasteItem] sequence to the calendar starting at [startDay].
 */
internal suspend fun CalendarRepositoryImpl.applyPaste(deleteExisting: Boolean, startDay: CalendarDay, pasteItem: PasteItem, exportUuids: MutableList<String>) {
    if (deleteExisting) {
        // The span is inclusive: with days = 3 from day D, the last pasted day is D+2.
        val endDay = startDay.calendarDayByAdding(pasteItem.days - 1)
        deleteEvents(shiftsBetween(startDay, endDay))
    }
    val pastedUuids = mutableSetOf<String>()
    val repeatDays = pasteItem.days
    (0 until pasteItem.days).forEach { index ->
        val target = startDay.calendarDayByAdding(index)
        val moduloIdx = index % repeatDays
        // Offsets with no source entry paste nothing.
        val sourceDay = pasteItem.pasteItemDays.firstOrNull { it.day == moduloIdx } ?: return@forEach
        sourceDay.events.forEach { ev ->
            val template = templateDao.getTemplateByUuidRequired(ev.template.uuid)
            if (!deleteExisting) {
                // Replaces same-template shifts on the target day but spares ones pasted in this
                // call, so sibling copies survive.
                findShiftsFor(target)
                    .filter { it.template.uuid == template.template.templateUuid && it.uuid !in pastedUuids }
                    .forEach { conflict ->
                        findEventByUuid(conflict.uuid)?.also { deleteEvent(it) }
                    }
            }
            val newUuid = SuperId.uuidBase62()
            // The copy gets a fresh uuid and starts with cleared sync state
            val newEv = ev.copy(
                date = target.toDateInt(),
                uuid = newUuid,
                breaks = copyBreaks(ev),
                syncId = null,
                synced = false,
                syncedAt = 0.0,
            )
            val evId = calendarDao.insertEvent(newEv.toData(0L, template.template.id))
            // Breaks are inserted after the event because they need its generated row id.
            calendarDao.insertBreaks(newEv.breaks.map { it.toData(eventId = evId) })
            exportUuids += newEv.uuid
            pastedUuids += newEv.uuid
        }
    }
}
