/*
 * Keeps WorkManager one-time jobs in step with the alert events stored in the database.
 * addAlertTasks only marks the state dirty, and saveAlertsAsync runs saveAlerts on an IO thread,
 * merging overlapping calls through the running and dirty flags and starting another pass if new
 * changes arrived during a run. saveAlerts compares the in-memory list of scheduled payloads with
 * up to ALERT_LIMIT events; if anything differs it cancels all tagged jobs and enqueues one
 * delayed job per event that has an alert date. Because that list lives only in memory, a new
 * instance reschedules on its first save unless no alert events exist.
 */
package app.zentalin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import app.zentalin.db.Event
import app.zentalin.db.RealmDatabase
import app.zentalin.db.alertDateForAlert
import app.zentalin.util.CalUtil
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.SingletonHolder

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlertManager private constructor(private val context: Context) {

    /**
     * A shared tag lets every alert job be cancelled in one call.
     */
    private val ALERT_WORK_TAG = "alert_work"
    /**
     * Payloads of the jobs enqueued by this instance, used as the baseline for change detection.
     */
    private var scheduledRequests: MutableList<Data> = mutableListOf()
    @Volatile
    var running = false
    @Volatile
    var dirty = false
        private set

    /**
     * The uuids are only counted for the log; nothing is saved unless saveNow is true or a later
     * saveAlertsAsync runs.
     */
    fun addAlertTasks(taskEventUuids: List<String>, saveNow: Boolean) {
        dirty = true
        System.out.print("addAlertTasks: " + taskEventUuids.size)
        if (saveNow) {
            saveAlertsAsync(null)
        }
    }

    /**
     * Synchronized so the check and update of running and dirty cannot interleave between callers;
     * onFinish runs at once when a save is already in progress or nothing changed, otherwise on
     * the IO thread after saving.
     */
    @Synchronized
    fun saveAlertsAsync(onFinish: (() -> Unit)?) {
        if (running || !dirty) {
            onFinish?.invoke()
        } else {
            Log.d("save alerts")
            running = true
            // dirty is cleared before the work starts, so changes arriving during saveAlerts set
            // it again and trigger the rerun below.
            dirty = false
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    saveAlerts()
                    running = false
                    if (dirty) {
                        saveAlertsAsync(onFinish)
                    } else {
                        onFinish?.invoke()
                    }
                }
            }
        }
    }

    /**
     * Events with no alert date are skipped; the delay is alert time minus now, e.g. an alert
     * 90000 ms ahead gives a 90000 ms delay.
     */
    private fun scheduleNotification(event: Event) {
        val alertDate = event.alertDateForAlert()
        if (alertDate != null) {

            val busyText: String = calUtil().formatAlertDateAndTime(alertDate, event).toString()
            val data = Data.Builder()
                .putString(DATA_TITLE, event.title())
                .putString(DATA_BODY, busyText)
                .putString(DATA_UUID, event.uuid())
                .putString(DATA_DATE, CalUtil.get(context).serializeDate(alertDate))
                .build()
            scheduledRequests.add(data)
            val alertWork = OneTimeWorkRequest.Builder(AlertWorkerWorker::class.java)
                .setInitialDelay(alertDate.time - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                .addTag(ALERT_WORK_TAG)
                .setInputData(data)
                .build()
            WorkManager.getInstance(context).enqueue(alertWork)
        }
    }

    private fun calUtil(): CalUtil = CalUtil.get(context)

    fun saveAlerts() {
        val database = RealmDatabase(context)
        // Loads at most ALERT_LIMIT events (50 by default).
        val taskList = database.findAlertEvents(ALERT_LIMIT)
        try {
            // do we really have to reschedule all alerts?
            var doSchedule = false
            if (scheduledRequests.size != taskList.size) {
                doSchedule = true
            } else {
                // just take a look at the existing scheduled tasks - size is the same
                for (alertRequest in scheduledRequests) {
                    var foundEvent = false
                    for (calEvent in taskList) {
                        if (calEvent.uuid() == alertRequest.getString(DATA_UUID)) {
                            val alertAlertTime = calUtil().deserializeDate(alertRequest.getString(DATA_DATE)!!)
                            if (calEvent.alertDateForAlert() == alertAlertTime && calEvent.title() == alertRequest.getString(DATA_TITLE)) {
                                foundEvent = true
                                break
                            }
                        }
                    }
                    if (!foundEvent) {
                        doSchedule = true
                        System.out.print("no scheduled alert found for " + alertRequest.getString(DATA_TITLE))
                    }
                }
            }
            if (doSchedule) {

                // The permission broadcast is checked only when a reschedule is needed, and only
                // if the app has not asked yet and permission is not granted.
                if (!Preferences.get(context).didAskForNotificationPermission &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                ) {
                    context.sendBroadcast(Intent(Constants.NOTIFICATION_REQUEST_NOTIFICATION_PERMISSION))
                }
                // The baseline is cleared before re-enqueueing so that it ends up holding exactly
                // the payloads of the new jobs.
                scheduledRequests.clear()
                Log.d("alerts - removeAllPendingNotificationRequests and add ${taskList.size} new")
                WorkManager.getInstance(context).cancelAllWorkByTag(ALERT_WORK_TAG)
                for (alertEvent in taskList) {
                    scheduleNotification(alertEvent)
                }
            } else {
                Log.d("no alert change found - skip scheduling")
            }
            database.close()
        } catch (e: ExecutionException) {
            Log.e(e)
        } catch (e: InterruptedException) {
            Log.e(e)
        }
    }

    /**
     * Payload keys and the event limit are shared here; the instance itself comes from
     * SingletonHolder, built with the private constructor.
     */
    companion object : SingletonHolder<AlertManager, Context>(::AlertManager) {
        var DATA_TITLE = "title"
            private set
        var DATA_BODY = "body"
            private set
        var DATA_UUID = "uuid"
            private set
        private var DATA_DATE = "date"
        var ALERT_LIMIT = 50
            private set
    }
}
