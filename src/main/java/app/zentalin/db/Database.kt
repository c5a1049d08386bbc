/*
 * Declares the operations the app performs on its local store. These cover creating, finding and
 * updating events, shifts, breaks, templates, rotations and reports, keeping calendar sync
 * mappings and tasks, and cloud sync bookkeeping. Observers are registered with callbacks and
 * return handle objects. Because it extends Closeable, an instance must be closed when done, for
 * example with use. Batch work is bracketed by startBatchProcessing and stopBatchProcessing.
 */
package app.zentalin.db

import app.zentalin.cloud.SyncStatus
import app.zentalin.model.CalendarDay
import app.zentalin.rest.CloudObjectCrudRequest
import app.zentalin.util.ReportType
import app.zentalin.util.TimeInterval
import java.io.Closeable
import kotlinx.coroutines.flow.Flow

/**
 * Contract for the local data store.
 */
interface Database : BaseDatabase, Closeable {
    fun applyPaste(startDay: CalendarDay, pasteItem: PasteItem, deleteExisting: Boolean)

    /**
     * Takes a day range from startDay to endDay plus the same deleteExisting flag that applyPaste
     * takes.
     */
    fun applyTemplateRotation(
        startDay: CalendarDay,
        endDay: CalendarDay,
        templateRotation: TemplateRotation,
        deleteExisting: Boolean
    )

    /**
     * Returns a Long count, unlike the other counters, which return Int.
     */
    fun countCalendarSyncTasks(): Long

    fun countEvents(): Int

    fun countMappingsWithCalendarEventId(): Int

    fun countPendingCalendarSyncTasks(): Int

    /**
     * Creates a break on the event at the given start offset and returns it.
     */
    fun createBreakForEvent(event: Event, start: Double): Break

    fun createCalendarSyncTasks(eventUuids: List<String>)

    /**
     * Receives all four downloaded record lists in one call, with isInitialSync flagging the first
     * sync.
     */
    fun createFromCloud(
        events: List<Event>,
        templates: List<Template>,
        templateRotations: List<TemplateRotation>,
        reports: List<Report>,
        isInitialSync: Boolean
    )

    /**
     * Returns Event? where createShiftWithTemplate returns Event, so callers must handle a null
     * result.
     */
    fun createOrDeleteShiftAt(
        day: CalendarDay,
        template: Template,
        startTime: TimeInterval,
        endTime: TimeInterval
    ): Event?

    fun createPasteItemFrom(start: CalendarDay, end: CalendarDay): PasteItem

    fun createReport(type: ReportType, autoCreated: Boolean): Report

    fun createShiftWithTemplate(
        day: CalendarDay,
        template: Template,
        startTime: TimeInterval,
        endTime: TimeInterval
    ): Event

    /**
     * Takes the device, push token, locale, app version and user profile values together in one
     * call. updateDevice and updateSyncInfoUser later change the device and user parts separately.
     */
    fun createSyncInfo(
        deviceId: String,
        pushToken: String,
        locale: String,
        appVersion: String,
        userId: String,
        firstName: String,
        lastName: String,
        username: String,
        country: String,
        hasPro: Boolean
    )

    /**
     * Returns the new mapping as the CalenderSyncMapping interface, whose default methods give its
     * start and end dates.
     */
    fun createSyncMapping(event: Event, calendarTitle: String): CalenderSyncMapping

    fun createTempRotationFrom(start: CalendarDay, end: CalendarDay): TemplateRotation

    fun createTemplate(transientTemplate: Template)

    fun createTemplateRotation(title: String, rotationDays: List<TemplateRotationDay>, days: Int)

    fun deleteBreakForEvent(event: Event, breakId: String)

    /** Remove a calendar sync task. */
    fun deleteCalenderSyncTask(task: CalendarSyncTask)

    fun deleteEvents(events: List<Event>)

    fun deleteLocalData()

    fun deleteLocaleReportsData()

    fun deleteReport(report: Report)

    fun deleteSyncInfo()

    /**
     * Removes one mapping, while deleteSyncMappingsForEventUUIDs removes mappings by a set of
     * event UUIDs.
     */
    fun deleteSyncMapping(mapping: CalenderSyncMapping)

    /** Remove sync mappings for the provided event UUIDs. */
    fun deleteSyncMappingsForEventUUIDs(uuids: Set<String>)

    fun deleteTemplate(template: Template)

    fun deleteTemplateRotation(rotation: TemplateRotation)

    fun findEventsAtOrAfter(startDay: CalendarDay): List<Event>

    fun findEventsFor(day: CalendarDay): List<Event>

    /**
     * Overload of findEventsFor with an explicit sorted flag.
     */
    fun findEventsFor(day: CalendarDay, sorted: Boolean): List<Event>

    /**
     * Maps objects of the given class to a `CloudObjectCrudRequest` using the provided
     * `jsonObject` converter.
     */
    fun <T : CloudObject> findForCrudRequest(
        clazz: Class<T>,
        modificationIds: Map<String, Double>,
        jsonObject: (T) -> CloudObjectJson
    ): CloudObjectCrudRequest

    fun findMappingsWithCalendarEventId(): List<CalenderSyncMapping>

    /** Find the next calendar sync task, if any. */
    fun findNextCalendarSyncTask(): CalendarSyncTask?

    fun findPendingCalendarSyncTasks(): List<CalendarSyncTask>

    fun findReportByUuid(uuid: String): Report?

    fun findReports(): List<Report>

    fun findRotationNames(): List<String>

    fun findShiftsFor(day: CalendarDay): List<Event>

    fun findSyncMappingByUuid(uuid: String): CalenderSyncMapping?

    fun findSyncMappingsByUuid(uuids: List<String>): List<CalenderSyncMapping>

    /**
     * Returns the Realm-backed TemplateRealm rather than the Template interface.
     */
    fun findTemplateByUuid(uuid: String): TemplateRealm?

    fun findTemplateColors(): List<String>

    fun findTemplateRotationByUuid(uuid: String, detached: Boolean): TemplateRotationRealm?

    fun findTemplatesByUuid(uuids: List<String>): List<Template>

    fun getSyncInfo(): SyncInfo

    /**
     * The Flow is star-projected, so collectors see its elements as Any?.
     */
    fun getUserSyncInfoFlow(): Flow<*>

    fun hasData(): Boolean

    fun hasLocalData(): Boolean

    fun lastSynced(): String?

    fun loadTemplates(): List<Template>

    /**
     * The callback receives the day's events, and the returned DatabaseObserverDay is the handle
     * for this registration.
     */
    fun registerDayObserver(day: CalendarDay, onChange: (List<Event>) -> Unit): DatabaseObserverDay

    /**
     * The callback gets events per Int key, two Int-keyed maps of string lists and a list of Int
     * keys.
     */
    fun registerRangeObserver(
        startDay: CalendarDay,
        endDay: CalendarDay,
        types: List<EventType>,
        notifyInitial: Boolean,
        onChange: (
            Map<Int, List<Event>>,
            Map<Int, List<String>>,
            List<Int>,
            Map<Int, List<String>>
        ) -> Unit
    ): DatabaseObserverRange

    fun registerReportObserver(report: Report, onChange: (Report) -> Unit): DatabaseObserver

    fun registerReportsObserver(
        onChange: (List<Report>) -> Unit
    ): DatabaseObserver

    /** Observe sync info changes and invoke the provided callback on insertion. */
    fun registerSyncInfoObserver(onInsert: () -> Unit): DatabaseObserver

    fun registerTemplateRotationsObserver(
        onChange: (List<TemplateRotation>) -> Unit
    ): DatabaseObserver

    /**
     * archived is nullable, so callers can pass null as well as true or false.
     */
    fun registerTemplatesObserver(
        archived: Boolean?,
        notifyInitial: Boolean,
        onChange: (List<Template>) -> Unit
    ): DatabaseObserver

    fun removeCloudSyncData()

    fun shiftsBetween(startDay: CalendarDay, endDay: CalendarDay): List<Event>

    /**
     * Pairs with stopBatchProcessing, which takes the change source and a didChange flag.
     */
    fun startBatchProcessing()

    fun stopBatchProcessing(source: DatabaseChangeSource, didChange: Boolean)

    /**
     * Takes the class of the synced records, their UUIDs and a Map<String, Double> of
     * modificationIds, the same map shape findForCrudRequest takes.
     */
    fun updateAfterCloudCreateOrUpdate(
        clazz: Class<*>,
        uuids: List<String>,
        modificationIds: Map<String, Double>
    )

    /**
     * Unlike updateAfterCloudCreateOrUpdate, this takes uuids before clazz and has no modification
     * map.
     */
    fun updateAfterCloudDelete(uuids: List<String>, clazz: Class<*>)

    fun <T : CloudObject> updateAsPotentiallyCloudOnServer(clazz: Class<T>, uuids: List<String>)

    fun updateBreakForEvent(
        event: Event,
        breakId: String,
        startTime: Double,
        duration: Double,
        workTime: Boolean
    )

    /**
     * Takes the whole break list, while updateBreakForEvent changes one break by id.
     */
    fun updateBreaksForEvent(event: Event, breaks: List<Break>)

    fun updateDevice(
        deviceId: String,
        locale: String,
        appVersion: String,
        pushToken: String
    )

    fun updateLastSynced(lastSynced: String)

    fun updateReportConfig(report: Report, config: String)

    fun updateReportSkipTemplates(report: Report, skipTemplates: List<String>)

    fun updateReportSortOrder(reports: List<Report>)

    fun updateReportTitle(report: Report, title: String)

    fun updateStartEndTimes(event: Event, startTime: Double, endTime: Double)

    /**
     * hasPro is nullable here, unlike in createSyncInfo.
     */
    fun updateSyncInfoUser(
        username: String,
        firstName: String,
        lastName: String,
        country: String,
        hasPro: Boolean?
    )

    /**
     * Rewrites an existing mapping from an event and a calendar title, the same inputs
     * createSyncMapping takes.
     */
    fun updateSyncMapping(mapping: CalenderSyncMapping, event: Event, calendarTitle: String)

    fun updateSyncStatus(syncStatus: SyncStatus)

    /**
     * templateToUpdate is the stored template, and transientTemplate carries the new values, as in
     * createTemplate.
     */
    fun updateTemplate(templateToUpdate: Template, transientTemplate: Template)

    fun updateTemplateArchived(template: Template, archived: Boolean)

    /**
     * Takes the same title, rotation days and day count as createTemplateRotation and applies them
     * to an existing rotation.
     */
    fun updateTemplateRotation(
        rotation: TemplateRotation,
        title: String,
        rotationDays: List<TemplateRotationDay>,
        days: Int
    )

    fun updateTemplateRotationSortOrder(templateRotations: List<TemplateRotation>)

    fun updateTemplateSortOrder(templates: List<Template>)

    fun updateWithTemplate(event: Event, template: Template)
}
