package app.zentalin.event.data

import android.content.Context
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.PasteItem
import app.zentalin.common.domain.model.PasteItemDay
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZentalinEventRepositoryImpl(
    private val context: Context,
    private val eventDao: EventDao,
    private val recurrenceUtil: RecurrenceUtil,
    private val withTransaction: WithTransaction,
    private val dataChangeDelegator: DataChangeDelegator,
) : ZentalinEventRepository {

    override suspend fun applyPaste(startDay: CalendarDay, pasteItem: PasteItem, deleteExisting: Boolean) {
        // The transaction fills this list, and the change is posted only after the transaction
        // returns.
        val modifiedEvents = ArrayList<String>()
        withTransaction(applyPasteTransaction(deleteExisting, this, startDay, pasteItem, modifiedEvents))
        dataChangeDelegator.post(
            DataChange(
                eventChanges = modifiedEvents,
                source = DataChangeSource.User,
            )
        )
    }

    override suspend fun createPasteItem(start: CalendarDay, end: CalendarDay): PasteItem {
        val pasteItem = PasteItem()
        val calUtil = app.zentalin.common.utils.calUtil(context)
        // The range counts both ends. The same day gives 1, Monday to Wednesday gives 3.
        val paramDayCount = calUtil.dayDistance(start, end) + 1
        pasteItem.days = paramDayCount
        // Also collects events from the two days after the range
        for (d in 0..paramDayCount + 1) {
            val eventsForDay = findEventsForDayForSelectedCalendars(start.calendarDayByAdding(d))
            if (eventsForDay.isNotEmpty()) {
                val day = PasteItemDay()
                // The offset from start is stored, not the date, so the paste can be placed at any
                // start day.
                day.day = d
                pasteItem.pasteItemDays.add(day)
                for (event in eventsForDay) {
                    // Each copy gets a fresh base62 uuid so pasted events never reuse the source
                    // event's uuid.
                    val copy = event.copy(
                        breaks = event.copyBreaks(),
                        uuid = SuperId.uuidBase62(),
                    )
                    day.events.add(copy)
                }
            }
        }

        return pasteItem
    }

    override suspend fun moveEvent(
        event: Event,
        targetCalendar: Calendar,
    ) = withContext(Dispatchers.IO) {
        moveEventTransaction(event, this@ZentalinEventRepositoryImpl, targetCalendar)
    }

    override suspend fun updateStartEnd(
        event: Event,
        startTime: Double,
        endTime: Double,
        startDay: CalendarDay,
        endDay: CalendarDay
    ) = withContext(Dispatchers.IO) {
        val originalEventFull = eventDao.findFullEventForUuidRequired(event.uuid, null)
        val updated = originalEventFull.toDomain()
        // Only a recurring event whose start day changes gets its rule rewritten. The rule is
        // parsed against the old start day, then its last-day-of-month and weekend-shift options
        // are cleared before it is stored again.
        if (updated.recurrenceRule != null && updated.startDay.toDateInt() != startDay.toDateInt()) {
            val recurrenceRule = recurrenceUtil.parseForDay(updated.recurrenceRule, updated.startDay)
            recurrenceRule?.let {
                it.lastDayOfMonth = false
                it.moveWeekend = 0
            }
            updated.recurrenceRule = recurrenceUtil.stringFrom(recurrenceRule)
        }
        // Notifications are recalculated for the new start and end before they go into the copy.
        val notifications = updated.notifications.calculateNotifications(
            startDay = startDay,
            start = startTime,
            endDay = endDay,
            end = endTime,
            isAllDay = updated.allDay,
        )
        val movedEvent = updated.copy(
            startDate = startDay.toDateInt(),
            endDate = endDay.toDateInt(),
            start = startTime,
            end = endTime,
            notifications = notifications,
        )
        // The original row id, template id and calendar id are kept so the update targets the
        // existing event.
        val updatedEvent = movedEvent.toData(
            id = originalEventFull.event.id,
            templateId = originalEventFull.event.templateId,
            calendarId = originalEventFull.calendar?.id
        )
        // Notification rows are rebuilt with id 0 and the original event id, with no calendar id.
        val updatedNotifications = movedEvent.notifications.map {
            it.toData(
                id = 0L,
                eventId = originalEventFull.event.id,
                calendarId = null,
            )
        }
        withTransaction(
            transaction = updateStartEndTransaction(
                zentalinEventRepository = this@ZentalinEventRepositoryImpl,
                updatedEvent = updatedEvent,
                originalEventFull = originalEventFull,
                updatedNotifications = updatedNotifications,
            )
        )
        dataChangeDelegator.post(
            DataChange(
                eventChanges = listOf(movedEvent.uuid),
                source = DataChangeSource.User,
            )
        )
    }

    override suspend fun updateNote(event: Event, note: String) = withContext(Dispatchers.IO) {
        val foundModel = eventDao.findEventForUuidRequired(event.uuid, null)
        foundModel.note = note
        eventDao.updateOrIgnoreLocally(foundModel)
        dataChangeDelegator.post(
            DataChange(
                eventChanges = listOf(foundModel.eventUuid),
                source = DataChangeSource.User,
            )
        )
    }
}
