/*
 * Combines three streams for one day into a single DaySelectionUiState held as a StateFlow: device
 * calendar events, app events of every EventType, and whether to show an ad. Each source passes
 * through distinctUntilChanged, so a repeated identical emission does not rebuild the state. The
 * nested Factory takes the repositories and ad use case from AppModule, so callers only supply the
 * day.
 */
package app.zentalin.calendar.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.calendar.domain.AndroidCalendarRepository
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.EventType
import app.zentalin.common.appconfig.domain.ShouldShowAdsUseCase
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.main.di.AppModule
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn

class DaySelectionViewModel(
    private val day: CalendarDay,
    private val calendarRepository: CalendarRepository,
    private val androidCalendarRepository: AndroidCalendarRepository,
    private val shouldShowAds: ShouldShowAdsUseCase,
) : ViewModel() {

    /**
     * WhileSubscribed() collects the sources only while something observes uiState and stops as
     * soon as the last observer leaves. Until all three flows have emitted once, observers see the
     * default DaySelectionUiState().
     */
    val uiState: StateFlow<DaySelectionUiState> = combine(
        androidCalendarRepository.observeEvents(day).distinctUntilChanged(),
        calendarRepository.observeEvents(day, types = EventType.entries).distinctUntilChanged(),
        shouldShowAds.observe().distinctUntilChanged(),
    ) { androidCalendarEvents, zentalinEvents, shouldShowAds ->
        DaySelectionUiState(
            androidEvents = androidCalendarEvents,
            events = zentalinEvents,
            showAd = shouldShowAds,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        DaySelectionUiState()
    )

    class Factory(
        private val appModule: AppModule,
    ) {
        // Each call builds a new view model for the given day; nothing here caches or reuses one.
        fun create(day: CalendarDay): DaySelectionViewModel {
            return DaySelectionViewModel(
                day = day,
                calendarRepository = appModule.calendarModule.calendarRepository,
                androidCalendarRepository = appModule.calendarModule.androidCalendarRepository,
                shouldShowAds = appModule.appConfigModule.shouldShowAds
            )
        }
    }
}
