/*
 * Serializes redraws per widget, renders Compose content into size-specific RemoteViews and runs
 * broadcast receiver work off the main thread. pushUpdate claims a widget id, then loops over
 * draw. While a draw is running, further calls for the same id only request another pass, which
 * the running loop picks up. draw hands the widget's own RemoteViews to AppWidgetManager.
 * composeRemoteViews builds one layout per reported size on API 31+, or a landscape and portrait
 * pair on older versions. runAsync keeps a broadcast alive through goAsync until its block ends.
 */
package app.zentalin.common.ui.widget

import androidx.glance.appwidget.ExperimentalGlanceRemoteViewsApi
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.SizeF
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.core.os.BundleCompat
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceRemoteViews
import app.zentalin.common.ui.widget.day.DayGlanceWidget
import app.zentalin.common.ui.widget.fullmonth.FullMonthWidget
import app.zentalin.common.ui.widget.week.WeekGlanceWidget
import app.zentalin.common.utils.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** App-wide scope for widget update work kicked off from broadcast receivers. */
private val widgetReceiverScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/**
 * Guards both id sets below; every read and write of them happens inside synchronized on this
 * object.
 */
private val pushUpdateLock = Any()
/**
 * Ids with a draw loop currently running; at most one loop per id.
 */
private val drawingAppWidgetIds = mutableSetOf<Int>()
/**
 * Ids that received another pushUpdate while drawing; the running loop draws again for each entry
 * it consumes.
 */
private val redrawAppWidgetIds = mutableSetOf<Int>()

/**
 * Draws the widget, serializing draws per widget. A concurrent call marks the
 * widget for a redraw instead of starting a second draw, and the running draw
 * then renders once more.
 */
suspend fun GlanceAppWidget.pushUpdate(context: Context, glanceId: GlanceId) {
    val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(glanceId)
    synchronized(pushUpdateLock) {
        if (appWidgetId in drawingAppWidgetIds) {
            redrawAppWidgetIds += appWidgetId
            return
        }
        drawingAppWidgetIds += appWidgetId
    }
    try {
        while (true) {
            try {
                draw(context, appWidgetId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("Widget $appWidgetId could not be drawn", e)
            }
            // The check and removal happen under the same lock as the entry check in pushUpdate. A
            // call that arrives after the loop decides to stop therefore finds the id free and
            // starts its own loop, so no request is lost.
            if (!takeRedrawOrFinish(appWidgetId)) break
        }
    } catch (e: Throwable) {
        // On cancellation or any other escaping throwable, the id is released here. Without this,
        // the id would stay in drawingAppWidgetIds and every later pushUpdate would only queue a
        // redraw that never runs.
        synchronized(pushUpdateLock) {
            drawingAppWidgetIds -= appWidgetId
            redrawAppWidgetIds -= appWidgetId
        }
        throw e
    }
}

/**
 * Returns true and consumes the pending redraw if one exists. Otherwise it releases the id and
 * returns false.
 */
private fun takeRedrawOrFinish(appWidgetId: Int): Boolean = synchronized(pushUpdateLock) {
    if (appWidgetId in redrawAppWidgetIds) {
        redrawAppWidgetIds -= appWidgetId
        true
    } else {
        drawingAppWidgetIds -= appWidgetId
        false
    }
}

private suspend fun GlanceAppWidget.draw(context: Context, appWidgetId: Int) {
    withContext(Dispatchers.Default) {
        val widgetManager = AppWidgetManager.getInstance(context)
        // Only these three widget types get drawn; any other GlanceAppWidget is logged and the
        // update is skipped.
        when (this@draw) {
            is WeekGlanceWidget -> widgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId))
            is FullMonthWidget -> widgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId))
            is DayGlanceWidget -> widgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId))
            else -> Log.e("Widget $appWidgetId has no drawing for ${this@draw::class.simpleName}")
        }
    }
}

@OptIn(ExperimentalGlanceRemoteViewsApi::class)
suspend fun composeRemoteViews(
    context: Context,
    options: Bundle,
    content: @Composable () -> Unit,
): RemoteViews {
    val glanceRemoteViews = GlanceRemoteViews()
    val minSize = DpSize(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).dp, options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT).dp)
    val maxSize = DpSize(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH).dp, options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT).dp)

    return if (Build.VERSION.SDK_INT >= 31) {
        @Suppress("DEPRECATION")
        val sizes = (BundleCompat.getParcelableArrayList(options, AppWidgetManager.OPTION_APPWIDGET_SIZES, SizeF::class.java) ?: emptyList()).map { DpSize(it.width.dp, it.height.dp) }
        // When the options carry no size list, the two sizes built above are used as the layout
        // set.
        val resolvedSizes = if (sizes.isEmpty()) listOf(minSize, maxSize) else sizes
        // Duplicate sizes count once. For example, three reported sizes with two equal ones give a
        // count of 2, which the content reads through LocalWidgetLayoutCount.
        val layoutCount = resolvedSizes.distinct().size

        val shiftWidgetSize = resolvedSizes.distinct().associate { size ->
            SizeF(size.width.value, size.height.value) to glanceRemoteViews.compose(
                context = context,
                size = size,
                appWidgetOptions = options,
            ) {
                CompositionLocalProvider(
                    LocalWidgetLayoutCount provides layoutCount,
                ) { content.invoke() }
            }.remoteViews
        }

        // Uses the RemoteViews constructor that takes a map from size to layout, so the system
        // chooses the layout for the size it actually displays.
        RemoteViews(shiftWidgetSize)
    } else {
        val layoutCount = 2
        RemoteViews(
            glanceRemoteViews.compose(
                context = context,
                size = maxSize,
                appWidgetOptions = options,
            ) {
                CompositionLocalProvider(
                    LocalWidgetLayoutCount provides layoutCount,
                ) { content.invoke() }
            }.remoteViews,
            glanceRemoteViews.compose(
                context = context,
                size = minSize,
                appWidgetOptions = options,
            ) {
                CompositionLocalProvider(
                    LocalWidgetLayoutCount provides layoutCount,
                ) { content.invoke() }
            }.remoteViews,
        )
    }
}

fun BroadcastReceiver.runAsync(block: suspend () -> Unit) {
    // goAsync keeps the broadcast pending past onReceive, until finish is called in the finally
    // block below.
    val pendingResult = goAsync()
    val receiverName = this::class.simpleName
    // The SupervisorJob in widgetReceiverScope keeps one failing update from cancelling the other
    // launched updates.
    widgetReceiverScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("$receiverName widget update failed", e)
        } finally {
            try {
                // Runs on success, failure and cancellation alike, so the pending broadcast is
                // always released.
                pendingResult.finish()
            } catch (e: IllegalStateException) {
                Log.e("$receiverName broadcast already finished", e)
            }
        }
    }
}
