/*
 * Background WorkManager job that gets the shared AlertManager for this context and runs
 * saveAlerts synchronously on the worker thread, returning success once it completes.
 */
package app.zentalin

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.zentalin.util.Log

class AlertRefreshWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {
    override fun doWork(): Result {
        Log.d("Running AlertRefreshWorker")
        val alertManager: AlertManager =
            AlertManager.get(context)
        alertManager.saveAlerts()
        Log.d("AlertRefreshWorker finished")
        return Result.success()
    }
}
