package app.zentalin.export

import android.content.ContentValues
import android.content.Context
import android.content.Intent

import androidx.work.Worker
import androidx.work.WorkerParameters

import app.zentalin.Constants
import app.zentalin.db.AndroidCalendarDatabase
import app.zentalin.db.CalenderSyncMapping
import app.zentalin.db.CalenderSyncMappingRealm
import app.zentalin.db.Database
import app.zentalin.db.Event
import app.zentalin.db.EventAndroidCalendar
import app.zentalin.db.EventCalendar
import app.zentalin.db.EventDummy
import app.zentalin.db.EventType
import app.zentalin.db.RealmDatabase
import app.zentalin.model.CalendarDay
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.TimeInterval
import app.zentalin.util.calendarName

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class CalendarSyncWorker(
    private val context: Context,
    workerParams: WorkerParameters
    )
    : Worker(context, workerParams) {

    /**
     * Blocks a second pass through doWork on the same instance while a sync is in progress.
     */
    private var running = false
    private var activityLog = ""
    private var deleteMappingsNeedDelete = mutableListOf<String>()
    // Uuids of the tasks deleted since the last commit, queued again when a bulk call fails.
    private var handledTaskUuids = mutableListOf<String>()

    override fun doWork(): Result {
        Log.d("CalendarExport: CalendarSyncWorker Started")

        val db = RealmDatabase(context)
        // The database is opened only to check for work and closed again; each loop iteration
        // opens its own instance.
        val syncTaskAvailable = db.findNextCalendarSyncTask() != null
        db.close()

        if (!running && syncTaskAvailable) {
            running = true

            applicationContext.sendBroadcast(Intent(Constants.CALENDAR_SYNC_STATUS_CHANGE))

            fixActiveCalendarIds()

            val impactedCalendars = mutableSetOf<String>()
            val deleteUUIDs = mutableSetOf<String>()
            activityLog += "syncTasks start ${Date()}\n"

            // Read once, so a change to this preference during the run is not seen until the next
            // run.
            val activeCalendarSyncCalendarId = preferences().activeCalendarSyncCalendarId

            var createEventArray = mutableListOf<ContentValues>()
            var error = false
            var repeat = true
            do {
                val startTime = System.currentTimeMillis()

                //read DB
                val db = RealmDatabase(context)
                // Each iteration takes the next pending task; because finished tasks are deleted
                // below, this advances through the queue.
                val task = db.findNextCalendarSyncTask()

                //check remaining
                if(task == null) {
                    repeat = false
                } else {
                    //Get next task
                    val taskCalendarEntryUuid = task.calendarEntryUuid()
                    activityLog += "export entry $taskCalendarEntryUuid\n"
                    var dummy: EventDummy? = null
                    var delete : Boolean
                    val taskObject = db.findEventByUuid(taskCalendarEntryUuid)
                    if(taskObject != null) {
                        if(taskObject.eventType() == EventType.event) {
                            dummy = EventDummy(event = taskObject, template = null)
                        } else {
                            dummy = EventDummy(event = taskObject, template = taskObject.template())
                        }
                        delete = taskObject.deleted()
                    } else {
                        delete = true
                    }
                    // With no default calendar configured, every task is handled as a delete, so
                    // previously exported events are removed from the calendars.
                    if(activeCalendarSyncCalendarId == null) delete = true

                    //find mapping (and old event by mapping)
                    var mapping = db.findSyncMappingByUuid(taskCalendarEntryUuid)
                    var eventByMapping = if(mapping != null) findAndroidEventByMapping(mapping) else null

                    //check if we have to delete the event
                    if(delete && mapping==null) {
                        activityLog += "Entry deleted, no mapping present - skip task $taskCalendarEntryUuid\n"
                    } else if (delete && mapping!=null) {
                        if(eventByMapping != null) {
                            deleteUUIDs.add(eventByMapping.uuid())
                            // Mapping removal is deferred to commitEvents so it runs after the
                            // batched calendar delete, not while the event still exists.
                            deleteMappingsNeedDelete.add(mapping.calendarEntryUuid())
                            if(eventByMapping.calendarId() != null) {
                                impactedCalendars.add(eventByMapping.calendarId()!!)
                            }
                            Log.d("CalendarExport: Delete ${eventByMapping.startDay()} - ${eventByMapping.title()}")
                        } else {
                            // event in calendar not found, delete mapping
                            activityLog += "Event not found ${shortUUID(taskCalendarEntryUuid)} - User deleted? Mapping will be removed\n"
                            Log.d("CalendarExport: Event not found ${shortUUID(taskCalendarEntryUuid)} - User deleted? Mapping will be removed")
                            // There is no calendar event to queue for deletion, so the stale
                            // mapping is removed immediately.
                            db.deleteSyncMapping(mapping)
                        }
                    } else {
                        //find active calendar
                        val activeCalendarSyncCalendarForEntry = findActiveCalendarForEntry(dummy!!)
                        if(activeCalendarSyncCalendarForEntry != null) {
                            // No mapping: reuse an existing event in the target calendar to avoid duplicates
                            if(eventByMapping==null && mapping == null) {
                                // Look for an event in the target calendar that already carries
                                // this entry's id before creating another.
                                eventByMapping = calendarDatabase().findEventByZentalinId(taskCalendarEntryUuid, listOf(activeCalendarSyncCalendarForEntry.id))
                                if(eventByMapping != null) {
                                    Log.d("CalendarExport: found event in calendar but no mapping present - use this event to avoid duplicates")
                                    mapping = db.createSyncMapping(dummy, dummy.calendarName())
                                }
                            }

                            //calendar changed, delete old one
                            if(eventByMapping != null && eventByMapping.calendarId() != activeCalendarSyncCalendarForEntry.id) {
                                Log.d("CalendarExport: Event calendar changed -> workaround delete old")
                                deleteUUIDs.add(eventByMapping.uuid())
                                impactedCalendars.add(eventByMapping.calendarId()!!)

                                //search if exists in new calendar
                                eventByMapping = calendarDatabase().findEventByZentalinId(taskCalendarEntryUuid, listOf(activeCalendarSyncCalendarForEntry.id))
                                if(eventByMapping != null) Log.d("CalendarExport: found event in calendar but no mapping present - use this event to avoid duplicates")
                            }

                            // Recurrence rule removed: delete the old event and create a new one
                            if(eventByMapping?.recurrenceRule()!=null && dummy.recurrenceRule()==null) {
                                deleteUUIDs.add(eventByMapping.uuid())
                                eventByMapping = null
                            }

                            //check if we can update
                            if(eventByMapping != null) {
                                Log.d("CalendarExport: Update in calendar: ${activeCalendarSyncCalendarForEntry.id} ${activeCalendarSyncCalendarForEntry.name} ${activeCalendarSyncCalendarForEntry.accountName}")
                                // A failed update stops the loop and leaves this task queued for
                                // the next run.
                                if(!update(eventByMapping, dummy, mapping, db)) error = true
                                impactedCalendars.add(eventByMapping.calendarId()!!)
                            } else {
                                //write contents
                                if(activeCalendarSyncCalendarForEntry.id != Constants.ZENTALIN_CALENDAR_ID) {
                                    createEventArray.add(
                                        createContentValues(
                                            calendar = activeCalendarSyncCalendarForEntry,
                                            entry = dummy,
                                            mapping = mapping,
                                            database = db,
                                            create = true
                                        )
                                    )
                                    Log.d("CalendarExport: Create ${dummy.startDay()} - ${dummy.title()}")
                                    // The mapping is written when the insert is queued, before
                                    // commitEvents actually inserts the event.
                                    if(mapping == null)
                                        db.createSyncMapping(dummy, activeCalendarSyncCalendarForEntry.name)
                                    else
                                        db.updateSyncMapping(mapping, dummy, activeCalendarSyncCalendarForEntry.name)
                                    impactedCalendars.add(activeCalendarSyncCalendarForEntry.id)
                                } else {
                                    Log.d("CalendarExport: None calendar - ignore")
                                }
                            }
                        } else {
                            activityLog += "Error. no matching calendar found!\n"
                            Log.d("CalendarExport: Error. no matching calendar found!")
                            // An unresolved calendar stops the loop and leaves this task in the
                            // queue, so it is retried on the next run rather than dropped.
                            error = true
                        }
                    }

                    if(!error) {
                        //set export for this task done
                        db.deleteCalenderSyncTask(task)
                        handledTaskUuids.add(taskCalendarEntryUuid)
                    } else {
                        Log.d("CalendarExport: Error - stop sync")
                        repeat = false
                    }
                }

                // Closed every iteration so no database instance stays open across tasks.
                db.close()

                //DB block ends here

                if(repeat && isStopped) repeat = false
            } while(repeat)

            //save events
            val db = RealmDatabase(context)
            // All creates and deletes collected by the loop are sent in one batch after every task
            // has been processed.
            commitEvents(createEventArray, deleteUUIDs, db)
            createEventArray.clear()
            deleteUUIDs.clear()
            db.close()

            preferences().calendarSyncLastRun = Date()

            activityLog += "syncTasks finished ${Date()}\n"

            applicationContext.sendBroadcast(Intent(Constants.CALENDAR_SYNC_STATUS_CHANGE))

            val calendarSyncManager = CalendarSyncManager.get(context)
            // Only calendars that received a create, update or delete are passed on.
            calendarSyncManager.requestExportSync(impactedCalendars)

            running = false
        }
        else {
            if(syncTaskAvailable == false)
                Log.d("CalendarExport: 0 export tasks found")
        }

        Log.d("CalendarExport: CalendarSyncWorker Finished")

        // Always reports success, even when the loop stopped on an error; the unfinished task
        // stays queued.
        return Result.success()
    }

    fun commitEvents(creates: MutableList<ContentValues>, deletes: MutableSet<String>, database: Database) {
        Log.d("CalendarExport: create count ${creates.size}")
        Log.d("CalendarExport: delete count ${deletes.size} - mappings ${deleteMappingsNeedDelete.size}")

        // Inserts run before deletes. A failure in either queues the handled tasks again for the
        // next run.
        val resultInsert = calendarDatabase().bulkInsertExportEvents(creates.toTypedArray())
        val resultDelete = calendarDatabase().bulkDeleteExportEvents(deletes)

        if(resultInsert == false || resultDelete== false) {
            Log.d("CalendarExport: Bulk ERROR insert result: $resultInsert, delete result $resultDelete")
            database.createCalendarSyncTasks(handledTaskUuids)
        }

        // Mappings are kept when the delete failed, so the next run finds their events again.
        if(resultDelete != false) database.deleteSyncMappingsForEventUUIDs(deleteMappingsNeedDelete.toSet())
        // Cleared so the next run starts with no pending mapping deletions or handled tasks.
        deleteMappingsNeedDelete = mutableListOf()
        handledTaskUuids = mutableListOf()
    }

    fun calendarDatabase(): AndroidCalendarDatabase {
        return AndroidCalendarDatabase.get(context)
    }

    fun preferences(): Preferences {
        return Preferences.get(applicationContext)
    }

    fun findAndroidEventByMapping(mapping: CalenderSyncMapping): EventAndroidCalendar? {
        val calendars = getCalendars()

        //build search algorithm arrays
        val activeCalendarSyncCalendarIds = mutableListOf<String>()
        (mapping as CalenderSyncMappingRealm).let {
            if(!it.isValid) {
                Log.d("CalendarExport: CalenderSyncMappingRealm is not valid")
                return null
            }

            //Search for events in mapping.calendarName
            val calendarName = it.calendarEntryCalendarName()
            // Calendars are matched by name, not id, so every writable calendar with that name is
            // searched.
            if(!calendarName.isNullOrEmpty()) {
                calendars.forEach { calendar ->
                    if(calendar.name == it.calendarEntryCalendarName()) {
                        activeCalendarSyncCalendarIds.add(calendar.id)
                    }
                }
            }
        }

        // If no calendar has the mapped name, the event counts as missing.
        if(activeCalendarSyncCalendarIds.size>0) {
            //try to find by id
            var event = calendarDatabase().findEventByZentalinId(zentalinId = mapping.calendarEntryUuid(), eventCalendarIDs = activeCalendarSyncCalendarIds)

            // Fall back to search by start date and title, the last match wins
            if (event == null) {
                Log.d("CalendarExport: find by zentalinId failed - search by title")
                val startDate = mapping.startDate(timeZone = timeZone)
                val events = calendarDatabase().findExportEventsAt(date = startDate, calendarIds = activeCalendarSyncCalendarIds)

                events.forEach {
                    val androidEvent = it as EventAndroidCalendar
                    if (androidEvent.title() == (mapping as CalenderSyncMappingRealm).calendarEntryTitle()) {
                        val mappingAllDay = (mapping as CalenderSyncMappingRealm).calendarEntryAllDay()
                        if(!mappingAllDay && androidEvent.allDay() == false) {
                            val calendar = Calendar.getInstance()
                            calendar.time = startDate
                            val mStartDate = CalendarDay.fromDate(startDate)
                            // Time of day as a TimeInterval, seconds ignored: a 07:30 start
                            // becomes addHours(7).addMinutes(30).
                            val mStartTime = TimeInterval().addHours(calendar.get(Calendar.HOUR_OF_DAY)).addMinutes(calendar.get(
                                Calendar.MINUTE)).value
                            if (androidEvent.startDay() == mStartDate && mStartTime == androidEvent.startTime()) {
                                event = androidEvent
                            }
                        } else {
                            if(mappingAllDay && androidEvent.allDay()) {
                                event = androidEvent
                            }
                        }
                    }

                }
            }

            return event
        } else {
            return null
        }
    }

    /**
     * Priority: the shift calendar for the entry's template, then the events calendar, then the
     * default calendar. If a configured shift or events calendar is not found, the default is
     * used.
     */
    fun findActiveCalendarForEntry(entry: Event): EventCalendar? {
        val activeCalendarSyncCalendarId = preferences().activeCalendarSyncCalendarId
        val activeCalendarSyncShiftCalendarIds = preferences().activeCalendarSyncShiftCalendarIds
        val activeCalendarSyncEventCalendarId = preferences().activeCalendarSyncEventCalendarId
        val activeCalendarSyncCalendarIdForEntry = activeCalendarSyncShiftCalendarIds[entry.templateId()]
        val calendars = getCalendars()

        var eventCalendar: EventCalendar? = null
        var shiftCalendar: EventCalendar? = null
        var eventsCalendar: EventCalendar? = null
        var ignore = false

        if(entry.eventType() == EventType.shift && activeCalendarSyncCalendarIdForEntry != null) {
            // Choosing ZENTALIN_CALENDAR_ID for this type means "None" and overrides the default
            // calendar.
            if(activeCalendarSyncCalendarIdForEntry != Constants.ZENTALIN_CALENDAR_ID) {
                calendars.forEach {
                    if (it.id == activeCalendarSyncCalendarIdForEntry) shiftCalendar = it
                }
                if (shiftCalendar == null) {
                    Log.d("CalendarExport: Error. Shift calendar not found $activeCalendarSyncCalendarIdForEntry")
                    activityLog += "Error. Shift calendar not found\n"
                }
            } else {
                ignore = true
            }
        }

        if(entry.eventType() == EventType.event && activeCalendarSyncEventCalendarId!=null) {
            if(activeCalendarSyncEventCalendarId != Constants.ZENTALIN_CALENDAR_ID) {
                calendars.forEach {
                    if (it.id == activeCalendarSyncEventCalendarId) eventsCalendar = it
                }
                if (eventsCalendar == null) {
                    Log.d("CalendarExport: Error. Event calendar not found $activeCalendarSyncEventCalendarId")
                    activityLog += "Error. Event calendar not found\n"
                }
            } else {
                ignore = true
            }
        }

        if(activeCalendarSyncCalendarId != null) {
            calendars.forEach {
                if (it.id == activeCalendarSyncCalendarId) eventCalendar = it
            }
            if (eventCalendar == null) {
                Log.d("CalendarExport: Error. Default calendar not found $activeCalendarSyncCalendarId")
                activityLog += "Error. Default calendar not found\n"
            }
        }

        if(!ignore) {
            if(entry.eventType() == EventType.shift && shiftCalendar!= null) {
                eventCalendar = shiftCalendar
            } else if(entry.eventType() == EventType.event && eventsCalendar != null) {
                eventCalendar = eventsCalendar
            }

            if(eventCalendar==null) {
                Log.d("CalendarExport: Error. No active calendar found for entry ${entry.uuid()})")
                activityLog += "Error. No active calendar found for entry\n"
            }
        } else {
            // Sentinel calendar; callers skip writing and update only the mapping.
            eventCalendar = EventCalendar(Constants.ZENTALIN_CALENDAR_ID, "None")
        }

        return eventCalendar
    }

    /**
     * Uses the stored time-zone id if there is one, otherwise the device default.
     * TimeZone.getTimeZone returns GMT for an unknown id.
     */
    val timeZone: TimeZone
        get() {
            val id = preferences().calendarSyncTimeZone
            return if (id == null) {
                TimeZone.getDefault()
            } else {
                TimeZone.getTimeZone(id)
            }
        }

    fun createContentValues(calendar: EventCalendar, entry: Event?, mapping: CalenderSyncMapping?, database: Database, create: Boolean): ContentValues {
        val event = EventAndroidCalendar()
        event.titleValue = entry!!.title()
        event.noteValue = entry.note()
        event.calendar = calendar

        // Dates are always set; start and end times only for timed entries.
        if (entry.allDay() == true) {
            event.allDayValue = true
            event.startDateValue = entry.startDay().toDateInt()
            event.endDateValue = entry.endDay().toDateInt()
        } else {
            event.allDayValue = false
            event.startDateValue = entry.startDay().toDateInt()
            event.endDateValue = entry.endDay().toDateInt()
            event.startTimeValue = entry.startTime()
            event.endTimeValue = entry.endTime()
        }

        event.locationValue = entry.location()
        event.recuurenceRuleValue = entry.recurrenceRule()

        return calendarDatabase().createExportEventContentValues(event, entry.uuid(), timeZone)
    }

    fun update(androidEvent: EventAndroidCalendar, entry: Event?, mapping: CalenderSyncMapping?, database: Database): Boolean {
        var success = false

        // For the "None" calendar only the mapping is updated; nothing is written to the system
        // calendar.
        if(androidEvent.calendarId() == Constants.ZENTALIN_CALENDAR_ID) {
            // Update mapping
            var mapping = mapping
            if (mapping == null) {
                mapping = database.createSyncMapping(entry!!, Constants.ZENTALIN_CALENDAR_ID)
            } else {
                database.updateSyncMapping(mapping, entry!!, Constants.ZENTALIN_CALENDAR_ID)
            }

            success = true
            Log.d("CalendarExport: Update success ${mapping?.calendarEntryDate()} - ${mapping?.calendarEntryTitle()}")
        } else {

            //build event android calendar

            androidEvent.titleValue = entry!!.title()
            androidEvent.noteValue = entry.note()

            if (entry.allDay() == true) {
                androidEvent.allDayValue = true

                androidEvent.startDateValue = entry.startDay().toDateInt()
                androidEvent.endDateValue = entry.endDay().toDateInt()
            } else {
                androidEvent.allDayValue = false
                androidEvent.startDateValue = entry.startDay().toDateInt()
                androidEvent.endDateValue = entry.endDay().toDateInt()
                androidEvent.startTimeValue = entry.startTime()
                androidEvent.endTimeValue = entry.endTime()
            }

            androidEvent.locationValue = entry.location()
            androidEvent.recuurenceRuleValue = entry.recurrenceRule()

            // Update Event in android calendar
            success =
                calendarDatabase().updateExportEvent(androidEvent, entry.uuid(), timeZone) != null

            if (!success) Log.d("CalendarExport: Error updating in event store ${androidEvent.uuid()} ${entry.uuid()} - ${androidEvent.calendarName()}")

            // The mapping is only created or updated after the calendar write succeeds.
            if(success) {
                // Update mapping
                var mapping = mapping
                if (mapping == null) {
                    mapping = database.createSyncMapping(entry, androidEvent.calendarName())
                } else {
                    database.updateSyncMapping(mapping, entry, androidEvent.calendarName())
                }

                success = true
                Log.d("CalendarExport: Update success ${mapping?.calendarEntryDate()} - ${mapping?.calendarEntryTitle()}")
            }
        }
        return success
    }

    fun logActivity(string: String) {
        activityLog += "${string}\n"
    }

    fun shortUUID(uuid: String) : String {
        // Keeps the last four characters, e.g. "…ab12" gives "ab12". Input shorter than four
        // characters gives a negative count, which drop rejects with an exception.
        return uuid.drop(uuid.length - 4)
    }

    fun getCalendars(): MutableList<EventCalendar> {
        // Read-only calendars are left out, so they are never searched or written to.
        return calendarDatabase().calendars.filter { it.readOnly == false} as MutableList<EventCalendar>
    }

    companion object {
        fun fixActiveCalendarIds() {
        }
    }
}
