package app.zentalin.event.data

import app.zentalin.common.data.WithTransaction
import app.zentalin.common.data.objectNotFoundError
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.data.mappers.toDomain
import app.zentalin.shared.domain.models.Break
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ZentalinEventRepositoryImpl(
    private val withTransaction: WithTransaction,
    private val eventDao: EventDao,
    private val dataChangeDelegator: DataChangeDelegator,
) : ZentalinEventRepository {

    override suspend fun createBreakForEvent(event: Event, br: Break): Break {
        // Database work runs on the IO dispatcher, off the caller's thread.
        return withContext(Dispatchers.IO) {
            val breakCreated = withTransaction {
                newBreak(event, br)
            }
            // Posted only after the transaction block returns, so listeners see the committed
            // break. The change is keyed by the event's uuid, not the break's.
            dataChangeDelegator.post(DataChange(listOf(event.uuid), source = DataChangeSource.User))
            breakCreated.toDomain()
        }
    }


    override suspend fun updateBreakForEvent(
        event: Event,
        breakUuid: String,
        startTime: Double,
        duration: Double,
        workTime: Boolean
    ) {
        return withContext(Dispatchers.IO) {
            val eventFull = eventDao.findFullEventForUuidRequired(event.uuid)
            val eventBreak = eventFull.breaks.firstOrNull { it.breakUuid == breakUuid }
            if (eventBreak == null) {
                // This must not return: the smart cast on the next lines relies on it ending the
                // call. An unknown break uuid therefore leaves the stored rows unchanged.
                objectNotFoundError("break", breakUuid)
            }
            eventBreak.startTime = startTime
            eventBreak.duration = duration
            eventBreak.workTime = workTime
            // Only the matched break row is written; the event's other breaks keep their stored
            // values.
            eventDao.updateBreaks(listOf(eventBreak))
            dataChangeDelegator.post(DataChange(listOf(event.uuid), source = DataChangeSource.User))
        }
    }

    override suspend fun deleteBreakForEvent(event: Event, breakUuid: String) {
        return withContext(Dispatchers.IO) {
            val eventId = eventDao.findIdByUuidRequired(event.uuid)
            // The break is matched by both event id and break uuid, so only a break of this event
            // is removed.
            eventDao.deleteBreak(eventId = eventId, breakUuid = breakUuid)
            dataChangeDelegator.post(DataChange(listOf(event.uuid), source = DataChangeSource.User))
        }
    }

    override suspend fun updateStartEndTimes(
        event: Event,
        startTime: Double,
        endTime: Double
    ) {
        return withContext(Dispatchers.IO) {
            val eventWithNotifications = eventDao.findEventWithNotificationsForUuidRequired(event.uuid)
            val eventWithNewStartEndTime = eventWithNotifications.toDomain().apply {
                this.startTime = startTime
                this.endTime = endTime
                // Notifications are recomputed from the new start and end times, so they follow
                // the moved event.
                this.notifications = this.calculateNotifications()
            }
            // Reuses the stored row id, template id and calendar id, so the update targets the
            // existing row and keeps its links.
            val eventTable = eventWithNewStartEndTime.toData(eventId = eventWithNotifications.event.id, templateId = eventWithNotifications.event.templateId, calendarId = eventWithNotifications.event.calendarId)
            val notificationTables = eventWithNewStartEndTime.notifications.map {
                it.toData(calendarId = 0, eventId = eventWithNotifications.event.id, templateId = null)
            }

            // All mapping is done above, so the transaction holds only the writes.
            withTransaction {
                updateStartEndTimesTransaction(
                    eventWithNotifications,
                    eventTable,
                    notificationTables)
            }

            dataChangeDelegator.post(DataChange(listOf(event.uuid), source = DataChangeSource.User))
        }
    }

    override suspend fun applyTimesToEvents(
        eventUuids: Set<String>,
        startTime: Double,
        endTime: Double
    ) {
        withContext(Dispatchers.IO) {
            applyTimesToEventsBlock(eventUuids, startTime, endTime)
        }
    }

    override suspend fun applyAllDayToEvents(
        eventUuids: Set<String>,
        value: Boolean
    ) {
        withContext(Dispatchers.IO) {
            applyAllDayToEventsBlock(eventUuids, value)
        }
    }

    override suspend fun applyBreaksToEvents(
        eventUuids: Set<String>,
        breaks: List<Break>
    ) {
        withContext(Dispatchers.IO) {
            applyBreaksToEventsBlock(eventUuids, breaks)
        }
    }

}
