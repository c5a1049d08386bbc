package app.zentalin.common.utils

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import app.zentalin.common.ui.widget.pushUpdate
import app.zentalin.common.ui.widget.day.DayGlanceWidget
import app.zentalin.common.ui.widget.fullmonth.FullMonthWidget
import app.zentalin.common.ui.widget.fullmonth.FullMonthWidgetReceiver
import app.zentalin.common.ui.widget.week.WeekGlanceWidget
import app.zentalin.widget.DayWidget
import app.zentalin.widget.WeekWidget
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Helper class for pushing updates to the app's home screen widgets
 */
class WidgetUtil private constructor(private val context: Context) {

    /**
     * SupervisorJob keeps one failed update from cancelling the scope and every other update
     * launched from it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Marks the widgets as needing an update on the next call of [updateWidgets].
     */
    private var dirty = false

    fun setWidgetDirty() {
        this.dirty = true
    }

    /**
     * Force the update of all the widgets in a separate coroutine.
     */
    fun forceUpdateWidgets() {
        // Each call launches its own coroutine, so the three widget kinds update concurrently in
        // no fixed order.
        forceUpdateWeekWidgets()
        forceUpdateDayWidgets()
        forceUpdateFullMonthWidgets()
    }

    /**
     * Force the update of all week widgets in a separate coroutine.
     */
    fun forceUpdateWeekWidgets() {
        scope.launch { updateWeekWidgets() }
    }

    /**
     * Force the update of all day widgets in a separate coroutine.
     */
    fun forceUpdateDayWidgets() {
        scope.launch { updateDayWidgets() }
    }

    fun forceUpdateFullMonthWidgets() {
        scope.launch { updateFullMonthWidgets() }
    }

    /**
     * Force the update of the week widget in a separate coroutine.
     */
    fun forceUpdateWeekWidget(appWidgetId: Int) {
        scope.launch { updateWeekWidget(appWidgetId) }
    }

    /**
     * Force the update of the day widget in a separate coroutine.
     */
    fun forceUpdateDayWidget(appWidgetId: Int) {
        scope.launch { updateDayWidget(appWidgetId) }
    }

    fun forceUpdateFullMonthWidget(appWidgetId: Int) {
        scope.launch { updateFullMonthWidget(appWidgetId) }
    }

    /**
     * Updates all the week widgets
     */
    suspend fun updateWeekWidgets() {
        val appWidgetIds = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, WeekWidget::class.java))
        // No placed widgets gives an empty array and no updates.
        appWidgetIds.forEach { appWidgetId ->
            pushWidgetUpdate(WeekGlanceWidget(), appWidgetId)
        }
    }

    /**
     * Updates all the day widgets
     */
    suspend fun updateDayWidgets() {
        val appWidgetIds = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, DayWidget::class.java))
        appWidgetIds.forEach { appWidgetId ->
            pushWidgetUpdate(DayGlanceWidget(), appWidgetId)
        }
    }

    /**
     * Updates all the full month widgets
     */
    suspend fun updateFullMonthWidgets() {
        // Ids are looked up by the receiver class registered for full-month widgets.
        val appWidgetIds = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, FullMonthWidgetReceiver::class.java))
        appWidgetIds.forEach { appWidgetId ->
            pushWidgetUpdate(FullMonthWidget(), appWidgetId)
        }
    }

    /**
     * Updates the week widget
     */
    suspend fun updateWeekWidget(appWidgetId: Int) {
        pushWidgetUpdate(WeekGlanceWidget(), appWidgetId)
    }

    /**
     * Updates the day widget
     */
    suspend fun updateDayWidget(appWidgetId: Int) {
        pushWidgetUpdate(DayGlanceWidget(), appWidgetId)
    }

    suspend fun updateFullMonthWidget(appWidgetId: Int) {
        pushWidgetUpdate(FullMonthWidget(), appWidgetId)
    }

    private suspend fun pushWidgetUpdate(appWidget: GlanceAppWidget, appWidgetId: Int) {
        try {
            // A failed lookup for this id is caught below like any other error.
            val glanceId: GlanceId =
                GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
            appWidget.pushUpdate(context, glanceId)
        } catch (e: Exception) {
            // Coroutine cancellation arrives as this exception type, so it is rethrown; logging it
            // here would stop the caller's coroutine from ending when cancelled.
            if (e is CancellationException) {
                throw e
            }
            // A failure is only logged, so the loops above keep updating the remaining widgets.
            Log.e("Widget $appWidgetId could not be updated", e)
        }
    }

    /**
     * Updates all widgets if they were marked as dirty
     */
    fun updateWidgets() {
        if (dirty) {
            forceUpdateWidgets()
            // Cleared as soon as the updates are launched, not when they finish, because they run
            // asynchronously.
            dirty = false
        }
    }

    /**
     * The companion hands out the shared instance built from a Context.
     */
    companion object : SingletonHolder<WidgetUtil, Context>(::WidgetUtil)
}
