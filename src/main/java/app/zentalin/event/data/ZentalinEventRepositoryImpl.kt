/*
 * Stores and reads events and shifts through the event, template and calendar DAOs, converting
 * rows to domain Events and back. Read paths load rows for a date range and map them to domain
 * events, then either return them as plain lists or group them by date int, spreading multi-day
 * events over each day they cover and expanding recurring ones into instances; each Flow repeats
 * that mapping on every DAO emission. Write paths usually load the current row, change it,
 * recompute notification dates from the new times, and write the event, break and notification
 * rows, often inside withTransaction. Once the database work is done they post a DataChange with
 * the affected uuids through dataChangeDelegator. Deletion either removes rows or flags them as
 * deleted, depending on whether the user has an account, and shift lists are ordered by resort
 * according to the sortEventsByTemplate preference.
 */
package app.zentalin.event.data

import android.content.Context
import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.cloud.domain.CloudSyncRepository
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.data.chunkedQuery
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toTemplateForEvent
import app.zentalin.common.data.objectNotFoundError
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.PasteItem
import app.zentalin.common.domain.model.PasteItemDay
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.db.EventTable
import app.zentalin.event.data.db.EventWithRelations
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.data.mappers.toDomain
import app.zentalin.shared.data.mappers.toDomain as toNotificationDomain
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.locationText
import app.zentalin.shared.domain.models.Notification
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.reduceForEvent
import app.zentalin.user.domain.UserRepository
import java.text.Collator
import java.util.Date
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Repository behind ZentalinEventRepository. The action classes near the end are built with this
 * instance, and the internal constructor properties are visible to them within the module. Members
 * that use withTransaction group several DAO writes, so those writes take effect together.
 */
internal class ZentalinEventRepositoryImpl(
    internal val context: Context,
    internal val eventDao: EventDao,
    internal val calendarRepository: CalendarRepository,
    internal val templateDao: TemplateDao,
    private val userRepository: UserRepository,
    private val recurrenceUtil: RecurrenceUtil,
    internal val prefs: Preferences,
    internal val withTransaction: WithTransaction,
    internal val dataChangeDelegator: DataChangeDelegator,
    internal val ownCalendarDao: OwnCalendarDao,
    private val cloudSyncRepository: CloudSyncRepository,
) : ZentalinEventRepository {

    override suspend fun eventsBetweenForSelectedCalendars(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
    ): Map<Int, List<Event>> = withContext(Dispatchers.IO) {
        // Loads the rows from the selected calendars for the date-int range, then groups them per
        // day. Recurring events are expanded only between rangeStartDay and rangeEndDay.
        eventDao.findShiftsAndEventsBetweenSelected(
            rangeStartDay.toDateInt(),
            rangeEndDay.toDateInt()
        ).toDomain().addMultiDayAndRecurringEvents(rangeStartDay, rangeEndDay)
    }

    override fun observeEventsForSelectedCalendars(day: CalendarDay): Flow<List<Event>> {
        // Reuses the range flow with start and end set to the same day and keeps only that day's
        // bucket. A day with no events emits an empty list instead of null.
        return observeEventsForSelectedCalendars(day, day).map {
            it[day.toDateInt()] ?: emptyList()
        }
    }

    override fun observeEventsForSelectedCalendars(
        startDate: CalendarDay,
        endDate: CalendarDay
    ): Flow<Map<Int, List<Event>>> {
        // Every emission of the DAO flow is mapped and grouped again, so collectors always receive
        // a complete, freshly built map for the range.
        return eventDao.observeShiftsAndEventsBetweenSelected(
            startDate.toDateInt(),
            endDate.toDateInt()
        ).map {
            it.toDomain().addMultiDayAndRecurringEvents(startDate, endDate)
        }
    }

    override suspend fun findEventsForDayForSelectedCalendars(day: CalendarDay): List<Event> =
        withContext(Dispatchers.IO) {
            // Picks one day out of the grouped map. A day with no entry gives an empty list.
            eventsBetweenForSelectedCalendars(day, day)[day.toDateInt()] ?: emptyList()
        }

    override suspend fun findEventsForDay(day: CalendarDay): List<Event> =
        withContext(Dispatchers.IO) {
            // Unlike findEventsForDayForSelectedCalendars, this goes through findEventsInRange, so
            // calendars that are not selected are included as well.
            findEventsInRange(day, day)[day.toDateInt()] ?: emptyList()
        }

    /**
     * Same result as eventsBetweenForSelectedCalendars for the same range.
     */
    override suspend fun findEventsForSelectedCalendarsInRange(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
    ): Map<Int, List<Event>> = eventsBetweenForSelectedCalendars(rangeStartDay, rangeEndDay)

    override fun observeEvent(uuid: String, ownerUserId: String?, day: CalendarDay?): Flow<Event?> {
        // If the DAO emits null for uuid and ownerUserId, null is passed on. Any other row becomes
        // a domain event.
        return eventDao.observeEvent(uuid, ownerUserId).map {
            it?.toDomain()
        }
    }

    override fun observeEventsForAllCalendars(
        startDate: CalendarDay,
        endDate: CalendarDay
    ): Flow<Map<Int, List<Event>>> {
        // Same grouping as the selected-calendar flow, but the DAO query is not limited to
        // selected calendars.
        return eventDao.observeShiftsAndEventsBetweenAllCalendars(
            startDate.toDateInt(), endDate.toDateInt()
        ).map {
            it.toDomain().addMultiDayAndRecurringEvents(startDate, endDate)
        }
    }

    override fun observeEventsForSelectedCalendars(
        startDate: CalendarDay,
        endDate: CalendarDay,
        types: List<EventType>
    ): Flow<Map<Int, List<Event>>> {
        // When types has both Event and Shift, the combined query is used. When it has Shift but
        // not Event, only shifts are queried. Both results are then grouped per day in the same
        // way.
        return when {
            (types.contains(EventType.Event) && types.contains(EventType.Shift)) -> {
                eventDao.observeShiftsAndEventsBetweenSelected(startDate.toDateInt(), endDate.toDateInt())
            }
            types.contains(EventType.Shift) -> {
                eventDao.observeShiftsBetweenSelected(startDate.toDateInt(), endDate.toDateInt())
            }
            else -> {
                TODO("EventRepositoryImpl observeEvents with event type event is not implemented")
            }
        }.map {
            it.toDomain().addMultiDayAndRecurringEvents(startDate, endDate)
        }
    }

    override fun observeEventsForSelectedCalendars(
        day: CalendarDay,
        types: List<EventType>
    ): Flow<List<Event>> {
        // Single-day version of the typed range flow. Days with nothing give an empty list.
        return observeEventsForSelectedCalendars(day, day, types).map {
            it[day.toDateInt()] ?: emptyList()
        }
    }

    override suspend fun observeShiftsBetween(
        startDate: CalendarDay,
        endDate: CalendarDay
    ): Flow<List<Event>> {
        // Returns a flat list with no per-day grouping, no expansion and no resort, so the order
        // is the DAO's.
        return eventDao.observeShiftsBetween(startDate.toDateInt(), endDate.toDateInt()).map {
            it.toDomain()
        }
    }

    override fun observeShiftsForDay(day: CalendarDay): Flow<List<Event>> {
        // Same DAO call as observeShiftsBetween, except that the shift type value is passed
        // explicitly and the range is a single day.
        return eventDao.observeShiftsBetween(
            startDate = day.toDateInt(),
            endDate = day.toDateInt(),
            type = EventType.Shift.value
        ).map {
            it.toDomain()
        }
    }

    private val times = mutableListOf<Long>()

    override suspend fun shiftsBetween(startDate: CalendarDay, endDate: CalendarDay): List<Event> {
        // Shifts in the range, mapped to domain events and ordered by resort.
        return eventDao
            .findShiftsBetween(
                startDate = startDate.toDateInt(),
                endDate = endDate.toDateInt(),
            )
            .map { it.toDomain() }
            .resort()
    }

    override suspend fun createOrDeleteShiftAt(
        day: CalendarDay,
        template: Template,
        startTime: TimeInterval?,
        endTime: TimeInterval?,
    ) {
        // Toggles or adjusts a template's shift on a day, using only that day's shifts. Examples:
        // if the only shift is template A from 8 to 16 and A is applied with the same times, it is
        // deleted. If A is applied with 9 to 17, its times are updated. If the day has A and B and
        // A is applied unchanged, B is deleted and A stays. If only B exists, a new A shift is
        // created next to it.
        val existingEvents = eventDao.findEventsInRangeFor(
            date = day.toDateInt(),
            types = listOf(EventType.Shift.value),
        )

        // Explicit times override the template's. Comparing the existing shift against these times
        // tells an update apart from a toggle.
        val templateStart = startTime?.value ?: template.startTime
        val templateEnd = endTime?.value ?: template.endTime

        // The first shift of this template on the day; all other shifts are collected separately
        var matchingTemplateEvent: EventWithRelations? = null
        val otherEvents = mutableListOf<EventWithRelations>()
        for (existing in existingEvents) {
            if (existing.templateForEvent?.templateUuid == template.uuid && matchingTemplateEvent == null) {
                matchingTemplateEvent = existing
            } else {
                otherEvents.add(existing)
            }
        }

        // Only an existing shift with different times gets updated
        val existingTemplateEvent = matchingTemplateEvent
            ?.takeIf {
                it.event.startTime != templateStart || it.event.endTime != templateEnd
            }

        val existingEventsToRemove = mutableListOf<EventWithRelations>()

        // When the matching shift is the day's only shift, it is the one removed. When other
        // shifts exist next to it, those others are removed and the matching shift is kept.
        if (matchingTemplateEvent != null && existingEvents.size == 1) {
            existingEventsToRemove.add(matchingTemplateEvent)
        } else if (matchingTemplateEvent != null) {
            existingEventsToRemove.addAll(otherEvents)
        }

        // With no shift to update there are two outcomes. If something is queued for removal it is
        // deleted; otherwise no shift of this template exists on the day, so a new one is created.
        if (existingTemplateEvent == null) {
            if (existingEventsToRemove.isNotEmpty()) {
                deleteEventTables(existingEventsToRemove.map { it.event })
            } else {
                createShiftWithTemplate(day, template, startTime, endTime)
            }
        } else {
            val existingEvent = existingTemplateEvent.event
            val eventId = existingEvent.id
            val templateId = existingEvent.templateId
            val calendarId = existingEvent.calendarId
            // Changes only the times of the existing template shift. Its notification dates are
            // recomputed because they depend on those times.
            val event = existingTemplateEvent.toDomain().apply {
                this.startTime = templateStart
                this.endTime = templateEnd
                notifications = calculateNotifications()
            }

            val eventData = event.toData(eventId, templateId, calendarId)
            val notificationData = event.notifications.map { it.toData(0L, eventId, null) }

            // The event row and its replaced notification rows are written together, so
            // notifications cannot point at stale times.
            withTransaction {
                eventDao.updateOrIgnoreLocally(eventData)
                eventDao.replaceNotificationsForEvent(
                    eventId = eventId,
                    notifications = notificationData,
                )
            }
            // Posted after the transaction, naming only the updated shift.
            dataChangeDelegator.post(
                dataChange = DataChange(
                    eventUuids = listOf(existingTemplateEvent.event.eventUuid),
                    source = DataChangeSource.User,
                ),
            )
        }
    }

    /**
     * Shifts in the range from the selected calendars, in resort order.
     */
    override suspend fun shiftsBetweenSelected(startDate: CalendarDay, endDate: CalendarDay) =
        eventDao.findShiftsBetweenSelected(
            startDate.toDateInt(),
            endDate.toDateInt()
        ).map { it.toDomain() }.resort()

    suspend fun findShiftsForDay(day: CalendarDay): List<Event> =
        withContext(Dispatchers.IO) {
            // Reads one day's shifts using the type filter, then applies resort.
            eventDao.findEventsInRangeFor(day.toDateInt(), listOf(EventType.Shift.value))
                .map { it.toDomain() }
                .resort()
        }

    /**
     * No dispatcher switch here; the call runs on the caller's context.
     */
    override suspend fun findEventsAtOrAfter(startDay: CalendarDay): List<Event> =
        eventDao.findEventsAtOrAfter(startDay.toDateInt()).map { it.toDomain() }

    override suspend fun findNextEventNotifications(limit: Int): List<Pair<Event, Notification>> =
        withContext(Dispatchers.IO) {
            // Current instant, used both as the cutoff for future notifications and as the base of
            // the recurrence window.
            val now = Date()
            val nowDay = CalendarDay.fromDate(now)

            val list: MutableList<Pair<Event, Notification>> =
                eventDao.findAllNotificationsWithEvent(now, limit)
                    .mapNotNull { (measureNotification, eventTemplate) ->
                        if (measureNotification.date != null && eventTemplate != null) {
                            // A stored notification is kept only if both it and its event are
                            // present. Its date is then recomputed from the event's current start,
                            // end and all-day values, and the first result of that calculation is
                            // used.
                            eventTemplate.toDomain()?.let { event: Event ->
                                val notification = listOf(measureNotification.toNotificationDomain())
                                    .calculateNotifications(
                                        event.startDay,
                                        event.startTime,
                                        event.endDay,
                                        event.endTime,
                                        event.allDay
                                    ).first()
                                // Notifications whose recomputed date is not after now are
                                // discarded.
                                val date = notification.date
                                if (date != null && date > now) {
                                    event to notification
                                } else null
                            }
                        } else null
                    }.toMutableList()

            // Recurring events are expanded from 30 days back up to 12 months ahead.
            val startQueryDay = nowDay.calendarDayByAdding(-30)
            // Recurring events are processed separately. Each instance in the window gets its own
            // computed notifications, so an instance inherits no dates from the stored row.
            val endQueryDay = nowDay.calendarDayByAddingMonth(12)
            eventDao.findRecurringNotificationsWithEvent(
                startQueryDay.toDateInt(),
                endQueryDay.toDateInt()
            ).forEach {
                // Recurring events that have no notifications are skipped without expanding them.
                if (!it.notifications.isEmpty()) {
                    // Uses the injected recurrenceUtil. addMultiDayAndRecurringEvents uses
                    // RecurrenceUtil.get(context) instead.
                    recurrenceUtil.eventsBetween(
                        startQueryDay,
                        endQueryDay,
                        it.toDomain()
                    ).forEach { event: Event ->
                        event.calculateNotifications().forEach { notification: Notification ->
                            val date = notification.date
                            if (date != null && date > now) {
                                list += (event to notification)
                            }
                        }
                    }
                }
            }

            // Merges the one-off and recurring results by notification date and keeps at most
            // limit entries. For example, limit 5 with 3 one-off and 10 recurring future
            // notifications returns the 5 earliest of the 13.
            list.sortedBy { it.second.date }
                .subList(0, min(limit, list.size))
        }

    override suspend fun createShiftWithTemplate(
        day: CalendarDay,
        template: Template,
        startTime: TimeInterval?,
        endTime: TimeInterval?
    ) = internalCreateShiftWithTemplate(day, template, startTime, endTime).also {
        // The uuid returned by internalCreateShiftWithTemplate is posted as a user change once the
        // insert has finished.
        dataChangeDelegator.post(DataChange(eventUuids = listOf(it), source = DataChangeSource.User))
    }

    internal suspend fun internalCreateShiftWithTemplate(
        day: CalendarDay,
        template: Template,
        startTime: TimeInterval?,
        endTime: TimeInterval?
    ): String {
        // A fresh base62 uuid becomes the new shift's eventUuid and is also the return value.
        val uuid = SuperId.uuidBase62()

        // Title, location, color, abbreviation, all-day flag and calendar all come from the
        // template. Breaks and notifications are template copies with fresh uuids, so they share
        // no ids with the template's rows.
        val event = Event(
            date = day.toDateInt(),
            endDate = 0,
            note = null,
            eventType = EventType.Shift,
            isReadOnly = false,
            recurrenceRule = null,
            localLastModified = TimeInterval(Date()).value,
            startTime = startTime?.value ?: template.startTime,
            endTime = endTime?.value ?: template.endTime,
            allDay = template.allDay,
            title = template.title,
            location = template.location,
            color = template.color,
            abbreviation = template.abbreviation,
            template = template.reduceForEvent(),
            eventSource = EventSource.Zentalin,
            breaks = template.copyBreaksForEvent(),
            uuid = uuid,
            calendar = template.calendar,
            notifications = template.copyNotificationsForEvent(),
            cloudId = null,
            cloudInSync = false,
            cloudLastModified = 0.0,
            deleted = false,
            zentalinURL = null,
            ownerUserId = null,
            owner = null,
        )


        // The template and calendar lookups, the event insert, the break and notification inserts
        // and the calendar selection all run in one transaction.
        withTransaction {
            // Resolves the template's row id by uuid. The event row stores this id, not the
            // template uuid.
            val templateId = templateDao.findIdByUuidRequired(template.uuid, null)
            val calendarId =
                ownCalendarDao.requireCalendarId(template.calendar.calendarId)
            val eventData =
                event.toData(0L, templateId = templateId, calendarId = calendarId)
            val eventId = eventDao.insertOrIgnoreLocally(eventData)

            // Notification dates are computed from the event's start and end before their rows are
            // built.
            event.notifications = event.calculateNotifications()

            // Breaks and notifications are stored with the id of the inserted event row.
            val breaksData = event.breaks.map {
                it.toData(eventId = eventId)
            }
            val notificationsData = event.notifications.map {
                it.toData(0L, eventId = eventId, templateId = null)
            }
            // The break and notification rows use the id returned by the insert above, so they
            // must be written after it.
            eventDao.insertBreaks(breaksData)
            eventDao.insertNotifications(notificationsData)
            // Marks the template's calendar as selected, so the new shift appears in the
            // selected-calendar queries.
            calendarRepository.updateSelected(
                calendarId = event.calendar.calendarId,
                selected = true
            )
        }

        return event.uuid
    }

    /**
     * Mutates the passed event in place, so the caller's object carries the template's times,
     * location, calendar, breaks and notifications after this call.
     */
    override suspend fun updateWithTemplate(
        event: Event,
        template: Template,
    ) {
        event.apply {
            this.template = template.reduceForEvent()
            startTime = template.startTime
            endTime = template.endTime
            allDay = template.allDay
            location = template.location
            this.eventType = EventType.Shift
            notifications = template.notifications
            // Each copied break gets a fresh uuid, so the event's breaks never share an id with
            // the template's.
            breaks = template.breaks.map { it.copy(uuid = SuperId.uuidBase62()) }
            calendar = template.calendar

        }.also { e ->
            withTransaction {
                // Row ids for the event, its new template and its calendar are resolved inside the
                // transaction, before the event row is rewritten.
                val localId = eventDao.findIdByUuidRequired(e.uuid, null)
                val templateLocalId = templateDao.findIdByUuidRequired(e.template.uuid, null)
                val localCalendarId = ownCalendarDao.requireCalendarId(e.calendar.calendarId)
                eventDao.updateOrIgnoreLocally(
                    e.toData(
                        id = localId,
                        templateId = templateLocalId,
                        calendarId = localCalendarId
                    )
                )
                // Break rows are written from a further fresh copy of the template breaks, tied to
                // the event's row id.
                eventDao.updateBreaks(
                    template.copyBreaksForEvent().map {
                        it.toData(eventId = localId)
                    }
                )
                // After the event's break and notification rows are rewritten, deleteUnusedBreaks
                // and deleteUnusedNotifications run as cleanup steps.
                eventDao.deleteUnusedBreaks()
                eventDao.replaceNotificationsForEvent(
                    eventId = localId,
                    notifications = e.calculateNotifications().map {
                        it.toData(0L, localId, null)
                    }
                )
                eventDao.deleteUnusedNotifications()
                // Selects the template's calendar so the changed shift stays visible in the
                // selected-calendar views.
                calendarRepository.updateSelected(
                    calendarId = template.calendar.calendarId,
                    selected = true
                )
            }
        }
        // Posted once the transaction block has returned.
        dataChangeDelegator.post(DataChange(
            eventUuids = listOf(event.uuid),
            source = DataChangeSource.User
        ))
    }

    // Groups events by date; multi-day events appear on every day they span and
    // recurring events are expanded into their instances between startDay and endDay.
    private fun List<Event>.addMultiDayAndRecurringEvents(
        startDay: CalendarDay,
        endDay: CalendarDay,
    ): Map<Int, MutableList<Event>> {
        // Keys are date ints. Each list is built mutable, then replaced by a sorted copy at the
        // end.
        val result = mutableMapOf<Int, MutableList<Event>>()
        for (event in this) {
            // A shift is filed only under its own date and is never spread over days or expanded.
            if (event.eventType == EventType.Shift) {
                val date = event.date
                val list = result.getOrPut(date) { mutableListOf() }
                list.add(event)
                result[date] = list
                continue
            }
            val eventEndDay = event.endDay
            var day = event.startDay
            if (!event.recurrenceRule.isNullOrEmpty()) {
                // Recurring events are replaced by their instances inside [startDay, endDay]. The
                // stored event itself is not filed. Each instance is filed on every day from its
                // start day to its end day.
                for (instance in RecurrenceUtil.get(context).eventsBetween(startDay, endDay, event)) {
                    val instanceEndDay = instance.endDay
                    var instanceDay = instance.startDay
                    // The bound is inclusive, so an instance that starts and ends on the same day
                    // is filed once.
                    while (instanceDay.toDateInt() <= instanceEndDay.toDateInt()) {
                        val list = result.getOrPut(instanceDay.toDateInt()) { mutableListOf() }
                        list.add(instance)
                        result[instanceDay.toDateInt()] = list
                        instanceDay = instanceDay.calendarDayByAdding(1)
                    }
                }
                continue
            }
            // Non-recurring events are filed on every day from startDay to endDay inclusive. Days
            // are not clipped to the queried range, so a three-day event that starts before the
            // range still adds all three keys.
            while (day.toDateInt() <= eventEndDay.toDateInt()) {
                val list = result.getOrPut(day.toDateInt()) { mutableListOf() }
                list.add(event)
                result[day.toDateInt()] = list
                day = day.calendarDayByAdding(1)
            }
        }
        // Each day's events are ordered by startTime. sortedBy is stable, so events with equal
        // start times keep the order in which they were filed.
        result.replaceAll { _, events -> events.sortedBy { it.startTime }.toMutableList() }
        return result
    }

    override suspend fun deleteEvent(event: Event): Boolean {
        // For a recurrence instance, the series is made to end the day before that instance's
        // startDay, which also removes every later instance. Any other event is deleted as a
        // whole.
        if (event.isRecurrenceInstance) {
            deleteRecurrenceInstance(event, event.startDay)
        } else {
            deleteEvents(listOf(event))
        }
        // Returns true on both paths.
        return true
    }

    /**
     * Event deletion, lookup and template-change queries, backed by the event and
     * template DAOs and run on the IO dispatcher.
     */
  override suspend fun deleteEvents(list: List<Event>) {
    // Uuids that have no row for their owner are dropped by mapNotNull, and the rest are deleted
    // or marked together.
    val eventTables: List<EventTable> =
      withTransaction {
        list.mapNotNull { eventDao.findEventForUuid(it.uuid, it.ownerUserId?.value) }
      }
    deleteEventTables(eventTables)
  }

  private suspend fun deleteEventTables(list: List<EventTable>) {
    // Read once before the transaction and applied to every row in the list.
    val booleanValue = userRepository.hasAccount()
    val deletedEventUuids = ArrayList<String>()
    val markedEventUuids = ArrayList<String>()
    withTransaction {
      list.forEach {
        // With an account the deletion is kept as a marker so it can be synced
        if (booleanValue) {
          markedEventUuids.add(it.eventUuid)
        } else {
          deletedEventUuids.add(it.eventUuid)
        }
      }
      // Without an account, rows are removed physically.
      eventDao.delete(list.filter { it.eventUuid in deletedEventUuids })
      // With an account, rows stay in the table with deleted set to true and are written back.
      eventDao.updateOrIgnoreLocally(list.filter { it.eventUuid in markedEventUuids }.onEach { it.deleted = true })
    }
    // Posts every uuid in the list, whether it was removed or marked. An empty list still posts a
    // change with no uuids.
    dataChangeDelegator.post(DataChange(list.map { it.eventUuid }, source = DataChangeSource.User))
  }

  override suspend fun findEventByUuid(uuid: String, ownerUserId: String?): Event? {
    return withContext(Dispatchers.IO) {
      eventDao.findFullEventForUuid(uuid, ownerUserId)?.toDomain()
    }
  }

  /**
   * Looks up the full event by uuid and ownerUserId; the result does not depend on sourceDay.
   */
  override suspend fun findEventByUuid(
    uuid: String,
    ownerUserId: String?,
    sourceDay: CalendarDay?,
  ): Event? {
    return withContext(Dispatchers.IO) {
      eventDao.findFullEventForUuid(uuid, ownerUserId)?.toDomain()
    }
  }

  override suspend fun findEventUuidsForUuidsIgnoringCase(uuids: List<String>): List<String> {
    // Only the input uuids are lowercased before they reach the DAO query.
    return eventDao.findEventUuidsForUuids(uuids.map { it.lowercase() })
  }

  override suspend fun findAllEvents(): List<Event> {
    return withContext(Dispatchers.IO) {
      // A start of day 0 makes findEventsAtOrAfter return every event it has, mapped to domain
      // events.
      eventDao.findEventsAtOrAfter(0).toDomain()
    }
  }

  override suspend fun findEventsByUuids(uuids: List<String>): List<Event> {
    return withContext(Dispatchers.IO) {
      // Queries one uuid at a time. Uuids without a row are skipped, and the result follows the
      // order of the input.
      uuids.mapNotNull { eventDao.findFullEventForUuid(it, null) }.toDomain()
    }
  }

  override suspend fun findEventsByUuidsInSelectedCalendars(uuids: List<String>): List<Event> {
    return withContext(Dispatchers.IO) {
      // Keeps only events whose calendar relation is present and selected. An event with no
      // calendar is excluded.
      uuids
        .mapNotNull { eventDao.findFullEventForUuid(it, null) }
        .filter { it.calendar?.selected == true }
        .toDomain()
    }
  }

  override suspend fun findEventsForTemplateUuids(templateUuids: List<String>): List<Event> {
    return withContext(Dispatchers.IO) {
      // Loads all events and filters them in memory by the template uuid of each event's
      // templateForEvent.
      eventDao.findEventsAtOrAfter(0).filter { it.templateForEvent?.templateUuid in templateUuids }.toDomain()
    }
  }

  override suspend fun findEventsAffectedByTemplateChange(template: Template): List<Event> {
    return withContext(Dispatchers.IO) {
      // An unknown template gives an empty list without querying events.
      val id = templateDao.findIdByUuid(template.uuid, null) ?: return@withContext emptyList()
      // Today's date int is handed to the DAO as the reference day for the affected-events query.
      val toDateInt = CalendarDay.fromDate(Date()).toDateInt()
      eventDao.findFullEventsAffectedByTemplateChange(id, toDateInt).map { it.toDomain() }
    }
  }

    // This file holds part of the class ZentalinEventRepositoryImpl, covering the creation of
    // events from scratch or from a suggestion, and the application of a template rotation.
    // Member used here, declared in another part:
    //   suspend fun getlastUsedEventCalendarId(): CalendarId?
    override suspend fun createEvent(
        title: String,
        startTime: TimeInterval,
        endTime: TimeInterval,
        startDay: CalendarDay,
        endDay: CalendarDay,
    ): Event {
        // Uses the calendar stored in preferences as the last used one. If that is unset or its
        // calendar no longer exists, Calendar.DefaultEventCalendarId is used instead.
        val lastUsedCalendarId = getlastUsedEventCalendarId()
            ?: Calendar.DefaultEventCalendarId
        // Maps the calendar id to its table row id, which EventTable stores.
        val calendarTableId = ownCalendarDao.requireCalendarId(lastUsedCalendarId)
        // Builds a plain Event row from the given title, times and days; its eventUuid is read
        // back below for posting and reloading.
        val new = EventTable(
            calendarId = calendarTableId,
            date = startDay.toDateInt(),
            endDate = endDay.toDateInt(),
            startTime = startTime.value,
            endTime = endTime.value,
            title = title,
            type = EventType.Event,
            ownerUserId = null,
        )
        // The insert and the calendar selection happen together, so the new event is visible in
        // the selected-calendar views once the transaction commits.
        withTransaction {
            eventDao.insertOrIgnoreLocally(new)
            calendarRepository.updateSelected(lastUsedCalendarId, true)
        }
        dataChangeDelegator.post(
            DataChange(
                eventUuids = listOf(new.eventUuid),
                source = DataChangeSource.User,
            )
        )
        // Reloads the full row with its relations so the caller receives the stored event.
        return eventDao.findFullEventForUuidRequired(new.eventUuid, null).toDomain()
    }

    override suspend fun createFromSuggestion(
        suggestion: Event,
        targetCalendar: Calendar,
    ): Event = withContext(Dispatchers.IO) {
        // Resolves the target calendar's row id before any write, outside the transaction.
        val calendarId = ownCalendarDao.requireCalendarId(targetCalendar.calendarId)
        val uuid = SuperId.uuidBase62()
        // Copies dates, note, recurrence rule, location, title, times and all-day flag from the
        // suggestion. It takes a new uuid, the target calendar and its color, and an empty
        // template built from TemplateDummy.
        val event = Event(
            suggestion.date,
            suggestion.endDate,
            suggestion.note,
            EventType.Event,
            false,
            suggestion.recurrenceRule,
            emptyList(),
            suggestion.location,
            "",
            targetCalendar.color,
            suggestion.title,
            suggestion.startTime,
            suggestion.endTime,
            suggestion.allDay,
            // every copied notification gets a fresh id
            suggestion.notifications.map { it.copy(SuperId.uuidBase62()) },
            uuid,
            null,
            false,
            TimeInterval(Date()).value,
            0.0,
            false,
            EventSource.Zentalin,
            false,
            null,
            null,
            TemplateDummy().toTemplateForEvent(),
            targetCalendar,
            null,
        )
        // The overload taking the prepared event and the calendar row id does the writes inside
        // this transaction.
        withTransaction {
            createFromSuggestion(
                newEvent = event,
                targetCalendarRoomId = calendarId,
                targetCalendar = targetCalendar
            )
        }
        // These run only after the transaction succeeds. The target Zentalin calendar becomes
        // the default, and the Android default is cleared.
        prefs.setDefaultZentalinEventCalendar(targetCalendar.calendarId.value)
        prefs.setDefaultAndroidEventCalendar(null)
        dataChangeDelegator.post(
            dataChange = DataChange(
                eventUuids = listOf(event.uuid),
                source = DataChangeSource.User,
            )
        )
        // Returns the reloaded stored event rather than the in-memory one built above.
        eventDao.findFullEventForUuidRequired(event.uuid, null).toDomain()
    }

    override suspend fun applyTemplateRotation(
        startDay: CalendarDay,
        endDay: CalendarDay,
        selectedRotation: Rotation,
        deleteExisting: Boolean,
    ) {
        // applyTemplateRotationBlock fills this list through exportUuids. It is then posted as the
        // eventUuids of the change, after the transaction.
        val updatedDays = mutableListOf<String>()
        withTransaction {
            applyTemplateRotationBlock(
                deleteExisting = deleteExisting,
                startDay = startDay,
                endDay = endDay,
                exportUuids = updatedDays,
                selectedRotation = selectedRotation,
            )
        }
        // Posted after the transaction has ended.
        dataChangeDelegator.post(
            dataChange = DataChange(
                eventUuids = updatedDays,
                source = DataChangeSource.User,
            )
        )
    }

    override suspend fun applyPaste(startDay: CalendarDay, pasteItem: PasteItem, deleteExisting: Boolean) {
        val modifiedEvents = ArrayList<String>()
        // applyPasteItem writes inside one transaction and collects the uuids it touches into
        // modifiedEvents. Those uuids are posted afterwards.
        withTransaction { applyPasteItem(deleteExisting, startDay, pasteItem, modifiedEvents) }
        dataChangeDelegator.post(
            DataChange(
                eventUuids = modifiedEvents,
                source = DataChangeSource.User,
            )
        )
    }

    override suspend fun createPasteItem(start: CalendarDay, end: CalendarDay): PasteItem {
        val pasteItem = PasteItem()
        val calUtil = app.zentalin.common.utils.CalUtil[context]
        // Counts days inclusively. A range from a start day to two days later gives a distance of
        // 2 and a dayCount of 3.
        val dayCount = calUtil.dayDistance(start, end) + 1
        pasteItem.days = dayCount
        // Collects events from each day of the range
        for (d in 0 until dayCount) {
            // Reads each day from the selected calendars only, one query per day.
            val eventsForDay = findEventsForDayForSelectedCalendars(start.calendarDayByAdding(d))
            if (eventsForDay.isNotEmpty()) {
                val day = PasteItemDay()
                // day holds the offset from start, not a date, so the paste can later be placed
                // relative to any start day. Days without events get no entry.
                day.day = d
                pasteItem.pasteItemDays.add(day)
                for (event in eventsForDay) {
                    // Each copied event and each of its breaks get fresh uuids. Other fields are
                    // copied as they are.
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
        // Runs moveEventToCalendar on the IO dispatcher.
        moveEventToCalendar(event, targetCalendar)
    }

    override suspend fun updateStartEnd(
        event: Event,
        startTime: Double,
        endTime: Double,
        startDay: CalendarDay,
        endDay: CalendarDay
    ) = withContext(Dispatchers.IO) {
        // Works from the stored row, not from the passed event. Only the uuid of the passed event
        // is used.
        val originalEventFull = eventDao.findFullEventForUuidRequired(event.uuid, null)
        val updated = originalEventFull.toDomain()
        // The rule is adjusted only when the event has a rule and its start day actually changes.
        // A time-only move leaves the rule untouched.
        if (updated.recurrenceRule != null && updated.startDay.toDateInt() != startDay.toDateInt()) {
            // Parses the rule against the old start day, turns off lastDayOfMonth, sets
            // moveWeekend to 0 and serializes the result again. A null parse result is passed on
            // to stringFrom as null.
            val recurrenceRule = recurrenceUtil.parseForDay(updated.recurrenceRule, updated.startDay)
            recurrenceRule?.let {
                it.lastDayOfMonth = false
                it.moveWeekend = 0
            }
            updated.recurrenceRule = recurrenceUtil.stringFrom(recurrenceRule)
        }
        // Notification dates are recomputed from the new days and times, keeping the event's
        // all-day flag.
        val notifications = updated.notifications.calculateNotifications(
            startDay = startDay,
            startTime = startTime,
            endDay = endDay,
            endTime = endTime,
            allDay = updated.allDay,
        )
        val movedEvent = updated.copy(
            date = startDay.toDateInt(),
            endDate = endDay.toDateInt(),
            startTime = startTime,
            endTime = endTime,
            notifications = notifications,
        )
        // Keeps the original row id, template id and the id of the calendar relation, so the write
        // replaces the existing row.
        val updatedEvent = movedEvent.toData(
            id = originalEventFull.event.id,
            templateId = originalEventFull.event.templateId,
            calendarId = originalEventFull.calendar?.id
        )
        val updatedNotifications = movedEvent.notifications.map {
            it.toData(
                id = 0L,
                eventId = originalEventFull.event.id,
                templateId = null,
            )
        }
        // The event row and its notification rows are rewritten in one transaction by
        // updateStartEndTables.
        withTransaction {
            updateStartEndTables(
                updatedEventTable = updatedEvent,
                fullEvent = originalEventFull,
                updatedNotificationTables = updatedNotifications,
            )
        }
        dataChangeDelegator.post(
            DataChange(
                eventUuids = listOf(movedEvent.uuid),
                source = DataChangeSource.User,
            )
        )
    }

    override suspend fun updateNote(event: Event, note: String?) = withContext(Dispatchers.IO) {
        // Loads the row, sets the note and writes it back without a transaction. A null note is
        // stored as null.
        val foundModel = eventDao.findEventForUuidRequired(event.uuid, null)
        foundModel.note = note
        eventDao.updateOrIgnoreLocally(foundModel)
        dataChangeDelegator.post(
            DataChange(
                eventUuids = listOf(foundModel.eventUuid),
                source = DataChangeSource.User,
            )
        )
    }

    override suspend fun updateTitle(entry: Event, title: String) = withContext(Dispatchers.IO) {
        // Same load, change and update pattern as updateNote, here applied to the title.
        val event = eventDao.findEventForUuidRequired(entry.uuid, null)
        event.title = title
        eventDao.updateOrIgnoreLocally(event)

        dataChangeDelegator.post(DataChange(eventUuids = listOf(event.eventUuid), source = DataChangeSource.User))
    }

    override suspend fun updateAllDay(event: Event, value: Boolean) = withContext(Dispatchers.IO) {
        // Loads the event with its notifications, because toggling all-day changes their computed
        // dates.
        val withNotifications = eventDao.findEventWithNotificationsForUuidRequired(event.uuid, null)
        val domainEvent = withNotifications.toDomain()
        domainEvent.allDay = value
        // Recomputes notification dates after the flag changes and before the rows are built.
        domainEvent.notifications = domainEvent.calculateNotifications()

        val eventData = domainEvent.toData(
            id = withNotifications.event.id,
            templateId = withNotifications.event.templateId,
            calendarId = withNotifications.event.calendarId,
        )
        val notificationData = domainEvent.notifications.map {
            it.toData(0L, withNotifications.event.id, null)
        }

        // The event row and its replacement notification rows are written together by
        // updateAllDayTables.
        withTransaction {
            updateAllDayTables(
                updatedEventTable = eventData,
                existingTables = withNotifications,
                updatedNotificationTables = notificationData
            )
        }

        dataChangeDelegator.post(DataChange(eventUuids = listOf(domainEvent.uuid), source = DataChangeSource.User))
    }

    override suspend fun updateLocation(event: Event, location: Location?) =
        withContext(Dispatchers.IO) {
            // Replaces only the location column. A null location clears it.
            val eventData = eventDao.findEventForUuidRequired(event.uuid, null)
            eventData.location = location?.toData()

            eventDao.updateOrIgnoreLocally(eventData)

            dataChangeDelegator.post(DataChange(eventUuids = listOf(eventData.eventUuid), source = DataChangeSource.User))
        }

    override suspend fun createEventFromForeignEvent(
        event: Event,
        targetCalendar: Calendar
    ) = withContext(Dispatchers.IO) {
        // Resolves the target calendar's row id before building the copy.
        val ownCalendarId = ownCalendarDao.requireCalendarId(targetCalendar.calendarId)

        val eventUuid = SuperId.uuidBase62()
        // The copy gets a fresh base62 uuid so it never collides with the source event. Sync
        // timestamps restart (synced from now, last synced at zero), and the source becomes
        // Zentalin. The template link is dropped, and special recurrence rules are stripped
        // relative to startDay.
        val eventData = event.copy(
            uuid = eventUuid,
            deleted = false,
            localLastModified = TimeInterval(Date()).value,
            cloudLastModified = 0.0,
            eventSource = EventSource.Zentalin,
            template = TemplateDummy().toTemplateForEvent(),
            recurrenceRule = recurrenceUtil.removeSpecialRules(
                event.recurrenceRule,
                event.startDay
            ),
        )

        // Inserted through the overload taking the prepared event and the calendar row id, inside
        // a transaction.
        withTransaction {
            createEventFromForeignEvent(
                newEvent = eventData,
                targetCalendarRoomId = ownCalendarId,
            )
        }

        // Once the copy exists, its target becomes the default Zentalin calendar and the Android
        // default is cleared.
        prefs.setDefaultZentalinEventCalendar(targetCalendar.calendarId.value)
        prefs.setDefaultAndroidEventCalendar(null)

        dataChangeDelegator.post(DataChange(eventUuids = listOf(eventData.uuid), source = DataChangeSource.User))
        // Returns the in-memory copy. It is not reloaded from the database.
        return@withContext eventData
    }

    override suspend fun updateNotifications(
        entry: Event,
        notifications: List<Notification>
    ) = withContext(Dispatchers.IO) {
        // Only the row id is needed, because existing notification rows are replaced as a whole.
        val eventId = eventDao.findIdByUuidRequired(entry.uuid, null)
        // Dates are computed from the passed entry's days, times and all-day flag, not from the
        // stored row.
        val notificationData = notifications.calculateNotifications(
            startDay = entry.startDay,
            startTime = entry.startTime,
            endDay = entry.endDay,
            endTime = entry.endTime,
            allDay = entry.allDay,
        ).map {
            it.toData(0L, eventId, null)
        }

        // Runs outside withTransaction.
        eventDao.replaceNotificationsForEvent(
            eventId = eventId,
            notifications = notificationData
        )

        dataChangeDelegator.post(DataChange(eventUuids = listOf(entry.uuid), source = DataChangeSource.User))
    }

    /**
     * Finds events between range, including multi day and recurring events
     */
    override suspend fun findEventsInRange(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay
    ): Map<Int, List<Event>> = withContext(Dispatchers.IO) {
        // Queries every calendar, selected or not, and groups the result per day like the other
        // range reads.
        val events = eventDao.findShiftsAndEventsBetween(
            startDate = rangeStartDay.toDateInt(),
            endDate = rangeEndDay.toDateInt()
        )
        return@withContext events.toDomain().addMultiDayAndRecurringEvents(
            startDay = rangeStartDay,
            endDay = rangeEndDay
        )
    }

    override suspend fun deleteRecurrenceInstance(entry: Event, recurrenceStartDay: CalendarDay) {
        val existingRule = entry.recurrenceRule

        // Expire the recurrence to end on the day before the passed `recurrenceStartDay`.
        val newRRule = recurrenceUtil.updateRecurrenceEnd(
            ruleString = existingRule,
            newEnd = recurrenceStartDay.calendarDayByAdding(-1),
        )

        // The new rule is computed before the switch to IO, and only the rule column of the row is
        // written.
        withContext(Dispatchers.IO) {
            val table = eventDao.findEventForUuidRequired(uuid = entry.uuid, null)
            table.recurrenceRule = newRRule
            eventDao.updateOrIgnoreLocally(table)

            dataChangeDelegator.post(
                DataChange(eventUuids = listOf(table.eventUuid), source = DataChangeSource.User)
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
        // Splits off a recurring event: the new row starts on startDay with the given times and
        // continues without an end.
        return withContext(Dispatchers.IO) {
            /// Find the original event.
            val originalTable = eventDao.findEventForUuidRequired(uuid = event.uuid, null)

            /// Create a new table based on the original event.
            val newID = SuperId.uuidBase62()
            // id 0 makes the insert add a new row rather than overwrite the original. No cloud id
            // and cloudInSync = false mark it as a fresh, unsynced record.
            val newTable = originalTable.copy(
                id = 0,
                eventUuid = newID,
                date = startDay.toDateInt(),
                cloudId = null,
                cloudInSync = false,
                localLastModified = 0.0,
                cloudLastModified = 0.0,
                startTime = startTime,
                endTime = endTime,
                endDate = endDay.toDateInt(),
            )

            /// Give the new event the original rule without special rules and without an end
            val modifiedRRule = recurrenceUtil.removeSpecialRules(originalTable.recurrenceRule, event.startDay)
            // Passing null as the new end removes any end from the rule.
            val updatedRRule = recurrenceUtil.updateRecurrenceEnd(modifiedRRule, null)
            newTable.recurrenceRule = updatedRRule


            /// Insert the new event and assign notifications
            val newEventLocalId = eventDao.insertOrIgnoreLocally(newTable)

            // Notification dates come from the passed event's notifications, computed for the new
            // start, end and all-day values, and are tied to the row id returned by the insert.
            val notifications = event.notifications.calculateNotifications(
                startDay = startDay,
                startTime = startTime,
                endDay = endDay,
                endTime = endTime,
                allDay = event.allDay,
            ).map { newNotif ->
                newNotif.toData(0L, newEventLocalId, null)
            }
            // No transaction here. The event row and its notifications are written in two separate
            // steps.
            eventDao.insertNotifications(notifications)

            // Names both the original and the new event, because each may appear differently now.
            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(originalTable.eventUuid, newTable.eventUuid),
                    source = DataChangeSource.User,
                )
            )

            // Returns the new event reloaded with its relations.
            val eventWithRelations = eventDao.findFullEventForUuidRequired(newTable.eventUuid, null)
            eventWithRelations.toDomain()
        }
    }

    override suspend fun updateRecurrenceRule(entry: Event, rrule: String?) {
        withContext(Dispatchers.IO) {
            // Replaces the rule as given. A null rrule clears it.
            val table = eventDao.findEventForUuidRequired(uuid = entry.uuid, null)
            table.recurrenceRule = rrule
            eventDao.updateOrIgnoreLocally(table)

            dataChangeDelegator.post(
                DataChange(eventUuids = listOf(table.eventUuid), source = DataChangeSource.User)
            )
        }
    }

    override suspend fun getlastUsedEventCalendarId(): CalendarId? {
        return withContext(Dispatchers.IO) {
            // No stored preference gives null right away.
            val calendarIdString = prefs.defaultZentalinEventCalendar
                ?: return@withContext null

            // A stored id whose calendar row no longer exists also gives null.
            val calendar = ownCalendarDao.getCalendar(CalendarId(calendarIdString))
            calendar?.calendarId
        }
    }

    override suspend fun cascadeItemsWithoutCalendar() {
        withContext(Dispatchers.IO) {
            // Runs the DAO cascade on the IO dispatcher.
            eventDao.cascadeItemsWithoutCalendar()
        }
    }

    override suspend fun createBreakForEvent(event: Event, br: Break): Break {
        return withContext(Dispatchers.IO) {
            // newBreak writes inside the transaction and returns the stored break, which is mapped
            // to the domain type after the change has been posted.
            val breakCreated = withTransaction {
                newBreak(event, br)
            }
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
            val eventFull = eventDao.findFullEventForUuidRequired(event.uuid, null)
            // Searches the breaks of the loaded event for the given uuid.
            val eventBreak = eventFull.breaks.firstOrNull { it.breakUuid == breakUuid }
            // objectNotFoundError does not return, which is why eventBreak can be used as non-null
            // after this branch.
            if (eventBreak == null) {
                objectNotFoundError("break", breakUuid)
            }
            eventBreak.startTime = startTime
            eventBreak.duration = duration
            eventBreak.isWorkTime = workTime
            // Only this break row is written. No other break is touched.
            eventDao.updateBreaks(listOf(eventBreak))
            dataChangeDelegator.post(DataChange(listOf(event.uuid), source = DataChangeSource.User))
        }
    }

    override suspend fun deleteBreakForEvent(event: Event, breakUuid: String) {
        return withContext(Dispatchers.IO) {
            // The event's row id and the break uuid together identify the break row to delete.
            val eventId = eventDao.findIdByUuidRequired(event.uuid, null)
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
            // Loads the event with its notifications so their dates can be recomputed for the new
            // times. The days stay the same.
            val eventWithNotifications = eventDao.findEventWithNotificationsForUuidRequired(event.uuid, null)
            val eventWithNewStartEndTime = eventWithNotifications.toDomain().apply {
                this.startTime = startTime
                this.endTime = endTime
                // Notifications are recomputed after both times have been set, so every computed
                // date uses the new start and end.
                this.notifications = this.calculateNotifications()
            }
            val eventTable = eventWithNewStartEndTime.toData(id = eventWithNotifications.event.id, templateId = eventWithNotifications.event.templateId, calendarId = eventWithNotifications.event.calendarId)
            val notificationTables = eventWithNewStartEndTime.notifications.map {
                it.toData(id = 0, eventId = eventWithNotifications.event.id, templateId = null)
            }

            // The event row and the new notification rows are written together by
            // updateStartEndTimesTables.
            withTransaction {
                updateStartEndTimesTables(
                    eventTable,
                    eventWithNotifications,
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
            // The action is built with this repository and the inputs, then invoked immediately on
            // the IO dispatcher.
            ApplyTimesToEventsAction(this@ZentalinEventRepositoryImpl, eventUuids, startTime, endTime)()
        }
    }

    override suspend fun applyAllDayToEvents(
        eventUuids: Set<String>,
        value: Boolean
    ) {
        withContext(Dispatchers.IO) {
            // Same pattern as applyTimesToEvents, here with the all-day value.
            ApplyAllDayToEventsAction(this@ZentalinEventRepositoryImpl, eventUuids, value)()
        }
    }

    override suspend fun applyBreaksToEvents(
        eventUuids: Set<String>,
        breaks: List<Break>
    ) {
        withContext(Dispatchers.IO) {
            // Runs applyBreaksToEventsBlock on the IO dispatcher.
            applyBreaksToEventsBlock(eventUuids, breaks)
        }
    }

    override suspend fun applyNotificationsToEvents(
        eventUuids: Set<String>,
        notifications: List<Notification>,
    ) {
        // Loads the event rows for the uuids through chunkedQuery, which runs the lambda on lists
        // of uuids.
        val events = chunkedQuery(eventUuids.toList()) { uuids ->
            eventDao.findEventsForUuids(uuids, null)
        }
        // The overload taking the loaded rows writes the notifications.
        applyNotificationsToEvents(events, notifications)
        // Posts every requested uuid, including any for which no row was loaded.
        dataChangeDelegator.post(
            dataChange = DataChange(
                eventUuids = eventUuids.toList(),
                source = DataChangeSource.User,
            )
        )
    }

    override suspend fun applyLocationToEvents(eventUuids: Set<String>, location: Location?) {
        val events = chunkedQuery(eventUuids.toList()) { uuids ->
            eventDao.findEventsForUuids(uuids, null)
        }
        // Same flow as applyNotificationsToEvents: load the rows, apply the location, then post
        // every requested uuid.
        applyLocationToEvents(events, location)
        dataChangeDelegator.post(
            dataChange = DataChange(
                eventUuids = eventUuids.toList(),
                source = DataChangeSource.User,
            )
        )
    }
    override suspend fun repairNotificationsWithoutDate() {
        withContext(Dispatchers.IO) {
            // Runs the repair action with this repository on the IO dispatcher.
            RepairNotificationsWithoutDateAction(this@ZentalinEventRepositoryImpl)()
        }
    }

    /**
     * Gives each copied template break a new uuid.
     */
    private fun Template.copyBreaksForEvent(): List<Break> {
        return breaks.map { item ->
            item.copy(uuid = SuperId.uuidBase62())
        }
    }

    private fun Template.copyNotificationsForEvent(): List<Notification> {
        return notifications.map { notification ->
            notification.copy(uuid = SuperId.uuidBase62())
        }
    }

    /**
     * Gives each copied event break a new uuid. createPasteItem uses it for the pasted copies.
     */
    internal fun Event.copyBreaks(): List<Break> {
        return breaks.map { item ->
            item.copy(uuid = SuperId.uuidBase62())
        }
    }

    private fun List<Event>.resort(): List<Event> {
        // Uses the collator for the default locale, so template titles and location texts are
        // compared in locale order.
        val collator = Collator.getInstance()
        // Events without a location have no location text; the collator alone throws on null.
        val locations = nullsLast<String>(collator)
        // Template order: sortOrder, title, location, template uuid, then newest date first, start
        // time, longer end first, and event uuid last. The final uuid tie-break gives events with
        // distinct uuids a fixed order.
        return if (prefs.sortEventsByTemplate) {
            this.sortedWith(compareBy<Event> { it.template.sortOrder }.thenBy(collator) { it.template.title }
                .thenBy(locations) { it.location?.locationText() }.thenBy { it.location == null }
                .thenBy { it.template.uuid }.thenByDescending { it.date }
                .thenBy { it.startTime }.thenByDescending { it.endTime }.thenBy { it.uuid }
            )
        } else {
            // Date order: date, start time, later end first, events with a template before those
            // without, then location, title, template uuid, descending sortOrder and uuid. For
            // example, two shifts on one day starting at 8.0 and ending at 16.0 and 12.0 are
            // ordered 16.0 first.
            this.sortedWith(
                compareBy<Event> { it.date }.thenBy { it.startTime }.thenByDescending { it.endTime }
                    .thenBy { it.template == null }.thenBy(locations) { it.location?.locationText() }
                    .thenBy(collator) { it.template.title }.thenBy { it.template.uuid }
                    .thenByDescending { it.template.sortOrder }.thenBy { it.uuid }
            )
        }
    }

    /**
     * Maps each row with its relations to a domain Event, keeping the order.
     */
    private fun List<EventWithRelations>.toDomain(): List<Event> {
        return map { item ->
            item.toDomain()
        }
    }
}
