/*
 * Background work that refreshes every full-month widget: it initialises the app module, takes
 * widgetUtil from it, runs the update and reports success.
 */
package app.zentalin.common.ui.widget.fullmonth

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.zentalin.common.utils.Log
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule

/**
 * Worker for updating all existing FullMonthWidgets.
 */
class WidgetFullMonthRefreshWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private lateinit var widgetUtil: WidgetUtil

    override suspend fun doWork(): Result {
        Log.d("Running WidgetFullMonthRefreshWorker")
        initAppModule(context)
        // This must follow initAppModule, because inject reads appModuleInstance, and widgetUtil
        // is lateinit, so using it before this line throws.
        inject(appModuleInstance)
        widgetUtil.updateFullMonthWidgets()
        return Result.success()
    }

    fun inject(appModule: AppModule) {
        widgetUtil = appModule.widgetUtil
    }
}
