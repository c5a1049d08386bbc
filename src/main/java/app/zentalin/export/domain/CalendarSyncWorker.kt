/*
 * Exports the app's shifts and events into the device's writable calendars as a WorkManager job.
 * doWork takes queued sync tasks one at a time. For each task it loads the app event and its sync
 * mapping, finds the calendar row exported earlier, and then deletes, updates or creates. Updates
 * and mapping writes happen at once. Creates and deletes are collected and written in one bulk
 * call through commitEvents when the queue is empty, an error stops the loop, or the worker is
 * stopped. The ids of every calendar touched are then passed to the export manager. All
 * repositories come from inject, which runs in the constructor.
 */
package app.zentalin.export.domain

import android.content.ContentValues
import android.content.Context
import android.content.Intent

import androidx.work.Worker
import androidx.work.WorkerParameters

import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.calendarName
import app.zentalin.event.data.android.AndroidEvent
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.domain.TemplateRepository

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import kotlinx.coroutines.runBlocking

/**
 * WorkManager calls doWork on a background thread, so the suspend repository calls are wrapped in
 * runBlocking throughout.
 */
class CalendarSyncWorker(private val context: Context, workerParams: WorkerParameters): Worker(context, workerParams) {

    private lateinit var androidEventRepository: AndroidEventRepository
    private lateinit var zentalinEventRepository: ZentalinEventRepository
    /**
     * Serves both as the task queue (find, delete task) and as the store for sync mappings that
     * link an app event uuid to its exported calendar row.
     */
    internal lateinit var calendarExportRepository: CalendarExportRepository
    private lateinit var calendarExportManager: CalendarExportManager
    private lateinit var templateRepository: TemplateRepository;

    /**
     * Set to true when the drain loop starts and back to false just before it breaks.
     */
    private var running = false

    /**
     * Filled by logActivity, one line per call, and kept for the life of this worker instance.
     */
    private var activityLog: String = ""
    /**
     * Uuids whose mappings must go once their calendar rows are deleted. doWork adds to it and
     * commitEvents consumes it in one batch.
     */
    private var deleteMappingsNeedDelete = mutableListOf<String>()
    /**
     * Uuids of the tasks deleted since the last commit, queued again by commitEvents when a bulk
     * call fails.
     */
    private var handledTaskUuids = mutableListOf<String>()

    //init for workmanager
    init {
        // Runs on construction so every lateinit repository is assigned before WorkManager calls
        // doWork.
        inject(appModuleInstance)
    }

    /**
     * Inserts the queued rows first, then deletes the queued ids. When a bulk call fails, the
     * tasks handled since the last commit are queued again for the next run, and the queued
     * mappings are kept unless the delete succeeded.
     */
    suspend fun commitEvents(creates: List<ContentValues>, deletes: Set<String>) {
        Log.d("CalendarExport: create count ${creates.count()}")
        Log.d("CalendarExport: delete count ${deletes.count()} - mappings ${deleteMappingsNeedDelete.count()}")

        val bulkInsertResult = androidEventRepository.bulkInsertExportEvents(creates.toTypedArray())
        val bulkDeleteResult = androidEventRepository.bulkDeleteExportEvents(deletes)

        if (!bulkInsertResult || !bulkDeleteResult){
            Log.d("CalendarExport: Bulk ERROR insert result: $bulkInsertResult, delete result $bulkDeleteResult")
            calendarExportRepository.createCalendarSyncTasks(handledTaskUuids)
        }

        //Delete mapped objects in bulk
        if (bulkDeleteResult) calendarExportRepository.deleteSyncMappingsForEventUUIDs(deleteMappingsNeedDelete.toSet())
        // Fresh lists, so the next commit only covers mappings and tasks queued after this one.
        // doWork clears the create and delete collections itself.
        deleteMappingsNeedDelete = mutableListOf()
        handledTaskUuids = mutableListOf()
    }

    fun logActivity(string: String) {
        // Each entry ends with a newline, so the log reads one line per call.
        activityLog += string + "\n"
    }

    fun shortUUID(uuid: String) : String {
        // Keeps the last four characters. For example, a 36-character uuid drops 32 and returns
        // its last four. The input needs at least four characters; a shorter one makes the count
        // negative and drop throws IllegalArgumentException.
        return uuid.drop(uuid.length - 4)
    }

    fun preferences(): Preferences {
        // Looked up again on each call, so a preference change made during a sync is seen by later
        // reads.
        return Preferences.Companion.get(applicationContext)
    }

    fun getTimeZone() : TimeZone {
        var timeZone: TimeZone? = null
        // Only a stored zone id is used. TimeZone.getTimeZone returns GMT for an id it does not
        // recognise, rather than null.
        preferences().calendarSyncTimeZone?.let {
            timeZone = TimeZone.getTimeZone(it)
        }
        // The device default applies only when no zone is stored.
        return timeZone ?: TimeZone.getDefault()
    }

    //CREATE
    fun createContentValues(calendar: EventCalendar, entry: Event): ContentValues {
        //create AndroidEvent and convert this class to ContentValues
        val androidEvent = AndroidEvent().apply {
            // Copies fields into a fresh AndroidEvent. All-day entries copy only start and end
            // days. Timed entries also copy start and end times.
            this.title = entry.title
            this.note = entry.note
            this.calendar = calendar
            if (entry.allDay) {
                this.allDay = true
                this.startDay = entry.startDay
                this.endDay = entry.endDay
            } else {
                this.allDay = false
                this.startDay = entry.startDay
                this.endDay = entry.endDay
                this.startTime = entry.startTime
                this.endTime = entry.endTime
            }
            // Location and recurrence are copied the same way for both all-day and timed entries.
            this.location = entry.location //Field Location
            this.recurrenceRule = entry.recurrenceRule
        }

        // The repository turns the event into a provider row in the configured zone. It is given
        // the app uuid, the same id findEventByZentalinId later searches by.
        return androidEventRepository.createExportEventContentValues(androidEvent, entry.uuid, getTimeZone())
    }


    /**
     * Writes entry's fields into androidEvent in place and stores them through the repository,
     * then creates or updates the mapping. Returns true on success and false when the provider
     * update gives null. When the event's calendar is the None sentinel, only the mapping is
     * written.
     */
    fun update(androidEvent: AndroidEvent, entry: Event, mapping: CalenderSyncMapping?) : Boolean {
        //if target calendar is none - only create or update the mapping
        if (androidEvent.calendar?.id == Constants.EXPORT_NONE_CALENDAR_ID) {
            //create or update mapping, before return
            var mapping = mapping
            // update is called from the blocking doWork loop, so the suspend mapping calls run in
            // runBlocking.
            runBlocking {
                // The None id is passed where the other branches pass a calendar name, so the
                // mapping records None as its calendar.
                if (mapping == null) mapping = calendarExportRepository.createSyncMapping(entry, Constants.EXPORT_NONE_CALENDAR_ID)
                else calendarExportRepository.updateSyncMapping(mapping!!, entry, Constants.EXPORT_NONE_CALENDAR_ID)
            }

            //log success
            Log.d("CalendarExport: Update success ${mapping?.calendarEntryDate} - ${mapping?.calendarEntryTitle}")
            // Succeeds without any calendar provider write.
            return true
        } else {
            // The field copying here matches createContentValues. Keep both in step, or updated
            // rows will differ from created ones.
            androidEvent.apply {
                this.title = entry.title
                this.note = entry.note
                if (entry.allDay) {
                    this.allDay = true
                    this.startDay = entry.startDay
                    this.endDay = entry.endDay
                } else {
                    this.allDay = false
                    this.startDay = entry.startDay
                    this.endDay = entry.endDay
                    this.startTime = entry.startTime
                    this.endTime = entry.endTime
                }
                this.location = entry.location
                this.recurrenceRule = entry.recurrenceRule
            }

            // A null result is how the repository reports a failed update.
            val result = runBlocking {
                androidEventRepository.updateExportEvent(androidEvent, entry.uuid, getTimeZone())
            }

            if (result == null) {
                Log.d("CalendarExport: Error updating in event store ${androidEvent.id} ${entry.uuid} - ${androidEvent.calendar?.name}")
            }

            // The mapping is written only after the provider update succeeded, so a failure leaves
            // the stored mapping as it was.
            result?.let {
                //update mapping, before return
                var mapping = mapping
                runBlocking {
                    if (mapping == null) mapping = calendarExportRepository.createSyncMapping(entry, androidEvent.calendar?.name)
                    else {
                        calendarExportRepository.updateSyncMapping(mapping!!, entry, androidEvent.calendar?.name)
                    }
                }

                //log success
                Log.d("CalendarExport: Update success ${mapping?.calendarEntryDate} - ${mapping?.calendarEntryTitle}")
                return true

            } ?: run {
                // Failure returns false, and neither the mapping nor the task is touched here.
                return false
            }
        }
    }

    //DELETE is in doWork()
    fun getCalendars(): List<EventCalendar> {
        //remove "readonly" calendars
        return androidEventRepository.getCalendars().filter { !it.readOnly }
    }

    /**
     * Finds the calendar row a mapping points to. Calendars are matched by the stored name, not
     * the id, so every writable calendar with that name is searched. First it searches by app
     * uuid. If that fails, it searches by start date plus title, all-day flag and start time.
     * Returns null when nothing matches.
     */
    fun findAndroidEventByMapping(mapping: CalenderSyncMapping) : AndroidEvent? {
        val androidCalendars = getCalendars()

        val allCalendarIds = mutableListOf<String>()

        //load all android calendars from store, that match the name of mapping
        if (!mapping.calendarEntryCalendarName.isNullOrEmpty()) {
            // A null or empty stored name leaves the id list empty, so the method returns null.
            androidCalendars.forEach {
                if (it.name == mapping.calendarEntryCalendarName)
                    allCalendarIds.add(it.id)
            }
        }

        //if no calendar is found by calendarName, no event can be found
        if (allCalendarIds.size > 0) {
            //find by SS_id in the matching calendars
            var androidEvent = androidEventRepository.findEventByZentalinId(mapping.calendarEntryUuid, allCalendarIds)

            //event might not exist! use old mapping to find by date/title/allday/time and most important: allCalendarsIds
            if (androidEvent == null) {
                // The uuid search can fail, for example if the row lost its id. The mapping's
                // stored date and title are then used instead.
                Log.d("CalendarExport: find by zentalinId failed - search by title")
                // The start date is derived from the mapping in the configured sync zone, the same
                // zone used when exporting.
                val startDate = mapping.startDate(getTimeZone())
                val androidEvents = androidEventRepository.findExportEventsAt(startDate, allCalendarIds)
                // The loop does not stop at the first hit, so when several rows match, the last
                // one wins.
                androidEvents.forEach {
                    if (it.title == mapping.calendarEntryTitle) {
                        // For all-day rows, a matching title and all-day flag are enough. A
                        // mapping and a row that disagree on all-day never match.
                        if (mapping.calendarEntryAllDay && it.allDay) {
                            //found all day event with same title - use it
                            androidEvent = it
                        } else if (!mapping.calendarEntryAllDay && !it.allDay) {
                            //check for same start day and time
                            val calMap = Calendar.getInstance().apply { time = startDate }
                            // The hour and minute are read in the device default zone, as are
                            // the found rows' startTime and CalendarDay.fromDate below; startDate
                            // itself is the instant built in getTimeZone().
                            val startTimeMapping = CalendarDay.fromDate(startDate)
                            // Hour and minute become a TimeInterval value, compared with the row's
                            // startTime. For example, a start of 14:30 gives
                            // addHours(14).addMinutes(30).
                            val startTimeCalendar =
                                TimeInterval().addHours(calMap.get(Calendar.HOUR_OF_DAY))
                                    .addMinutes(calMap.get(Calendar.MINUTE)).value

                            // Both the day and the time must match. A row on the right day at
                            // another time is ignored.
                            if (it.startDay == startTimeMapping && startTimeCalendar == it.startTime) {
                                androidEvent = it
                            }
                        }
                    }
                }
            }

            // Can still be null when neither search found anything.
            return androidEvent
        }
        // No writable calendar carries the mapped name.
        return null

    }

    /**
     * Picks the target calendar. A shift uses the calendar stored for its template uuid. An event
     * uses the event calendar preference. Either falls back to the default calendar. An explicit
     * None for the entry's type wins over everything and returns a None sentinel. A missing or
     * read-only calendar counts as not found, because getCalendars drops read-only ones.
     */
    fun findActiveCalendarForEntry(entry: Event): EventCalendar? {
        //get active calendar ids
        val prefDefaultCalendarId = preferences().activeCalendarSyncCalendarId
        val prefActiveShiftCalendars = preferences().activeCalendarSyncShiftCalendarIds
        val prefEventCalendarId = preferences().activeCalendarSyncEventCalendarId

        //find calendar mapped to shift or default
        var targetCalendar: EventCalendar? = null
        // Looked up by template uuid for every entry, but used only when the type is Shift.
        val targetCalendarID = prefActiveShiftCalendars[entry.template.uuid]
        var isNoneCalendar = false

        val allCalendars = getCalendars()

        // Types other than Shift and Event skip both blocks and end up on the default calendar.
        if (entry.eventType == EventType.Shift && targetCalendarID != null) {
            if (targetCalendarID != Constants.EXPORT_NONE_CALENDAR_ID) {
                allCalendars.forEach {
                    if (it.id == targetCalendarID) {
                        targetCalendar = it
                    }
                }
                // A stored id whose calendar is gone or read-only leaves targetCalendar null, and
                // the default calendar applies below.
                if (targetCalendar == null) {
                    Log.d("CalendarExport: Error. Shift calendar not found " + targetCalendarID)
                    logActivity("Error. Shift calendar not found")
                }
            } else {
                // explicitly "None" calendar selected
                isNoneCalendar = true
                // The None flag is checked before any fallback, so a default calendar is never
                // used for this entry.
                targetCalendar = null
            }
        }

        var eventCalendar: EventCalendar? = null
        // Same rules as the shift block, driven by the single event calendar preference.
        if (entry.eventType == EventType.Event && prefEventCalendarId != null) {
            if (prefEventCalendarId != Constants.EXPORT_NONE_CALENDAR_ID) {
                allCalendars.forEach {
                    if (it.id == prefEventCalendarId) {
                        eventCalendar = it
                    }
                }
                
                if (eventCalendar == null) {
                    Log.d("CalendarExport: Error. Event calendar not found " + prefEventCalendarId)
                    logActivity("Error. Event calendar not found")
                }
            } else {
                // explicitly "None" calendar selected
                isNoneCalendar = true
                eventCalendar = null
            }
        }

        // The default calendar is resolved for every entry, even when a specific one was found.
        var defaultCalender: EventCalendar? = null
        if (prefDefaultCalendarId != null) {
            allCalendars.forEach {
                if (it.id == prefDefaultCalendarId) {
                    defaultCalender = it
                }
            }
            // A missing default only matters when no type-specific calendar was found.
            if (defaultCalender == null) {
                Log.d("CalendarExport: Error. Default calendar not found " + prefDefaultCalendarId)
                logActivity("Error. Default calendar not found")
            }
        }

        // None calendar selected
        if (isNoneCalendar) {
            // A sentinel calendar with the None id. update and doWork check that id to skip
            // provider writes.
            return EventCalendar(Constants.EXPORT_NONE_CALENDAR_ID, "None")
        } else {
            val selectedCalendar = when (entry.eventType) {
                // Example: an event preference pointing at a removed calendar leaves eventCalendar
                // null, so the default calendar is used.
                EventType.Event -> eventCalendar ?: defaultCalender
                else -> targetCalendar ?: defaultCalender
            }

            // A null result makes doWork stop the whole sync and leave this task queued.
            if (selectedCalendar == null) {
                Log.d("CalendarExport: Error. No active calendar found for entry ${entry.uuid})")
                logActivity("Error. No active calendar found for entry")
            }
            return selectedCalendar

        }
    }

    /**
     * Processes the queue until it is empty, an entry has no target calendar or fails to update, or WorkManager stops
     * the worker. Each iteration reads the next task and deletes it after handling, except when
     * cancelling. The batched creates and deletes are flushed once at the end, before the calendar
     * sync request.
     */
    override fun doWork(): Result {
        Log.d("CalendarExport: CalendarSyncWorker Started")

        //check if there are pending sync tasks
        var hasTasks = false
        runBlocking {
            // Checked first, so an empty queue skips the status broadcasts and the final sync
            // request.
            hasTasks = calendarExportRepository.findNextCalendarSyncTask() != null
        }

        //work can only be started once!
        if (!running && hasTasks) {
            // Stays true until the loop breaks. A second doWork call on this same instance during
            // that time does nothing.
            running = true
            // Status broadcast at the start. A matching broadcast is sent after the commit.
            applicationContext.sendBroadcast(Intent(Constants.CALENDAR_SYNC_STATUS_CHANGE))

            // A set, so each calendar is asked to sync once no matter how many entries touched it.
            val requestExportSyncCalendarIds = mutableSetOf<String>()
            val cleanupMarkedCalendarIds = mutableSetOf<String>()

            logActivity("syncTasks start ${Date()}")

            var shouldCancelSync = false

            // The default calendar preference. When it is null, every entry is treated as deleted,
            // so disabling export removes everything exported earlier.
            val rootCalendarId = preferences().activeCalendarSyncCalendarId

            // Provider row ids to delete, flushed in bulk by commitEvents.
            val deleteEvents = mutableSetOf<String>()
            // Rows to insert, built by createContentValues and flushed with the deletes.
            val createEvents = mutableListOf<ContentValues>()

            do {
                val start = System.currentTimeMillis()
                var exitLoop = false //export has been finished or error has occurred

                //export one entry by uuid, that appears in tasks
                val task = runBlocking {
                    // The handled task is deleted at the end of each iteration, so this call moves
                    // on to the next one. A cancelled task stays in the queue for a later run.
                    calendarExportRepository.findNextCalendarSyncTask()
                }
                if (task == null) {
                    exitLoop = true
                    //break outer loop - commit final deletes/creates
                } else {
                    // Each task names only an app event uuid. The current state is reloaded here,
                    // so several changes to one entry reduce to its latest state.
                    val calendarEntryUuid = task.calendarEntryUuid
                    logActivity("export entry ${calendarEntryUuid}")

                    //check if entry has been deleted - find template and get deleted state
                    var entry: Event? = null
                    // Starts as true, so an app event that can no longer be found counts as
                    // deleted.
                    var entryIsDeleted = true
                    //find template with switch - possible performance improvements

                    val ssEntry: Event? = runBlocking {zentalinEventRepository.findEventByUuid(calendarEntryUuid) }
                    ssEntry?.let {
                        // Plain events are built without a template. Shifts load their template by
                        // uuid before conversion.
                        entry = if (it.eventType == EventType.Event) {
                            EventDummy(event = it, template = null).toDomain()
                        } else {
                            val template = runBlocking { templateRepository.findTemplateByUuid(it.template.uuid) }
                            EventDummy(event = it, template = template).toDomain()
                        }
                        // The app's own deleted flag decides when the event still exists.
                        entryIsDeleted = it.deleted
                    }

                    //no active calendar - treat entry as deleted
                    if (rootCalendarId == null) {
                        // Export is off, so the delete branch below runs for every entry.
                        entryIsDeleted = true
                    }

                    var calendarSyncMapping = runBlocking {calendarExportRepository.findSyncMappingByUuid(calendarEntryUuid)}
                    // The row lookup runs only when a mapping exists. Without one, androidEvent
                    // starts as null.
                    var androidEvent = calendarSyncMapping?.let { findAndroidEventByMapping(it)}

                    // Deleted and never exported: there is nothing to remove, and the task is just
                    // dropped.
                    if (entryIsDeleted && calendarSyncMapping == null) {
                        //deleted before export -> just skip
                        logActivity("Entry deleted, no mapping present - skip task " + calendarEntryUuid)
                    } else if (entryIsDeleted && calendarSyncMapping != null) {
                        //delete event if found
                        androidEvent.apply {
                            // Row found: its delete is queued, and its mapping is queued to go in
                            // the same commit.
                            this?.let {
                                deleteEvents.add(this.id)
                                deleteMappingsNeedDelete.add(calendarSyncMapping!!.calendarEntryUuid) // batch delete mapping when commiting event changes

                                //added to request sync queue
                                it.calendar?.id?.let { id -> requestExportSyncCalendarIds.add(id) }

                                //add debug log
                                Log.d("CalendarExport: Delete ${this.startDay} - ${this.title}")

                            } ?: run {//delete mapping
                                // The row is already gone from the calendar, so the mapping is
                                // deleted right away rather than batched.
                                logActivity("Event not found " + shortUUID(calendarEntryUuid) + " - User deleted? Mapping will be removed")
                                Log.d("CalendarExport: Event not found " + shortUUID(calendarEntryUuid) + " - User deleted? Mapping will be removed")
                                runBlocking {calendarExportRepository.deleteSyncMapping(calendarSyncMapping!!)}
                            }
                        }
                    } else {
                        // This branch is reached only when the app event loaded and export is
                        // enabled, so entry is set.
                        entry = entry!!
                        //find active calendar for entry, default calendar valid
                        val activeCalendar = findActiveCalendarForEntry(entry!!)
                        // A null calendar sets shouldCancelSync below, which ends the run and
                        // keeps this task queued.
                        if (activeCalendar != null) {
                            var newAndroidEvent: AndroidEvent? = null

                            //1. Android Event null/ mapping null and found event in new calendar - avoid duplicates even if mapping destroyed/calendar is empty
                            if (androidEvent == null && calendarSyncMapping == null) {
                                // Recovery: there is no mapping, but a row with this uuid already
                                // exists in the target calendar. It is reused and a new mapping is
                                // made, so no duplicate is created.
                                newAndroidEvent = androidEventRepository.findEventByZentalinId(calendarEntryUuid, listOf(activeCalendar.id))
                                newAndroidEvent?.let {
                                    //use this event
                                    Log.d("CalendarExport: found event in calendar but no mapping present - use this event to avoid duplicates")
                                    runBlocking {
                                        calendarSyncMapping = calendarExportRepository.createSyncMapping(entry!!, entry!!.calendarName())
                                    }

                                    androidEvent = newAndroidEvent
                                }
                            }

                            //2. calendar of the event differs from the active calendar
                            androidEvent?.let {
                                // The target calendar changed: the old row's delete is queued and
                                // its calendar is marked for sync. The deletion itself waits for
                                // the commit.
                                if (it.calendar?.id != activeCalendar.id) {
                                    Log.d("CalendarExport: Event calendar changed -> workaround delete old")
                                    //create delete android event - mapping will be updated by update() method
                                    deleteEvents.add(it.id)
                                    //add calendar sync operation for old calendar
                                    requestExportSyncCalendarIds.add(it.calendar?.id!!)

                                    // The new calendar may already hold a row with this uuid. If
                                    // it does, that row is updated. Otherwise androidEvent is null
                                    // and a new row is created.
                                    androidEvent = androidEventRepository.findEventByZentalinId(calendarEntryUuid, listOf(activeCalendar.id))
                                    androidEvent?.let {
                                        Log.d("CalendarExport: found event in calendar but no mapping present - use this event to avoid duplicates")
                                    }
                                }
                            }

                            // Recurrence removed: the old row is queued for deletion and a fresh
                            // row is created instead of updating. For example, a weekly series
                            // edited into a single event is recreated.
                            if (androidEvent?.recurrenceRule != null && entry!!.recurrenceRule == null) {
                                //recurrence removed - delete first
                                deleteEvents.add(androidEvent!!.id)
                                androidEvent = null
                            }

                            //update or create
                            if (androidEvent != null) {
                                // An existing row is rewritten in place. update also creates or
                                // updates the mapping.
                                Log.d("CalendarExport: Update in calendar: " + activeCalendar.id + " " + activeCalendar.name + " " + activeCalendar.accountName)

                                if (!update(
                                    androidEvent!!,
                                    entry!!,
                                    calendarSyncMapping
                                )) shouldCancelSync = true

                                //add target cal to stack
                                requestExportSyncCalendarIds.add(androidEvent!!.calendar?.id!!)

                            } else if (androidEvent == null && activeCalendar.id != Constants.EXPORT_NONE_CALENDAR_ID) {

                                // The insert waits for the commit, but the mapping is written now
                                // under the target calendar's name.
                                createEvents.add(createContentValues(activeCalendar, entry!!))
                                //add debug log
                                Log.d("CalendarExport: Create ${entry!!.startDay} - ${entry!!.title}")

                                //create ore update mapping
                                runBlocking {
                                    if (calendarSyncMapping == null) calendarExportRepository.createSyncMapping(entry!!, activeCalendar.name)
                                    else {
                                        calendarExportRepository.updateSyncMapping(calendarSyncMapping!!, entry!!, activeCalendar.name)
                                    }
                                }
                                //add target cal to stack
                                requestExportSyncCalendarIds.add(activeCalendar.id)
                            } else {
                                // The None target with no existing row: no calendar write happens,
                                // and the task is still removed.
                                Log.d("CalendarExport: None calendar - ignore")
                            }
                        } else {
                            // no active calendar found
                            logActivity("Error. no matching calendar found!")
                            Log.d("CalendarExport: Error. no matching calendar found!")
                            // Stops after this iteration and skips deleting the task, but the
                            // batched changes are still committed below.
                            shouldCancelSync = true
                        }
                    }

                    //check for errors -> dont run again!
                    if (!shouldCancelSync) {
                        // Removed only after handling, so a worker stopped mid-entry picks the
                        // task up again on the next run.
                        runBlocking { calendarExportRepository.deleteCalenderSyncTask(task) }
                        handledTaskUuids.add(calendarEntryUuid)
                    } else {
                        Log.d("CalendarExport: Error - stop sync")
                        // The commit block below still runs before the loop ends.
                        exitLoop = true
                    }
                }

                //break loop if finished or cancelled - commit pending changes first
                if (exitLoop || this.isStopped) {
                    // Commit all pending event changes
                    runBlocking {
                        // The only place the batch is flushed, so entries handled before a stop
                        // are still written.
                        commitEvents(createEvents, deleteEvents)
                    }
                    // Cleared after the commit so nothing is inserted or deleted twice.
                    createEvents.clear()
                    deleteEvents.clear()

                    // Records when the sync last ran.
                    preferences().calendarSyncLastRun = Date()
                    logActivity("syncTasks finished ${Date()}")
                    applicationContext.sendBroadcast(Intent(Constants.CALENDAR_SYNC_STATUS_CHANGE))

                    //export request calendarSync
                    calendarExportManager.requestExportSync(requestExportSyncCalendarIds)

                    // Reset before breaking, so this instance can drain the queue again.
                    running = false
                    break
                }
            } while (true)
        } else {
            // Reached when the queue was empty at the start, or when running was already true.
            if (!hasTasks) {
                Log.d("CalendarExport: 0 export tasks found")
            }
        }
        Log.d("CalendarExport: CalendarSyncWorker Finished")

        // Always reports success, even after a cancel, so WorkManager does not retry. Tasks left
        // queued wait for the next scheduled run.
        return Result.success()
    }



    //initWorker and inject dependencies
    fun inject(appModule: AppModule) {
        // Takes the module as a parameter, so any AppModule can supply the repositories. It must
        // be called before any other method uses them.
        androidEventRepository = appModule.eventModule.androidEventRepository
        zentalinEventRepository = appModule.eventModule.zentalinEventRepository
        calendarExportRepository = appModule.calendarExportModule.calenderSyncRepository
        calendarExportManager = appModule.calendarExportModule.calendarExportManager
        templateRepository = appModule.templateModule.templateRepository
    }
}
