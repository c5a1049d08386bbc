/*
 * Builds the day grid of a Glance app widget: a weekday header row, a weekend tint layer, and rows
 * of day cells. Events arrive in WidgetWeekRow keyed by day.toDateInt(), and each cell passes its
 * list to dayEventsBitmap, which draws them with DetailsImage. The result is sized to the cell,
 * capped by a screen-area pixel budget, faded for days outside the month, and shown as an Image.
 * LocalWidgetScale scales every size, and LocalWidgetLayoutCount divides the bitmap budget.
 * weekdayHeaderHeightDp and dayCellHeightDp derive heights from the same text metrics the cells
 * use, so callers can size rows to match.
 */
package app.zentalin.common.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.util.Size
import android.util.TypedValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.Visibility
import androidx.glance.background
import androidx.glance.visibility
import androidx.glance.appwidget.cornerRadius
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.TextAlign
import androidx.glance.text.Text
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CalendarWeek
import app.zentalin.common.ui.view.DetailsImage
import app.zentalin.common.ui.view.ViewMode1
import app.zentalin.common.ui.view.ViewMode2
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.Event
import java.util.Calendar
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Scale factor for the grid's text and spacing, and the number of layouts that share the
 * events bitmap budget.
 */
val LocalWidgetScale: ProvidableCompositionLocal<Float> = staticCompositionLocalOf { 1f }
/**
 * Both defaults apply when no provider is set. The layout count is multiplied by cellSubdivisions
 * in cappedEventsBitmapHeight, so each extra layout shrinks the height cap of every cell's bitmap.
 */
val LocalWidgetLayoutCount: ProvidableCompositionLocal<Int> = staticCompositionLocalOf { 2 }

/**
 * One full-width row of day cells, hidden when [visible] is false.
 */
@Composable
fun WidgetWeekRow(
    days: List<CalendarDay>,
    today: CalendarDay,
    eventsByDay: Map<Int, List<Event>>,
    cellWidth: Float,
    cellHeight: Float,
    highlightCurrentMonth: Boolean,
    holidayStyle: Int,
    cellSubdivisions: Int,
    visible: Boolean,
    calUtil: CalUtil,
    holidayUtil: HolidayUtil,
    preferences: Preferences,
    viewUtil: ViewUtil,
    modifier: GlanceModifier,
) {
    // The 9dp row inset plus each cell's 1dp inset adds up to the 10dp inset used by the weekday
    // header and weekend background, so labels and tints line up with cell centres.
    val scale = LocalWidgetScale.current
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = (9 * scale).dp).visibleIf(visible),
    ) {
        // Every cell gets an equal weight, so the row width is shared evenly. A day with no entry
        // in eventsByDay gets an empty list, and dayEventsBitmap returns null for it, so no image
        // is drawn.
        days.forEach { day ->
            WidgetDayCell(
                day = day,
                today = today,
                events = eventsByDay[day.toDateInt()].orEmpty(),
                cellWidth = cellWidth,
                cellHeight = cellHeight,
                highlightCurrentMonth = highlightCurrentMonth,
                holidayStyle = holidayStyle,
                cellSubdivisions = cellSubdivisions,
                calUtil = calUtil,
                holidayUtil = holidayUtil,
                preferences = preferences,
                viewUtil = viewUtil,
                modifier = GlanceModifier.defaultWeight(),
            )
        }
    }
}

/**
 * Gone rather than invisible, so a hidden row takes no space in the column.
 */
fun GlanceModifier.visibleIf(visible: Boolean): GlanceModifier =
    this.visibility(if (visible) Visibility.Visible else Visibility.Gone)

/**
 * The text line height in dp for [fontSizeSp] in the default typeface.
 */
fun widgetTextLineHeightDp(context: Context, fontSizeSp: Float): Float {
    // The sp size is turned into pixels, which includes the user's font scale, and then divided by
    // density. The paint therefore measures in dp units, and bottom minus top is a dp line height.
    // For example, 13sp at density 2 and font scale 1 becomes 26px, and then 13.
    val metrics = context.resources.displayMetrics
    val paint = Paint().apply {
        typeface = Typeface.DEFAULT
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSizeSp, metrics) / metrics.density
    }
    return paint.fontMetrics.let { it.bottom - it.top }
}

/**
 * Draws one day: an optional holiday background, the number row, the events bitmap below it, and
 * the week number drawn over them.
 */
@Composable
private fun WidgetDayCell(
    day: CalendarDay,
    today: CalendarDay,
    events: List<Event>,
    cellWidth: Float,
    cellHeight: Float,
    highlightCurrentMonth: Boolean,
    holidayStyle: Int,
    cellSubdivisions: Int,
    calUtil: CalUtil,
    holidayUtil: HolidayUtil,
    preferences: Preferences,
    viewUtil: ViewUtil,
    modifier: GlanceModifier,
) {
    val context: Context = LocalContext.current
    val isToday = day == today
    // This alpha is applied to the number colour, the today pill and the events bitmap, but not to
    // holiday backgrounds or the week number.
    val otherMonthAlpha = if (highlightCurrentMonth && !day.dayOfThisMonth) {
        preferences.otherMonthAlpha
    } else {
        1f
    }
    val scale = LocalWidgetScale.current
    // The week number is shown on the weekday that starts a week under the week-number style.
    val weekNumberVisible = preferences.weekNumbers && calUtil.weekdayForDay(day) == calUtil.weekNumberFirstWeekday()
    // A 1dp horizontal inset on each cell leaves a thin gap between neighbouring cells.
    val cellMod = modifier
        .fillMaxHeight()
        .padding(horizontal = (1 * scale).dp)
    // The number row's height is also subtracted from the events bitmap height below, so the
    // bitmap fills the remaining space of the cell.
    val numberRowHeight = max(18f * scale, widgetTextLineHeightDp(context, 13f * scale))
    // Days outside the current month use a smaller number when the current month is highlighted.
    val cellTextAlpha = if (highlightCurrentMonth && !day.dayOfThisMonth) 11f * scale else 13f * scale
    // The value chosen above is a font size in sp, either 11 or 13 times scale.
    val cellTextSize = cellTextAlpha.sp
    val weekNumberSize = (10 * scale).sp
    // The pill height comes from sp converted through pixels back to dp, so it grows with the
    // system font scale just as the number text does.
    val todayCirclePx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        15.5f * scale,
        context.resources.displayMetrics,
    )
    val todayCircleHeight = todayCirclePx / context.resources.displayMetrics.density
    // Today's number uses the inverted colours because it sits on the pill.
    val baseTextColor = if (isToday) {
        dayNightColor(
            context,
            R.color.widget_text_primary_light_inverted,
            R.color.widget_text_primary_dark_inverted,
            otherMonthAlpha,
        )
    } else {
        dayNightColor(
            context,
            R.color.widget_text_primary_light,
            R.color.widget_text_primary_dark,
            otherMonthAlpha,
        )
    }

    Box(modifier = cellMod) {
        val containerMod = GlanceModifier.fillMaxSize()
            .let {
                // Holiday colours come from holidayStyle for light and dark mode and are passed
                // without otherMonthAlpha.
                if (holidayUtil.hasHoliday(day)) {
                    it.background(
                        dayNightColor(
                            context,
                            holidayColorResource(holidayStyle, false, preferences),
                            holidayColorResource(holidayStyle, true, preferences),
                        ),
                    )
                } else {
                    it.background(Color.Transparent)
                }
            }
            .cornerRadius((3 * scale).dp)
        // This Box stacks the column and the week number, so the week number is drawn on top of
        // the column at the Box's default alignment.
        Box(modifier = containerMod) {
            Column(
                modifier = GlanceModifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The padding sits inside the fixed height, which leaves exactly numberRowHeight
                // for the centred text and pill.
                Box(
                    modifier = GlanceModifier.fillMaxWidth()
                        // The number row plus 1dp padding above and below it.
                        .height((scale * 1f + numberRowHeight + scale * 1f).dp)
                        .padding(top = (1 * scale).dp, bottom = (1 * scale).dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Rounded pill behind today's number.
                    if (isToday) {
                        // A corner radius of half the height rounds the ends of the 28dp-wide
                        // pill.
                        Box(
                            modifier = GlanceModifier
                                .width((28 * scale).dp)
                                .height(todayCircleHeight.dp)
                                .background(
                                    dayNightColor(
                                        context,
                                        R.color.widget_today_background_light,
                                        R.color.widget_today_background_dark,
                                        otherMonthAlpha,
                                    ),
                                )
                                .cornerRadius((todayCircleHeight / 2f).dp),
                        ) {}
                    }
                    Text(
                        text = day.number.toString(),
                        style = if (isToday) {
                            widgetBoldTextStyle(baseTextColor, cellTextSize, TextAlign.Center)
                        } else {
                            widgetMediumTextStyle(baseTextColor, cellTextSize, TextAlign.Center)
                        },
                    )
                }
                // The width and height are divided by scale so that DetailsImage draws at unscaled
                // size, and the Image below stretches the result back to cellWidth. For example,
                // with cellHeight 60, scale 1.5 and numberRowHeight 27, the events height is (60 -
                // 3 - 27) / 1.5 = 20dp.
                val bitmap = dayEventsBitmap(
                    events = events,
                    widthDp = cellWidth / scale,
                    heightDp = ((cellHeight - 2f * scale - numberRowHeight) / scale),
                    otherMonthAlpha = otherMonthAlpha,
                    darkMode = widgetIsDark(LocalWidgetDarkMode.current, context),
                    cellSubdivisions = cellSubdivisions,
                    layoutCount = LocalWidgetLayoutCount.current,
                    viewUtil = viewUtil,
                    preferences = preferences,
                    context = context,
                )
                if (bitmap != null) {
                    // The height keeps the bitmap's aspect ratio at full cell width. For example,
                    // a 60x90px bitmap in a 40dp cell is shown 60dp tall.
                    Image(
                        provider = ImageProvider(Icon.createWithBitmap(bitmap)),
                        contentDescription = null,
                        modifier = GlanceModifier.fillMaxWidth().height((bitmap.height * cellWidth / bitmap.width).dp),
                        contentScale = ContentScale.Fit,
                    )
                }
            }
            // Shown only when week numbers are enabled and the day falls on
            // calUtil.weekNumberFirstWeekday(), so at most one cell per row carries it.
            if (weekNumberVisible) {
                Text(
                    text = calUtil.weekNumber(day).toString(),
                    style = widgetMediumTextStyle(
                        dayNightColor(
                            context,
                            R.color.widget_text_secondary_light,
                            R.color.widget_text_secondary_dark,
                        ),
                        weekNumberSize,
                    ),
                )
            }
        }
    }
}

/**
 * The weekday abbreviations row above the month view.
 */
@Composable
fun WidgetWeekdayHeaderRow(
    week: CalendarWeek,
    calUtil: CalUtil,
) {
    val ctx = LocalContext.current
    val headerColor = dayNightColor(
        ctx,
        R.color.widget_text_secondary_light,
        R.color.widget_text_secondary_dark,
    )
    val scale = LocalWidgetScale.current
    // The height comes from weekdayHeaderHeightDp with the same scale, so callers that size the
    // grid with that function match this row.
    Row(
        modifier = GlanceModifier.fillMaxWidth()
            .height(weekdayHeaderHeightDp(ctx, scale).dp)
            .padding(horizontal = (10 * scale).dp),
    ) {
        // Labels are taken from each day's weekday rather than a fixed list, so the header follows
        // the week's first-day ordering.
        week.days.forEach { day ->
            val weekdayIdx = calUtil.weekdayForDay(day)
            Text(
                text = calUtil.superShortStringForWeekday(weekdayIdx),
                modifier = GlanceModifier.defaultWeight(),
                style = widgetRegularTextStyle(headerColor, (13 * scale).sp, TextAlign.Center),
            )
        }
    }
}

/**
 * Weekend tint behind the Saturday and Sunday columns, with edge gaps as wide as the weekday
 * header's horizontal inset.
 */
@Composable
fun WidgetWeekendBackground(
    week: CalendarWeek,
    calUtil: CalUtil,
) {
    val ctx = LocalContext.current
    val weekendColor = dayNightColor(
        ctx,
        R.color.widget_weekend_light,
        R.color.widget_weekend_dark,
    )
    // Render a row of equal-weight cells where weekend ones carry the tint; the edge gaps take
    // the tint of the first and last column.
    val weekendFlags = week.days.indices.map { i -> isWeekendIndex(i, calUtil) }
    val scale = LocalWidgetScale.current
    // The layer mirrors the header's layout, with a 10dp gap, equal-weight columns and a 10dp gap,
    // so the tinted columns sit under the matching cells. first() and last() throw
    // NoSuchElementException when week.days is empty.
    Row(modifier = GlanceModifier.fillMaxSize()) {
        // Left edge gap.
        val gapMod = GlanceModifier.width((10 * scale).dp).fillMaxHeight()
        // When the first column is a weekend, its gap is tinted too, so the tint reaches the
        // widget edge.
        if (weekendFlags.first()) {
            Box(modifier = gapMod.background(weekendColor)) {}
        } else {
            Box(modifier = gapMod.background(Color.Transparent)) {}
        }
        weekendFlags.forEachIndexed { index, isWeekend ->
            val cellMod = GlanceModifier.defaultWeight().fillMaxHeight()
            if (isWeekend) {
                Box(modifier = cellMod.background(weekendColor)) {}
            } else {
                Box(modifier = cellMod.background(Color.Transparent)) {}
            }
        }
        val rightGapMod = GlanceModifier.width((10 * scale).dp).fillMaxHeight()
        if (weekendFlags.last()) {
            Box(modifier = rightGapMod.background(weekendColor)) {}
        } else {
            Box(modifier = rightGapMod.background(Color.Transparent)) {}
        }
    }
}

/**
 * Height of one weekday header row.
 */
fun weekdayHeaderHeightDp(context: Context, scale: Float = 1f): Float =
    max(15f * scale, widgetTextLineHeightDp(context, 13f * scale))

/**
 * Height of one unscaled day cell: the day-number row with 1dp padding above and below it, plus
 * an event slot sized by the caller. Derived from the same [widgetTextLineHeightDp] the
 * compositions use for the number row.
 */
fun dayCellHeightDp(context: Context, eventsHeightDp: Float): Float =
    max(18f, widgetTextLineHeightDp(context, 13f)) + 1f + 1f + eventsHeightDp

/** Whether the day at [index] is a weekend day under [calUtil]'s first-day-of-week ordering. */
fun isWeekendIndex(index: Int, calUtil: CalUtil): Boolean {
    // The column index is mapped through weekdayOrder, so weekend columns move with the first day
    // of the week. If the order starts with Calendar.MONDAY, indices 5 and 6 are the weekend. The
    // index must be within weekdayOrder's bounds.
    val calendarWeekday = calUtil.weekdayOrder[index] // 1=Sunday..7=Saturday
    return calendarWeekday == Calendar.SATURDAY || calendarWeekday == Calendar.SUNDAY
}

/**
 * Renders one day's events to a bitmap via [DetailsImage], faded by [otherMonthAlpha], or null
 * when there's nothing to draw.
 */
private fun dayEventsBitmap(
    events: List<Event>,
    widthDp: Float,
    heightDp: Float,
    otherMonthAlpha: Float,
    darkMode: Boolean,
    cellSubdivisions: Int,
    layoutCount: Int,
    viewUtil: ViewUtil,
    preferences: Preferences,
    context: Context,
): Bitmap? {
    val maxWidth = viewUtil.dpToPx(widthDp)
    val maxHeight = viewUtil.dpToPx(heightDp)
    // Uses the smaller of the space left in the cell and the pixel-budget cap.
    val targetHeight = minOf(
        maxHeight,
        cappedEventsBitmapHeight(maxWidth, cellSubdivisions, layoutCount, context),
    )
    // A cell too short for anything below the number row gives a height of zero or less, so it
    // gets no image, just like a day without events.
    if (events.isEmpty() || maxWidth <= 0 || targetHeight <= 0) return null
    // load() produces the bitmap, which is returned as-is or faded below.
    val source = dayEventsImage(
        events = events,
        size = Size(maxWidth, targetHeight),
        darkMode = darkMode,
        preferences = preferences,
        context = context,
    ).load()
    // A full-alpha day returns the source bitmap without another allocation.
    if (otherMonthAlpha >= 1f) return source
    // The source is redrawn into a new ARGB_8888 bitmap through a paint whose alpha is
    // otherMonthAlpha scaled to 0..255. For example, 0.4 gives an alpha of 102.
    val faded = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { alpha = (255 * otherMonthAlpha).roundToInt() }
    Canvas(faded).drawBitmap(source, 0f, 0f, paint)
    return faded
}

/**
 * Returns the largest height in pixels that keeps one cell's bitmap within its share of the pixel
 * budget.
 */
private fun cappedEventsBitmapHeight(
    bitmapWidth: Int,
    cellSubdivisions: Int,
    layoutCount: Int,
    context: Context,
): Int {
    // A zero or negative width returns 0, which also avoids dividing by zero below.
    if (bitmapWidth <= 0) return 0
    // Caps the bitmap so all cells and layouts together stay within 1.5 screens of pixels.
    val metrics = context.resources.displayMetrics
    // Long arithmetic keeps the product of the screen dimensions and the 3/2 factor from
    // overflowing Int.
    val widgetCellArea = metrics.widthPixels.toLong() * metrics.heightPixels.toLong()
    val budgetPixels = widgetCellArea * 3 / 2
    val subdivisions = cellSubdivisions * layoutCount
    // For example, on a 1080x2400 screen the budget is 3,888,000px. With 42 subdivisions and 2
    // layouts, each share is 46,285px, and at a width of 120px the cap is 385px. cellSubdivisions
    // times layoutCount must not be zero, or the Long division throws ArithmeticException.
    return (budgetPixels / subdivisions / bitmapWidth).toInt()
}

/**
 * Configures a [DetailsImage] that draws [events] at [size] in the user's view modes.
 */
private fun dayEventsImage(
    events: List<Event>,
    size: Size,
    darkMode: Boolean,
    preferences: Preferences,
    context: Context,
): DetailsImage = DetailsImage(context).apply {
    // toMutableList always makes a new list, so DetailsImage never holds the caller's list.
    entries = events.toMutableList()
    showNoteIndicator = false
    backgroundOnly = false
    editMode = false
    // The view modes are read from preferences on every call, so a changed setting shows on the
    // next render.
    shiftMode1 = ViewMode1.from(preferences.viewMode1)!!
    shiftMode2 = ViewMode2.from(preferences.viewMode2)!!
    // The drawing palette and the background both follow the widget's dark mode.
    this.darkMode = darkMode
    darkBackground = darkMode
    this.size = size
    scaleFactor = 1.14f
}
