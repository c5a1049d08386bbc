/*
 * Reads and writes calendar shifts and events by converting database rows to domain Event models
 * and back. Read paths load rows for a range of days and spread multi-day and recurring events
 * across a map keyed by each day's integer date. Each day's list is then ordered by resort. Write
 * paths change rows through CalendarDao, TemplateDao and WithTransaction, then post a DataChange
 * that carries the affected event uuids with origin User. Deletion works differently when cloud
 * sync is on: a master or an exception row may be kept and rewritten rather than removed.
 */
package app.zentalin.calendar.data

import android.content.Context
import app.zentalin.calendar.data.db.CalendarDao
import app.zentalin.calendar.data.db.EventTable
import app.zentalin.calendar.data.db.EventWithTemplateAndBreaks
import app.zentalin.calendar.data.db.LocationTable
import app.zentalin.calendar.data.db.toData
import app.zentalin.calendar.data.db.toDomain
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Break
import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.EventSource
import app.zentalin.calendar.domain.models.EventType
import app.zentalin.calendar.domain.models.Rotation
import app.zentalin.calendar.domain.models.alertDateForAlert as eventAlertDateForAlert
import app.zentalin.cloud.domain.CloudSyncRepository
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.data.objectNotFoundError
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.PasteItem
import app.zentalin.common.domain.model.PasteItemDay
import app.zentalin.common.extensions.alertDateForAlert
import app.zentalin.common.extensions.dropFirstIf
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.calUtil
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.reduceForEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Two collaborators are reached in two ways. observeEvents and resort use the injected prefs,
 * while eventsBetween calls Preferences.get(context). findAlertEvents and the update methods use
 * the injected recurrenceUtil, while addMultiDayAndRecurringEvents calls
 * RecurrenceUtil.get(context).
 */
class CalendarRepositoryImpl(
    private val context: Context,
    private val calendarDao: CalendarDao,
    private val templateDao: TemplateDao,
    private val cloudSyncRepository: CloudSyncRepository,
    private val recurrenceUtil: RecurrenceUtil,
    private val prefs: Preferences,
    private val withTransaction: WithTransaction,
    private val dataChangeDelegator: DataChangeDelegator
) : CalendarRepository {

    private val times = mutableListOf<Any>()

    /**
     * Each emission is a map from a day's toDateInt value to that day's sorted events. Only
     * requests that keep shift among the types are served; any other request throws before a flow
     * is built.
     */
    override fun observeEvents(
        startDate: CalendarDay,
        endDate: CalendarDay,
        types: List<EventType>,
        emitFirst: Boolean
    ): Flow<Map<Int, List<Event>>> {
        // Copying into a new set lets event be removed without touching the caller's list.
        // Duplicate types collapse.
        val typesValues = types.toMutableSet()

        if (prefs.calendarSkipZentalin) {
            typesValues.remove(EventType.event)
        }

        // With calendarSkipZentalin on, event has already been removed here, so a request for
        // shifts and events is served by the shift-only query.
        val flow = if (typesValues.contains(EventType.event) && typesValues.contains(EventType.shift)) {
            // Both queries are bounded by the range's integer dates.
            // withMultiDayAndRecurringEvents gets the same range, so recurring events are expanded
            // only inside it.
            calendarDao.observeShiftsAndEventsBetween(startDate.toDateInt(), endDate.toDateInt())
                .withMultiDayAndRecurringEvents(startDate, endDate)
        } else if (typesValues.contains(EventType.shift)) {
            calendarDao.observeShiftsBetween(startDate.toDateInt(), endDate.toDateInt())
                .withMultiDayAndRecurringEvents(startDate, endDate)
        } else {
            // Reached when shift is not among the types. That includes a request for events only,
            // or one whose only event type was removed by calendarSkipZentalin.
            throw IllegalArgumentException("CalendarRepositoryImpl observeEvents with event type event is not implemented")
        }
        return flow.dropFirstIf(!emitFirst)
    }

    override fun observeEvents(
        day: CalendarDay,
        types: List<EventType>,
        emitFirst: Boolean
    ): Flow<List<Event>> {
        // Runs the range version with start equal to end and picks the list stored under
        // day.toDateInt(). A day with no entry yields an empty list rather than null.
        return observeEvents(day, day, types, emitFirst)
            .map { it[day.toDateInt()] ?: emptyList() }
    }

    /**
     * Each emitted batch of rows is converted to domain events first. The batch is then fanned out
     * per day, so every database change rebuilds the whole map.
     */
    private fun Flow<List<EventWithTemplateAndBreaks>>.withMultiDayAndRecurringEvents(
        startDate: CalendarDay,
        endDate: CalendarDay
    ): Flow<Map<Int, List<Event>>> {
        return this.map { events -> events.map { it.toDomain() } }
            .map { addMultiDayAndRecurringEvents(it, startDate, endDate) }
    }

    /**
     * The day argument plays no part in the lookup. A missing row flows through as null.
     */
    override fun observeEvent(eventUuid: String, day: CalendarDay, emitFirst: Boolean): Flow<Event?> {
        return calendarDao.observeEvent(eventUuid)
            .map { it?.toDomain() }
            .dropFirstIf(!emitFirst)
    }

    /**
     * The outcome depends on the day's shifts and on this template. With no shift from the
     * template, a new shift is created, whatever other shifts exist. A matching shift with a
     * different start or end gets its times and alert date rewritten. A matching shift with the
     * same times that is the day's only shift is deleted. A matching shift with the same times
     * next to other shifts stays, and the other shifts are deleted.
     */
    override suspend fun createOrDeleteShiftAt(day: CalendarDay, template: Template, intervalStart: TimeInterval?, intervalEnd: TimeInterval?) {
        val events1 = calendarDao.findEventsFor(day.toDateInt(), listOf(EventType.shift.value))

        val events = mutableListOf<EventWithTemplateAndBreaks>()
        val selectedEvents = mutableListOf<EventWithTemplateAndBreaks>()

        val startTimeInterval = template.startTime
        val endTimeInterval = template.endTime

        // A given interval overrides the template time. The resulting values are what the stored
        // shift times are compared against.
        val startTimeIntervalValue = if (intervalStart != null) intervalStart.value else startTimeInterval
        val endTimeIntervalValue = if (intervalEnd != null) intervalEnd.value else endTimeInterval

        // Filter the selected events
        var currentShift: EventWithTemplateAndBreaks? = null
        for (event in events1) {
            // Only the first shift of this template becomes currentShift. A second shift from the
            // same template lands in events and is treated like any other shift.
            if (event.simpleTemplate?.templateUuid == template.uuid && currentShift == null) {
                currentShift = event
            } else {
                events.add(event)
            }
        }

        // Edit the selected event
        val eventToEdit = if (currentShift != null && (currentShift.event.startTime != startTimeIntervalValue || currentShift.event.endTime != endTimeIntervalValue)) {
            currentShift
        } else {
            null
        }

        // selectedEvents is filled only when a matching shift exists. Either it holds that shift,
        // when it is the day's only shift, or it holds all the other shifts.
        if (currentShift != null && events1.size == 1) {
            selectedEvents.add(currentShift)
        } else {
            if (currentShift != null) {
                for (event in events) {
                    selectedEvents.add(event)
                }
            }
        }

        if (eventToEdit != null) {
            eventToEdit.event.startTime = startTimeIntervalValue
            eventToEdit.event.endTime = endTimeIntervalValue
            // The alert date is rebuilt from the existing alert offset, the day and the new start
            // time, so a reminder moves with the shift.
            eventToEdit.event.alertDate = alertDateForAlert(eventToEdit.event.alert, day, startTimeIntervalValue, eventToEdit.event.allDay)

            calendarDao.updateEvent(eventToEdit.event)
            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(eventToEdit.event.eventUuid),
                    origin = DataChangeSource.User
                )
            )
        } else {

            // The public createShiftWithTemplate is called, so this branch also posts its own
            // DataChange.
            if (selectedEvents.isNotEmpty()) {
                deleteEventTables(selectedEvents.map { it.event })
            } else {
                createShiftWithTemplate(day, template, intervalStart, intervalEnd)
            }
        }
    }

    /**
     * Returns one flat list for the whole range, sorted by resort across all days. Unlike
     * eventsBetween, there is no per-day map and no recurrence expansion.
     */
    override suspend fun shiftsBetween(startDate: CalendarDay, endDate: CalendarDay): List<Event> {
        val events = calendarDao.findShiftsBetween(startDate.toDateInt(), endDate.toDateInt())
            .map {
                it.toDomain()
            }

        return events.resort()
    }

    /**
     * Shifts of a single day, sorted by resort. createPasteItem calls this once per day of the
     * copied range.
     */
    suspend fun findShiftsFor(day: CalendarDay): List<Event> {
        val events = calendarDao.findEventsFor(day.toDateInt(), listOf(EventType.shift.value))
            .map {
                it.toDomain()
            }

        return events.resort()
    }

    override suspend fun findEventsForDay(day: CalendarDay): List<Event> {
        // Going through eventsBetween means calendarSkipZentalin is respected and recurring or
        // multi-day events that cover this day are included.
        return eventsBetween(day, day)[day.toDateInt()] ?: listOf()
    }

    override suspend fun findEventsAtOrAfter(day: CalendarDay): List<Event> {
        // Rows are only converted. There is no recurrence expansion and no resort, so the order is
        // whatever the query returns.
        val events = calendarDao.findEventsAtOrAfter(day.toDateInt())
            .map {
                it.toDomain()
            }

        return events
    }

    /**
     * Merges two sources of alerts. Non-recurring alert events come from the DAO, capped by limit.
     * Recurring alert events are expanded into occurrences from today up to four months ahead. If
     * any occurrence exists, the combined list is narrowed to alerts still in the future, sorted
     * by alert date and cut to limit. Example: limit 3, three stored events and five occurrences
     * give eight candidates, and the three earliest future alerts are returned. Without
     * occurrences, the DAO list is returned as is.
     */
    override suspend fun findAlertEvents(limit: Int): List<Event> {
        val currentDate = Date()
        val today = CalendarDay.fromDate(currentDate)

        val events = withContext(Dispatchers.IO) {
            calendarDao.findAlertEvents(currentDate, limit)
                .map {
                    it.toDomain()
                }
        }

        val alertRecurringEvents = withContext(Dispatchers.IO) {
            recurringAlertEvents(day = today)
                .map {
                    it.toDomain()
                }
        }

        val alertEvents = mutableListOf<Event>()
        var hasRecurrencies = false
        // Recurring series are expanded over four months from today; occurrences beyond that are
        // never considered.
        val endDay = today.calendarDayByAddingMonth(4)
        alertRecurringEvents.forEach { event ->
            recurrenceUtil.eventsBetween(startDay = today, endDay = endDay, event = event)
                .forEach { event ->
                    alertEvents.add(event)
                    // Set only when at least one occurrence was produced. A recurring event with
                    // no occurrence in the window does not trigger the filter and sort below.
                    hasRecurrencies = true
                }
        }

        for ((index, event) in events.withIndex()) {
            // At most limit non-recurring events join the candidates, even if the DAO returned
            // more.
            if (index < limit) {
                alertEvents.add(event)
            }
        }

        if (hasRecurrencies) {
            val now = Date()
            val newEvents = alertEvents.filter {
                // This is the domain-model alert date function imported under the
                // eventAlertDateForAlert alias, not the row-level alertDateForAlert used
                // elsewhere. Events without an alert date are dropped.
                val alertDate = it.eventAlertDateForAlert()
                alertDate != null && alertDate.after(now)
            }.toMutableList()

            if (newEvents.size > 1) {
                newEvents.sortBy { it.eventAlertDateForAlert() }
            }
            return newEvents.take(limit).toMutableList()
        }
        return alertEvents
    }

    /**
     * The shift is built and stored by internalCreateShiftWithTemplate. The change is then posted
     * and the new event uuid returned.
     */
    override suspend fun createShiftWithTemplate(day: CalendarDay, template: Template, intervalStart: TimeInterval?, intervalEnd: TimeInterval?): String {
        return internalCreateShiftWithTemplate(day, template, intervalStart, intervalEnd).let {
            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(it.uuid),
                    origin = DataChangeSource.User
                )
            )

            it.uuid
        }
    }

    /**
     * Builds the shift row from the template: a new base62 uuid, template location, times (with
     * interval overrides), allDay, alert and the template's row id. endDate is 0 for shifts. The
     * returned Event comes from this in-memory row, not from a re-read.
     */
    private suspend fun internalCreateShiftWithTemplate(day: CalendarDay, template: Template, intervalStart: TimeInterval?, intervalEnd: TimeInterval?): Event {
        val eventTable = EventTable(
            eventUuid = SuperId.uuidBase62(),
            date = day.toDateInt(),
            location = if (template.location != null) template.location!!.toData() else null,
            startTime = if (intervalStart != null) intervalStart.value else template.startTime,
            endTime = if (intervalEnd != null) intervalEnd.value else template.endTime,
            allDay = template.allDay,
            alert = template.alert,
            createdAt = TimeInterval(Date()).value,
            alertDate = alertDateForAlert(template.alert, day, if (intervalStart != null) intervalStart.value else template.startTime, template.allDay),
            endDate = 0,
            eventType = EventType.shift,
            templateId = templateDao.findIdByUuid(template.uuid),
        )
        // The row and its breaks are written in one transaction. The breaks are copies of the
        // template's breaks with fresh random uuids, so the template's own break uuids are not
        // reused.
        withTransaction {
            val breaks = copyBreaksForEvent(template)
            calendarDao.createShift(eventTable, breaks.map { it.toData() })
        }
        return eventTable.toDomain()
    }

    /**
     * The passed event is mutated in place, so the caller sees the template's values and the shift
     * type after the call. The row is then rewritten from that object.
     */
    override suspend fun updateWithTemplate(event: Event, template: Template) {
        event.template = template.reduceForEvent()
        event.startTime = template.startTime
        event.endTime = template.endTime
        event.allDay = template.allDay
        event.location = template.location
        event.eventType = EventType.shift
        event.alert = template.alert
        event.breaks = template.breaks.map {
            it.copy(uuid = UUID.randomUUID().toString())
        }

        withTransaction {
            // Both ids come from required lookups by uuid. The row is rebuilt from the domain
            // event using its stored id and the template's id.
            val id = calendarDao.findIdByUuidRequired(event.uuid)
            val templateId = templateDao.findIdByUuidRequired(event.template.uuid)
            calendarDao.updateEvent(event.toData(id, templateId))

            val breaks = copyBreaksForEvent(template).map {
                it.toData(eventId = id)
            }
            // The new break copies are attached to the event id. deleteUnusedBreaks runs
            // afterwards in the same transaction.
            calendarDao.updateBreaks(breaks)
            calendarDao.deleteUnusedBreaks()
        }

        dataChangeDelegator.post(
            DataChange(
                eventUuids = listOf(event.uuid),
                origin = DataChangeSource.User
            )
        )
    }

    override suspend fun deleteEvent(event: Event): Boolean {
        // A recurrence instance is not removed by itself. The series is cut so it ends the day
        // before the instance's start day, which also removes every later occurrence. Any other
        // event goes through the full delete path.
        if (event.isRecurrenceInstance) {
            deleteRecurrenceInstance(event, event.startDay)
        } else {
            deleteEvents(listOf(event))
        }
        // Returns true whenever it returns normally.
        return true
    }

    override suspend fun deleteEvents(events: List<Event>) {
        // Domain events are resolved to rows in one transaction. deleteEventTables then opens its
        // own transaction, so resolving and deleting are not atomic together.
        val selectedEvents = withTransaction {
            eventTablesTransaction(events)
        }
        deleteEventTables(selectedEvents)
    }

    /**
     * Shifts are keyed by their date only. A non-recurring event is added under every day from its
     * start day to its end day; for example, an event from day D to D+2 appears under D, D+1 and
     * D+2. That walk is not clipped to the requested range, so keys outside it can appear. An
     * event whose end day precedes its start day is added under no day.
     */
    private fun addMultiDayAndRecurringEvents(
        events: List<Event>,
        startDay: CalendarDay,
        endDay: CalendarDay
    ): Map<Int, MutableList<Event>> {
        val resultEvents = mutableMapOf<Int, MutableList<Event>>()

        for (event in events) {

            if (event.eventType == EventType.shift) {
                // shifts are only added to their own date
                resultEvents.getOrPut(event.date) { mutableListOf() }.add(event)
                continue
            }
            var newStartDay = event.startDay
            val newEndDay = event.endDay

            // if the event has no recurrence rule, we simply go through the start and end day and add the event
            if (event.recurrenceRule.isNullOrEmpty()) {
                // The loop relies on toDateInt growing as days advance, since days are compared
                // through their integer form.
                while (newStartDay.toDateInt() <= newEndDay.toDateInt()) {
                    resultEvents.getOrPut(newStartDay.toDateInt()) { mutableListOf() }.add(event)
                    newStartDay = newStartDay.calendarDayByAdding(1)
                }
            } else {

                // Each occurrence inside the range is spread over its own start to end days.
                // Occurrences that run past endDay therefore add keys beyond the range.
                for (e in RecurrenceUtil.get(context).eventsBetween(startDay, endDay, event)) {
                    var sDay = e.startDay
                    val nDay = e.endDay
                    while (sDay.toDateInt() <= nDay.toDateInt()) {
                        resultEvents.getOrPut(sDay.toDateInt()) { mutableListOf() }.add(e)
                        sDay = sDay.calendarDayByAdding(1)
                    }
                }
            }
        }

        // Each day's list is sorted independently. Days with no events never get a key.
        for (dayKey in resultEvents.keys) {
            val es = resultEvents[dayKey]
            resultEvents[dayKey] = es?.resort()?.toMutableList() ?: mutableListOf()
        }
        return resultEvents
    }


    /**
     * Without cloud sync, every row is deleted by uuid. With cloud sync, each row is handled by a
     * rule. A master with exceptions is either kept with its rule cleared or deleted. A plain row
     * is deleted. An exception whose master exists is not deleted; its date is merged into the
     * master's exdates instead. The DataChange lists every input uuid, including rows that were
     * kept or rewritten.
     */
    private suspend fun deleteEventTables(events: List<EventTable>) {
        // Read once before the transaction, so the whole batch follows one branch.
        val isCloudSyncEnabled = cloudSyncRepository.isCloudSyncEnabled()

        val updateEvents = mutableListOf<EventTable>()
        val deleteEventUuids = mutableListOf<String>()

        withTransaction {
            if (isCloudSyncEnabled) {
                for (event in events) {
                    val exceptions = calendarDao.findExceptionsForMaster(event.eventUuid)

                    if (exceptions.isNotEmpty()) {
                        val maxDates = calendarDao.findMaxDatesForAlonePartner(exceptions.map { it.eventUuid })
                        // When any exception of this master reports a positive count, the master
                        // row stays and its rule becomes "". That row is written at once and
                        // tracked in updateEvents.
                        if (maxDates.any { it.count > 0 }) {
                            val e = event.copy(recurrenceRule = "")
                            calendarDao.updateEvents(listOf(e))
                            updateEvents.add(e)
                        } else {
                            deleteEventUuids.add(event.eventUuid)
                        }
                    } else if (event.maybeException == false || event.masterEventUuid.isNullOrEmpty()) {
                        deleteEventUuids.add(event.eventUuid)
                    } else {
                        val master = if (!event.masterEventUuid.isNullOrEmpty()) {
                            calendarDao.findEventForUuid(event.masterEventUuid)
                        } else {
                            null
                        }

                        if (master == null) {
                            deleteEventUuids.add(event.eventUuid)
                        } else {
                            // A master without exdates starts from "". The event's date is merged
                            // in, and the row of the event itself stays in place.
                            val exception = master.copy(recurrenceRuleExdates = mergeExdates(master.recurrenceRuleExdates ?: "", event.date))
                            updateEvents.add(exception)
                        }
                    }
                }

                // Queued deletes run in one call after the loop, inside the same transaction.
                if (deleteEventUuids.isNotEmpty()) {
                    calendarDao.deleteEvents(deleteEventUuids)
                }

                // Masters with a cleared rule were written above; exdates go through updateExdates.
                val serverExceptions = updateEvents.filter { it.recurrenceRuleExdates != null }

                // Every tracked row with non-null exdates gets them written through updateExdates,
                // keyed by that row's uuid.
                if (serverExceptions.isNotEmpty()) {
                    serverExceptions.forEach { event ->
                        calendarDao.updateExdates(event.eventUuid, event.recurrenceRuleExdates!!)
                    }
                }
            } else {
                calendarDao.deleteEvents(events.map { it.eventUuid })
            }
        }

        dataChangeDelegator.post(
            DataChange(
                eventUuids = events.map { it.eventUuid },
                origin = DataChangeSource.User
            )
        )
    }

    /**
     * Runs the lookup on the IO dispatcher. A missing row yields null.
     */
    override suspend fun findEventByUuid(eventUuid: String): Event? {
        return withContext(Dispatchers.IO) {
            calendarDao.findFullEventForUuid(eventUuid)
                ?.toDomain()
        }
    }

    /**
     * The day is ignored; the lookup is by uuid alone.
     */
    override suspend fun findEventByUuid(eventUuid: String, day: CalendarDay): Event? {
        return findEventByUuid(eventUuid)
    }

    override suspend fun findEventUuidsForUuidsIgnoringCase(uuids: List<String>): List<String> {
        // Input uuids are lowercased with Locale.ROOT, so locale-specific case rules do not apply.
        // The match ignores case only for stored uuids that are themselves lowercase.
        return calendarDao.findEventUuidsForUuids(uuids.map { it.lowercase(Locale.ROOT) })
    }

    /**
     * Creates a plain event with no template and no alert. The uuid and unlisted fields take
     * EventTable's defaults. After inserting, the row is read back in full, so the returned Event
     * carries what the database stored.
     */
    override suspend fun createEvent(templateName: String?, startTime: TimeInterval, endTime: TimeInterval, startDay: CalendarDay, endDay: CalendarDay): Event {
        val eventTable = EventTable(
            date = startDay.toDateInt(),
            alertDate = alertDateForAlert(null, startDay, startTime.value, false),
            startTime = startTime.value,
            endTime = endTime.value,
            endDate = endDay.toDateInt(),
            eventType = EventType.event,
            templateName = templateName,
            templateId = null
        )
        calendarDao.insertEvent(eventTable)

        dataChangeDelegator.post(
            DataChange(
                eventUuids = listOf(eventTable.eventUuid),
                origin = DataChangeSource.User
            )
        )
        return calendarDao.findFullEventForUuidRequired(eventTable.eventUuid)
            .toDomain()
    }

    /**
     * The helper gets this repository so it can call back into it inside the same transaction. The
     * DataChange is posted only after the transaction finishes, with the uuids it collected.
     */
    override suspend fun applyTemplateRotation(startDay: CalendarDay, endDay: CalendarDay, rotation: Rotation, fastMode: Boolean) {
        val changedEvents = mutableListOf<String>()
        withTransaction {
            applyTemplateRotationTransaction(
                fastMode = fastMode,
                repository = this@CalendarRepositoryImpl,
                startDay = startDay,
                endDay = endDay,
                changedEvents = changedEvents,
                rotation = rotation
            )
        }

        dataChangeDelegator.post(
            DataChange(
                eventUuids = changedEvents,
                origin = DataChangeSource.User
            )
        )
    }

    override suspend fun applyPaste(startDay: CalendarDay, pasteItem: PasteItem, fastMode: Boolean) {
        val changedEvents = mutableListOf<String>()
        withTransaction {
            applyPasteTransaction(
                fastMode = fastMode,
                repository = this@CalendarRepositoryImpl,
                startDay = startDay,
                pasteItem = pasteItem,
                changedEvents = changedEvents
            )
        }
        // Posted after the transaction, even when changedEvents stayed empty.
        dataChangeDelegator.post(
            DataChange(
                eventUuids = changedEvents,
                origin = DataChangeSource.User
            )
        )
    }

    // Successive stable sorts: the last sort is the primary order.
    private fun List<Event>.resort(): List<Event> {
        // With template sorting on, the primary key is the end time ascending. Ties go to the
        // later start first, then the template uuid ascending, then the remaining keys. Kotlin's
        // sortedBy orders null keys before non-null ones, so within a tie an event without a
        // template comes first.
        return if (prefs.sortEventsByTemplate) {
            this.asSequence()
                .sortedBy { event ->
                    event.template?.let {
                        if (it.isFixedTime) it.uuid else null
                    }
                }
                .sortedBy { it.startTime }
                .sortedBy { event ->
                    event.template?.let {
                        if (!it.isFixedTime) it.uuid else null
                    }
                }
                .sortedByDescending { it.startTime }
                .sortedBy { it.template?.uuid }
                .sortedByDescending { it.startMilliseconds }
                .sortedBy { it.endMilliseconds }
                .toList()
        } else {
            // Without template sorting, the order is the end time ascending, then the template
            // uuid descending, then the start time ascending. In a descending sort, null keys end
            // up last.
            this.asSequence()
                .sortedBy { it.startTime }
                .sortedBy { it.endMilliseconds }
                .sortedByDescending { it.template?.uuid }
                .sortedBy { it.startTime }
                .sortedBy { it.startMilliseconds }
                .sortedByDescending { it.template?.uuid }
                .sortedBy { it.endMilliseconds }
                .toList()
        }
    }

    /**
     * days counts the range inclusively; for example, a distance of 2 gives 3 days with offsets 0,
     * 1 and 2. Only days that have shifts get a PasteItemDay, and its day field is the offset from
     * startDay.
     */
    override suspend fun createPasteItem(startDay: CalendarDay, endDay: CalendarDay): PasteItem {
        val pasteItem = PasteItem()
        val dayDistance = context.calUtil().dayDistance(startDay, endDay)
        pasteItem.days = dayDistance + 1

        for (currentDay in 0..dayDistance) {
            val dayEvents = findShiftsFor(startDay.calendarDayByAdding(currentDay))
            if (dayEvents.isNotEmpty()) {
                val pasteItemDay = PasteItemDay()
                pasteItemDay.day = currentDay
                for (event in dayEvents) {
                    val uuid = SuperId.uuidBase62()
                    // Each copied shift gets a new base62 uuid and break copies with fresh random
                    // uuids, so pasting never reuses stored ids.
                    pasteItemDay.events.add(
                        event.copy(
                            uuid = uuid,
                            breaks = event.copyBreaks(),
                        )
                    )
                }
                pasteItem.pasteItemDays.add(pasteItemDay)
            }
        }
        return pasteItem
    }

    /**
     * The row is re-read in full before changing it, so fields of the passed event other than its
     * uuid are not used. The date, end date, times and alert date are set from the arguments.
     */
    override suspend fun updateStartEnd(event: Event, startTime: Double, endTime: Double, startDay: CalendarDay, endDay: CalendarDay) {
        withContext(Dispatchers.IO) {
            val updateEvent = calendarDao.findFullEventForUuidRequired(event.uuid)
            val calEvent = updateEvent.toDomain()

            // When a recurring event moves to another start day, the rule is reparsed against the
            // old start day. lastDayOfMonth and moveWeekend are cleared before the rule is written
            // back.
            if (calEvent.recurrenceRule != null && (calEvent.startDay.toDateInt() != startDay.toDateInt())) {
                val rule = recurrenceUtil.parseForDay(calEvent.recurrenceRule, calEvent.startDay)
                rule?.let {
                    it.lastDayOfMonth = false
                    it.moveWeekend = 0
                }
                calEvent.recurrenceRule = recurrenceUtil.stringFrom(rule)
            }
            // The stored id and templateId are kept, so the update hits the same row with the same
            // template link.
            val changedEvent = calEvent.toData(updateEvent.event.id, updateEvent.event.templateId)
            changedEvent.startTime = startTime
            changedEvent.endTime = endTime
            changedEvent.date = startDay.toDateInt()
            changedEvent.endDate = endDay.toDateInt()
            // The alert date is rebuilt for the new start day and start time.
            changedEvent.alertDate = alertDateForAlert(calEvent.alert, startDay, startTime, calEvent.allDay)

            calendarDao.updateEvent(changedEvent)
            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(changedEvent.eventUuid),
                    origin = DataChangeSource.User
                )
            )
        }
    }

    /**
     * Reads the stored row, sets the note and writes it back. The alert date is left as it is.
     */
    override suspend fun updateNote(event: Event, note: String) {
        return withContext(Dispatchers.IO) {
            val eventTable = calendarDao.findEventForUuidRequired(event.uuid)
            eventTable.note = note
            calendarDao.updateEvents(listOf(eventTable))

            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(eventTable.eventUuid),
                    origin = DataChangeSource.User
                )
            )
        }
    }

    override suspend fun updateAllDay(event: Event, allDay: Boolean) {
        withContext(Dispatchers.IO) {
            val eventTable = calendarDao.findEventForUuidRequired(event.uuid)
            eventTable.allDay = allDay
            // allDay is an input of alertDateForAlert, so the alert date is rebuilt from the
            // stored date, start time and alert.
            eventTable.alertDate = alertDateForAlert(eventTable.alert, CalendarDay(eventTable.date), eventTable.startTime, eventTable.allDay)

            calendarDao.updateEvents(listOf(eventTable))
            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(eventTable.eventUuid),
                    origin = DataChangeSource.User
                )
            )
        }
    }

    /**
     * Only the title changes; the alert date is not recomputed.
     */
    override suspend fun updateTitle(event: Event, title: String) {
        withContext(Dispatchers.IO) {
            val eventTable = calendarDao.findEventForUuidRequired(event.uuid)
            eventTable.title = title
            calendarDao.updateEvents(listOf(eventTable))
            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(eventTable.eventUuid),
                    origin = DataChangeSource.User
                )
            )
        }
    }

    override suspend fun updateLocation(
        event: Event,
        name: String?,
        formattedAddress: String?,
        latitude: Double,
        longitude: Double,
        viewport: Double
    ) {
        withContext(Dispatchers.IO) {
            val eventTable = calendarDao.findEventForUuidRequired(event.uuid)
            // A null or empty name clears the location, even when coordinates are given.
            eventTable.location = if (!name.isNullOrEmpty()) {
                LocationTable(name, formattedAddress, longitude, latitude, viewport)
            } else {
                null
            }
            calendarDao.updateEvents(listOf(eventTable))
            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(eventTable.eventUuid),
                    origin = DataChangeSource.User
                )
            )
        }
    }

    /**
     * Only a move into the Zentalin calendar does anything; any other id returns the event
     * unchanged. The move inserts a copy with a new uuid and special rules removed. The passed
     * event's row is not touched here.
     */
    override suspend fun changeCalendar(event: Event, calendarId: String?): Event {
        if (calendarId != Constants.ZENTALIN_CALENDAR_ID) {
            return event
        }
        val uuid = SuperId.uuidBase62()
        val newEvent = event.copy(
            uuid = uuid,
            recurrenceRule = recurrenceUtil.removeSpecialRules(event.recurrenceRule, event.startDay),
            source = EventSource.Zentalin,
        )
        // The copy is inserted with id 0 and a null template id, and a DataChange is posted for
        // the new uuid only.
        calendarDao.insertEvent(newEvent.toData(0L, null))
        dataChangeDelegator.post(
            DataChange(
                eventUuids = listOf(newEvent.uuid),
                origin = DataChangeSource.User
            )
        )
        return newEvent
    }

    override suspend fun updateAlert(event: Event, alert: TimeInterval?) {
        withContext(Dispatchers.IO) {
            val eventTable = calendarDao.findEventForUuidRequired(event.uuid)
            // A null alert clears the offset. alertDateForAlert is then called with null for this
            // row.
            eventTable.alert = alert?.value
            eventTable.alertDate = alertDateForAlert(
                eventTable.alert,
                CalendarDay(eventTable.date),
                eventTable.startTime,
                eventTable.allDay
            )
            calendarDao.updateEvents(listOf(eventTable))
            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(eventTable.eventUuid),
                    origin = DataChangeSource.User
                )
            )
        }
    }

    override suspend fun eventsBetween(startDay: CalendarDay, endDay: CalendarDay): Map<Int, List<Event>> {
        // With calendarSkipZentalin on, only shifts are loaded.
        val events = if (Preferences.get(context).calendarSkipZentalin) {
            calendarDao.findShiftsBetween(startDay.toDateInt(), endDay.toDateInt())
        } else {
            calendarDao.findShiftsAndEventsBetween(startDay.toDateInt(), endDay.toDateInt())
        }
        // The result can hold keys outside the range for events that span past it.
        return addMultiDayAndRecurringEvents(events.map { it.toDomain() }, startDay, endDay)
    }

    override suspend fun deleteRecurrenceInstance(event: Event, day: CalendarDay) {
        // The new rule is computed before switching to IO. The series ends the day before day, so
        // occurrences on that day and after disappear.
        val newRecurrenceRule = recurrenceUtil.updateRecurrenceEnd(event.recurrenceRule, day.calendarDayByAdding(-1))
        withContext(Dispatchers.IO) {
            val eventTable = calendarDao.findEventForUuidRequired(event.uuid)
            eventTable.recurrenceRule = newRecurrenceRule
            calendarDao.updateEvents(listOf(eventTable))
            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(eventTable.eventUuid),
                    origin = DataChangeSource.User
                )
            )
        }
    }

    /**
     * The stored row is copied with id 0, a new uuid, a null eventId, createdAt 0.0 and the given
     * times and days. The original row is not changed here. The new row is read back in full for
     * the return value.
     */
    override suspend fun createRecurringEventFrom(
        event: Event,
        startTime: Double,
        endTime: Double,
        startDay: CalendarDay,
        endDay: CalendarDay
    ): Event {
        return withContext(Dispatchers.IO) {
            val eventTable = calendarDao.findEventForUuidRequired(event.uuid)

            val newEvent = eventTable.copy(
                id = 0L,
                eventUuid = SuperId.uuidBase62(),
                date = startDay.toDateInt(),
                eventId = null,
                createdAt = 0.0,
                startTime = startTime,
                endTime = endTime,
                endDate = endDay.toDateInt(),
            )
            // Special rules are removed relative to the passed event's start day, not the new
            // startDay. The end of the recurrence is then cleared.
            newEvent.recurrenceRule = recurrenceUtil.removeSpecialRules(eventTable.recurrenceRule, event.startDay)
            newEvent.recurrenceRule = recurrenceUtil.updateRecurrenceEnd(newEvent.recurrenceRule, null)

            calendarDao.insertEvent(newEvent)

            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(newEvent.eventUuid),
                    origin = DataChangeSource.User
                )
            )

            calendarDao.findFullEventForUuidRequired(newEvent.eventUuid)
                .toDomain()
        }
    }

    /**
     * Only the rule string is written. The alert date and dates stay as stored.
     */
    override suspend fun updateRecurrenceRule(event: Event, recurrenceRule: String) {
        withContext(Dispatchers.IO) {
            val eventTable = calendarDao.findEventForUuidRequired(event.uuid)
            eventTable.recurrenceRule = recurrenceRule

            calendarDao.updateEvents(listOf(eventTable))
            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(eventTable.eventUuid),
                    origin = DataChangeSource.User
                )
            )
        }
    }

    /**
     * The break row is created inside a transaction by newBreakTransaction. The change is posted
     * after the transaction and the break returned as a domain model.
     */
    override suspend fun createBreakForEvent(event: Event, start: Double): Break {
        return withContext(Dispatchers.IO) {
            val breakTable = withTransaction {
                newBreakTransaction(
                    repository = this@CalendarRepositoryImpl,
                    event = event,
                    start = start,
                )
            }

            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(event.uuid),
                    origin = DataChangeSource.User
                )
            )

            breakTable.toDomain()
        }
    }

    override suspend fun updateBreakForEvent(event: Event, breakUuid: String, startTime: Double, duration: Double, workTime: Boolean) {
        withContext(Dispatchers.IO) {
            val updateEvent = calendarDao.findFullEventForUuidRequired(event.uuid)
            // The break is searched only among this event's breaks, so a uuid belonging to another
            // event is not found.
            val updateBreak = updateEvent.breaks.firstOrNull { it.breakUuid == breakUuid }

            if (updateBreak == null) {
                // The code below uses updateBreak as non-null, which compiles only if
                // objectNotFoundError never returns normally.
                objectNotFoundError("break", breakUuid)
            }

            updateBreak.startTime = startTime
            updateBreak.duration = duration
            updateBreak.workTime = workTime
            calendarDao.updateBreaks(listOf(updateBreak))

            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(event.uuid),
                    origin = DataChangeSource.User
                )
            )
        }
    }

    override suspend fun deleteBreakForEvent(event: Event, breakUuid: String) {
        return withContext(Dispatchers.IO) {
            val eventTableId = calendarDao.findIdByUuidRequired(event.uuid)
            // The delete is scoped by both the event's row id and the break uuid.
            calendarDao.deleteBreak(eventId = eventTableId, breakUuid = breakUuid)

            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(event.uuid),
                    origin = DataChangeSource.User
                )
            )
        }
    }

    /**
     * Only the times change; the date stays. The alert date is rebuilt from the stored date and
     * the new start time.
     */
    override suspend fun updateStartEndTimes(event: Event, startTime: Double, endTime: Double) {
        withContext(Dispatchers.IO) {
            val eventTable = calendarDao.findEventForUuidRequired(event.uuid)
            eventTable.startTime = startTime
            eventTable.endTime = endTime
            eventTable.alertDate = alertDateForAlert(
                eventTable.alert,
                CalendarDay(eventTable.date),
                eventTable.startTime,
                eventTable.allDay
            )
            calendarDao.updateEvents(listOf(eventTable))
            dataChangeDelegator.post(
                DataChange(
                    eventUuids = listOf(event.uuid),
                    origin = DataChangeSource.User
                )
            )
        }
    }

    /**
     * Each call draws new random uuids, so two calls on one template give breaks with different
     * uuids.
     */
    private fun copyBreaksForEvent(template: Template): List<Break> {
        return template.breaks.map {
            it.copy(uuid = UUID.randomUUID().toString())
        }
    }


    /**
     * Same as copyBreaksForEvent, but for an event's own breaks; createPasteItem uses it.
     */
    private fun Event.copyBreaks(): List<Break> {
        return this.breaks.map {
            it.copy(uuid = UUID.randomUUID().toString())
        }
    }
}
