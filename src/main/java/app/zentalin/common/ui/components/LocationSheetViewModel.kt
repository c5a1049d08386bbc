/*
 * Holds the state of a location-picking sheet: the typed text, place predictions from a search,
 * and recently used locations. All of it lives in one private State flow, which is mapped into the
 * UI state. UI events edit the text, start a search, clear recents or reload the location bias
 * that weights searches. Callers take either a resolved prediction or the raw typed text, then
 * call remember to add it to recents.
 */
package app.zentalin.common.ui.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.location.data.CurrentLocationProvider
import app.zentalin.location.data.PlacePrediction
import app.zentalin.location.data.PlacesService
import app.zentalin.location.data.RecentLocationsStore
import app.zentalin.main.di.AppModule
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.locationText
import com.google.android.libraries.places.api.model.LocationBias
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class LocationSheetViewModel(
    initialLocation: Location?,
    private val placesService: PlacesService,
    private val currentLocationProvider: CurrentLocationProvider,
    private val recentLocationsStore: RecentLocationsStore,
    private val appScope: CoroutineScope,
) : ViewModel() {
    /**
     * An empty initial string when no location is given; uiState compares the trimmed text against
     * it to set hasChanges.
     */
    private val initialText = initialLocation?.locationText().orEmpty()
    private val state = MutableStateFlow(State(initialText))
    /**
     * Stays null until the provider answers, so any search started before that runs without a
     * bias.
     */
    private var locationBias: LocationBias? = null

    init {
        viewModelScope.launch {
            // Recents load asynchronously, so the sheet first shows an empty recents list.
            state.update { it.copy(recents = recentLocationsStore.load()) }
        }
        loadLocationBias()
    }

    /**
     * The seed value is built from the current state, so collectors see a complete UI state before
     * the mapped flow emits.
     */
    val uiState: StateFlow<LocationSheetUiState> =
        state.map { uiState(it) }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), uiState(state.value))

    fun handleUiEvent(event: LocationSheetUiEvent) {
        when (event) {
            is LocationSheetUiEvent.UpdateText -> state.update {
                // Clearing predictions and searchedPhrase for new text makes uiState show the
                // search row again for that text.
                it.copy(text = event.value, predictions = emptyList(), searchedPhrase = null)
            }
            is LocationSheetUiEvent.Search -> search()
            is LocationSheetUiEvent.ClearRecents -> viewModelScope.launch {
                recentLocationsStore.clear()
                state.update { it.copy(recents = emptyList()) }
            }
            is LocationSheetUiEvent.LoadLocationBias -> loadLocationBias()
        }
    }

    /**
     * Blank text yields null; "  Paris " becomes a Location named "Paris" with no second line and
     * zero coordinates.
     */
    fun rawTextLocation(): Location? = state.value.text.trim()
        .takeIf { it.isNotEmpty() }
        ?.let(::rawLocation)

    /**
     * isResolving is true only while placesService.resolve runs, and uiState passes it on to the
     * UI.
     */
    suspend fun resolve(prediction: PlacePrediction): Location? {
        state.update { it.copy(isResolving = true) }
        val location = placesService.resolve(prediction)
        state.update { it.copy(isResolving = false) }
        return location
    }

    fun remember(location: Location) {
        // appScope is used rather than viewModelScope, so the write is not cancelled when this
        // ViewModel is cleared.
        appScope.launch {
            recentLocationsStore.add(location)
        }
    }

    private fun search() {
        val phrase = state.value.text.trim()
        if (phrase.isEmpty()) return
        // A Search event that arrives while another search runs is dropped, not queued.
        if (state.value.isSearching) return
        state.update { it.copy(isSearching = true) }
        viewModelScope.launch {
            val predictions = placesService.findPredictions(
                searchText = phrase,
                locationBias = locationBias,
            )
            // If the user typed "Par", searched, then changed it to "Pari", the "Par" results are
            // discarded and only the busy flag resets.
            state.update {
                // Results only apply if the text hasn't changed while searching
                if (it.text.trim() == phrase) {
                    it.copy(
                        predictions = predictions,
                        searchedPhrase = phrase,
                        isSearching = false,
                    )
                } else {
                    it.copy(isSearching = false)
                }
            }
        }
    }

    private fun loadLocationBias() {
        viewModelScope.launch {
            locationBias = currentLocationProvider.locationBias()
        }
    }

    private fun uiState(state: State): LocationSheetUiState {
        val trimmed = state.text.trim()
        // With no text, the sheet lists recents instead of a raw entry and predictions.
        if (trimmed.isEmpty()) {
            return LocationSheetUiState(
                text = state.text,
                hasChanges = trimmed != initialText.trim(),
                items = state.recents.map { LocationSheetItem.Recent(it) },
                showsClearRecents = state.recents.isNotEmpty(),
                isResolving = state.isResolving,
            )
        }

        val rawAddress = rawLocation(trimmed)
        // Drop predictions that repeat the typed text or an earlier prediction
        val seen = mutableSetOf(trimmed)
        // seen starts with the typed text, so a prediction whose text matches it is dropped, and
        // so is any later prediction repeating an earlier one.
        val uniquePredictions = state.predictions.filter { seen.add(locationText(it)) }
        // showsSearchRow stays true until a search for exactly the current trimmed text has
        // finished.
        return LocationSheetUiState(
            text = state.text,
            hasChanges = trimmed != initialText.trim(),
            items = listOf(LocationSheetItem.Raw(rawAddress)) +
                uniquePredictions.map(LocationSheetItem::Prediction),
            showsSearchRow = state.searchedPhrase != trimmed,
            isSearching = state.isSearching,
            isResolving = state.isResolving,
        )
    }

    /**
     * A raw location carries only the typed phrase, with zero coordinates.
     */
    private fun rawLocation(phrase: String): Location = Location(phrase, null, 0.0, 0.0, 0.0)

    private fun locationText(prediction: PlacePrediction): String =
        Location(prediction.address1, prediction.address2, 0.0, 0.0, 0.0).locationText()

    private data class State(
        val text: String,
        val predictions: List<PlacePrediction> = emptyList(),
        val searchedPhrase: String? = null,
        val recents: List<Location> = emptyList(),
        val isSearching: Boolean = false,
        val isResolving: Boolean = false,
    )

    object Factory {
        // Takes the place services, recents store and app-wide scope from the location module of
        // appModule.
        fun create(location: Location?, appModule: AppModule) =
            LocationSheetViewModel(
                initialLocation = location,
                placesService = appModule.locationModule.placesService,
                currentLocationProvider = appModule.locationModule.currentLocationProvider,
                recentLocationsStore = appModule.locationModule.recentLocationsStore,
                appScope = appModule.coroutineScope,
            )
    }
}
