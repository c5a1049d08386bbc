/*
 * Keeps one-shot WorkManager alert jobs in step with the alert events stored in the repository.
 * Each data change reported by the delegator marks the manager dirty. Some changes also start
 * saveAlertsAsync at once, which runs saveAlerts on the IO dispatcher. saveAlerts compares the
 * payloads from the last scheduling round with the current events. If anything differs, it cancels
 * every tagged job and enqueues one job per event. The running and dirty flags allow only one save
 * at a time, and they make changes that arrive during a save trigger another pass.
 */
package app.zentalin.common.alert.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import app.zentalin.AlertWorkerWorker
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.alertDateForAlert

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlertManager(

    private val context: Context,
    private val zentalinEventRepository: ZentalinEventRepository,
    private val dataChangeDelegator: DataChangeDelegator,
    private val calUtil: CalUtil,
) : DefaultLifecycleObserver {

    /**
     * Set by any reported change and cleared when a save starts, so a later true means something
     * changed while that save was running.
     */
    @Volatile
    var dirty = false
        private set
    /**
     * True while a save coroutine is in flight. saveAlertsAsync checks it so that saves never
     * overlap.
     */
    @Volatile
    var running = false
    private val ALERT_WORK_TAG = "alert_work"
    /**
     * Payloads from the last scheduling round. saveAlerts compares against this list instead of
     * asking WorkManager what is pending.
     */
    private val scheduledRequests = mutableListOf<Data>()

    private fun scheduleNotification(
        event: Event,
    ) {
        // Events without an alert date get no job and are not recorded.
        val date = event.alertDateForAlert() ?: return

        val data = Data.Builder().apply {
            putString(DATA_TITLE, event.title)
            putString(DATA_BODY, calUtil.formatAlertDateAndTime(date, event).toString())
            putString(DATA_UUID, event.uuid)
            // The date is stored serialized so that saveAlerts can deserialize it and compare it
            // with the event's current alert date.
            putString(DATA_DATE, CalUtil.get(context).serializeDate(date))
            if (event.isRecurrenceInstance) {
                putInt(
                    DATA_RECURRENCE_INSTANCE_DATE_INT,
                    event.date
                )
            }
        }.build()

        // Recorded before enqueueing, so the list reflects every payload built in this round.
        scheduledRequests.add(data)

        val workRequest = OneTimeWorkRequest
            .Builder(AlertWorkerWorker::class.java)
            .setInitialDelay(date.time - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
            .addTag(ALERT_WORK_TAG)
            .setInputData(data)
            .build()

        WorkManager
            .getInstance(context)
            .enqueue(workRequest)
    }

    fun addAlertTasks(
        taskEventUuids: List<String>,
        saveImmediately: Boolean
    ) {
        // The uuids only feed the printed count. Any change marks the whole alert set for
        // rescheduling.
        dirty = true
        print("addAlertTasks: ${taskEventUuids.count()}")

        if (saveImmediately) {
            saveAlertsAsync()
        }
    }


    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        dataChangeDelegator.addListener { dataChange, updateNotifications ->
            val eventUuids = dataChange.eventUuids
            if (eventUuids.isEmpty()) return@addListener
            // A change that asks to update notifications only marks the manager dirty. Other
            // changes save right away.
            addAlertTasks(eventUuids, !updateNotifications)
        }
    }


    suspend fun saveAlerts() {

        // At most ALERT_LIMIT events are considered, so at most that many jobs are scheduled.
        val events = zentalinEventRepository.findAlertEvents(ALERT_LIMIT)

        try {
            var requestsChanged = false
            // This local copy shadows the field, so clearing and refilling the field below cannot
            // disturb the comparison.
            val scheduledRequests = scheduledRequests.toList()

            // A count mismatch, for example 3 stored payloads against 4 events, forces a full
            // reschedule without further checks.
            if (scheduledRequests.size != events.size) {
                requestsChanged = true
            } else {
                // Each stored payload must match some event on uuid, alert date and title. Changes
                // that only affect the body are not detected.
                scheduledRequests.forEach { request ->
                    val requestExists = events.any { event ->
                        if (event.uuid != request.getString(DATA_UUID)) return@any false

                        val serializedDate = request.getString(DATA_DATE)!!
                        val requestDate = calUtil.deserializeDate(serializedDate)

                        event.alertDateForAlert() ==
                                requestDate
                                && event.title == request.getString(DATA_TITLE)
                    }

                    if (!requestExists) {
                        print("no scheduled alert found for ${request.getString(DATA_TITLE)}")
                        requestsChanged = true
                    }
                }
            }

            // On any difference, the whole set is replaced rather than patched.
            if (requestsChanged) {

                // Request asking for the notification permission if needed
                if (!Preferences.get(context).didAskForNotificationPermission
                    && ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    context.sendBroadcast(Intent(Constants.NOTIFICATION_REQUEST_NOTIFICATION_PERMISSION))
                }

                // The field is cleared first because scheduleNotification appends to it for each
                // event enqueued.
                this.scheduledRequests.clear()
                Log.d("alerts - removeAllPendingNotificationRequests and add ${events.size} new")
                WorkManager
                    .getInstance(context)
                    .cancelAllWorkByTag(ALERT_WORK_TAG)
                events.forEach { scheduleNotification(it) }
            } else {
                Log.d("no alert change found - skip scheduling")
            }

        } catch (e: ExecutionException) {
            Log.e(e)
        } catch (e: InterruptedException) {
            Log.e(e)
        }
    }

    /**
     * Synchronized so that checking and setting the flags happens as one step across threads.
     */
    @Synchronized
    fun saveAlertsAsync(onFinish: (() -> Unit)? = null) {
        if (running || !dirty) {
            onFinish?.invoke()
            return
        }
        Log.d("save alerts")
        running = true
        dirty = false
        // Launched on Main, but all the work, including flag updates, runs on IO.
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                saveAlerts()
                running = false
                // If changes arrived during the save, another pass runs and inherits onFinish, so
                // the callback fires after the last pass.
                if (dirty) {
                    saveAlertsAsync(onFinish)
                } else {
                    onFinish?.let { it() }
                }
            }
        }
    }

    companion object {
        /**
         * Keys of the job input data, shared between the manager's scheduling and comparison
         * steps.
         */
        var DATA_TITLE = "title"
            private set
        var DATA_BODY = "body"
            private set
        var DATA_UUID = "uuid"
            private set
        private var DATA_DATE = "date"
        var DATA_RECURRENCE_INSTANCE_DATE_INT = "recurrenceInstanceDateInt"
            private set
        var ALERT_LIMIT = 50
            private set
    }
}
