package app.zentalin.common.ui.widget.week

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import app.zentalin.common.utils.Preferences
import app.zentalin.widget.WeekWidget

/**
 * Records the ids of the existing [WeekWidget] instances as legacy week widgets. This happens only
 * once; later calls keep the recorded ids.
 */
fun recordLegacyWeekWidgets(context: Context, preferences: Preferences) {
    // Null means not yet recorded. An empty set still counts, so widgets added after the first
    // call never become legacy.
    if (preferences.legacyWeekWidgetIds != null) return

    val ids =
        AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, WeekWidget::class.java))

    preferences.legacyWeekWidgetIds = ids.toSet()
}

/**
 * False before any ids are recorded.
 */
fun isLegacyWeekWidget(appWidgetId: Int, preferences: Preferences): Boolean =
    preferences.legacyWeekWidgetIds?.contains(appWidgetId) == true
