package app.zentalin.common.ui.widget.week

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.GlanceModifier
import androidx.glance.ColorFilter
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.actionSendBroadcast
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.Text
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.widget.LocalWidgetScale
import app.zentalin.common.ui.widget.dayCellHeightDp
import app.zentalin.common.ui.widget.dayNightColor
import app.zentalin.common.ui.widget.pushUpdate
import app.zentalin.common.ui.widget.visibleIf
import app.zentalin.common.ui.widget.weekdayHeaderHeightDp
import app.zentalin.common.ui.widget.WidgetOwnerFooterText
import app.zentalin.common.ui.widget.widgetBoldTextStyle
import app.zentalin.common.ui.widget.WidgetWeekRow
import app.zentalin.common.ui.widget.WidgetWeekdayHeaderRow
import app.zentalin.common.ui.widget.WidgetWeekendBackground
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import app.zentalin.widget.WeekWidget
import java.util.Date

/**
 * Sizes are in dp, and scale is at most 1 (see scaleForRows).
 */
private data class WeekLayout(
    val rows: Int,
    val scale: Float,
    val showWeekdayHeader: Boolean,
    val cellWidthDp: Float,
    val cellHeightDp: Float
)

@Composable
internal fun WeekContent(
    appWidgetId: Int,
    rows: Int,
    anchorDay: CalendarDay,
    startDay: CalendarDay,
    dayInfoMap: Map<CalendarDay, DayInfo>,
    ownerName: String?,
    weekIndex: Int,
    @DrawableRes backgroundRes: Int,
    calUtil: CalUtil,
    holidayUtil: HolidayUtil,
    preferences: Preferences,
    viewUtil: ViewUtil
) {
    val context = LocalContext.current
    val layout = weekLayout(context, LocalSize.current, rows)
    val scale = layout.scale
    /**
     * This is the last day shown. For example, with rows=2 and an anchor of Monday the 1st,
     * rangeEnd is the 14th.
     */
    val rangeEnd = anchorDay.calendarDayByAdding(layout.rows * 7 - 1)
    val todayBetweenBounds =
        anchorDay.toDateInt() <= startDay.toDateInt() &&
            startDay.toDateInt() <= rangeEnd.toDateInt()
    /**
     * A tap on the widget opens today when it is visible, otherwise the first shown day.
     */
    val dayOpenTarget = if (todayBetweenBounds) startDay else anchorDay
    val monthAtAnchor = calUtil.calendarMonthFor(anchorDay.month, anchorDay.year)
    val anchorWeek = monthAtAnchor.weekForDay(anchorDay)
    /**
     * Four week rows are always drawn. Rows at or past layout.rows get no day info and cannot be
     * opened.
     */
    val visibleRows = (0 until 4).map { anchorDay.calendarDayByAdding(it * 7) }

    /**
     * Child widgets read the scale from LocalWidgetScale, so they shrink along with the spacers
     * here.
     */
    CompositionLocalProvider(LocalWidgetScale provides scale) {
        Box(
            modifier = GlanceModifier
                .fillMaxSize()
                .appWidgetBackground()
                .background(ImageProvider(backgroundRes))
                .cornerRadius(R.dimen.widget_corner_radius)
                .clickable(
                    actionStartActivity(
                        weekWidgetOpenIntent(
                            context = context,
                            appWidgetId = appWidgetId,
                            openDay = dayOpenTarget
                        )
                    )
                )
        ) {
            Box(
                modifier = GlanceModifier
                    .fillMaxSize()
                    .visibleIf(weekIndex > 0)
            ) {
                WidgetWeekendBackground(
                    days = anchorWeek,
                    calUtil = calUtil
                )
            }

            Column(
                modifier = GlanceModifier
                    .fillMaxSize()
            ) {
                // The height is kept in step with the 10 in requiredHeightDp.
                Spacer(modifier = GlanceModifier.height(10f.dp * scale))

                Column(
                    modifier = GlanceModifier
                        .fillMaxWidth()
                        .visibleIf(layout.showWeekdayHeader)
                ) {
                    WidgetWeekdayHeaderRow(
                        weekDays = anchorWeek,
                        calUtil = calUtil
                    )
                    Spacer(modifier = GlanceModifier.height(3f.dp * scale))
                }

                visibleRows.forEachIndexed { index, weekStart ->
                    val isOpenRow = index < layout.rows
                    val weekDays = (0 until 7).map { weekStart.calendarDayByAdding(it) }

                    WidgetWeekRow(
                        weekDays = weekDays,
                        todayDay = startDay,
                        dayInfoMap = if (isOpenRow) dayInfoMap else emptyMap(),
                        cellWidthDp = layout.cellWidthDp,
                        cellHeightDp = layout.cellHeightDp,
                        isPlaceholder = false,
                        weekIndex = weekIndex,
                        28,
                        isOpenable = isOpenRow,
                        calUtil = calUtil,
                        holidayUtil = holidayUtil,
                        preferences = preferences,
                        viewUtil = viewUtil,
                        modifier = GlanceModifier.defaultWeight()
                    )
                }
                // The height is kept in step with the 24 in requiredHeightDp.
                Spacer(modifier = GlanceModifier.height(24.dp * scale))
            }

            // The footer shows only when today is in range, which is exactly when the previous
            // button and the headline are hidden. It takes their place in the same 42dp bottom
            // band.
            Column(
                modifier = GlanceModifier
                    .fillMaxSize()
                    .visibleIf(ownerName != null && todayBetweenBounds)
            ) {
                Spacer(modifier = GlanceModifier.defaultWeight())
                WidgetOwnerFooterText(
                    ownerPhase = ownerName ?: "",
                    modifier = GlanceModifier
                        .height((42f).dp * scale)
                        .padding(start = 50f.dp * scale, top = 11f.dp * scale, end = 50f.dp * scale)
                )
            }

            NavigationRow(
                appWidgetId = appWidgetId,
                rows = layout.rows,
                startDayInRange = todayBetweenBounds,
                headline = calUtil.formatMonthWidgetHeadline(anchorDay, rangeEnd)
            )
        }
    }
}

/**
 * Erster Tag der Woche des gespeicherten Ankers. Gespeicherte Tage vor heute werden auf heute
 * begrenzt; 0 steht für heute.
 */
private fun weekStartDay(
    storedStartDay: Int,
    today: CalendarDay,
    calUtil: CalUtil
): CalendarDay {
    val anchor = if (storedStartDay == 0) {
        today
    } else {
        val stored = CalendarDay(storedStartDay)
        if (stored.toDateInt() < today.toDateInt()) today else stored
    }
    // The result is the first day of the week that contains the anchor, not the anchor itself.
    return calUtil.calendarMonthFor(anchor.month, anchor.year).weekForDay(anchor).days.first()
}

private fun storedStartDay(
    startDay: CalendarDay,
    rows: Int,
    today: CalendarDay
): Int {
    val endDay = startDay.calendarDayByAdding(rows * 7 - 1)
    val isBetweenStartAndEndDay =
        startDay.toDateInt() <= today.toDateInt() && today.toDateInt() <= endDay.toDateInt()
    // 0 means "follow today", so the page keeps moving with the current date. For example, with
    // rows=2 and a start of Monday the 3rd, the range is the 3rd to the 16th; if today is the
    // 10th, 0 is stored instead of the date.
    return if (isBetweenStartAndEndDay) 0 else startDay.toDateInt()
}

private fun requiredHeightDp(context: Context, rows: Int): Float {
    val header = if (rows > 1) 3f + weekdayHeaderHeightDp(context) else 0f
    // The 10 and 24 match the top and bottom spacers in WeekContent, and the 3 matches the spacer
    // under the weekday header. Change them together.
    return header + 10f + dayCellHeightDp(context, 36f) * rows + 24f
}

private fun scaleForRows(context: Context, rows: Int, heightDp: Float): Float {
    // The scale only ever shrinks the layout. For example, a height of 150 against a required 200
    // gives 0.75, and a height of 300 gives 1.
    return (heightDp / requiredHeightDp(context, rows)).coerceAtMost(1f)
}

// Zellmaße aus der Widgetgröße; der Wochentagskopf erscheint nur bei mehr als einer Reihe.
private fun weekLayout(context: Context, size: DpSize, rows: Int): WeekLayout {
    val scale = scaleForRows(context, rows, size.height.value)
    // With a single row the header is left out, which matches the header term in requiredHeightDp.
    val showWeekdayHeader = rows > 1
    val headerHeight = if (showWeekdayHeader) weekdayHeaderHeightDp(context, scale) + 3f * scale else 0f
    // The 32 is horizontal padding. For example, a width of 350 at scale 1 gives cells of (350 -
    // 32) / 7, about 45.4dp.
    val cellWidth = (size.width.value - 32f * scale) / 7f
    // The 34 is the 10 + 24 of the top and bottom spacers, scaled. The weekday header takes its
    // own share only when it is shown.
    val cellHeight = (size.height.value - 34f * scale - headerHeight) / rows
    return WeekLayout(
        rows = rows,
        scale = scale,
        showWeekdayHeader = showWeekdayHeader,
        cellWidthDp = cellWidth,
        cellHeightDp = cellHeight
    )
}

@Composable
private fun NavigationRow(
    appWidgetId: Int,
    rows: Int,
    startDayInRange: Boolean,
    headline: String
) {
    val context = LocalContext.current
    val textTint = dayNightColor(
        context,
        R.color.widget_text_secondary_light,
        R.color.widget_text_secondary_dark
    )
    val scale = LocalWidgetScale.current
    Column(
        modifier = GlanceModifier.fillMaxSize()
    ) {
        Spacer(modifier = GlanceModifier.defaultWeight())
        Row(
            modifier = GlanceModifier
                .fillMaxWidth()
                .height(42f.dp * scale),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = GlanceModifier
                    .fillMaxHeight()
                    .padding(start = 15f.dp * scale, top = 11f.dp * scale, end = 25f.dp * scale)
                    .clickable(
                        actionSendBroadcast(
                            weekWidgetBroadcast(
                                context = context,
                                appWidgetId = appWidgetId,
                                action = "app.zentalin.widget.week.PREVIOUS_WEEKS",
                                rows = rows
                            )
                        )
                    )
                    .visibleIf(!startDayInRange),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    provider = ImageProvider(R.drawable.widget_prev),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(textTint)
                )
            }
            Spacer(modifier = GlanceModifier.defaultWeight())
            Box(
                modifier = GlanceModifier
                    .fillMaxHeight()
                    .padding(start = 20f.dp * scale, top = 11f.dp * scale, end = 20f.dp * scale)
                    .clickable(
                        actionSendBroadcast(
                            weekWidgetBroadcast(
                                context = context,
                                appWidgetId = appWidgetId,
                                action = "app.zentalin.widget.week.CURRENT_WEEKS",
                                rows = rows
                            )
                        )
                    )
                    .visibleIf(!startDayInRange),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = headline,
                    style = widgetBoldTextStyle(color = textTint, fontSize = 11f.sp * scale)
                )
            }
            Spacer(modifier = GlanceModifier.defaultWeight().visibleIf(!startDayInRange))
            // The next button has no visibility condition, so it is always shown. The previous
            // button and the headline are hidden while the start day is in range.
            Box(
                modifier = GlanceModifier
                    .fillMaxHeight()
                    .padding(start = 25f.dp * scale, top = 11f.dp * scale, end = 15f.dp * scale)
                    .clickable(
                        actionSendBroadcast(
                            weekWidgetBroadcast(
                                context = context,
                                appWidgetId = appWidgetId,
                                action = "app.zentalin.widget.week.NEXT_WEEKS",
                                rows = rows
                            )
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    provider = ImageProvider(R.drawable.widget_next),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(textTint)
                )
            }
        }
    }
}

internal suspend fun showPreviousWeeks(context: Context, appWidgetId: Int, rows: Int) {
    // The app module has to be initialised before appModuleInstance is read, because this can run
    // from a broadcast with no activity started.
    initAppModule(context)
    val calUtil = appModuleInstance.calendarModule.calUtil
    val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
    val today = CalendarDay.fromDate(Date())
    updateAppWidgetState(context, glanceId) {
        val stored = it[WeekGlanceWidget.startDayKey] ?: 0
        // A missing key reads as 0, meaning the current week. The new start is one full page
        // earlier, which is 14 days for rows=2.
        val weeks = weekStartDay(stored, today, calUtil)
        it[WeekGlanceWidget.startDayKey] = storedStartDay(
            weeks.calendarDayByAdding(-rows * 7),
            rows,
            today
        )
    }
    // The state is written before the update is pushed, so the new render reads the shifted start
    // day.
    WeekGlanceWidget().pushUpdate(context, glanceId)
}

internal suspend fun showCurrentWeeks(context: Context, appWidgetId: Int) {
    initAppModule(context)
    val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
    updateAppWidgetState(context, glanceId) {
        // Resetting to 0 makes the widget follow today again.
        it[WeekGlanceWidget.startDayKey] = 0
    }
    WeekGlanceWidget().pushUpdate(context, glanceId)
}

internal suspend fun showNextWeeks(context: Context, appWidgetId: Int, rows: Int) {
    initAppModule(context)
    val calUtil = appModuleInstance.calendarModule.calUtil
    val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
    val today = CalendarDay.fromDate(Date())
    updateAppWidgetState(context, glanceId) {
        val stored = it[WeekGlanceWidget.startDayKey] ?: 0
        // This is the same as the previous-weeks handler, but one page of rows * 7 days forward.
        val weeks = weekStartDay(stored, today, calUtil)
        it[WeekGlanceWidget.startDayKey] = storedStartDay(
            weeks.calendarDayByAdding(rows * 7),
            rows,
            today
        )
    }
    WeekGlanceWidget().pushUpdate(context, glanceId)
}

private fun weekWidgetOpenIntent(
    context: Context,
    appWidgetId: Int,
    openDay: CalendarDay
): Intent = Intent(context, LauncherActivity::class.java).apply {
    // Intent equality ignores extras, so the widget id and the date go into the data URI. This
    // keeps the open intents of different widgets and days from being treated as the same.
    data = Uri.parse("zentalin-widget://week/$appWidgetId/open?date=${openDay.toDateInt()}")
    putExtra(Constants.WIDGET_OPEN_DATE_INT, openDay.toDateInt())
}

private fun weekWidgetBroadcast(
    context: Context,
    appWidgetId: Int,
    action: String,
    rows: Int
): Intent = Intent(context, WeekWidget::class.java)
    .setAction(action)
    .setData(Uri.parse("zentalin-widget://week/$appWidgetId/$action?rows=$rows"))
    .putExtra("appWidgetId", appWidgetId)
    .putExtra("rows", rows)
