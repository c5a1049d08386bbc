package app.zentalin.common.ui.widget.week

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
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.common.domain.MigrationRepository
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.widget.WidgetWeekRefreshWorker
import app.zentalin.common.ui.widget.composeRemoteViews
import app.zentalin.common.ui.widget.localWidgetDarkMode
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

class WeekGlanceWidget : GlanceAppWidget() {

    /**
     * The preferences state store holds per-widget values such as startDayKey, which loadContent
     * reads back through getAppWidgetState.
     */
    override val stateDefinition: GlanceStateDefinition<*>? = PreferencesGlanceStateDefinition

    // Content is composed for the exact size of the widget.
    override val sizeMode: SizeMode.Exact = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        val dataPreprocessFunction = loadContent(context, appWidgetId)
        // Glance-driven updates always show two rows, while the row choices above only apply to
        // buildRemoteViews.
        provideContent { dataPreprocessFunction(2) }
    }

    /**
     * Builds the widget's RemoteViews. Below API 31 and for legacy week widgets the
     * row count is guessed from the widget height. Otherwise the rows are laid out
     * by the launcher cell height, or two rows are shown when it is unknown.
     */
    suspend fun buildRemoteViews(context: Context, appWidgetId: Int): Any? {
        // This must run before isLegacyWeekWidget, because loadContent is what injects the
        // preferences field used there.
        val dataPreprocessFunction = loadContent(context, appWidgetId)
        val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (isLegacyWeekWidget(appWidgetId, preferences)) {
                // Legacy widgets guess their row count from the height, like the pre-12 branch.
                composeRemoteViews(context, options) {
                    dataPreprocessFunction(guessRowsForHeight(LocalSize.current.height))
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
                dataPreprocessFunction(guessRowsForHeight(LocalSize.current.height))
            }
        }
    }

    private suspend fun loadContent(context: Context, appWidgetId: Int): @Composable (Int) -> Unit {
        // Dependencies are initialised and injected here because every lateinit field below is
        // read afterwards. Reading one before inject throws.
        initAppModule(context)
        inject(appModuleInstance)

        // While a migration is pending, the widget renders nothing and no midnight refresh is
        // scheduled.
        if (migrationRepository.isMigrationNeeded()) {
            return {}
        }

        val today = CalendarDay.fromDate(Date())
        scheduleMidnightRefresh(today, context)

        // Widget state is keyed by GlanceId, so the platform id is mapped back before the state is
        // read.
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
        val prefs = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)
        // With no stored start day for this widget, 0 is used.
        val weekStartDay = prefs[startDayKey] ?: 0
        val dateStart = weekStartDay(weekStartDay, today, calUtil)

        val calendarConfig = WidgetCalendarConfig.load(context, appWidgetId)
        // Adding 27 days gives four full weeks counted from the start day, for example day 1
        // through day 28, which bounds the event query.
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

        // The loaded data is captured once here; only the row count is left to the caller, so the
        // different layout paths can reuse the same content.
        return { rows ->
            CompositionLocalProvider(localWidgetDarkMode provides widgetDarkMode) {
                val tone = widgetBackground(alpha, widgetDarkMode)
                WeekContent(
                    appWidgetId = appWidgetId,
                    rows = rows,
                    dateStart = dateStart,
                    today = today,
                    eventsMap = eventsMap,
                    footer = footer,
                    alpha = alpha,
                    tone = tone,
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
        // The initial delay runs to the start of tomorrow plus 100 ms, so the first refresh lands
        // just after midnight rather than just before it. For example, at 23:00 the delay is about
        // 3,600,100 ms; after that the work repeats every 24 hours.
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
        // Unique work with the UPDATE policy replaces the one named request on every content load
        // instead of stacking a new periodic job per render or per widget.
        workManager.enqueueUniquePeriodicWork("WEEK_WIDGET_REFRESH_TAG", ExistingPeriodicWorkPolicy.UPDATE, workRequest)

        Log.d("schedule next week widget update for: $nextTargetDate")
    }

    companion object {
        /**
         * This key name is persisted in each widget's preferences state, so renaming it loses the
         * start days already saved.
         */
        val startDayKey = intPreferencesKey("startDay")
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
