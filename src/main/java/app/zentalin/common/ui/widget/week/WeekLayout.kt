package app.zentalin.common.ui.widget.week

/**
 * Row count, scale and cell size used to lay out the week grid. Sizes are in dp, and scale is at
 * most 1 (see scaleForRows).
 */
internal class WeekLayout(
    val rows: Int,
    val scale: Float,
    val showWeekdayHeader: Boolean,
    val cellWidthDp: Float,
    val cellHeightDp: Float,
)
