/*
 * Exports app calendar entries to Android system calendars by queueing sync tasks in the Realm
 * database and running a single unique WorkManager job that runs CalendarSyncWorker. Callers add
 * tasks through addSyncTasks or reconfigure target calendars through startSyncForCalendar, and
 * both end in syncTasks. syncTasks holds the job back while any observed account is still syncing
 * with the calendar provider, or for ten seconds after such a sync ended. A content-resolver
 * status listener and delayed checks on a background handler track those syncs, and a flag shared
 * between them starts the deferred export later.
 */
package app.zentalin.export

import android.accounts.Account
import android.content.ContentResolver
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.provider.CalendarContract
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.zentalin.db.AndroidCalendarDatabase
import app.zentalin.db.RealmDatabase
import app.zentalin.model.CalendarDay
import app.zentalin.purchases.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.SingletonHolder
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances come from the companion, which passes
 * ::CalendarSyncManager to SingletonHolder.
 */
class CalendarSyncManager private constructor(val context: Context) {

    companion object : SingletonHolder<CalendarSyncManager, Context>(::CalendarSyncManager) {
        private var DATA_TITLE = "title"
        private var DATA_BODY = "body"
        private var DATA_UUID = "uuid"
        private var DATA_DATE = "date"
        private var ALERT_LIMIT = 50
    }

    /**
     * Set when an export was requested while the system calendar sync was active;
     * the export runs once that sync has finished
     */
    private var runExportAfterSyncFinished = false

    private val proFeaturesActive = ProFeaturesActiveUseCase.get(context)
    private val CALENDAR_SYNC_WORK_TAG = "calendar_sync_work"

    private var scheduledRequests: MutableList<OneTimeWorkRequest> = mutableListOf()

    /**
     * A CopyOnWriteArraySet lets the status listener iterate this set while requestExportSync or
     * addConfiguredExportAccountsToObserve add accounts from other threads.
     */
    private var observingSyncAccounts: MutableSet<Account>  = CopyOnWriteArraySet()
    /**
     * Time in epoch milliseconds at which an observed account was seen not syncing;
     * isAndroidCalendarSyncFinished compares these against the wait window.
     */
    private var lastSyncEnds: MutableList<Long> = mutableListOf()
    /**
     * Keys are account name and type joined without a separator.
     */
    private var activeSyncs: MutableSet<String> = mutableSetOf()
    //time to wait after a system sync ended before the export may run
    private var LAST_SYNC_WAIT_SECONDS = 10L
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * The handler thread must be started before the listener registers, because the listener posts
     * delayed checks to the handler.
     */
    init {
        //background handler for the delayed sync-finished checks
        handlerThread = HandlerThread("HandlerThread")
        handlerThread!!.start()
        handler = Handler(handlerThread!!.looper)

        addConfiguredExportAccountsToObserve()

        //observe when the system sync of an account becomes active and when it finishes
        ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE) {
            for (account in observingSyncAccounts) {
                val accountId = account.name+account.type
                try {
                    if (ContentResolver.isSyncActive(account, CalendarContract.AUTHORITY)) {
                        activeSyncs.add(accountId)
                    } else {
                        activeSyncs.remove(accountId)
                        lastSyncEnds.add(Date().time)
                        handler!!.postDelayed({
                            isAndroidCalendarSyncFinished()
                        }, LAST_SYNC_WAIT_SECONDS * 1000)
                    }
                } catch (ee: Exception) {
                    Log.e("CalendarExport: isSyncActive error", ee)
                }
            }
        }
    }

    /**
     * Only calendars whose id matches the stored default, shift or event export calendar
     * contribute their account. Without calendar permission, nothing is added.
     */
    fun addConfiguredExportAccountsToObserve() {
        val calendarsProvider = AndroidCalendarDatabase.get(context)
        if (!calendarsProvider.hasPermission()) {
            return
        }

        //observe accounts of the default, shift and event export calendars
        for (system in calendarsProvider.getCalendars()) {
            if (preferences().activeCalendarSyncCalendarId == system.id
                || preferences().activeCalendarSyncShiftCalendarIds.values.contains(system.id)
                || preferences().activeCalendarSyncEventCalendarId == system.id) {
                val account = Account(system.accountName, system.accountType)
                if (!observingSyncAccounts.contains(account)) {
                    observingSyncAccounts.add(account)
                    Log.d("CalendarExport: Added observing calendar account "+system.accountName+" - "+system.accountType)
                }
            }
        }


    }

    /**
     * The local flag means "system sync still busy", so the method returns true only when the
     * export may run. It is busy while any account is active, or while any recorded end is under
     * ten seconds old. Example: an end at 100000 ms checked at 105000 gives 110000 > 105000, so it
     * is busy and returns false. At 110001 it is no longer busy. When no longer busy and an export
     * was deferred, the flag is cleared and syncTasks runs.
     */
    fun isAndroidCalendarSyncFinished(): Boolean {
        var isSyncFinished = false
        if (activeSyncs.size == 0) {
            val lastSyncEndsCopy = mutableListOf<Long>()
            lastSyncEndsCopy.addAll(lastSyncEnds)
            for (end in lastSyncEndsCopy) {
                if (end + LAST_SYNC_WAIT_SECONDS * 1000 > Date().time) {
                    isSyncFinished = true
                }
            }
        } else {
            isSyncFinished = true
        }

        if (!isSyncFinished && runExportAfterSyncFinished) {
            Log.d("CalendarExport: Run sync now - system calendar sync has finished.")
            runExportAfterSyncFinished = false
            syncTasks()
        }

        return !isSyncFinished
    }

    fun hasActiveCalendarSyncCalendar(): Boolean {
        return Preferences.get(context).activeCalendarSyncCalendarId != null
    }

    /**
     * Runs on the IO dispatcher. Tasks are stored only when a default export calendar is
     * configured and the list is non-empty. runSyncNow still starts an export with an empty list,
     * provided export is enabled in preferences.
     */
    fun addSyncTasks(taskEventUuids: List<String>, runSyncNow: Boolean) {

        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {

                if (hasActiveCalendarSyncCalendar() && taskEventUuids.isNotEmpty()) {
                    val db = RealmDatabase(context)
                    db.createCalendarSyncTasks(taskEventUuids)
                    db.close()
                    Log.d("Added " + taskEventUuids.size + " tasks for export")
                }



                if (runSyncNow) {
                    if (!Preferences.get(context).calendarSyncEnabled) {
                        Log.d("Calendar export disabled - don't execute pending tasks")
                    } else {
                        //wait briefly before executing the pending tasks
                        Thread.sleep(1000)

                        syncTasks()
                    }

                }
            }
        }

    }


    /**
     * Gates are checked in order: pro features, calendar permission, a job already running, system
     * sync quiet. Only then is a waiting job cancelled and a fresh request enqueued under the same
     * unique name.
     */
    fun syncTasks() {
        if (!proFeaturesActive.get()) {
            Log.d("CalendarExport: Pro not active - can't run export")
            return
        }

        if (!AndroidCalendarDatabase.get(context).hasPermission()) {
            Log.d("CalendarExport: Calendar permission not granted - can't run export")
            return
        }

        if (isRunning()) {
            return
        }

        if (!isAndroidCalendarSyncFinished()) {
            Log.d("CalendarExport: Can't sync export tasks - waiting for system sync to finish.")
            //set mode to wait for sync as we can't sync currently
            runExportAfterSyncFinished = true
            // The delayed check re-runs isAndroidCalendarSyncFinished, which calls syncTasks again
            // once the window has passed.
            handler!!.postDelayed({
                isAndroidCalendarSyncFinished()
            }, LAST_SYNC_WAIT_SECONDS * 1000)
            return
        }

        // Cancelling an enqueued job first means the KEEP policy below does not leave an older
        // waiting request in place.
        if (isEnqueued()) {
            WorkManager.getInstance(context).cancelUniqueWork(CALENDAR_SYNC_WORK_TAG)
        }

        val worker = OneTimeWorkRequest.Builder(CalendarSyncWorker::class.java).addTag(CALENDAR_SYNC_WORK_TAG).build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            CALENDAR_SYNC_WORK_TAG,
            ExistingWorkPolicy.KEEP,
            worker)
    }

    /**
     * Returns true if sync task are enqueued, but not running (e.g. waiting for offline state or ...)
     */
    fun isEnqueued(): Boolean {
        // Blocks on the WorkManager future and inspects only the first WorkInfo. An empty list
        // yields null and therefore false.
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(CALENDAR_SYNC_WORK_TAG).get().firstOrNull()?.state == WorkInfo.State.ENQUEUED
    }

    fun isRunning(): Boolean {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(CALENDAR_SYNC_WORK_TAG).get().firstOrNull()?.state == WorkInfo.State.RUNNING
    }

    fun isWaitingForSystemSyncFinish(): Boolean {
        return runExportAfterSyncFinished
    }

    /**
     * Old target ids are read before the new ones are stored, so changes can be detected. Changing
     * the default or event calendar counts only when a previous id existed, so a first setup from
     * null does not clear tasks. The shift maps are compared by map equality, and deleteAll always
     * counts as a change.
     */
    fun startSyncForCalendar(defaultCalenderId: String?, shiftCalendars: Map<String, String>, eventsCalendar: String?,  timeZone: TimeZone, deleteAll: Boolean, onFinish: (()->Unit)?) {
        CalendarSyncWorker.fixActiveCalendarIds()
        val oldCalendarId = preferences().activeCalendarSyncCalendarId
        val oldShiftCalendarIds = preferences().activeCalendarSyncShiftCalendarIds
        val oldEventsCalendar = preferences().activeCalendarSyncEventCalendarId

        preferences().activeCalendarSyncCalendarId = defaultCalenderId
        preferences().activeCalendarSyncShiftCalendarIds = shiftCalendars
        preferences().activeCalendarSyncEventCalendarId = eventsCalendar
        preferences().calendarSyncTimeZone = timeZone.id

        var calendarChange = false
        if (oldCalendarId != null && oldCalendarId != defaultCalenderId) {
            calendarChange = true
            Log.d("default calendar changed")
        }

        if (oldEventsCalendar != null && oldEventsCalendar != eventsCalendar) {
            calendarChange = true
            Log.d("event calendar changed")
        }

        if (oldShiftCalendarIds != shiftCalendars) {
            calendarChange = true
            Log.d("shift calendar changed")
        }

        if (deleteAll) {
            calendarChange = true
        }

        // Runs after the preference writes, so the accounts of the newly chosen calendars are
        // observed.
        addConfiguredExportAccountsToObserve()

        Log.d("startSync")

        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {

                val db = RealmDatabase(context)

                // On a change, pending tasks are dropped. With deleteAll, a new task is created
                // for the entry uuid of every mapping that has a calendar event id.
                if (calendarChange) {
                    Log.d("User changed calender to sync - delete all current events as eventId is about to change")
                    //delete all pending - as eventId will change
                    val pendings = db.findPendingCalendarSyncTasks()
                    Log.d("delete old pending tasks: ${pendings.size}")
                    for (e in pendings) {
                        db.deleteCalenderSyncTask(e)
                    }

                    if (deleteAll) {
                        val mappings = db.findMappingsWithCalendarEventId()
                        Log.d("delete old entries:  ${mappings.size}")
                        for (e in mappings) {
                            db.createCalendarSyncTasks(listOf(e.calendarEntryUuid()))
                        }
                    }
                }

                // Entries from the first day of the current month onward are queued. For example,
                // on the 17th of March the query starts at CalendarDay(1, March, year).
                if (defaultCalenderId != null) {
                    val today = CalendarDay.fromDate(Date())
                    //add all entries starting from day 1 of current month
                    val appCalendarEntries = db.findEventsAtOrAfter(CalendarDay(1, today.month, today.year))
                    val taskEntryUuids = mutableListOf<String>()
                    for (calendarEntry in appCalendarEntries) {
                        taskEntryUuids.add(calendarEntry.uuid())
                    }
                    db.createCalendarSyncTasks(taskEntryUuids)
                    //nothing to sync - mark the sync as done
                    if (appCalendarEntries.size == 0) {
                        preferences().calendarSyncLastRun = Date()
                    }
                    Log.d("startSync - found ${appCalendarEntries.size} entries for sync")
                }
                // The Realm instance is closed before syncTasks, which may enqueue work that opens
                // its own database.
                db.close()

                syncTasks()

            }

            // onFinish runs on the main dispatcher after the IO block, including the syncTasks
            // call, has returned.
            if (onFinish != null) {
                onFinish()
            }
        }
    }

    fun preferences(): Preferences {
        return Preferences.get(context)
    }

    /**
     * Requests a sync of the accounts owning the calendars with [calendarIds] and observes their sync state
     */
    fun requestExportSync(calendarIds: Set<String>) {
        val db = AndroidCalendarDatabase.get(context)
        val accounts = mutableSetOf<Account>()
        for (exportCalendar in db.getCalendars()) {
            if (calendarIds.contains(exportCalendar.id)) {
                accounts.add(Account(exportCalendar.accountName, exportCalendar.accountType))
            }
        }
        //add external requested accounts to observe for changes
        observingSyncAccounts.addAll(accounts)
        db.requestExportSync(accounts)
    }

}
