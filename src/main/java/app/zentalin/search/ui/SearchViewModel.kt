/*
 * Runs the search screen. Query and scope inputs are debounced and combined with change signals
 * from the search indexer and the Android calendar. Each combination restarts a search across two
 * search services, and the merged results are turned first into content and then into
 * SearchUiState. Selecting a result looks up the full event in the matching repository and sends a
 * navigation event through a channel, which the screen clears again with resetNavEvent. The search
 * flows start only while there are subscribers and stop 5 seconds after the last one leaves.
 */
package app.zentalin.search.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.main.di.AppModule
import app.zentalin.search.data.EventSearchIndexer
import app.zentalin.search.domain.SearchService
import app.zentalin.search.domain.SearchServiceConfiguration
import java.time.LocalDate
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SearchViewModel(
    private val zentalinSearchService: SearchService,
    private val externalSearchService: SearchService,
    private val zentalinEventRepository: ZentalinEventRepository,
    private val androidEventRepository: AndroidEventRepository,
    private val indexer: EventSearchIndexer?,
    private val uiStateFactory: SearchUiStateFactory,
    initialQuery: String,
) : ViewModel() {
    /**
     * With unlimited capacity, trySend only fails if the channel is closed, so navigation events
     * wait here until the screen collects them; null is sent as a reset marker.
     */
    private val navEventChannel = Channel<SearchNavEvent?>(Channel.UNLIMITED)
    /**
     * receiveAsFlow hands each event to one collector only, so a second collector would split the
     * events rather than see all of them.
     */
    val navEvent: Flow<SearchNavEvent?> = navEventChannel.receiveAsFlow()

    /**
     * This is the single source of query and scope. StateFlow skips values equal to the current
     * one, so setting the same query twice starts no new search.
     */
    private val inputs = MutableStateFlow(SearchInputs(query = initialQuery))

    // Drop the initial flow emission and map changes to a unit event
    private val androidEventChanges =
        androidEventRepository
            .observeEventsForSelectedCalendars(CalendarDay(LocalDate.now()))
            .drop(1)
            .map { }
            .debounce(EVENT_CHANGE_DEBOUNCE)

    /**
     * The leading Unit gives combine a value from this side at once. Without it, no search would
     * run until the first index or calendar change arrived.
     */
    private val eventChanges = merge(
        indexer?.indexChanges ?: emptyFlow(),
        androidEventChanges,
    ).onStart { emit(Unit) }

    /**
     * transformLatest cancels a running search whenever new inputs or a change signal arrive. For
     * example, typing "a" and then "ab" within 100 ms searches only "ab". Passing the current
     * result lets search tell a refresh of the same inputs from a new query.
     */
    private val searchResult: StateFlow<SearchResult?> =
        combine(
            inputs.debounce(QUERY_DEBOUNCE),
            eventChanges,
        ) { query, _ -> query }
            .transformLatest { query -> emitAll(search(query, searchResult.value)) }
            .flowOn(Dispatchers.Default)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * mapLatest drops content still being built for a result that a newer one has replaced; the
     * state holds null until the first result.
     */
    private val searchResultContent =
        searchResult
            .mapLatest { result -> uiStateFactory.createContent(result) }
            .flowOn(Dispatchers.Default)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * isSearching stays true until the first content arrives, which is at least QUERY_DEBOUNCE after
     * start.
     */
    val uiState = combine(
        inputs,
        searchResultContent,
    ) { query, content -> uiStateFactory.create(query, content) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = SearchUiState(query = initialQuery, isSearching = true),
        )

    /**
     * A selected suggestion is handled exactly like a typed query, through updateQuery.
     */
    fun handleUiEvent(event: SearchUiEvent) {
        when (event) {
            is SearchUiEvent.QueryChanged -> {
                updateQuery(event.query)
            }

            is SearchUiEvent.ScopeChanged -> {
                updateScope(event.scope)
            }

            is SearchUiEvent.SuggestionSelected -> {
                updateQuery(event.suggestion.content.text)
            }

            is SearchUiEvent.ResultSelected -> {
                openResult(event.item)
            }

            is SearchUiEvent.Close -> {
                navEventChannel.trySend(SearchNavEvent.CloseScreen)
            }
        }
    }

    /**
     * Each service flow emits null first, so combine can emit as soon as either service answers,
     * and the result is final only once both have answered. For a new query, a non-empty partial
     * result is shown early: if one service returns 3 events while the other is pending, those 3
     * appear, then the merged final list. For a refresh, only the final result passes, so the old
     * list stays until it is replaced. The first (null, null) pair is never final and is empty, so
     * it is always filtered out.
     */
    private fun search(inputs: SearchInputs, previousResult: SearchResult?): Flow<SearchResult> {
        val configuration = SearchServiceConfiguration(inputs.scope.eventType, inputs.query.isEmpty(), true)
        // The inputs match the previous result only when the run was set off by an index or
        // calendar change rather than by new inputs.
        val isRefresh = previousResult?.inputs == inputs
        return combine(
            flow<List<Event>?> {
                emit(null)
                emit(zentalinSearchService.search(inputs.query, configuration))
            }.flowOn(Dispatchers.IO),
            flow<List<Event>?> {
                emit(null)
                emit(externalSearchService.search(inputs.query, configuration))
            }.flowOn(Dispatchers.IO)
        ) { zentalinEvents, externalEvents ->
            val events = (zentalinEvents ?: emptyList()) + (externalEvents ?: emptyList())
            // The same occurrence can come from both services. distinctBy keeps the first copy,
            // which is the Zentalin one because it is listed first.
            SearchResult(
                inputs = inputs,
                events = events.distinctBy { it.occurrenceIdentifier },
                isFinalResult = zentalinEvents != null && externalEvents != null
            )
        }.filter { result ->
            result.isFinalResult || (!isRefresh && result.events.isNotEmpty())
        }
    }

    /**
     * Sending null lets the screen's collector clear a navigation event it has already handled.
     */
    fun resetNavEvent() {
        navEventChannel.trySend(null)
    }

    private fun updateQuery(query: String) {
        inputs.update { it.copy(query = query) }
    }

    private fun updateScope(scope: SearchScope) {
        inputs.update { it.copy(scope = scope) }
    }

    /**
     * If the repository finds no event, the coroutine returns and no navigation event is sent.
     */
    private fun openResult(item: SearchEventItem) {
        viewModelScope.launch {
            val originalEvent = item.event
            if (originalEvent.isExternalEvent) {
                val event =
                    androidEventRepository.findEventByUuid(
                        originalEvent.uuid,
                        null,
                        originalEvent.startDay,
                    ) ?: return@launch

                // Only recurring events that are not the root event open with their own range
                val showRange =
                    event.recurrenceRule != null &&
                        !androidEventRepository.isRecurringRootEvent(event)

                // For external events, the range days come from the looked-up event, and only for
                // recurring events that are not the root.
                navEventChannel.trySend(
                    SearchNavEvent.OpenEvent(
                        event,
                        originalEvent.startDay,
                        if (showRange) event.startDay else null,
                        if (showRange) event.endDay else null,
                    ),
                )
            } else {
                val event =
                    zentalinEventRepository.findEventByUuid(
                        originalEvent.uuid,
                        originalEvent.ownerUserId?.value,
                        originalEvent.startDay,
                    ) ?: return@launch

                // For Zentalin events, the range days come from the search hit itself, and only
                // when it is a recurrence instance.
                navEventChannel.trySend(
                    SearchNavEvent.OpenEvent(
                        event,
                        originalEvent.startDay,
                        if (originalEvent.isRecurrenceInstance) {
                            originalEvent.startDay
                        } else {
                            null
                        },
                        if (originalEvent.isRecurrenceInstance) {
                            originalEvent.endDay
                        } else {
                            null
                        },
                    ),
                )
            }
        }
    }

    /**
     * indexer may be null; then only Android calendar changes rerun the search.
     */
    class Factory(private val query: String) {
        fun create(appModule: AppModule): SearchViewModel =
            SearchViewModel(
                zentalinSearchService = appModule.searchModule.zentalinSearchService,
                externalSearchService = appModule.searchModule.externalSearchService,
                zentalinEventRepository = appModule.eventModule.zentalinEventRepository,
                androidEventRepository = appModule.eventModule.androidEventRepository,
                indexer = appModule.searchModule.eventSearchIndexer,
                uiStateFactory = appModule.searchModule.uiStateFactory,
                initialQuery = query,
            )
    }

    private companion object {
        /**
         * This delay is also the least time before the first content arrives, since the first
         * inputs pass through it too.
         */
        private val QUERY_DEBOUNCE = 100.milliseconds
        private val EVENT_CHANGE_DEBOUNCE = 300.milliseconds
    }
}
