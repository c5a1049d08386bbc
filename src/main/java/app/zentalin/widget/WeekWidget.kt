/*
 * Drives a week-view home screen widget built with Glance, redrawing it when the date or time
 * changes, when the system requests an update and when widget options change. The receiver also
 * pages the shown weeks forward, back or to the current week in response to its own intent
 * actions. Each refresh path first initializes the app module and injects widgetUtil, then hands
 * the work to runAsync. Actions it does not handle go to the Glance receiver's default handling.
 */
package app.zentalin.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import app.zentalin.common.ui.widget.runAsync
import app.zentalin.common.ui.widget.week.WeekGlanceWidget
import app.zentalin.common.ui.widget.week.showCurrentWeeks
import app.zentalin.common.ui.widget.week.showNextWeeks
import app.zentalin.common.ui.widget.week.showPreviousWeeks
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule

class WeekWidget : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget = WeekGlanceWidget()

    lateinit var widgetUtil: WidgetUtil

    override fun onReceive(context: Context, intent: Intent) {
        // Date and time broadcasts refresh every week widget, then return early, so
        // super.onReceive never sees them.
        if (intent.action == Intent.ACTION_DATE_CHANGED || intent.action == Intent.ACTION_TIME_CHANGED) {
            initAppModule(context)
            inject(appModuleInstance)
            runAsync { widgetUtil.updateWeekWidgets() }
            return
        }
        // Without the extra, INVALID_APPWIDGET_ID is passed on unchanged to the paging calls.
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // Rows defaults to 1 and is used only for next and previous paging.
        val rows = intent.getIntExtra("rows", 1)
        when {
            intent.action == "app.zentalin.widget.week.NEXT_WEEKS" -> runAsync { showNextWeeks(context, appWidgetId, rows) }
            intent.action == "app.zentalin.widget.week.PREVIOUS_WEEKS" -> runAsync { showPreviousWeeks(context, appWidgetId, rows) }
            intent.action == "app.zentalin.widget.week.CURRENT_WEEKS" -> runAsync { showCurrentWeeks(context, appWidgetId) }
            else -> super.onReceive(context, intent)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        initAppModule(context)
        inject(appModuleInstance)
        // Ids are updated one after another inside one async block; an empty array does nothing.
        runAsync { for (appWidgetId in appWidgetIds) { widgetUtil.updateWeekWidget(appWidgetId) } }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        initAppModule(context)
        inject(appModuleInstance)
        runAsync { widgetUtil.updateWeekWidget(appWidgetId) }
    }

    /**
     * Must run before any read of widgetUtil, or the lateinit field throws.
     */
    fun inject(appModule: AppModule) {
        widgetUtil = appModule.widgetUtil
    }

}
