/*
 * Merges four observed streams for one calendar day into a single DaySelectionUiState exposed as a
 * StateFlow: device calendar events, the app's own events, the ad flag and the count of
 * non-deleted Job calendars. The nested Factory builds an instance for a given day and takes each
 * repository from the AppModule graph.
 */
package app.zentalin.event.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.appconfig.domain.ShouldShowAdsUseCase
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.main.di.AppModule

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn

class DaySelectionViewModel internal constructor(
    private val day: CalendarDay,
    private val zentalinEventRepository: ZentalinEventRepository,
    private val androidEventRepository: AndroidEventRepository,
    private val shouldShowAds: ShouldShowAdsUseCase,
    private val calendarRepository: CalendarRepository,
) : ViewModel() {
    /**
     * combine emits only after every source has emitted at least once, so collectors see the
     * default DaySelectionUiState() until then. WhileSubscribed(0) stops the upstream flows as
     * soon as the last collector leaves and restarts them on the next subscription.
     * hasMultipleJobs is true only when the count is two or more: 1 gives false, 2 gives true.
     */
    val uiState: StateFlow<DaySelectionUiState> = combine(
        androidEventRepository
            .observeEventsForSelectedCalendars(day)
            .distinctUntilChanged(),
        zentalinEventRepository
            .observeEventsForSelectedCalendars(day),
        shouldShowAds
            .observe()
            .distinctUntilChanged(),
        calendarRepository
            .observeCalendarCountForTypeNotDeleted(type = CalendarType.Job)
    ) { androidEvents, events, showAds, jobCalendarsCount ->
        DaySelectionUiState(
            androidEvents = androidEvents,
            events = events,
            showAd = showAds,
            hasMultipleJobs = jobCalendarsCount > 1
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(0),
        initialValue = DaySelectionUiState()
    )

    class Factory(private val appModule: AppModule) {
        // Each call builds a new ViewModel bound to the given day, so a different day needs its
        // own instance.
        fun create(day: CalendarDay) = DaySelectionViewModel(
            day = day,
            zentalinEventRepository = appModule.eventModule.zentalinEventRepository,
            androidEventRepository = appModule.eventModule.androidEventRepository,
            shouldShowAds = appModule.appConfigModule.shouldShowAds,
            calendarRepository = appModule.calendarModule.calendarRepository
        )
    }
}
