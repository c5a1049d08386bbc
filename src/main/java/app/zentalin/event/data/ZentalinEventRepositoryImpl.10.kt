package app.zentalin.event.data

import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZentalinEventRepositoryImpl(
    private val eventDao: EventDao,
    private val recurrenceUtil: RecurrenceUtil,
    private val prefs: Preferences,
    private val dataChangeDelegator: DataChangeDelegator,
    private val ownCalendarDao: OwnCalendarDao,
) : ZentalinEventRepository {

    /**
     * Removes this occurrence and every later one by ending the rule the day before it. For
     * example, a recurrenceStartDay of the 10th ends the series on the 9th.
     */
    override suspend fun deleteRecurrenceInstance(entry: Event, recurrenceStartDay: CalendarDay) {
        val existingRule = entry.recurrenceRule

        // Expire the recurrence to end on the day before the passed `recurrenceStartDay`.
        val newRRule = recurrenceUtil.updateRecurrenceEnd(
            rrule = existingRule,
            endDate = recurrenceStartDay.calendarDayByAdding(-1),
        )

        withContext(Dispatchers.IO) {
            // Reloads the stored row so only the rule changes on top of what is persisted, not on
            // top of the possibly stale `entry`.
            val table = eventDao.findEventForUuidRequired(uuid = entry.uuid, null)
            table.recurrenceRule = newRRule
            eventDao.updateOrIgnoreLocally(table)

            dataChangeDelegator.post(
                DataChange(modelIDs = listOf(table.eventUuid), source = DataChangeSource.User)
            )
        }
    }

    override suspend fun createRecurringEventFrom(
        event: Event,
        startTime: Double,
        endTime: Double,
        startDay: CalendarDay,
        endDay: CalendarDay,
    ): Event {
        return withContext(Dispatchers.IO) {
            /// Find the original event.
            val originalTable = eventDao.findEventForUuidRequired(uuid = event.uuid, null)

            /// Create a new table based on the original event.
            val newID = SuperId.uuidBase62()
            // id 0 makes the insert add a new row rather than overwrite the original. Cleared
            // record data and isSynced = false mark it as a fresh, unsynced record.
            val newTable = originalTable.copy(
                id = 0,
                eventUuid = newID,
                startDay = startDay.toDateInt(),
                ckRecordData = null,
                isSynced = false,
                createdAt = 0.0,
                modifiedAt = 0.0,
                startTime = startTime,
                endTime = endTime,
                endDay = endDay.toDateInt(),
            )

            /// Give the new event the original rule without special rules and without an end
            val modifiedRRule = recurrenceUtil.removeSpecialRules(originalTable.recurrenceRule, event.startDay)
            // A null end makes the new series open-ended, even if the original rule had an end.
            val updatedRRule = recurrenceUtil.updateRecurrenceEnd(modifiedRRule, null)
            newTable.recurrenceRule = updatedRRule


            /// Insert the new event and assign notifications
            val newEventLocalId = eventDao.insertOrIgnoreLocally(newTable)

            // Notifications are recalculated for the new start and end times and attached to the
            // newly inserted row's local id.
            val notifications = event.notifications.calculateNotifications(
                startDay = startDay,
                startTime = startTime,
                endDay = endDay,
                endTime = endTime,
                isAllDay = event.allDay,
            ).map { newNotif ->
                newNotif.toData(0L, newEventLocalId, null)
            }
            eventDao.insertNotifications(notifications)

            // Both ids are posted so observers of either the original or the new event refresh.
            dataChangeDelegator.post(
                DataChange(
                    modelIDs = listOf(originalTable.eventUuid, newTable.eventUuid),
                    source = DataChangeSource.User,
                )
            )

            // Re-reads the event with its relations so the returned Event includes the
            // notifications just inserted.
            val eventWithRelations = eventDao.findFullEventForUuidRequired(newTable.eventUuid, null)
            eventWithRelations.toDomain()
        }
    }

    override suspend fun updateRecurrenceRule(entry: Event, rrule: String) {
        withContext(Dispatchers.IO) {
            val table = eventDao.findEventForUuidRequired(uuid = entry.uuid, null)
            table.recurrenceRule = rrule
            eventDao.updateOrIgnoreLocally(table)

            dataChangeDelegator.post(
                DataChange(modelIDs = listOf(table.eventUuid), source = DataChangeSource.User)
            )
        }
    }

    override suspend fun getlastUsedEventCalendarId(): CalendarId? {
        return withContext(Dispatchers.IO) {
            // Returns null when no calendar is stored, or when the stored id no longer matches a
            // calendar.
            val calendarIdString = prefs.defaultZentalinEventCalendar
                ?: return@withContext null

            val calendar = ownCalendarDao.getCalendar(calendarIdString)
            calendar?.calendarId
        }
    }

    override suspend fun cascadeItemsWithoutCalendar() {
        withContext(Dispatchers.IO) {
            eventDao.cascadeItemsWithoutCalendar()
        }
    }
}
