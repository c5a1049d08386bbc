/*
 * Daily background job that only asks the notification scheduler to enqueue a refresh and always
 * reports success. As in the heartbeat worker, the init block sets up the app module and injects
 * the scheduler, here held in a field named notificationManager, before doWork runs. enqueue
 * replaces any earlier job with this tag.
 */
package app.zentalin.notification.data.workers

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import app.zentalin.notification.domain.NotificationScheduler
import java.util.concurrent.TimeUnit

class AlarmRefreshWorker(
    private val context: Context,
    workerParams: WorkerParameters,
) : Worker(context, workerParams) {

    init {
        initAppModule(context)
        inject(appModuleInstance)
    }

    /**
     * Runs synchronously on WorkManager's background thread, because this class extends Worker
     * rather than CoroutineWorker.
     */
    override fun doWork(): Result {
        notificationManager.enqueueRefresh()
        return Result.success()
    }

    private lateinit var notificationManager: NotificationScheduler
    fun inject(appModule: AppModule) {
        notificationManager = appModule.notificationModule.notificationScheduler
    }

    companion object {
        private const val TAG = "ALARM_MANAGER_REFRESH_WORKER"

        fun enqueue(workManager: WorkManager) {
            workManager.cancelAllWorkByTag(TAG)

            // A one-day period; WorkManager may run the job at any point within each period, not
            // at a fixed hour.
            val workRequest =
                PeriodicWorkRequest.Builder(AlarmRefreshWorker::class.java, 1, TimeUnit.DAYS)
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
