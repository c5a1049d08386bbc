/*
 * Receives day-widget broadcasts and refreshes the widgets through a helper, with rendering left
 * to a Glance widget. Each refresh path first initializes the app module and injects the helper,
 * because widgetUtil is lateinit and only inject sets it. Date changes, time changes and update
 * requests refresh every day widget. An options change refreshes only the affected widget.
 * Deleting widgets cancels each widget's unique refresh work.
 */
package app.zentalin.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.work.WorkManager

import app.zentalin.common.ui.widget.WidgetDayRefreshWorker
import app.zentalin.common.ui.widget.day.DayGlanceWidget
import app.zentalin.common.ui.widget.runAsync
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule

class DayWidget : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = DayGlanceWidget()

    /**
     * Reading this before inject has run throws.
     */
    private lateinit var widgetUtil: WidgetUtil

    override fun onReceive(context: Context, intent: Intent) {
        // Only date and time changes are handled here. Every other action goes to the base
        // receiver, which dispatches the update, options and delete callbacks below.
        when (intent.action) {
            Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_TIME_CHANGED -> {
                initAppModule(context)
                inject(appModuleInstance)
                runAsync {
                    widgetUtil.updateDayWidgets()
                }
            }
            else -> super.onReceive(context, intent)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        initAppModule(context)
        inject(appModuleInstance)
        runAsync {
            widgetUtil.updateDayWidgets()
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        initAppModule(context)
        inject(appModuleInstance)
        runAsync {
            widgetUtil.updateDayWidget(appWidgetId)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        val workManager = WorkManager.getInstance(context)
        // Work names are derived per widget id, so only the deleted widgets' refresh workers are
        // cancelled.
        appWidgetIds.forEach { id ->
            workManager.cancelUniqueWork(WidgetDayRefreshWorker.workName(id))
        }
        super.onDeleted(context, appWidgetIds)
    }

    fun inject(appModule: AppModule) {
        widgetUtil = appModule.widgetUtil
    }
}
