package app.zentalin.notification.domain

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Log
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.notification.domain.contracts.SystemAlarmContract
import app.zentalin.notification.domain.contracts.WorkManagerContract

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * NotificationScheduler is the central controller for alert scheduling.
 *
 * It builds the desired set of [AlarmRequest]s from upcoming event notifications, compares it
 * with the persisted schedule and cancels or (re)schedules system alarms accordingly.
 *
 * @property zentalinEventRepository Source for finding upcoming events and reminders.
 * @property dataChangeDelegator Observes global data changes to trigger scheduling updates.
 * @property calUtil Utility for formatting alert dates and times.
 * @property alarmManager Interface for managing native system alarms.
 * @property workManager Interface for managing background work; used to cancel legacy alert work.
 * @property alarmRequestRepository Persistence layer for tracking the desired schedule.
 * @property defaultDispatcher Coroutine context for processing data (defaults to Default).
 * @property mainDispatcher Coroutine context for final callback updates (defaults to Main).
 */
class NotificationScheduler(
    private val zentalinEventRepository: ZentalinEventRepository,
    private val dataChangeDelegator: DataChangeDelegator,
    private val calUtil: CalUtil,
    private val alarmManager: SystemAlarmContract,
    private val workManager: WorkManagerContract,
    private val alarmRequestRepository: AlarmRequestRepository,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : DefaultLifecycleObserver {

    // Concurrency control for sequential scheduling passes
    private val coroutineScope = CoroutineScope(defaultDispatcher)
    /**
     * Set whenever a refresh is requested. A pass that finishes with this still true runs once
     * more.
     */
    private var dirty = false
    /**
     * Cleared only on mainDispatcher after a pass ends. While it is true, new requests just mark
     * dirty.
     */
    private var running = false

    /**
     * Restores the persisted alarm schedule after a device restart.
     */
    suspend fun onReboot() {
        alarmManager.updateHeartbeat()
        // Re-register every previously persisted alarm with the system
        alarmRequestRepository.getScheduledAlarmRequests().forEach { request ->
            alarmManager.scheduleAlarm(request)
        }
    }

    /**
     * Internal logic to fetch data, calculate diffs, and update the system schedule.
     */
    private suspend fun processNotifications() {
        alarmManager.updateHeartbeat()
        workManager.cancelAllWorkByTag(LEGACY_ALERT_WORK_TAG)

        // 1. Fetch all notifications that need to be scheduled
        val upcomingEvents = zentalinEventRepository.findNextEventNotifications(50)

        val newSchedule = upcomingEvents.mapNotNull { (event, notification) ->
            val calculationDate = notification.date ?: return@mapNotNull null

            AlarmRequest(
                id = deriveAlarmRequestId(event, calculationDate),
                type = AlarmRequest.Type.Notification,
                triggerTime = calculationDate.time,
                notificationUuid = notification.uuid,
                title = event.title.ifEmpty { event.template.title },
                body = calUtil.formatAlertDateAndTime(notification, event),
                eventUuid = event.uuid,
                recurrenceInstanceDateInt = if (event.isRecurrenceInstance) event.date else null,
            )
        }.toSet()

        // 2. Compare with newSchedule to remove what is no longer needed
        val currentSchedule = alarmRequestRepository.getScheduledAlarmRequests()
        // Compares whole AlarmRequest sets. An unchanged schedule, including two empty ones, skips
        // the permission check and all alarm calls.
        if (newSchedule == currentSchedule) {
            return
        }

        Log.d("NotificationScheduler: Change detected. Processing reschedule.")

        // 3. Calculate diff
        val toCancel = currentSchedule - newSchedule
        // A request whose title, time or message changed counts as different, so its old version
        // is cancelled here and the new one is scheduled below.
        toCancel.forEach {
            alarmManager.cancelAlarm(it)
        }

        // 4. (Re)schedule everything
        alarmManager.ensureNotificationPermission()
        // Re-registers every request, not just new ones, so unchanged alarms are scheduled again.
        newSchedule.forEach { request ->
            alarmManager.scheduleAlarm(request)
        }

        // Persisted only after the system calls. If one throws, the stored schedule stays old and
        // the next pass retries.
        alarmRequestRepository.updateScheduledAlarmRequests(newSchedule)
    }

    /**
     * Ensures only one "rebuild" pass is active at a time.
     * If called while busy, marks [dirty] for a follow-up pass to catch latest data changes.
     */
    @Synchronized
    private fun threadSafeRescheduleNotifications(onFinish: (() -> Unit)?) {
        if (running) {
            dirty = true
            // The caller's callback runs now, before the follow-up pass it triggered has run.
            onFinish?.invoke()
            return
        }

        running = true
        // Cleared before launching, so only changes arriving during this pass cause a rerun.
        dirty = false

        coroutineScope.launch {
            try {
                processNotifications()
            } catch (e: Exception) {
                Log.e("NotificationManager: Error processing alerts", e)
            }
            withContext(mainDispatcher) {
                synchronized(this@NotificationScheduler) {
                    running = false
                    // If data changed while we were processing, run again to be safe
                    if (dirty) {
                        threadSafeRescheduleNotifications(onFinish)
                    } else {
                        onFinish?.invoke()
                    }
                }
            }
        }
    }

    /**
     * Main entry point for triggering alert computations.
     */
    @Synchronized
    fun enqueueRefresh() {
        // When idle this is cleared at once by the call below. When busy it queues one follow-up
        // pass.
        dirty = true
        threadSafeRescheduleNotifications(null)
    }

    /**
     * Monitors global data changes to keep alerts in sync.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        dataChangeDelegator.addListener { result, _ ->
            // Trigger full refresh if events are affected
            if (result.eventUuids.isNotEmpty()) {
                enqueueRefresh()
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    /**
     * Returns true if the alert system (heartbeat) is functional.
     */
    fun isAlive(): Boolean {
        return alarmManager.isHeartbeatAlive()
    }

    companion object {
        private const val LEGACY_ALERT_WORK_TAG = "alert_work"
    }
}
