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

/**
 * Full month home-screen widget showing a single calendar month.
 */
class FullMonthWidget : GlanceAppWidget() {

    override val sizeMode = SizeMode.Exact

    override val stateDefinition: GlanceStateDefinition<*> =
        PreferencesGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Content is fully loaded while suspending here, before provideContent. The composable
        // then only renders data that has already been prepared.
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

    private suspend fun loadContent(context: Context, appWidgetId: Int): @Composable () -> Unit {
        // The lateinit fields below are read later in this method, so the module must be
        // initialized and injected first. Reading a lateinit field before injection throws.
        initAppModule(context)
        inject(appModuleInstance)
        // Don't load the widget while a data migration is pending.
        if (migrationRepository.isMigrationNeeded()) {
            // This returns before the midnight refresh is scheduled, so no refresh worker is
            // enqueued while a migration is pending.
            return { FullMonthMigrationMessage() }
        }
        val today = CalendarDay.fromDate(Date())
        scheduleMidnightRefresh(today, context)

        //Read current state
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
        val prefs = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)
        // An absent key means the user has never paged, which falls back to the current month.
        val monthOffset = prefs[monthOffsetKey] ?: 0

        // Events are requested from the first day of the first week to the last day of the last
        // week, so the range covers every cell the grid shows.
        val month = monthForOffset(today, monthOffset)
        val config = WidgetCalendarConfig.load(context, appWidgetId)

        //Load events
        val events = loadWidgetEvents(
            config = config,
            from = month.weeks.first().days.first(),
            to = month.weeks.last().days.last(),
            zentalinEventRepository = zentalinEventRepository,
            androidEventRepository = androidEventRepository,
            proFeaturesActiveUseCase = proFeaturesActive,
            calUtil = calUtil
        )

        //Load footer text
        val ownerFooter = widgetOwnerFooter(config, calendarRepository, sharedCalendarRepository)
        // Dark mode and alpha are read per appWidgetId, so each placed widget keeps its own style.
        val widgetDarkMode = preferences.getWidgetDarkMode(appWidgetId)
        val widgetAlpha = preferences.getWidgetAlpha(appWidgetId)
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
        // Months are counted from a zero-based absolute index, so the offset can cross year
        // boundaries. For example, January (month 1) with offset -1 gives index year*12 - 1. Then
        // floorMod gives 11, so month 12, and floorDiv gives year - 1. Plain % and / would give a
        // negative month here.
        val index = today.year * 12 + (today.month - 1) + monthOffset
        return calUtil.calendarMonthFor(Math.floorMod(index, 12) + 1, Math.floorDiv(index, 12))
    }

    /**
     * Refresh once per day, shortly after the next midnight, so that "today" stays correct.
     */
    private fun scheduleMidnightRefresh(today: CalendarDay, context: Context) {
        val nextDayStart = today.calendarDayByAdding(1).toDate()
        // The initial delay runs until the start of the next day plus 100 ms, so the first run
        // lands just after midnight rather than just before it. The run then repeats every 24
        // hours.
        val request = PeriodicWorkRequestBuilder<WidgetFullMonthRefreshWorker>(
            24,
            TimeUnit.HOURS
        )
            .setInitialDelay(nextDayStart.time - System.currentTimeMillis() + 100, TimeUnit.MILLISECONDS)
            .addTag("FULL_MONTH_WIDGET_REFRESH_TAG")
            .build()
        // Each content load re-enqueues under the same unique name. UPDATE keeps a single request
        // and refreshes its timing, so repeated renders never stack extra workers.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "FULL_MONTH_WIDGET_REFRESH_TAG",
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
        Log.d("schedule next full month widget update for: $nextDayStart")
    }

    /**
     * This must run before any lateinit field below is read. It reassigns every field, so calling
     * it again simply swaps in the module's current instances.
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
