/*
 * Receives broadcasts for the full-month widget. Three custom actions become month navigation for
 * a single widget, and other broadcasts go to the standard Glance receiver. The update and resize
 * callbacks refresh either every full-month widget or only the resized one. Navigation reads the
 * widget id from the intent and hands the work to runAsync. The update paths first initialise the
 * app module, then inject widgetUtil from it, and only then use it, because widgetUtil is
 * lateinit.
 */
package app.zentalin.common.ui.widget.fullmonth

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

import app.zentalin.common.ui.widget.runAsync
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule

class FullMonthWidgetReceiver : GlanceAppWidgetReceiver() {

    private lateinit var widgetUtil: WidgetUtil
    override val glanceAppWidget: GlanceAppWidget = FullMonthWidget()

    override fun onReceive(context: Context, intent: Intent) {
        // A missing id extra yields 0, which is passed on unchanged.
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        when(intent.action) {
            "app.zentalin.widget.fullmonth.NEXT_MONTH" -> {
                runAsync { showNextMonth(context, appWidgetId) }
            }
            "app.zentalin.widget.fullmonth.PREVIOUS_MONTH" -> {
                runAsync { showPreviousMonth(context, appWidgetId) }
            }
            "app.zentalin.widget.fullmonth.CURRENT_MONTH" -> {
                runAsync { showCurrentMonth(context, appWidgetId) }
            }
            else -> {
                // Standard widget broadcasts reach onUpdate and onAppWidgetOptionsChanged through
                // this call.
                super.onReceive(context, intent)
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        initAppModule(context)
        inject(appModuleInstance)
        runAsync { widgetUtil.updateFullMonthWidgets() }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        initAppModule(context)
        inject(appModuleInstance)
        runAsync { widgetUtil.updateFullMonthWidget(appWidgetId) }
    }

    fun inject(appModule: AppModule) {
        widgetUtil = appModule.widgetUtil
    }
}
