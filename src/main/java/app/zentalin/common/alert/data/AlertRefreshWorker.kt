/*
 * Background WorkManager job that refreshes stored alerts: the app-wide module supplies the
 * AlertManager at construction, and doWork blocks its worker thread until saveAlerts completes,
 * then reports success.
 */
package app.zentalin.common.alert.data

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import app.zentalin.common.alert.ui.AlertManager
import app.zentalin.common.utils.Log
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance

import kotlinx.coroutines.runBlocking

class AlertRefreshWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    private lateinit var alertManager: AlertManager

    /**
     * Injection has to happen here, before doWork runs, because alertManager is lateinit.
     */
    init {
        inject(appModuleInstance)
    }

    override fun doWork(): Result {
        Log.d("Running AlertRefreshWorker")

        runBlocking {
            alertManager.saveAlerts()
        }

        Log.d("AlertRefreshWorker finished")

        return Result.success()
    }

    fun inject(appModule: AppModule) {
        alertManager = appModule.alertManager
    }
}
