package app.zentalin.common.ui.widget.week

import androidx.compose.runtime.Composable
import app.zentalin.common.ui.widget.WidgetMigrationContent

/** Row content that shows the widget migration notice, whatever the row count. */
internal object ComposableSingletonsWeekGlanceWidgetKt {
    /**
     * The row count is ignored, so every row layout shows the same notice.
     */
    val migrationContent: @Composable (Int) -> Unit = { WidgetMigrationContent() }
}
