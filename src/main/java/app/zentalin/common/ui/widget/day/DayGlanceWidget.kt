package app.zentalin.common.ui.widget.day

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.zentalin.common.domain.MigrationRepository
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.dateByAddingDays
import app.zentalin.common.ui.widget.LocalWidgetDarkMode
import app.zentalin.common.ui.widget.WidgetDayRefreshWorker
import app.zentalin.common.ui.widget.composeRemoteViews
import app.zentalin.common.ui.widget.settings.WidgetCalendarConfig
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.endDate
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import kotlinx.coroutines.flow.first
import java.util.Date
import java.util.concurrent.TimeUnit

class DayGlanceWidget : GlanceAppWidget() {

    private lateinit var migrationRepository: MigrationRepository
    private lateinit var zentalinEventRepository: ZentalinEventRepository
    private lateinit var androidEventRepository: AndroidEventRepository
    private lateinit var proFeaturesActive: ProFeaturesActiveUseCase
    private lateinit var preferences: Preferences
    private lateinit var calUtil: CalUtil
    private lateinit var holidayUtil: HolidayUtil
    private lateinit var viewUtil: ViewUtil

    override val sizeMode = SizeMode.Exact

    override val stateDefinition: GlanceStateDefinition<*> = PreferencesGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        // The Glance id is mapped to the platform widget id because the preferences and calendar
        // selection are stored per widget id.
        val content = loadContent(context, appWidgetId)
        provideContent { content() }
    }

    /** Renders the widget content for the given widget id into RemoteViews. */
    suspend fun buildRemoteViews(context: Context, appWidgetId: Int): RemoteViews {
        val content = loadContent(context, appWidgetId)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // The widget's options bundle carries the size that the RemoteViews are composed for.
        val options: Bundle = appWidgetManager.getAppWidgetOptions(appWidgetId)
        return composeRemoteViews(context, options, content)
    }

    private suspend fun loadContent(context: Context, appWidgetId: Int): @Composable () -> Unit {
        // The module must be initialised before inject, or reading the lateinit fields below
        // throws.
        initAppModule(context)
        inject(appModuleInstance)

        // While a migration is pending, the widget renders nothing rather than reading data in an
        // old format.
        if (migrationRepository.isMigrationNeeded()) {
            return { }
        }

        // Events and settings are loaded here, outside composition, so the returned lambda only
        // renders values that are already fixed.
        val loaded = loadEvents(context, appWidgetId)

        val darkMode = preferences.getWidgetDarkMode(appWidgetId)
        val alpha = preferences.getWidgetAlpha(appWidgetId)
        val imageEnabled = preferences.getWidgetImageEnabled(appWidgetId)

        return {
            CompositionLocalProvider(LocalWidgetDarkMode provides darkMode) {
                DayContent(
                    loaded,
                    darkMode,
                    alpha,
                    imageEnabled,
                    calUtil,
                    holidayUtil,
                    preferences,
                    viewUtil
                )
            }
        }
    }

    private suspend fun loadEvents(context: Context, appWidgetId: Int): DayEvents {
        val today = CalendarDay.fromDate(Date())
        val tomorrow = today.calendarDayByAdding(1)

        val selection = WidgetCalendarConfig.load(context, appWidgetId)
        val todayEvents = eventsForDay(today, selection)
        // Timed events disappear once their end has passed. All-day events stay for the whole day.
        val filteredToday = todayEvents.filter {
            it.endDate(null).after(Date()) || it.allDay
        }

        // Tomorrow's events are only shown once nothing is left for today
        val filteredTomorrow = if (filteredToday.isNotEmpty()) {
            emptyList()
        } else {
            eventsForDay(tomorrow, selection)
        }

        // Both lists are passed, but only one of them is ever non-empty.
        scheduleRefresh(filteredToday + filteredTomorrow, context, appWidgetId)

        return DayEvents(
            today,
            filteredToday,
            tomorrow,
            filteredTomorrow,
        )
    }

    private fun scheduleRefresh(
        allEvents: List<Event>,
        context: Context,
        appWidgetId: Int
    ) {
        // The refresh fires at the earliest end time of a timed event, and never later than
        // midnight. For example, at 14:00 with one event ending 15:30 and one all-day event, the
        // delay is about 1.5 h plus 100 ms.
        val startOfTomorrow = CalendarDay.fromDate(Date()).toDate().dateByAddingDays(1)
        val baseDate = allEvents.fold(startOfTomorrow) { base, e ->
            if (e.allDay) base else minOf(base, e.endDate(null))
        }

        val workManager = WorkManager.getInstance(context)
        Log.d("schedule next day widget $appWidgetId update for: $baseDate")
        val request = OneTimeWorkRequestBuilder<WidgetDayRefreshWorker>()
            .setInitialDelay(baseDate.time - System.currentTimeMillis() + 100, TimeUnit.MILLISECONDS)
            .setInputData(
                Data.Builder().putInt("appWidgetId", appWidgetId).build()
            )
            .build()
        // REPLACE keeps one pending refresh per widget, so each render cancels the previous
        // schedule.
        workManager.enqueueUniqueWork(
            WidgetDayRefreshWorker.workName(appWidgetId),
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    private suspend fun eventsForDay(
        day: CalendarDay,
        calendarSelection: WidgetCalendarConfig.Selection,
    ): List<Event> {
        return if (calendarSelection.customCalendars) {
            // first() takes the current snapshot and does not keep observing.
            val zentalinEvents = zentalinEventRepository.observeEventsForAllCalendars(day, day)
                .first()
            val filtered = WidgetCalendarConfig.filterZentalinEvents(
                zentalinEvents,
                calendarSelection.zentalinCalendarIds
            )
            // The results are keyed by day.toDateInt(). A day with no entry yields an empty list.
            filtered[day.toDateInt()].orEmpty().let {
                // Android calendar events are added only when pro features are active and at least
                // one Android calendar is selected.
                if (!proFeaturesActive.get() || calendarSelection.androidCalendarIds.isEmpty()) it
                else {
                    val androidEvents = androidEventRepository
                        .findEventsForCalendarsInRange(day, day, calendarSelection.androidCalendarIds)
                    it + (androidEvents[day.toDateInt()] ?: emptyList())
                }
            }
        } else {
            // Without custom calendars, the app's own selected calendars and all Android events
            // for the day are combined.
            val zentalinEvents = zentalinEventRepository.findEventsForDayForSelectedCalendars(day)
            val androidEvents = androidEventRepository.findEventsForDay(day)
            zentalinEvents + androidEvents
        }
    }

    fun inject(appModule: AppModule) {
        migrationRepository = appModule.migrationRepository
        zentalinEventRepository = appModule.eventModule.zentalinEventRepository
        androidEventRepository = appModule.eventModule.androidEventRepositoryForWidget
        proFeaturesActive = appModule.proVerificationModule.proFeaturesActive
        preferences = appModule.preferences
        calUtil = appModule.calendarModule.calUtil
        holidayUtil = appModule.holidayUtil
        viewUtil = appModule.viewUtil
    }
}
