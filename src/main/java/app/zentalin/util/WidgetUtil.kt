/*
 * Refreshes the app's week and day home-screen widgets by sending the standard widget update
 * broadcast to each provider, carrying the ids of its placed instances. Callers either force an
 * immediate refresh or call setWidgetDirty and later updateWidgets, which refreshes only when the
 * flag was set and then clears it. The instance is obtained through the companion holder, which
 * takes a Context.
 */
package app.zentalin.util

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.zentalin.widget.DayWidget
import app.zentalin.widget.WeekWidget

/**
 * Helper class to update home-screen widgets.
 */
class WidgetUtil private constructor(private val context: Context) {

    companion object : SingletonHolder<WidgetUtil, Context>(::WidgetUtil)

    /**
     * Lets several changes made before one updateWidgets call collapse into a single refresh.
     */
    private var dirty: Boolean = false

    fun setWidgetDirty() {
        dirty = true
    }

    fun forceUpdateWidgets() {
        forceUpdateWeekWidgets()
        forceUpdateDayWidgets()
    }

    fun forceUpdateWeekWidgets() {
        val wm = AppWidgetManager.getInstance(context)
        val ids = wm.getAppWidgetIds(ComponentName(context, WeekWidget::class.java))

        // Skips the broadcast when no widgets of this kind are placed.
        if (ids.isNotEmpty()) {
            Intent(context, WeekWidget::class.java).also {
                it.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                context.sendBroadcast(it)
            }
        }
    }

    fun forceUpdateDayWidgets() {
        val wm = AppWidgetManager.getInstance(context)
        val ids = wm.getAppWidgetIds(ComponentName(context, DayWidget::class.java))

        if (ids.isNotEmpty()) {
            Intent(context, DayWidget::class.java).also {
                it.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                context.sendBroadcast(it)
            }
        }
    }

    fun updateWidgets() {
        if (dirty) {
            forceUpdateWidgets()
            // Cleared only after both broadcasts were sent, so an exception leaves the widgets
            // still marked dirty.
            dirty = false
        }
    }

}
