/*
 * Periodic background job that, every two hours, asks the notification scheduler whether it is
 * alive and calls its onReboot path when it is not. The constructor sets up the app module and
 * injects the scheduler before doWork can run. enqueue registers the job under one fixed tag and
 * unique name.
 */
package app.zentalin.notification.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import app.zentalin.notification.domain.NotificationScheduler
import java.util.concurrent.TimeUnit

class AlarmHeartbeatWorker(
    private val context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {

    /**
     * Runs when WorkManager constructs the worker, before doWork; initAppModule must come first
     * because inject reads appModuleInstance.
     */
    init {
        initAppModule(context)
        inject(appModuleInstance)
    }

    override suspend fun doWork(): Result {
        if (!notificationScheduler.isAlive()) {
            notificationScheduler.onReboot()
        }
        return Result.success()
    }

    private lateinit var notificationScheduler: NotificationScheduler
    fun inject(appModule: AppModule) {
        notificationScheduler = appModule.notificationModule.notificationScheduler
    }

    companion object {
        private const val TAG = "ALARM_MANAGER_HEARTBEAT_WORKER"

        fun enqueue(workManager: WorkManager) {
            // Drops any job carrying this tag before re-registering, so repeated enqueue calls
            // leave a single heartbeat.
            workManager.cancelAllWorkByTag(TAG)
            val workRequest =
                PeriodicWorkRequest.Builder(AlarmHeartbeatWorker::class.java, 2, TimeUnit.HOURS)
                    .addTag(TAG)
                    .build()
            workManager.enqueueUniquePeriodicWork(
                TAG,
                ExistingPeriodicWorkPolicy.UPDATE,
                workRequest
            )
        }
    }
}
