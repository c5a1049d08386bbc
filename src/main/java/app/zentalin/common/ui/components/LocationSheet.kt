/*
 * Shows a full-height sheet where the user types a place or picks one from a list, then reports
 * the chosen Location back to the caller. LocationSheet owns the view model and the coarse
 * location permission request, and passes state plus plain function values to
 * LocationSheetContent. That composable draws the text field, the list of raw, recent and
 * prediction rows, and the search and clear-recents actions, while the view model receives user
 * input as LocationSheetUiEvent values. A choice leaves the sheet through one of three helpers:
 * commitLocation for typed text, selectLocation for a ready Location, and selectPrediction, which
 * first resolves a prediction in a coroutine. Each helper calls onLocationChanged, records any
 * non-null result through remember, hides the keyboard and closes the sheet.
 */
package app.zentalin.common.ui.components

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.Dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.zentalin.R
import app.zentalin.common.ui.components.bars.DiscardPopover
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.bars.rememberDiscardChangesState
import app.zentalin.common.ui.components.sheets.NativeSheetHeight
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardTextField
import app.zentalin.common.ui.compose.sectionCardItems
import app.zentalin.common.ui.compose.tableMaxWidth
import app.zentalin.common.ui.theme.Theme
import app.zentalin.location.data.PlacePrediction
import app.zentalin.main.di.appModuleInstance
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.hasCoordinates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hosts the sheet and wires the view model and the permission flow. onDismiss runs when the sheet
 * is dismissed without going through one of the selection helpers.
 */
@Composable
fun LocationSheet(
    location: Location?,
    onLocationChanged: (Location?) -> Unit,
    onDismiss: () -> Unit,
) {
    SuperSheet(
        onDismissRequest = onDismiss,
        height = NativeSheetHeight.MatchParent,
    ) {
        // The initializer runs only when no model exists yet for the current ViewModelStoreOwner,
        // so a later change to location does not rebuild the model or reset what the user has
        // typed.
        val model: LocationSheetViewModel = viewModel {
            LocationSheetViewModel.Factory.create(location, appModuleInstance)
        }
        val state by model.uiState.collectAsStateWithLifecycle()

        val context = LocalContext.current

        // Starts true when coarse location is already granted, and becomes true once the user
        // answers the request, whether they grant it or not. The text field is enabled from this
        // flag, so it stays disabled only while the request is unanswered. The check runs once and
        // is remembered, not repeated on recomposition.
        var permissionResolved by remember {
            mutableStateOf(
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            )
        }

        // Within this file, LoadLocationBias is sent only from this callback and only on a grant.
        // A denial just unlocks the text field.
        val launcher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            permissionResolved = true
            if (isGranted) {
                model.handleUiEvent(LocationSheetUiEvent.LoadLocationBias)
            }
        }

        // Runs once when the sheet content enters composition, and asks for the permission only if
        // it was not already granted.
        LaunchedEffect(Unit) {
            if (!permissionResolved) {
                launcher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        }

        // LocationSheetContent never sees the view model type; it gets the state and the model's
        // operations as function values.
        LocationSheetContent(
            state = state,
            locationAllowed = permissionResolved,
            onEvent = { model.handleUiEvent(it) },
            rawTextLocation = { model.rawTextLocation() },
            resolve = { model.resolve(it) },
            remember = { model.remember(it) },
            onLocationChanged = onLocationChanged,
        )
    }
}

/**
 * Stateless body of the sheet: it renders state, turns input into LocationSheetUiEvent values, and
 * finishes selections through the helpers at the end of this file.
 */
@Composable
internal fun LocationSheetContent(
    state: LocationSheetUiState,
    locationAllowed: Boolean,
    onEvent: (LocationSheetUiEvent) -> Unit,
    rawTextLocation: () -> Location?,
    resolve: suspend (PlacePrediction) -> Location?,
    remember: (Location) -> Unit,
    onLocationChanged: (Location?) -> Unit,
) {
    // The header's discard prompt depends on hasChanges, so leaving with pending edits can ask for
    // confirmation before anything is lost.
    val discardChangesState = rememberDiscardChangesState(
        hasChanges = state.hasChanges,
        popover = DiscardPopover.Header,
    )
    val keyboardController = LocalSoftwareKeyboardController.current
    val closeSheet = LocalCloseBottomSheet.current
    val scope = rememberCoroutineScope()

    // Both the header Done button and the keyboard Done action commit through this one function.
    // It reads the state of the composition that created it, so a commit always uses the latest
    // text.
    fun commit() = commitLocation(
        state = state,
        rawTextLocation = rawTextLocation,
        onLocationChanged = onLocationChanged,
        remember = remember,
        controller = keyboardController,
        closeSheet = closeSheet,
    )

    Scaffold(
        modifier = Modifier.imePadding(),
        topBar = {
            NavigationHeader(
                title = stringResource(R.string.Location),
                discardChangesState = discardChangesState,
            ) {
                // Enabled only with pending changes. The keyboard Done action has no such gate, so
                // commitLocation checks hasChanges again itself.
                DoneIconActionButton(
                    enabled = state.hasChanges,
                    onClick = { commit() },
                )
            }
        },
        containerColor = Theme.colors.backgroundSecondary,
    ) { scaffoldPadding ->
        Column(
            modifier = Modifier
                .padding(top = scaffoldPadding.calculateTopPadding())
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(Theme.dimens.smallContentPadding))

            SectionCard(
                modifier = Modifier
                    .padding(horizontal = Theme.dimens.contentPadding)
                    .tableMaxWidth()
                    .fillMaxWidth(),
            ) {
                // Each keystroke becomes an UpdateText event. The field shows state.text, so what
                // appears on screen is whatever the model stores.
                SectionCardTextField(
                    text = state.text,
                    onValueChange = { onEvent(LocationSheetUiEvent.UpdateText(it)) },
                    hint = stringResource(R.string.enter_a_place),
                    enabled = locationAllowed,
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences,
                        autoCorrectEnabled = false,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = { commit() },
                    ),
                )
            }

            // weight(1f) gives the list all the height left below the text card. The Box lets the
            // loading overlay sit on top of the list.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                LocationList(
                    state = state,
                    onLocationClick = { location ->
                        selectLocation(
                            controller = keyboardController,
                            location = location,
                            onLocationChanged = onLocationChanged,
                            remember = remember,
                            closeSheet = closeSheet,
                        )
                    },
                    onPredictionClick = { prediction ->
                        selectPrediction(
                            controller = keyboardController,
                            scope = scope,
                            resolve = resolve,
                            onLocationChanged = onLocationChanged,
                            remember = remember,
                            closeSheet = closeSheet,
                            prediction = prediction,
                        )
                    },
                    onSearch = { onEvent(LocationSheetUiEvent.Search) },
                    onClearRecents = { onEvent(LocationSheetUiEvent.ClearRecents) },
                    bottomPadding = scaffoldPadding.calculateBottomPadding(),
                )

                // Covers the list while a prediction is being resolved
                if (state.isResolving) {
                    // The opaque background hides the list while resolve runs, leaving only the
                    // centred spinner visible.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Theme.colors.backgroundSecondary),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = Theme.colors.textSecondary)
                    }
                }
            }
        }
    }
}

/**
 * Scrollable list of location rows, followed by the optional search and clear-recents actions.
 */
@Composable
private fun LocationList(
    state: LocationSheetUiState,
    onLocationClick: (Location) -> Unit,
    onPredictionClick: (PlacePrediction) -> Unit,
    onSearch: () -> Unit,
    onClearRecents: () -> Unit,
    bottomPadding: Dp,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val listState = rememberLazyListState()
    listState.PreventBottomSheetDraggingWhenScrolling()
    // Keyed on isScrollInProgress, so the effect restarts whenever scrolling starts or stops. It
    // hides the keyboard only when a scroll starts.
    LaunchedEffect(listState.isScrollInProgress) {
        if (listState.isScrollInProgress) {
            keyboardController?.hide()
        }
    }

    // A single width limit shared by the rows and the action items, so everything lines up in one
    // column on wide screens.
    val maxWidthModifier = Modifier
        .tableMaxWidth()
        .fillMaxWidth()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(
            start = Theme.dimens.contentPadding,
            top = Theme.dimens.smallContentPadding,
            end = Theme.dimens.contentPadding,
            bottom = bottomPadding + Theme.dimens.contentPadding,
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Rows are keyed by item.key. Raw and Recent rows pass the stored Location through
        // directly, while Prediction rows go through onPredictionClick, which must resolve them
        // first. Predictions always show the filled pin, Raw rows always show the outline pin, and
        // Recent rows choose one from hasCoordinates().
        sectionCardItems(
            items = state.items,
            key = { it.key },
            modifier = maxWidthModifier,
            divider = { HorizontalDivider() },
        ) { item ->
            when (item) {
                is LocationSheetItem.Raw -> LocationItem(
                    address1 = item.location.address1,
                    address2 = item.location.address2,
                    hasCoordinates = false,
                    onClick = { onLocationClick(item.location) },
                )

                is LocationSheetItem.Recent -> LocationItem(
                    address1 = item.location.address1,
                    address2 = item.location.address2,
                    hasCoordinates = item.location.hasCoordinates(),
                    onClick = { onLocationClick(item.location) },
                )

                is LocationSheetItem.Prediction -> LocationItem(
                    address1 = item.prediction.address1,
                    address2 = item.prediction.address2,
                    hasCoordinates = true,
                    onClick = { onPredictionClick(item.prediction) },
                )
            }
        }

        // While a search runs, the button shows loading and is disabled, so repeated taps cannot
        // queue more Search events.
        if (state.showsSearchRow) {
            item(key = "search") {
                SmallActionButton(
                    modifier = maxWidthModifier.padding(top = Theme.dimens.contentPadding),
                    isLoading = state.isSearching,
                    enabled = !state.isSearching,
                    onClick = onSearch,
                    text = stringResource(R.string.search),
                )
            }
        }

        // Shown only when state.showsClearRecents is true; tapping sends a ClearRecents event to
        // the model.
        if (state.showsClearRecents) {
            item(key = "clear_recents") {
                TextButton(onClick = onClearRecents) {
                    Text(
                        stringResource(R.string.clear_recent_locations),
                        style = Theme.types.normal,
                        color = Theme.colors.buttonPositive,
                    )
                }
            }
        }
    }
}

/**
 * A blank address2 counts as missing, so no subtitle is drawn. The filled pin keeps its own
 * colours (Color.Unspecified), while the outline pin is tinted with the secondary text colour.
 */
@Composable
private fun LocationItem(
    address1: String,
    address2: String?,
    hasCoordinates: Boolean,
    onClick: () -> Unit,
) {
    SectionCardItem(
        text = address1,
        subtitle = address2?.takeIf { it.isNotEmpty() },
        onClick = onClick,
        leadingIcon = {
            if (hasCoordinates) {
                Icon(
                    painter = painterResource(R.drawable.icon_pin_filled),
                    contentDescription = null,
                    tint = Color.Unspecified,
                )
            } else {
                Icon(
                    painter = painterResource(R.drawable.icon_pin),
                    contentDescription = null,
                    tint = Theme.colors.textSecondary,
                )
            }
        },
    )
}

/**
 * Does nothing when there are no pending changes. Otherwise rawTextLocation builds the result from
 * the typed text. A null result is still passed to onLocationChanged, which tells the caller there
 * is no location, but only a non-null result is remembered.
 */
private fun commitLocation(
    state: LocationSheetUiState,
    rawTextLocation: () -> Location?,
    onLocationChanged: (Location?) -> Unit,
    remember: (Location) -> Unit,
    controller: SoftwareKeyboardController?,
    closeSheet: () -> Unit,
) {
    if (!state.hasChanges) return
    val location = rawTextLocation()
    onLocationChanged(location)
    if (location != null) {
        remember(location)
    }
    // The keyboard is hidden and the sheet closed only after the caller has been told the result.
    controller?.hide()
    closeSheet()
}

/**
 * Finishes a choice that is already a Location: it reports the location, remembers it, hides the
 * keyboard and closes the sheet, in that order.
 */
private fun selectLocation(
    controller: SoftwareKeyboardController?,
    location: Location,
    onLocationChanged: (Location?) -> Unit,
    remember: (Location) -> Unit,
    closeSheet: () -> Unit,
) {
    onLocationChanged(location)
    remember(location)
    controller?.hide()
    closeSheet()
}

/**
 * Hides the keyboard at once, then resolves the prediction in the composition's scope. If resolve
 * returns null, the coroutine stops and the sheet stays open. If the sheet leaves composition
 * first, the scope is cancelled and the result is dropped.
 */
private fun selectPrediction(
    controller: SoftwareKeyboardController?,
    scope: CoroutineScope,
    resolve: suspend (PlacePrediction) -> Location?,
    onLocationChanged: (Location?) -> Unit,
    remember: (Location) -> Unit,
    closeSheet: () -> Unit,
    prediction: PlacePrediction,
) {
    controller?.hide()
    scope.launch {
        val location = resolve(prediction) ?: return@launch
        // A resolved prediction then takes the same path as tapping a ready location.
        selectLocation(
            controller = controller,
            location = location,
            onLocationChanged = onLocationChanged,
            remember = remember,
            closeSheet = closeSheet,
        )
    }
}
