/*
 * Applies a rotation to a range of calendar days by creating one shift for each template assigned
 * to each day's rotation slot. With deleteExisting set, the shifts returned by
 * shiftsBetweenSelected for the range are removed first. Otherwise, only shifts of the same
 * template on a selected calendar are replaced, day by day. Every deleted or created uuid is
 * appended to the caller's exportUuids.
 */
package app.zentalin.event.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.toTimeIntervall
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.templates.data.mappers.toDomain

internal suspend fun ZentalinEventRepositoryImpl.applyTemplateRotationBlock(
    deleteExisting: Boolean,
    startDay: CalendarDay,
    endDay: CalendarDay,
    exportUuids: MutableList<String>,
    selectedRotation: Rotation
) {
    if (deleteExisting) {
        val toDelete = shiftsBetweenSelected(startDay, endDay)
        deleteEvents(toDelete)
        exportUuids.addAll(toDelete.map { it.uuid })
    }

    // Both ends are included, so a dayDistance of 6 visits seven days.
    val days = CalUtil[context].dayDistance(startDay, endDay) + 1
    for (offset in 0 until days) {
        val current = startDay.calendarDayByAdding(offset)
        // The rotation repeats over the range: with a 4-day rotation, offset 5 maps to slot 1.
        val idx = offset % selectedRotation.days
        // The last rotation day matching the index wins
        val rd = selectedRotation.templateDays.lastOrNull { it.day == idx } ?: continue
        rd.templateIds.forEach { uuid ->
            val full = templateDao.findFullTemplateByUuid(uuid, null) ?: return@forEach
            val cal = full.calendar ?: return@forEach
            if (cal.deleted) return@forEach
            if (!deleteExisting) {
                // Replace shifts of the same template already on this day
                val dayShifts = findShiftsForDay(current)
                val dupOnDay = dayShifts.filter { it.template.uuid == uuid && it.calendar.selected }
                dupOnDay.forEach { orig ->
                    findEventByUuid(orig.uuid)?.let {
                        deleteEvent(it)
                        exportUuids.add(it.uuid)
                    }
                }
            }
            val tpl = full.toDomain()
            val start = full.template.startTime.toTimeIntervall()
            val end = full.template.endTime.toTimeIntervall()
            // The new shift's uuid is recorded alongside the deleted ones for export.
            val shiftUuid = internalCreateShiftWithTemplate(current, tpl, start, end)
            exportUuids.add(shiftUuid)
        }
    }
}
