/*
 * Background job that redraws day widgets: it prepares the app module, takes the widget helper
 * from it, then refreshes the widget whose id came in the input, or every day widget if none did.
 */
package app.zentalin.common.ui.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule

class WidgetDayRefreshWorker(
	private val context: Context,
	workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

	private lateinit var widgetUtil: WidgetUtil

	override suspend fun doWork(): Result {
		// A missing id yields 0, which means refresh all day widgets.
		val appWidgetId = inputData.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
		Log.d("Running WidgetDayRefreshWorker for $appWidgetId")

		// Runs before appModuleInstance is read for inject.
		initAppModule(context)
		inject(appModuleInstance)

		if (appWidgetId == 0) widgetUtil.updateDayWidgets()
		else widgetUtil.updateDayWidget(appWidgetId)

		return Result.success()
	}

	fun inject(appModule: AppModule) {
		this.widgetUtil = appModule.widgetUtil
	}

	companion object {

		fun workName(appWidgetId: Int): String {
			return "DAY_WIDGET_REFRESH_$appWidgetId"
		}
	}
}
