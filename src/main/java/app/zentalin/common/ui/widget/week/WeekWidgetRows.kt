package app.zentalin.common.ui.widget.week

import androidx.glance.appwidget.ExperimentalGlanceRemoteViewsApi
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import android.util.SizeF
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceRemoteViews
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import app.zentalin.common.ui.widget.LocalWidgetLayoutCount

private val cellHeightKey = floatPreferencesKey("launcherCellHeightDp")

/**
 * Retrieves the launcher cell height stored in the widget's state or derives and stores it from the
 * reported height on the first placement. Returns null if no height is reported.
 */
suspend fun loadLauncherCellHeightDp(
    context: Context,
    appWidgetId: Int,
    options: Bundle,
): Float? {
    val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
    val state = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)

    // A stored height wins, so resizing later never changes the cell height.
    state[cellHeightKey]?.let {
        return it
    }

    val placedHeight = options.reportedHeightDp()
    // getInt yields 0 when the option is absent; nothing is stored then, so a later call can still
    // derive it.
    if (placedHeight <= 0f) return null

    // Assumes the first placement spans two cells: a reported 230 dp gives (230 + 20) / 2 = 125 dp
    // per cell.
    val heightDp = cellHeightForPlacement(placedHeight, placedCells = 2)
    updateAppWidgetState(context, glanceId) { it[cellHeightKey] = heightDp }

    return heightDp
}

/**
 * Composes the content for 1 to 4 rows, each keyed by the minimum height from which the launcher
 * should pick that layout.
 */
@OptIn(ExperimentalGlanceRemoteViewsApi::class)
suspend fun composeRowLayouts(
    context: Context,
    options: Bundle,
    cellHeightDp: Float,
    content: @Composable (Int) -> Unit,
): RemoteViews =
    RemoteViews(
        GlanceRemoteViews()
            .let { glance ->
                val width = Dp(options.reportedWidthDp())
                (1..4).associate { rows ->
                    val availableHeight = Dp(widgetHeightForCells(rows.toFloat(), cellHeightDp))
                    // With 125 dp cells, three rows are chosen from 2.5 × 125 − 20 = 292.5 dp,
                    // though they are composed for 355 dp.
                    SizeF(0f, minHeightForRows(rows, cellHeightDp)) to
                        glance
                            .compose(context, DpSize(width, availableHeight), appWidgetOptions = options) {
                                // Every row layout reports four layouts, whatever its own row
                                // count.
                                CompositionLocalProvider(LocalWidgetLayoutCount provides 4) {
                                    content(rows)
                                }
                            }
                            .remoteViews
                }
            }
    )

private fun cellHeightForPlacement(placedHeightDp: Float, placedCells: Int): Float =
    (placedHeightDp + 20f) / placedCells

/**
 * A row layout is used from half a cell below its full height on; the single row layout has no
 * minimum.
 */
private fun minHeightForRows(rows: Int, cellHeightDp: Float): Float =
    if (rows == 1) 0f
    else widgetHeightForCells(rows - 0.5f, cellHeightDp)

/**
 * Inverse of cellHeightForPlacement: two 125 dp cells give 230 dp.
 */
private fun widgetHeightForCells(cells: Float, cellHeightDp: Float): Float =
    cells * cellHeightDp - 20f

/**
 * A missing or zero minimum width falls back to 320 dp.
 */
private fun Bundle.reportedWidthDp(): Float = getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        .toFloat()
        .takeIf { it > 0f } ?: 320f

private fun Bundle.reportedHeightDp(): Float =
    getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT).toFloat()

/** Estimates the number of rows from a widget height in dp. */
fun guessRowsForHeight(heightDp: Float): Int =
    when {
        heightDp >= 350f -> 4
        heightDp >= 244f -> 3
        heightDp >= 137f -> 2
        else -> 1
    }
