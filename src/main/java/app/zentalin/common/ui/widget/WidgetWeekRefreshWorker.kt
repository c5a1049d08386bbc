/*
 * Runs as a WorkManager coroutine job that redraws the week-view widgets. doWork logs, sets up the
 * app module, injects WidgetUtil into the lateinit field, then calls updateWeekWidgets and reports
 * success.
 */
package app.zentalin.common.ui.widget

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.zentalin.common.utils.Log
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule

/**
 * handles refreshing the widgets for the week view.
 */
class WidgetWeekRefreshWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private lateinit var widgetUtil: WidgetUtil

    override suspend fun doWork(): Result {
        Log.d("Running WidgetWeekRefreshWorker")
        initAppModule(context)
        // This must run before widgetUtil is read, or the lateinit access throws.
        inject(appModuleInstance)

        widgetUtil.updateWeekWidgets()

        return Result.success()
    }

    fun inject(appModule: AppModule) {
        this.widgetUtil = appModule.widgetUtil
    }
}
