/*
 * Creates a calendar and announces it. For a Job calendar it first checks canCreateMore on the
 * existing non-deleted Job calendars and stops if that is false. Otherwise it inserts the row in a
 * transaction and posts a user Create change.
 */
package app.zentalin.calendar.data.db

import app.zentalin.calendar.data.toDomain
import app.zentalin.calendar.data.toTable
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.canCreateMore
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.DataChangeType

internal suspend fun CalendarRepositoryImpl.createCalendarAndNotify(calendar: Calendar) {
    if (calendar.type == CalendarType.Job &&
        !ownCalendarDao.getCalendarsForTypeNotDeleted(type = CalendarType.Job)
            .map { it.toDomain() }.canCreateMore()
    ) {
        // Returning here posts no change, so the caller gets no sign that the calendar was
        // refused.
        return
    }
    withTransaction {
        insertCalendarInTransaction(calendar.toTable(0L))
    }
    dataChangeDelegator.post(
        DataChange(
            calendarUuids = listOf(calendar.calendarId.value),
            source = DataChangeSource.User,
            type = DataChangeType.Create
        )
    )
}
