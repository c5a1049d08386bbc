/*
 * Draws a widget body with no content: a full-size box with the widget background color and
 * rounded corners that opens LauncherActivity when tapped.
 */
package app.zentalin.common.ui.widget

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.action.clickable
import androidx.glance.action.actionStartActivity
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity

@Composable
fun WidgetMigrationContent() {
    // The box is empty, so a tap anywhere on the widget launches the activity.
    Box(
        modifier = GlanceModifier
            .fillMaxSize()
            .appWidgetBackground()
            .background(R.color.widget_background)
            .cornerRadius(R.dimen.widget_corner_radius)
            .clickable(actionStartActivity<LauncherActivity>())
    ) { }
}
