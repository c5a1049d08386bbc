/*
 * Exports app events to device calendars by storing export tasks in a repository and then
 * enqueuing one unique WorkManager job that runs CalendarSyncWorker. The job is enqueued only when
 * pro features are active, calendar permission is granted, and the Android system sync for
 * observed accounts has settled. A ContentResolver status listener records which observed accounts
 * are syncing (activeSyncs) and when their syncs ended (lastSyncEnds). An export requested during
 * a system sync sets runExportAfterSyncFinished, and a delayed check on a background HandlerThread
 * later calls enqueueSyncTasks. startSyncForCalendar saves the chosen calendars and queues tasks
 * from the current month onward; data changes reach the manager through the listener added in
 * onCreate.
 */
package app.zentalin.export.domain

import android.accounts.Account
import android.content.ContentResolver
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.provider.CalendarContract
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalendarExportManager(private val context: Context,
                            private val zentalinEventRepository: ZentalinEventRepository,
                            private val androidEventRepository: AndroidEventRepository,
                            private val calendarExportRepository: CalendarExportRepository,
                            private val prefs: Preferences,
                            private val dataChangeDelegator: DataChangeDelegator,
                            private val proFeaturesActive: ProFeaturesActiveUseCase
) : DefaultLifecycleObserver {

    /**
     * Set when an export is deferred because a system sync is active; only
     * isAndroidCalendarSyncFinished clears it and acts on it.
     */
    private var runExportAfterSyncFinished = false
    private val CALENDAR_SYNC_WORK_TAG = "calendar_sync_work"
    private val observingSyncAccounts = CopyOnWriteArraySet<Account>()
    /**
     * End times of system syncs in epoch milliseconds; only entries younger than
     * LAST_SYNC_WAIT_SECONDS affect the finished check.
     */
    private val lastSyncEnds = CopyOnWriteArrayList<Long?>()
    /**
     * Keyed by account.name + account.type concatenated; a non-empty set means a system sync is
     * still running.
     */
    private val activeSyncs = CopyOnWriteArraySet<String>()
    /**
     * Serves both as the delay before a recheck and as the quiet window after a sync ends; with
     * 10, both are 10,000 ms.
     */
    private var LAST_SYNC_WAIT_SECONDS: Long = 10
    /**
     * Delayed rechecks run on this thread, so an export started by a recheck calls
     * enqueueSyncTasks and its blocking WorkManager queries off the main thread.
     */
    private val handlerThread = HandlerThread("HandlerThread")
    private val handler: Handler

    init {
        handlerThread.start()
        // Now get the `Looper` from the HandlerThread
        // NOTE: This call will block until the HandlerThread gets control and initializes its `Looper`
        val backgroundLooper = handlerThread.looper
        handler = Handler(backgroundLooper)
        addConfiguredExportAccountsToObserve()
        // The callback carries no account, so each notification rechecks every observed account;
        // every account found inactive gets a fresh end timestamp and a delayed recheck, even if
        // it was not syncing before.
        ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE) {
            for (account in observingSyncAccounts) {
                val accountId: String = try {
                    account.name + account.type
                } catch (e: Exception) {
                    Log.e("CalendarExport: isSyncActive error", e)
                    // continue skips only this account; the remaining observed accounts are still
                    // checked.
                    continue
                }
                val isSyncActive: Boolean = try {
                    ContentResolver.isSyncActive(account, CalendarContract.AUTHORITY)
                } catch (e: Exception) {
                    Log.e("CalendarExport: isSyncActive error", e)
                    continue
                }
                try {
                    if (!isSyncActive) {
                        activeSyncs.remove(accountId)
                        lastSyncEnds.add(Date().time)
                        // Rechecking after the quiet window lets a deferred export start once no
                        // sync has ended within the last LAST_SYNC_WAIT_SECONDS.
                        handler.postDelayed({
                            isAndroidCalendarSyncFinished()
                        }, LAST_SYNC_WAIT_SECONDS * 1000)
                    } else {
                        activeSyncs.add(accountId)
                    }
                } catch (e: Exception) {
                    Log.e("CalendarExport: isSyncActive error", e)
                }
            }
        }
    }

    /**
     * Observes the accounts that own the configured default, shift or event calendars, and adds
     * nothing without calendar permission; accounts are only ever added to the set.
     */
    fun addConfiguredExportAccountsToObserve(){
        if (!androidEventRepository.checkPermissions()){
            return
        }
        val accounts = mutableSetOf<Account>()
        androidEventRepository.getCalendars().forEach { calendar ->
            if (prefs.activeCalendarSyncCalendarId == calendar.id
                    || prefs.activeCalendarSyncShiftCalendarIds.values.contains(calendar.id)
                    || prefs.activeCalendarSyncEventCalendarId == calendar.id)
            {
                // Account equality uses name and type, so several calendars of one account map to
                // a single observed entry.
                val account = Account(calendar.accountName, calendar.accountType)
                if (!observingSyncAccounts.contains(account)){
                    observingSyncAccounts.add(account)
                    Log.d("CalendarExport: Added observing calendar account ${calendar.accountName} - ${calendar.accountType}")
                }
            }
        }

    }

    /**
     * Runs on Dispatchers.IO; tasks are stored only when a default export calendar is set, because
     * hasActiveCalendarSyncCalendar ignores shift and event calendars.
     */
    fun createSyncTasks(taskEventUuids: List<String>, runSyncNow: Boolean){
        GlobalScope.launch(Dispatchers.IO) {
            if(hasActiveCalendarSyncCalendar() && taskEventUuids.isNotEmpty()){
                calendarExportRepository.createCalendarSyncTasks(taskEventUuids)
                Log.d("Added ${taskEventUuids.size} tasks for export")
            }
            // When runSyncNow is true, the export starts here only if calendarSyncEnabled is set;
            // otherwise the stored tasks stay pending.
            if (runSyncNow){
                val prefs  = Preferences.get(context)
                if (prefs.calendarSyncEnabled ){
                    Thread.sleep(1000)
                    enqueueSyncTasks()
                } else {
                    Log.d("Calendar export disabled - don't execute pending tasks")
                }
            }
        }
    }

    /**
     * Guards run in this order: pro status, permission, a job already RUNNING, system sync state,
     * then replacement of an ENQUEUED job. When the job is running, the call returns, so tasks
     * added during a run wait for a later call.
     */
    fun enqueueSyncTasks(){
        if (!proFeaturesActive.get()){
            Log.d("CalendarExport: Pro not active - can't run export")
            return
        }
        if (!androidEventRepository.checkPermissions()){
            Log.d("CalendarExport: Calendar permission not granted - can't run export")
            return
        }
        // getWorkInfosForUniqueWork(...).get() blocks the calling thread until WorkManager
        // answers.
        if (isRunning()) return
        // If an earlier deferral left the flag set and the sync has now finished, this check
        // itself re-enters enqueueSyncTasks before returning true.
        if (!isAndroidCalendarSyncFinished()){
            Log.d("CalendarExport: Can't sync export tasks - waiting for system sync to finish.")
            runExportAfterSyncFinished = true
            handler.postDelayed({
                isAndroidCalendarSyncFinished()
            }, LAST_SYNC_WAIT_SECONDS * 1000)
            return
        }
        // The not-yet-started job is cancelled so the new request replaces it; under KEEP, pending
        // work would otherwise make the new enqueue a no-op.
        if (isEnqueued()){
            WorkManager.getInstance(context).cancelUniqueWork(CALENDAR_SYNC_WORK_TAG)
        }
        val syncWorkRequest = OneTimeWorkRequest.Builder(CalendarSyncWorker::class.java)
            .addTag(CALENDAR_SYNC_WORK_TAG)
            .build()
        // The unique work name equals the tag, so isEnqueued and isRunning query this same job.
        WorkManager.getInstance(context).enqueueUniqueWork(CALENDAR_SYNC_WORK_TAG, ExistingWorkPolicy.KEEP, syncWorkRequest)
    }

    fun hasActiveCalendarSyncCalendar(): Boolean {
        return Preferences.get(context).activeCalendarSyncCalendarId != null
    }

    /**
     * Reports finished only when no observed account is syncing and no end lies within the window.
     * Example: a sync that ended at 100,000 ms counts as running at 105,000 ms (110,000 > 105,000)
     * and as finished at 110,001 ms. If finished and deferred, it clears the flag and starts the
     * export.
     */
    fun isAndroidCalendarSyncFinished(): Boolean {
        var isRunning = activeSyncs.size != 0
        if (!isRunning){
            // Iterates a snapshot, so ends appended by the listener meanwhile are not seen in this
            // pass.
            val syncEnds = ArrayList(lastSyncEnds)
            syncEnds.forEach {
                if (it != null && it + 1000 * LAST_SYNC_WAIT_SECONDS > Date().time){
                    isRunning = true
                }
            }
        }
        if (!isRunning && runExportAfterSyncFinished){
            Log.d("CalendarExport: Run sync now - system calendar sync has finished.")
            runExportAfterSyncFinished = false
            enqueueSyncTasks()
        }
        return !isRunning
    }
    /**
     * Only the first WorkInfo for the unique name is inspected.
     */
    fun isEnqueued(): Boolean {
        val infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(CALENDAR_SYNC_WORK_TAG).get()
        return infos.firstOrNull()?.state == WorkInfo.State.ENQUEUED
    }
    fun isRunning(): Boolean {
        val infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(CALENDAR_SYNC_WORK_TAG).get()
        return infos.firstOrNull()?.state == WorkInfo.State.RUNNING
    }
    /**
     * True from a deferral in enqueueSyncTasks until a recheck finds the system sync finished.
     */
    fun isWaitingForSystemSyncFinish(): Boolean {
        return runExportAfterSyncFinished
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Every change carrying event UUIDs queues tasks; they are exported right away only when
        // shouldSendToCalendar is false.
        dataChangeDelegator.addListener { dataChange: DataChange, shouldSendToCalendar: Boolean ->
            val uuids = dataChange.eventUuids
            if (uuids.isEmpty()) return@addListener
            createSyncTasks(uuids, !shouldSendToCalendar)
        }
    }
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * Observes the accounts of the given calendar ids before requesting their sync, so the end of
     * that sync triggers the recheck path.
     */
    fun requestExportSync(calendarIds: Set<String>){
        val exportCalendars = mutableSetOf<Account>()
        androidEventRepository.getCalendars().forEach {
            if (calendarIds.contains(it.id)){
                exportCalendars.add(Account(it.accountName, it.accountType))
            }
        }
        observingSyncAccounts.addAll(exportCalendars)
        androidEventRepository.requestSync(exportCalendars)
    }

    fun startSyncForCalendar(defaultCalenderId: String?,
                             shiftCalendars: Map<String, String>,
                             eventCalendar: String?,
                             timeZone: TimeZone,
                             deleteAll: Boolean,
                             onFinish: (()->Unit)?){
        // The old values are read before the new ones are saved below, because the change checks
        // compare against them.
        val activeCalendarSyncCalendarId = prefs.activeCalendarSyncCalendarId
        val activeCalendarSyncShiftCalendarIds = prefs.activeCalendarSyncShiftCalendarIds
        val activeCalendarSyncEventCalendarId = prefs.activeCalendarSyncEventCalendarId

        prefs.activeCalendarSyncCalendarId = defaultCalenderId
        prefs.activeCalendarSyncShiftCalendarIds = shiftCalendars.toMutableMap()
        prefs.activeCalendarSyncEventCalendarId = eventCalendar
        prefs.calendarSyncTimeZone = timeZone.id


        var delete = false
        // Example: old default "5" and new "7" sets delete; an old value of null never counts as a
        // change here.
        if (activeCalendarSyncCalendarId != null && activeCalendarSyncCalendarId != defaultCalenderId){
            // sync default calendar changed
            delete = true
            Log.d("default calendar changed")
        }
        if (activeCalendarSyncEventCalendarId != null && activeCalendarSyncEventCalendarId != eventCalendar){
            // sync event calendar changed
            delete = true
            Log.d("event calendar changed")
        }
        // Compares map contents, so going from an empty map to any shift mapping also sets delete.
        if (activeCalendarSyncShiftCalendarIds != shiftCalendars){
            // sync shift calendars changed
            delete = true
            Log.d("shift calendar changed")
        }
        if (deleteAll){
            delete = true
        }

        addConfiguredExportAccountsToObserve()

        Log.d("startSync")
        GlobalScope.launch(Dispatchers.IO) {
            // A calendar change drops pending tasks; only with deleteAll are existing mapped
            // entries queued again for removal.
            if (delete){
                Log.d("User changed calender to sync - delete all current events as eventId is about to change")
                // if sync calendar changed, delete current pending tasks and existing entries
                val pendingTasks = calendarExportRepository.findPendingCalendarSyncTasks()
                Log.d("delete old pending tasks: ${pendingTasks.size}")
                pendingTasks.forEach {
                    calendarExportRepository.deleteCalenderSyncTask(it)
                }
                if (deleteAll) {
                    val mappings = calendarExportRepository.findMappingsWithCalendarEventId()
                    Log.d("delete old entries:  ${mappings.size}")
                    mappings.forEach {
                        // delete-mark current events on calendar
                        calendarExportRepository.createCalendarSyncTasks(listOf(it.calendarEntryUuid))
                    }
                }
            }

            // queue all events from the first day of the current month on
            if (defaultCalenderId != null) {
                // Starts from the 1st of today's month, so events earlier in the current month are
                // exported as well.
                val firstDay = CalendarDay.fromDate(Date())
                val syncStartMonthFirstDay = CalendarDay(1, firstDay.month, firstDay.year)
                val events = zentalinEventRepository.findEventsAtOrAfter(syncStartMonthFirstDay)
                val eventUuids = arrayListOf<String>()
                events.forEach {
                    eventUuids.add(it.uuid)
                }
                calendarExportRepository.createCalendarSyncTasks(eventUuids)
                // With nothing queued, the last-run time is recorded here directly.
                if (events.size == 0) {
                    prefs.calendarSyncLastRun = Date()
                }
                Log.d("startSync - found ${events.size} entries for sync")
            }

            // Called even when no default calendar is set; onFinish runs on Main once this call
            // returns, not once the worker completes.
            enqueueSyncTasks()
            withContext(Dispatchers.Main){
                if (onFinish != null) {
                    onFinish()
                }
            }
        }

    }
}
