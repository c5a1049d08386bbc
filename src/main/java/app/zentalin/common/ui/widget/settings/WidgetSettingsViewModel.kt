/*
 * Backs the settings screen for one home-screen widget, identified by its app widget id. On
 * creation the view model reads the widget's Glance preferences state, its per-widget style values
 * from Preferences and the user's own and shared calendars, and publishes them as one
 * WidgetSettingsUiState. Each UI event changes that state and then writes it back, both to
 * Preferences and to the widget's Glance state, before forcing the matching widget type to redraw.
 * Screens read uiState and send changes only through handleUiEvent.
 */
package app.zentalin.common.ui.widget.settings

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.ui.widget.fullmonth.FullMonthWidgetReceiver
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.main.di.AppModule
import app.zentalin.sharing.domain.SharedCalendarRepository
import app.zentalin.widget.DayWidget
import app.zentalin.widget.WeekWidget
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WidgetSettingsViewModel(
    private val appWidgetId: Int,
    private val context: Context,
    private val preferences: Preferences,
    private val calendarRepository: CalendarRepository,
    private val sharedCalendarRepository: SharedCalendarRepository,
    private val widgetUtil: WidgetUtil,
) : ViewModel() {
    /**
     * Single source of truth; every event updates it atomically, and persist reads its latest
     * value.
     */
    private val _uiState = MutableStateFlow(WidgetSettingsUiState())
    val uiState: StateFlow<WidgetSettingsUiState> = _uiState.asStateFlow()

    init {
        // load runs once per view model instance.
        viewModelScope.launch {
            load()
        }
    }

    private suspend fun load() {
        // The Glance id for this app widget id is needed to reach the widget's own preferences
        // store.
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
        val state = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)

        // Only calendars whose ownerUserId is null are listed as the user's own; the first
        // emission is taken, so later changes are not observed.
        val zentalinCalendars = calendarRepository.observeCalendarsNotDeleted()
            .first()
            .filter { it.ownerUserId == null }

        val sharedCalendarsByOwner = sharedCalendarRepository.observeOwnersWithCalendars().first()
        // Sections are sorted by owner name so the order is stable between openings.
        val sharedCalendarSections = sharedCalendarsByOwner.map { (owner, calendars) ->
            WidgetSettingsUiState.SharedCalendarsSection(owner.name, calendars)
        }.sortedBy { it.ownerName }

        // A missing flag reads as false, and missing id sets become empty sets in the state below.
        val useCustomCalendars = state[WidgetCalendarConfig.customCalendarsKey] ?: false
        val savedZentalinIds = state[WidgetCalendarConfig.zentalinCalendarsKey]
        val savedAndroidIds = state[WidgetCalendarConfig.androidCalendarsKey]

        // The provider class name decides which preview and options appear; if the widget info or
        // provider is null, all three flags stay false.
        val widgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId)
        val className = widgetInfo?.provider?.className
        val isWeekWidget = className == WeekWidget::class.java.name
        val isFullMonthWidget = className == FullMonthWidgetReceiver::class.java.name
        val isDayWidget = className == DayWidget::class.java.name

        val darkMode = preferences.getWidgetDarkMode(appWidgetId)
        val backgroundAlpha = preferences.getWidgetAlpha(appWidgetId)
        val imageEnabled = preferences.getWidgetImageEnabled(appWidgetId)

        // Only Job and Event calendars are shown; own calendars of any other type are dropped.
        val jobCalendars = zentalinCalendars.filter { it.type == CalendarType.Job }
        val eventCalendars = zentalinCalendars.filter { it.type == CalendarType.Event }

        // The whole state is replaced at once, including the loading flag, which enables persist.
        _uiState.value = WidgetSettingsUiState(
            loading = false,
            showsWeekPreview = isWeekWidget,
            showsFullMonthPreview = isFullMonthWidget,
            showsBackgroundStyle = isDayWidget,
            darkMode = darkMode,
            backgroundAlpha = backgroundAlpha,
            backgroundImageEnabled = imageEnabled,
            customCalendars = useCustomCalendars,
            myJobs = jobCalendars,
            myCalendars = eventCalendars,
            sharedCalendars = sharedCalendarSections,
            selectedZentalinCalendarIds = savedZentalinIds ?: emptySet(),
            selectedAndroidCalendarIds = savedAndroidIds ?: emptySet(),
        )
    }

    /**
     * Each event changes the state synchronously and then launches a write of the resulting state.
     */
    fun handleUiEvent(event: WidgetSettingsUiEvent) {
        when (event) {
            // The three colour choices store -1, 1 and 0 in darkMode, which persist passes
            // unchanged to setWidgetDarkMode.
            WidgetSettingsUiEvent.DefaultColorClicked ->
                _uiState.update { it.copy(darkMode = -1) }

            WidgetSettingsUiEvent.DarkColorClicked ->
                _uiState.update { it.copy(darkMode = 1) }

            WidgetSettingsUiEvent.LightColorClicked ->
                _uiState.update { it.copy(darkMode = 0) }

            WidgetSettingsUiEvent.MoreTransparentClicked ->
                _uiState.update { it.copy(backgroundAlpha = (it.backgroundAlpha - 10).coerceAtLeast(0)) }

            WidgetSettingsUiEvent.LessTransparentClicked ->
                _uiState.update { it.copy(backgroundAlpha = (it.backgroundAlpha + 10).coerceAtMost(100)) }

            WidgetSettingsUiEvent.GradientBackgroundClicked ->
                _uiState.update { it.copy(backgroundImageEnabled = true) }

            WidgetSettingsUiEvent.PlainBackgroundClicked ->
                _uiState.update { it.copy(backgroundImageEnabled = false) }

            WidgetSettingsUiEvent.SameAsAppClicked ->
                _uiState.update { it.copy(customCalendars = false) }

            WidgetSettingsUiEvent.CustomClicked ->
                _uiState.update { it.copy(customCalendars = true) }

            is WidgetSettingsUiEvent.ZentalinCalendarClicked ->
                _uiState.update {
                    // Clicking toggles membership: with {a, b} selected, clicking b leaves {a},
                    // and clicking c gives {a, b, c}.
                    it.copy(
                        selectedZentalinCalendarIds = if (it.selectedZentalinCalendarIds.contains(event.selectionId)) {
                            it.selectedZentalinCalendarIds - event.selectionId
                        } else {
                            it.selectedZentalinCalendarIds + event.selectionId
                        }
                    )
                }

            is WidgetSettingsUiEvent.AndroidCalendarClicked ->
                _uiState.update {
                    // Same toggle as above, keyed by the Android calendar id.
                    it.copy(
                        selectedAndroidCalendarIds = if (it.selectedAndroidCalendarIds.contains(event.calendarId)) {
                            it.selectedAndroidCalendarIds - event.calendarId
                        } else {
                            it.selectedAndroidCalendarIds + event.calendarId
                        }
                    )
                }
        }
        // Each event starts its own write; every write stores the full state as read when that
        // write runs.
        viewModelScope.launch { persist() }
    }

    private suspend fun persist() {
        val state = _uiState.value
        // Events handled before load finishes change the state but are not written here; load
        // later replaces that state with the stored values.
        if (state.loading) return

        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)

        preferences.setWidgetDarkMode(appWidgetId, state.darkMode)
        preferences.setWidgetAlpha(appWidgetId, state.backgroundAlpha)
        // The background image setting is written only for the day widget, the only type that
        // shows that option.
        if (state.showsBackgroundStyle) {
            preferences.setWidgetImageEnabled(appWidgetId, state.backgroundImageEnabled)
        }

        // The same keys that load reads, so the next opening shows these choices.
        updateAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId) { prefs ->
            prefs.toMutablePreferences().apply {
                set(WidgetCalendarConfig.customCalendarsKey, state.customCalendars)
                set(WidgetCalendarConfig.zentalinCalendarsKey, state.selectedZentalinCalendarIds)
                set(WidgetCalendarConfig.androidCalendarsKey, state.selectedAndroidCalendarIds)
            }
        }

        // The widget type is looked up again so only the matching widget redraws; an unknown or
        // missing provider triggers no update.
        val widgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId)
        when (widgetInfo?.provider?.className) {
            WeekWidget::class.java.name -> widgetUtil.forceUpdateWeekWidget(appWidgetId)
            DayWidget::class.java.name -> widgetUtil.forceUpdateDayWidget(appWidgetId)
            FullMonthWidgetReceiver::class.java.name -> widgetUtil.forceUpdateFullMonthWidget(appWidgetId)
        }
    }

    class Factory(private val appModule: AppModule) {
        /**
         * Dependencies come from AppModule, and the application context is used so the view model
         * keeps no reference to the caller's context.
         */
        fun create(appWidgetId: Int, context: Context): WidgetSettingsViewModel {
            return WidgetSettingsViewModel(
                appWidgetId = appWidgetId,
                context = context.applicationContext,
                preferences = appModule.preferences,
                calendarRepository = appModule.calendarModule.calendarRepository,
                sharedCalendarRepository = appModule.sharingModule.sharedCalendarRepository,
                widgetUtil = appModule.widgetUtil,
            )
        }
    }
}
