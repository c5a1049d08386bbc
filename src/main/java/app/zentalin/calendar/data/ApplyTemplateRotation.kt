/*
 * Fills a range of days with shifts taken from a template rotation. Every event it deletes or
 * creates has its uuid added to exportUuids. With deleteExisting, all shifts that shiftsBetween
 * returns for the range are removed first. Otherwise, on each day only the shifts made from the
 * same template are replaced. Each day picks its rotation slot from its offset from startDay
 * modulo the rotation length.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Rotation
import app.zentalin.calendar.domain.models.RotationDay
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.calUtil
import app.zentalin.common.utils.toTimeIntervall
import app.zentalin.templates.data.db.toDomain

internal suspend fun applyTemplateRotation(
    deleteExisting: Boolean,
    impl: CalendarRepositoryImpl,
    startDay: CalendarDay,
    endDay: CalendarDay,
    exportUuids: MutableList<String>,
    selectedRotation: Rotation
) {
    if (deleteExisting) {
        val shiftsToDelete = impl.shiftsBetween(startDay, endDay)
        impl.deleteEvents(shiftsToDelete)
        exportUuids += shiftsToDelete.map { it.uuid }
    }

    // add shifts from rotation
    val days = calUtil(impl.context).dayDistance(startDay, endDay) + 1
    for (i in 0..<days) {
        val currentDay = startDay.calendarDayByAdding(i)
        // For a 3-day rotation, offset 4 maps to slot 1. If several templateDays share a slot, the
        // loop below keeps the last one.
        val rotationDayIndex = i % selectedRotation.days
        var rotationDay: RotationDay? = null
        for (d in selectedRotation.templateDays) {
            if (d.day == rotationDayIndex)
                rotationDay = d
        }
        if (rotationDay == null) continue // move to next day without templates
        for (templateId in rotationDay.templateIds) {
            // Template ids with no stored template create no shift, and no existing shift is
            // removed for them.
            val template = impl.templateDao.getTemplateByUuid(templateId) ?: continue

            if (!deleteExisting) {
                // find and delete shift from this template on the current date
                val shiftsToDelete = impl.findShiftsFor(currentDay)
                for (event in shiftsToDelete) {
                    if (event.template.uuid == templateId) {
                        val eventToDelete = impl.findEventByUuid(event.uuid)
                            ?: continue

                        impl.deleteEvent(eventToDelete)
                        exportUuids += eventToDelete.uuid
                    }
                }
            }
            val domainTemplate = template.toDomain()
            val startTime = template.template.startTime.toTimeIntervall()
            val endTime = template.template.endTime.toTimeIntervall()

            val newEvent = impl.internalCreateShiftWithTemplate(
                currentDay,
                domainTemplate,
                startTime,
                endTime
            )
            exportUuids += newEvent.uuid
        }
    }
}
