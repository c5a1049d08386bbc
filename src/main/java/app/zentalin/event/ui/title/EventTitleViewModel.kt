/*
 * Backs an event-title editor that tracks the typed title and whether the autocomplete list is
 * open, and suggests past events for unsaved events. Edits go into `inputs`. For unsaved events,
 * the trimmed title is debounced and searched in two services at once. The results are moved onto
 * `selectedDay`, deduplicated and merged with `inputs` into `uiState`. The placeholder title is
 * treated as an empty title throughout.
 */
package app.zentalin.event.ui.title

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.main.di.AppModule
import app.zentalin.search.domain.SearchService
import app.zentalin.search.domain.SearchServiceConfiguration
import app.zentalin.search.domain.toLocalDate
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.abs
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class EventTitleViewModel(
    title: String,
    private val selectedDay: CalendarDay,
    private val unsaved: Boolean,
    private val untitled: String,
    private val zentalinSearchService: SearchService,
    private val externalSearchService: SearchService,
) : ViewModel() {
    /**
     * Mapping the placeholder to "" makes the field start blank and makes change detection compare
     * against an empty title.
     */
    private val originalTitle = if (title == untitled) "" else title

    /**
     * The list starts open only when there is a non-blank starting title.
     */
    private val inputs = MutableStateFlow(
        EventTitleInputs(
            title = originalTitle,
            showsAutocompleteList = originalTitle.isNotBlank(),
        )
    )

    private val pastEvents: StateFlow<List<Event>> =
        if (unsaved) {
            // Trimming before `distinctUntilChanged` means edits that only add surrounding spaces
            // start no search, and `mapLatest` cancels a search still running when a newer query
            // arrives.
            inputs
                .map { it.title.trim() }
                .distinctUntilChanged()
                .debounce(QUERY_DEBOUNCE)
                .mapLatest(::searchPastEvents)
                .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
        } else {
            // Saved events never get suggestions.
            flowOf(emptyList<Event>())
                .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
        }

    /**
     * The initial value is computed at once, so collectors get a state before the first search
     * finishes.
     */
    val uiState: StateFlow<EventTitleUiState> = combine(inputs, pastEvents) { inputs, pastEvents ->
        createUiState(inputs, pastEvents)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = createUiState(
            inputs = inputs.value,
            pastEvents = emptyList(),
        ),
    )

    fun handleUiEvent(uiEvent: EventTitleUiEvent) {
        when (uiEvent) {
            is EventTitleUiEvent.TitleChanged -> {
                // Any typing reopens the list, which hides the prompt computed in `createUiState`.
                inputs.update { currentState ->
                    currentState.copy(
                        title = uiEvent.title,
                        showsAutocompleteList = true,
                    )
                }
            }

            is EventTitleUiEvent.ShowPastEvents -> {
                inputs.update { currentState ->
                    currentState.copy(showsAutocompleteList = true)
                }
            }
        }
    }

    /**
     * The title is trimmed only for the checks. With original "Gym" and input "Gym ", the second
     * argument is true and the third is false. The fifth is true only for an unsaved event whose
     * list is closed while suggestions exist.
     */
    private fun createUiState(inputs: EventTitleInputs, pastEvents: List<Event>): EventTitleUiState {
        val title = inputs.title.trim()
        val originalTitle = originalTitle.trim()
        return EventTitleUiState(
            inputs.title,
            title.isNotEmpty(),
            title != originalTitle,
            inputs.showsAutocompleteList,
            unsaved && !inputs.showsAutocompleteList && pastEvents.isNotEmpty(),
            pastEvents,
        )
    }

    /**
     * Both sources are searched concurrently. Zentalin results always come before external ones,
     * and events titled with the placeholder are dropped.
     */
    private suspend fun searchPastEvents(query: String): List<Event> = coroutineScope {
        // The second flag is true only for an empty query.
        val configuration = SearchServiceConfiguration(
            EventType.Event,
            query.isEmpty(),
            false,
        )
        val zentalinResults = async { zentalinSearchService.search(query, configuration) }
        val externalResults = async { externalSearchService.search(query, configuration) }
        val referenceDate = CalendarDay(LocalDate.now()).toDateInt()
        // Events modified most recently come first, and ties go to the date nearest today. With
        // equal `localLastModified` and date distances 3 and 10, the distance-3 event comes first.
        val comparator = compareByDescending<Event> { it.localLastModified }
            .thenBy { abs(referenceDate - it.date) }

        val zentalinEvents = rebasedEvents(zentalinResults.await().sortedWith(comparator))
        // Read-only external events are excluded before sorting.
        val externalEvents = rebasedEvents(
            externalResults.await()
                .filter { !it.isReadOnly }
                .sortedWith(comparator)
        )

        (zentalinEvents + externalEvents).filter { it.title != untitled }
    }

    /**
     * Deduplication runs after rebasing, so events that differed only by date collapse and the
     * first one after sorting is kept. Each source is deduplicated on its own, so a Zentalin event
     * and an external event may both remain.
     */
    private fun rebasedEvents(events: List<Event>): List<Event> {
        val seen = mutableSetOf<EventContentKey>()
        return events
            .map { rebased(it, selectedDay) }
            .filter { seen.add(EventContentKey(it)) }
    }

    // Moves the event to the given day while keeping its length in days.
    private fun rebased(event: Event, day: CalendarDay): Event {
        // An event from the 5th to the 7th has a duration of 2, so on the 10th it ends on the
        // 12th.
        val duration = ChronoUnit.DAYS.between(
            event.startDay.toLocalDate(),
            event.endDay.toLocalDate(),
        ).toInt()
        return event.copy(
            date = day.toDateInt(),
            endDate = day.calendarDayByAdding(duration).toDateInt(),
        )
    }

    // Identifies events with the same visible content, used to drop duplicates.
    private data class EventContentKey(
        val title: String,
        val startTime: Double,
        val endTime: Double,
        val allDay: Boolean,
        val calendarId: CalendarId,
    ) {
        /**
         * All-day events get zero times, so leftover time values don't keep them apart.
         */
        constructor(event: Event) : this(
            title = event.title.trim(),
            startTime = if (event.allDay) 0.0 else event.startTime,
            endTime = if (event.allDay) 0.0 else event.endTime,
            allDay = event.allDay,
            calendarId = event.calendar.calendarId,
        )
    }

    /**
     * The placeholder is read from string resources, so it follows the device language.
     */
    object Factory {
        fun create(
            title: String,
            selectedDay: CalendarDay,
            unsaved: Boolean,
            appModule: AppModule,
        ): EventTitleViewModel = EventTitleViewModel(
            title = title,
            selectedDay = selectedDay,
            unsaved = unsaved,
            untitled = appModule.context.getString(R.string.Untitled),
            zentalinSearchService = appModule.searchModule.zentalinSearchService,
            externalSearchService = appModule.searchModule.externalSearchService,
        )
    }

    private companion object {
        /**
         * A search waits until the query has been stable for this long.
         */
        private val QUERY_DEBOUNCE = 100.milliseconds
    }
}
