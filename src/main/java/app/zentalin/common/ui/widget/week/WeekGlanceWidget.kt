/*
 * Renders a home-screen widget that shows one or more calendar weeks with their events, and lets
 * the user page through them in steps of whole blocks of rows. WeekGlanceWidget loads everything
 * up front in loadContent: injected repositories, the stored anchor day, 28 days of events, the
 * owner footer, dark mode and alpha. It returns a composable that only needs a row count, so the
 * Glance path and buildRemoteViews can both compose from one load. WeekContent turns that data
 * plus the widget size into cells through weekLayout, and NavigationRow adds previous, headline
 * and next controls. Those controls broadcast to WeekWidget, and the showPreviousWeeks,
 * showNextWeeks and showCurrentWeeks functions then rewrite startDayKey in the per-widget state
 * and push a redraw.
 */
package app.zentalin.common.ui.widget.week

import android.widget.RemoteViews
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.LocalSize
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.zentalin.event.domain.models.Event
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.common.domain.MigrationRepository
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.widget.WidgetWeekRefreshWorker
import app.zentalin.common.ui.widget.composeRemoteViews
import app.zentalin.common.ui.widget.LocalWidgetDarkMode
import app.zentalin.common.ui.widget.loadWidgetEvents
import app.zentalin.common.ui.widget.widgetBackground
import app.zentalin.common.ui.widget.widgetOwnerFooter
import app.zentalin.common.ui.widget.settings.WidgetCalendarConfig
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.sharing.domain.SharedCalendarRepository
import java.util.Date
import java.util.concurrent.TimeUnit
import android.content.Intent
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.GlanceModifier
import androidx.glance.ColorFilter
import androidx.glance.action.clickable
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
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.widget.WeekWidget

class WeekGlanceWidget : GlanceAppWidget() {

    /**
     * Per-widget preferences store; it holds startDayKey, which loadContent reads and the
     * show*Weeks functions write.
     */
    override val stateDefinition: GlanceStateDefinition<*>? = PreferencesGlanceStateDefinition

    // Content is composed for the exact size of the widget.
    override val sizeMode: SizeMode.Exact = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        val dataPreprocessFunction = loadContent(context, appWidgetId)
        // The Glance-hosted path has no row selection of its own and always draws two rows.
        provideContent { dataPreprocessFunction(2) }
    }

    /**
     * Builds the widget's RemoteViews. Below API 31 and for legacy week widgets the
     * row count is guessed from the widget height. Otherwise the rows are laid out
     * by the launcher cell height, or two rows are shown when it is unknown.
     */
    suspend fun buildRemoteViews(context: Context, appWidgetId: Int): RemoteViews {
        // loadContent has to run before the isLegacyWeekWidget check below, because it is what
        // injects the `preferences` field that check reads.
        val dataPreprocessFunction = loadContent(context, appWidgetId)
        val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (isLegacyWeekWidget(appWidgetId, preferences)) {
                // Legacy widgets guess their row count from the height, like the pre-12 branch.
                composeRemoteViews(context, options) {
                    dataPreprocessFunction(guessRowsForHeight(LocalSize.current.height.value))
                }
            } else {
                val cellHeightDp = loadLauncherCellHeightDp(context, appWidgetId, options)
                if (cellHeightDp != null) {
                    composeRowLayouts(context, options, cellHeightDp, dataPreprocessFunction)
                } else {
                    composeRemoteViews(context, options) {
                        dataPreprocessFunction(2)
                    }
                }
            }
        } else {
            composeRemoteViews(context, options) {
                dataPreprocessFunction(guessRowsForHeight(LocalSize.current.height.value))
            }
        }
    }

    /**
     * Does all the suspending I/O before composition and captures the results in the returned
     * lambda, so composing for several row counts does not reload data.
     */
    private suspend fun loadContent(context: Context, appWidgetId: Int): @Composable (Int) -> Unit {
        initAppModule(context)
        inject(appModuleInstance)

        // While a migration is pending, the widget gets an empty composable and shows no content.
        if (migrationRepository.isMigrationNeeded()) {
            return {}
        }

        val today = CalendarDay.fromDate(Date())
        // Re-enqueued on every load; the unique work name keeps this to a single scheduled job.
        scheduleMidnightRefresh(today, context)

        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
        val prefs = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)
        // 0 means "follow today", which is also the default when nothing has been stored yet.
        val weekStartDay = prefs[startDayKey] ?: 0
        val dateStart = weekStartDay(weekStartDay, today, calUtil)

        val calendarConfig = WidgetCalendarConfig.load(context, appWidgetId)
        // 27 days after dateStart gives 28 days in total, which covers the four week rows that
        // WeekContent composes, whatever row count is shown.
        val dateEnd = dateStart.calendarDayByAdding(27)
        val eventsMap = loadWidgetEvents(
            calendarConfig, dateStart, dateEnd,
            zentalinEventRepository, androidEventRepository,
            proFeaturesActive, calUtil,
        )
        val footer = widgetOwnerFooter(calendarConfig, calendarRepository, sharedCalendarRepository)

        // Widget-local dark mode override.
        val widgetDarkMode = preferences.getWidgetDarkMode(appWidgetId)

        // Widget background transparency.
        val alpha = preferences.getWidgetAlpha(appWidgetId)

        // Only the row count varies between calls; every other value is fixed at load time.
        return { rows ->
            CompositionLocalProvider(LocalWidgetDarkMode provides widgetDarkMode) {
                val tone = widgetBackground(alpha, widgetDarkMode)
                WeekContent(
                    appWidgetId = appWidgetId,
                    rows = rows,
                    anchorDay = dateStart,
                    startDay = today,
                    dayInfoMap = eventsMap,
                    ownerName = footer,
                    weekIndex = alpha,
                    backgroundRes = tone,
                    calUtil = calUtil,
                    holidayUtil = holidayUtil,
                    preferences = preferences,
                    viewUtil = viewUtil,
                )
            }
        }
    }

    /**
     * Schedules a refresh every 24 hours, starting just after the next midnight.
     */
    private fun scheduleMidnightRefresh(today: CalendarDay, context: Context) {
        val workManager = WorkManager.getInstance(context)
        val nextTarget = today.calendarDayByAdding(1)
        val nextTargetDate = nextTarget.toDate()
        // The initial delay runs from now to the start of tomorrow (as given by toDate) plus 100
        // ms, so the first run lands just after the day changes. For example, at 23:00 the delay
        // is about 3 600 100 ms.
        val workRequest = PeriodicWorkRequest.Builder(
            WidgetWeekRefreshWorker::class.java,
            repeatInterval = 24,
            repeatIntervalTimeUnit = TimeUnit.HOURS
        )
            .setInitialDelay(
                    duration = nextTargetDate.time - System.currentTimeMillis() + 100,
                    timeUnit = TimeUnit.MILLISECONDS
            )
            .addTag("WEEK_WIDGET_REFRESH_TAG")
            .build()
        // UPDATE replaces the spec of any existing work with this name instead of adding a second
        // periodic job.
        workManager.enqueueUniquePeriodicWork("WEEK_WIDGET_REFRESH_TAG", ExistingPeriodicWorkPolicy.UPDATE, workRequest)

        Log.d("schedule next week widget update for: $nextTargetDate")
    }

    companion object {
        /**
         * Stores either 0 (show the weeks around today) or the date int of an explicit anchor day;
         * see weekStartDay and storedStartDay.
         */
        val startDayKey = intPreferencesKey("startDay")
    }

    /**
     * Set only by inject, so any member that reads these fields depends on loadContent having run
     * first on this instance.
     */
    private lateinit var migrationRepository: MigrationRepository
    private lateinit var zentalinEventRepository: ZentalinEventRepository
    private lateinit var androidEventRepository: AndroidEventRepository
    private lateinit var calendarRepository: CalendarRepository
    private lateinit var sharedCalendarRepository: SharedCalendarRepository
    private lateinit var proFeaturesActive: ProFeaturesActiveUseCase
    private lateinit var preferences: app.zentalin.common.utils.Preferences
    private lateinit var calUtil: CalUtil
    private lateinit var holidayUtil: HolidayUtil
    private lateinit var viewUtil: ViewUtil
    /**
     * Copies the dependencies out of the app module; initAppModule must have created
     * appModuleInstance before this is called.
     */
    fun inject(appModule: AppModule) {
        migrationRepository = appModule.migrationRepository
        zentalinEventRepository = appModule.eventModule.zentalinEventRepository
        androidEventRepository = appModule.eventModule.androidEventRepositoryForWidget
        calendarRepository = appModule.calendarModule.calendarRepository
        sharedCalendarRepository = appModule.sharingModule.sharedCalendarRepository
        proFeaturesActive = appModule.proVerificationModule.proFeaturesActive
        preferences = appModule.preferences
        calUtil = appModule.calendarModule.calUtil
        holidayUtil = appModule.holidayUtil
        viewUtil = appModule.viewUtil
    }

}

/**
 * Lays out the background, the weekday header, four week rows (only the first `rows` of them
 * visible), the owner footer and the navigation strip, all stacked in one Box. The whole surface
 * opens the app on a chosen day.
 */
@Composable
internal fun WeekContent(
    appWidgetId: Int,
    rows: Int,
    anchorDay: CalendarDay,
    startDay: CalendarDay,
    dayInfoMap: Map<Int, List<Event>>,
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
    // Last visible day. For example, with two rows and anchorDay on the 3rd, rangeEnd is the 16th.
    val rangeEnd = anchorDay.calendarDayByAdding(layout.rows * 7 - 1)
    // Compares date ints, so this is true exactly when today falls inside the visible block. It
    // decides the day that is opened, whether the footer shows, and whether the back arrow and
    // headline show.
    val todayBetweenBounds =
        anchorDay.toDateInt() <= startDay.toDateInt() &&
            startDay.toDateInt() <= rangeEnd.toDateInt()
    // Tapping the widget opens today when it is visible, otherwise the first visible day.
    val dayOpenTarget = if (todayBetweenBounds) startDay else anchorDay
    val monthAtAnchor = calUtil.calendarMonthFor(anchorDay.month, anchorDay.year)
    // The month is taken from anchorDay itself, so the week lookup is done in the month that
    // contains the day.
    val anchorWeek = monthAtAnchor.weekForDay(anchorDay)!!
    // Always four row starts, one week apart, matching the 28 days of events that were loaded.
    val visibleRows = (0 until 4).map { anchorDay.calendarDayByAdding(it * 7) }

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
            // The weekend shading layer is drawn only when weekIndex is positive.
            Box(
                modifier = GlanceModifier
                    .fillMaxSize()
                    .visibleIf(weekIndex > 0)
            ) {
                WidgetWeekendBackground(
                    week = anchorWeek,
                    calUtil = calUtil
                )
            }

            Column(
                modifier = GlanceModifier
                    .fillMaxSize()
            ) {
                // This 10 dp top space and the 24 dp bottom space below make up the fixed 34 dp
                // that weekLayout subtracts.
                Spacer(modifier = GlanceModifier.height(10f.dp * scale))

                // The header is shown only for more than one row, which matches the header
                // allowance in requiredHeightDp and weekLayout.
                Column(
                    modifier = GlanceModifier
                        .fillMaxWidth()
                        .visibleIf(layout.showWeekdayHeader)
                ) {
                    WidgetWeekdayHeaderRow(
                        week = anchorWeek,
                        calUtil = calUtil
                    )
                    Spacer(modifier = GlanceModifier.height(3f.dp * scale))
                }

                // Rows at or past layout.rows are still composed, but hidden and given no events.
                visibleRows.forEachIndexed { index, weekStart ->
                    val isOpenRow = index < layout.rows
                    val weekDays = (0 until 7).map { weekStart.calendarDayByAdding(it) }

                    WidgetWeekRow(
                        days = weekDays,
                        today = startDay,
                        eventsByDay = if (isOpenRow) dayInfoMap else emptyMap(),
                        cellWidth = layout.cellWidthDp,
                        cellHeight = layout.cellHeightDp,
                        highlightCurrentMonth = false,
                        holidayStyle = weekIndex,
                        cellSubdivisions = 28,
                        visible = isOpenRow,
                        calUtil = calUtil,
                        holidayUtil = holidayUtil,
                        preferences = preferences,
                        viewUtil = viewUtil,
                        modifier = GlanceModifier.defaultWeight()
                    )
                }
                Spacer(modifier = GlanceModifier.height(24.dp * scale))
            }

            // The footer and the headline share the bottom strip. The footer shows only when today
            // is in range, and the headline shows only when it is not, so the two never appear
            // together.
            Column(
                modifier = GlanceModifier
                    .fillMaxSize()
                    .visibleIf(ownerName != null && todayBetweenBounds)
            ) {
                Spacer(modifier = GlanceModifier.defaultWeight())
                WidgetOwnerFooterText(
                    ownerName = ownerName ?: "",
                    modifier = GlanceModifier
                        .height((42f).dp * scale)
                        .padding(start = 50f.dp * scale, top = 11f.dp * scale, end = 50f.dp * scale)
                )
            }

            // Drawn last, so it sits above the footer layer in the Box.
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
    // Snaps the chosen day back to the first day of its week, using calUtil's month model. With
    // stored 0 this gives the first day of the current week.
    return calUtil.calendarMonthFor(anchor.month, anchor.year).weekForDay(anchor)!!.days.first()
}

/**
 * Encodes an anchor for storage: 0 when today lies inside the block of `rows` weeks starting at
 * startDay, otherwise that start's date int. For example, with two rows, a start six days before
 * today gives 0, so the widget keeps following today.
 */
private fun storedStartDay(
    startDay: CalendarDay,
    rows: Int,
    today: CalendarDay
): Int {
    val endDay = startDay.calendarDayByAdding(rows * 7 - 1)
    val isBetweenStartAndEndDay =
        startDay.toDateInt() <= today.toDateInt() && today.toDateInt() <= endDay.toDateInt()
    return if (isBetweenStartAndEndDay) 0 else startDay.toDateInt()
}

/**
 * Natural height of the content at scale 1: the optional header with its 3 dp gap, the 10 dp top
 * space, the day cells, and the 24 dp bottom strip allowance. For example, with a 20 dp header and
 * 40 dp cells, two rows need 3+20+10+80+24 = 137 dp.
 */
private fun requiredHeightDp(context: Context, rows: Int): Float {
    val header = if (rows > 1) 3f + weekdayHeaderHeightDp(context) else 0f
    return header + 10f + dayCellHeightDp(context, 36f) * rows + 24f
}

private fun scaleForRows(context: Context, rows: Int, heightDp: Float): Float {
    // The ratio is capped at 1, so a tall widget never enlarges the content, while a short one
    // shrinks it. For example, 110 dp against 137 dp gives a scale of about 0.80.
    return (heightDp / requiredHeightDp(context, rows)).coerceAtMost(1f)
}

// Zellmaße aus der Widgetgröße; der Wochentagskopf erscheint nur bei mehr als einer Reihe.
private fun weekLayout(context: Context, size: DpSize, rows: Int): WeekLayout {
    val scale = scaleForRows(context, rows, size.height.value)
    val showWeekdayHeader = rows > 1
    val headerHeight = if (showWeekdayHeader) weekdayHeaderHeightDp(context, scale) + 3f * scale else 0f
    // 32 dp of horizontal padding (scaled) is split off before dividing by seven. At 320 dp wide
    // and scale 1, each cell is about 41.1 dp.
    val cellWidth = (size.width.value - 32f * scale) / 7f
    // The remaining height after the scaled top and bottom space and the header is shared equally
    // among the visible rows.
    val cellHeight = (size.height.value - 34f * scale - headerHeight) / rows
    return WeekLayout(
        rows = rows,
        scale = scale,
        showWeekdayHeader = showWeekdayHeader,
        cellWidthDp = cellWidth,
        cellHeightDp = cellHeight
    )
}

/**
 * Bottom strip with back arrow, headline and forward arrow. Each sends a broadcast carrying the
 * row count, so the receiver can shift the anchor by whole blocks.
 */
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
            // The back arrow is hidden while today is in range. Together with the clamp in
            // weekStartDay, this stops paging back past the current week.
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
            // Tapping the headline sends CURRENT_WEEKS, which resets the view to today. It is only
            // shown when today is out of range.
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
            // This spacer is hidden along with the headline, so the forward arrow is pushed to the
            // right edge by the first spacer alone.
            Spacer(modifier = GlanceModifier.defaultWeight().visibleIf(!startDayInRange))
            // The forward arrow is always shown, so the user can page ahead without limit.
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

/**
 * Reads the stored anchor, normalizes it to a week start with the clamp to today, moves it back
 * `rows` weeks, and stores it in encoded form. If the result lands before today's week, the next
 * read clamps it back to today.
 */
internal suspend fun showPreviousWeeks(context: Context, appWidgetId: Int, rows: Int) {
    initAppModule(context)
    val calUtil = appModuleInstance.calendarModule.calUtil
    val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
    val today = CalendarDay.fromDate(Date())
    updateAppWidgetState(context, glanceId) {
        val stored = it[WeekGlanceWidget.startDayKey] ?: 0
        val weeks = weekStartDay(stored, today, calUtil)
        it[WeekGlanceWidget.startDayKey] = storedStartDay(
            weeks.calendarDayByAdding(-rows * 7),
            rows,
            today
        )
    }
    WeekGlanceWidget().pushUpdate(context, glanceId)
}

/**
 * Clears the anchor, so the next render starts at the week of today.
 */
internal suspend fun showCurrentWeeks(context: Context, appWidgetId: Int) {
    initAppModule(context)
    val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
    updateAppWidgetState(context, glanceId) {
        it[WeekGlanceWidget.startDayKey] = 0
    }
    WeekGlanceWidget().pushUpdate(context, glanceId)
}

/**
 * Same as showPreviousWeeks, but moves forward `rows` weeks. With two rows starting in today's
 * week, the stored value becomes the date int 14 days later.
 */
internal suspend fun showNextWeeks(context: Context, appWidgetId: Int, rows: Int) {
    initAppModule(context)
    val calUtil = appModuleInstance.calendarModule.calUtil
    val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
    val today = CalendarDay.fromDate(Date())
    updateAppWidgetState(context, glanceId) {
        val stored = it[WeekGlanceWidget.startDayKey] ?: 0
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
    // The date is included in the data URI so that intents for different widgets or days are not
    // treated as equal by Intent.filterEquals. The date is also passed as an extra.
    data = Uri.parse("zentalin-widget://week/$appWidgetId/open?date=${openDay.toDateInt()}")
    putExtra(Constants.WIDGET_OPEN_DATE_INT, openDay.toDateInt())
}

/**
 * The widget id and action in the data URI keep each widget's button intents distinct, while the
 * extras carry the id and row count for the receiver.
 */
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
