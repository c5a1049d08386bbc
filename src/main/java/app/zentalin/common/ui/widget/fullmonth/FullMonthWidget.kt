/*
 * A home-screen widget that shows one calendar month as a grid, with arrows to page between
 * months. FullMonthWidget loads everything in loadContent: it injects its dependencies, reads this
 * widget's month offset from Glance preferences state, works out the month and fetches its events.
 * It then returns a composable lambda, which both provideGlance and buildRemoteViews render. The
 * title-row taps send broadcasts to FullMonthWidgetReceiver; showPreviousMonth, showNextMonth and
 * showCurrentMonth change the stored offset and push a redraw. A daily WorkManager job keeps the
 * today highlight current.
 */
package app.zentalin.common.ui.widget.fullmonth

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.zentalin.event.domain.models.Event
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.common.domain.MigrationRepository
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CalendarMonth
import app.zentalin.common.ui.widget.LocalWidgetDarkMode
import app.zentalin.common.ui.widget.composeRemoteViews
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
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
import androidx.glance.layout.width
import androidx.glance.text.Text
import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.widget.WidgetOwnerFooterText
import app.zentalin.common.ui.widget.WidgetWeekRow
import app.zentalin.common.ui.widget.WidgetMigrationContent
import app.zentalin.common.ui.widget.WidgetWeekdayHeaderRow
import app.zentalin.common.ui.widget.WidgetWeekendBackground
import app.zentalin.common.ui.widget.dayNightColor
import app.zentalin.common.ui.widget.pushUpdate
import app.zentalin.common.ui.widget.visibleIf
import app.zentalin.common.ui.widget.weekdayHeaderHeightDp
import app.zentalin.common.ui.widget.widgetBoldTextStyle
import app.zentalin.common.ui.widget.widgetMediumTextStyle
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences

/**
 * Full month home-screen widget showing a single calendar month.
 */
class FullMonthWidget : GlanceAppWidget() {

    /**
     * Exact mode composes for the widget's real size, so LocalSize in FullMonthContent gives the
     * true dp width and height that the cell sizes are computed from.
     */
    override val sizeMode = SizeMode.Exact

    /**
     * Preferences-backed state holds monthOffsetKey separately for each widget instance, so each
     * placed widget can page on its own.
     */
    override val stateDefinition: GlanceStateDefinition<*> =
        PreferencesGlanceStateDefinition

    /**
     * Loading happens before provideContent, so all suspend work is done outside composition and
     * the content lambda only draws data it has already loaded.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        val content = loadContent(context, appWidgetId)
        provideContent { content() }
    }

    /**
     * Renders current widget content to RemoteViews.
     * See [app.zentalin.common.ui.widget.composeRemoteViews].
     */
    suspend fun buildRemoteViews(context: Context, appWidgetId: Int): RemoteViews {
        val content = loadContent(context, appWidgetId)
        return composeRemoteViews(
            context,
            AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId),
            content
        )
    }

    /**
     * The order matters: initAppModule must run before appModuleInstance is read, and inject must
     * run before any lateinit field is touched, or a field access throws. Every value the lambda
     * needs is captured eagerly here.
     */
    private suspend fun loadContent(context: Context, appWidgetId: Int): @Composable () -> Unit {
        initAppModule(context)
        inject(appModuleInstance)
        // Don't load the widget while a data migration is pending.
        if (migrationRepository.isMigrationNeeded()) {
            // Returns early before scheduling the refresh or reading state, so a pending migration
            // shows only the migration notice.
            return { WidgetMigrationContent() }
        }
        val today = CalendarDay.fromDate(Date())
        // This runs on every render, so each redraw also re-times the daily refresh from the
        // current moment.
        scheduleMidnightRefresh(today, context)

        //Read current state
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
        val prefs = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)
        // A missing key means the widget has never been paged, so it shows the current month.
        val monthOffset = prefs[monthOffsetKey] ?: 0

        val month = monthForOffset(today, monthOffset)
        val config = WidgetCalendarConfig.load(context, appWidgetId)

        //Load events
        val events = loadWidgetEvents(
            selection = config,
            rangeStart = month.weeks.first().days.first(),
            rangeEnd = month.weeks.last().days.last(),
            zentalinEventRepository = zentalinEventRepository,
            androidEventRepository = androidEventRepository,
            proFeaturesActive = proFeaturesActive,
            calUtil = calUtil
        )

        //Load footer text
        val ownerFooter = widgetOwnerFooter(config, calendarRepository, sharedCalendarRepository)
        val widgetDarkMode = preferences.getWidgetDarkMode(appWidgetId)
        val widgetAlpha = preferences.getWidgetAlpha(appWidgetId)
        // The dark-mode flag is supplied as a composition local, so nested widget helpers can read
        // it without it being passed through every call.
        return {
            CompositionLocalProvider(LocalWidgetDarkMode provides widgetDarkMode) {
                val background = widgetBackground(widgetAlpha, widgetDarkMode)
                FullMonthContent(
                    appWidgetId, month, today, events, ownerFooter,
                    widgetAlpha, background, calUtil, holidayUtil, preferences, viewUtil
                )
            }
        }
    }

    /** The calendar month shown for [monthOffset] months away from [today]'s month. */
    private fun monthForOffset(today: CalendarDay, monthOffset: Int): CalendarMonth {
        val index = today.year * 12 + (today.month - 1) + monthOffset
        return calUtil.calendarMonthFor(Math.floorMod(index, 12) + 1, Math.floorDiv(index, 12))
    }

    /**
     * Refresh once per day, shortly after the next midnight, so that "today" stays correct.
     */
    private fun scheduleMidnightRefresh(today: CalendarDay, context: Context) {
        val nextDayStart = today.calendarDayByAdding(1).toDate()
        val request = PeriodicWorkRequestBuilder<WidgetFullMonthRefreshWorker>(
            24,
            TimeUnit.HOURS
        )
            .setInitialDelay(nextDayStart.time - System.currentTimeMillis() + 100, TimeUnit.MILLISECONDS)
            .addTag("FULL_MONTH_WIDGET_REFRESH_TAG")
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "FULL_MONTH_WIDGET_REFRESH_TAG",
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
        Log.d("schedule next full month widget update for: $nextDayStart")
    }

    /**
     * This must be called before loadContent reads any field below. showPreviousMonth and the
     * other paging functions create fresh instances, and those work because loadContent injects
     * again each time.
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

    companion object {
        // 0 = current month; +1 / -1 = next / previous.
        val monthOffsetKey = intPreferencesKey("monthOffset")
    }
}

/**
 * Lays out the widget as stacked layers in one Box: an optional weekend background, the title row
 * with weekday header and a fixed six-row grid, and an optional owner footer pinned to the bottom.
 */
@Composable
internal fun FullMonthContent(
    appWidgetId: Int,
    month: CalendarMonth,
    day: CalendarDay,
    map: Map<Int, List<Event>>,
    ownerName: String?,
    dayCount: Int,
    backgroundRes: Int,
    calUtil: CalUtil,
    holidayUtil: HolidayUtil,
    preferences: Preferences,
    viewUtil: ViewUtil
) {
    val context = LocalContext.current
    val dpSize = LocalSize.current
    val weeksCount = month.weeks.size

    // Width is split into 7 day columns after removing 20 + 12 dp of horizontal space. For
    // example, a 300 dp wide widget gives (300 − 32) / 7 ≈ 38.3 dp per cell.
    val cellWidth = (dpSize.width.value - 20f - 12f) / 7f
    // Height removes the 40 dp title row, the weekday header and the 15 dp bottom spacer, then
    // divides the rest by the month's real week count, even though six rows are always emitted
    // below.
    val cellHeight = (dpSize.height.value - 40f - weekdayHeaderHeightDp(context) - 15f) / weeksCount
    // Tapping opens the app on today if today's month is the one shown, and otherwise on the 1st
    // of the shown month.
    val focusDay = if (day.month == month.month && day.year == month.year) day else month.calendarDayForDay(1)

    Box(
        GlanceModifier
            .fillMaxSize()
            .appWidgetBackground()
            .background(ImageProvider(backgroundRes))
            .cornerRadius(R.dimen.widget_corner_radius)
            .clickable(actionStartActivity(fullMonthWidgetOpenIntent(context, appWidgetId, focusDay))),
    ) {
        // visibleIf keeps the weekend background in the tree, so the layer structure stays the
        // same whether or not it is shown.
        Box(GlanceModifier.fillMaxSize().visibleIf(dayCount > 0)) {
            WidgetWeekendBackground(
                week = month.weeks.first(),
                calUtil = calUtil,
            )
        }

        Column(GlanceModifier.fillMaxSize()) {
            TitleRow(
                appWidgetId = appWidgetId,
                month = month,
                calUtil = calUtil,
            )
            // defaultWeight gives the grid all the height left after the title row and the spacer.
            // The grid has its own click action, so taps between cells still open the app.
            Column(
                GlanceModifier
                    .fillMaxWidth()
                    .defaultWeight()
                    .clickable(actionStartActivity(fullMonthWidgetOpenIntent(context, appWidgetId, focusDay))),
            ) {
                WidgetWeekdayHeaderRow(month.weeks.first(), calUtil)

                // Always six rows; rows past the month's last week repeat it without data.
                for (i in 0 until 6) {
                    // Each extra row is still emitted, with no events and visible set to false, so
                    // the grid always keeps six rows whatever the month's week count.
                    val exists = i < month.weeks.size
                    val weekForRow = month.weeks.getOrElse(i) { month.weeks.last() }
                    WidgetWeekRow(
                        days = weekForRow.days,
                        today = day,
                        eventsByDay = if (exists) map else emptyMap(),
                        cellWidth = cellWidth,
                        cellHeight = cellHeight,
                        highlightCurrentMonth = true,
                        holidayStyle = dayCount,
                        cellSubdivisions = 42,
                        visible = exists,
                        calUtil = calUtil,
                        holidayUtil = holidayUtil,
                        preferences = preferences,
                        viewUtil = viewUtil,
                        modifier = GlanceModifier.defaultWeight(),
                    )
                }
            }
            // These 15 dp match the 15f subtracted in the cellHeight calculation.
            Spacer(GlanceModifier.height(15.dp))
        }

        // The spacer takes all free height, which pushes the owner text to the bottom edge. The
        // empty-string fallback is never seen, because the column is hidden when ownerName is
        // null.
        Column(GlanceModifier.fillMaxSize().visibleIf(ownerName != null)) {
            Spacer(GlanceModifier.defaultWeight())
            WidgetOwnerFooterText(ownerName ?: "", GlanceModifier.padding(bottom = 3.dp))
        }
    }
}

/**
 * Draws the 40 dp header: a previous-month arrow, the tappable month and year title that returns
 * to the current month, and a next-month arrow. Each tap sends its own broadcast action for this
 * appWidgetId.
 */
@Composable
private fun TitleRow(appWidgetId: Int, month: CalendarMonth, calUtil: CalUtil) {
    val context = LocalContext.current
    val textColor = dayNightColor(context, R.color.widget_text_primary_light, R.color.widget_text_primary_dark)
    val monthTitle = calUtil.formatMonthLong(month.calendarDayForDay(1))

    // The 40 dp height matches the 40f subtracted from the available height in FullMonthContent.
    Row(GlanceModifier.fillMaxWidth().height(40.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = GlanceModifier
                .width(48.dp)
                .fillMaxHeight()
                .clickable(actionSendBroadcast(fullMonthWidgetBroadcast(context, appWidgetId, "app.zentalin.widget.fullmonth.PREVIOUS_MONTH"))),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                provider = ImageProvider(R.drawable.widget_prev),
                contentDescription = null,
                colorFilter = ColorFilter.tint(textColor),
            )
        }

        Row(
            modifier = GlanceModifier
                .defaultWeight()
                .clickable(actionSendBroadcast(fullMonthWidgetBroadcast(context, appWidgetId, "app.zentalin.widget.fullmonth.CURRENT_MONTH"))),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The trailing space separates the bold month name from the year, which uses a lighter
            // style.
            Text(text = "$monthTitle ", style = widgetBoldTextStyle(textColor, 20.sp))
            Text(text = month.year.toString(), style = widgetMediumTextStyle(textColor, 20.sp))
        }

        Box(
            modifier = GlanceModifier
                .width(48.dp)
                .fillMaxHeight()
                .clickable(actionSendBroadcast(fullMonthWidgetBroadcast(context, appWidgetId, "app.zentalin.widget.fullmonth.NEXT_MONTH"))),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                provider = ImageProvider(R.drawable.widget_next),
                contentDescription = null,
                colorFilter = ColorFilter.tint(textColor),
            )
        }
    }
}

/**
 * Reads and writes the offset inside one updateAppWidgetState block, so each tap moves exactly one
 * month from the stored value, which counts as 0 if the key is unset.
 */
internal suspend fun showPreviousMonth(context: Context, appWidgetId: Int) {
    val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
    updateAppWidgetState(context, glanceId) { prefs ->
        prefs[FullMonthWidget.monthOffsetKey] = (prefs[FullMonthWidget.monthOffsetKey] ?: 0) - 1
    }
    // A new widget instance is used for the update; it injects its own dependencies when it loads
    // content.
    FullMonthWidget().pushUpdate(context, glanceId)
}

internal suspend fun showNextMonth(context: Context, appWidgetId: Int) {
    val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
    updateAppWidgetState(context, glanceId) { prefs ->
        prefs[FullMonthWidget.monthOffsetKey] = (prefs[FullMonthWidget.monthOffsetKey] ?: 0) + 1
    }
    FullMonthWidget().pushUpdate(context, glanceId)
}

internal suspend fun showCurrentMonth(context: Context, appWidgetId: Int) {
    val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
    // Resets straight to 0 without reading the current value, whatever offset was stored.
    updateAppWidgetState(context, glanceId) { prefs -> prefs[FullMonthWidget.monthOffsetKey] = 0 }
    FullMonthWidget().pushUpdate(context, glanceId)
}

private fun fullMonthWidgetOpenIntent(
    context: Context,
    appWidgetId: Int,
    openDay: CalendarDay,
): Intent {
    // The date goes in both the data URI and an extra. Because the URI also holds the widget id
    // and date, intents for different widgets or days are not equal under Intent.filterEquals, so
    // their pending intents stay separate.
    return Intent(context, LauncherActivity::class.java)
        .setData(Uri.parse("zentalin-widget://fullmonth/$appWidgetId/open?date=${openDay.toDateInt()}"))
        .putExtra(Constants.WIDGET_OPEN_DATE_INT, openDay.toDateInt())
}

private fun fullMonthWidgetBroadcast(
    context: Context,
    appWidgetId: Int,
    action: String,
): Intent {
    // Putting the widget id and action in the data URI makes each widget's previous, current and
    // next intents distinct under Intent.filterEquals. Without that, the platform could reuse one
    // PendingIntent for several of them.
    return Intent(context, FullMonthWidgetReceiver::class.java)
        .setAction(action)
        .setData(Uri.parse("zentalin-widget://fullmonth/$appWidgetId/$action"))
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
}
