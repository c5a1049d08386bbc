package app.zentalin.search.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLocale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.R
import app.zentalin.common.extensions.overlayTextWithColor
import app.zentalin.common.ui.components.ElevatedButtonContainer
import app.zentalin.common.ui.components.SegmentedControl
import app.zentalin.common.ui.compose.elevatedDecoration
import app.zentalin.common.ui.compose.tableMaxWidth
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.view.ComposePointView
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.workingDuration

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

@Composable
internal fun SearchResultRow(
    item: SearchEventItem,
    onClick: () -> Unit,
) {
    // Past events draw at half opacity. The same alpha is passed to the point view and the
    // subtitle so the whole row fades evenly.
    val alpha = if (item.isPast) 0.5f else 1f

    Row(
        modifier = Modifier
            .clickable(
                role = Role.Button,
                onClick = onClick,
            )
            .padding(vertical = 8.dp)
            .heightIn(min = RESULT_MIN_HEIGHT)
            .padding(
                start = Theme.dimens.contentPadding,
                end = Theme.dimens.contentPadding + RESULT_TRAILING_SPACING,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ComposePointView(
            event = item.event,
            alpha = alpha,
        )

        Spacer(Modifier.width(RESULT_ICON_SPACING))

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = item.title,
                style = Theme.types.normal.copy(
                    color = Theme.colors.textPrimary.copy(alpha = alpha),
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            Text(
                text = subtitleText(item, alpha),
                style = Theme.types.smallDetail.copy(
                    color = Theme.colors.textSecondary.copy(alpha = alpha),
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // Optional third line. Its presence is why rows can grow past the minimum height.
            item.matchContext?.let { matchContext ->
                Text(
                    text = matchContext,
                    style = Theme.types.smallDetail.copy(
                        color = Theme.colors.textSecondary.copy(alpha = alpha),
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Result list below the scope picker. Scrolls to the current [scrollTarget] when a new search
 * arrives and reports user scrolling through [onScroll]. Its content padding leaves room for the
 * scope picker at the top and for the suggestions row, search bar and keyboard at the bottom.
 */
@Composable
private fun SearchResultsList(
    items: List<SearchEventItem>,
    scrollTarget: SearchScrollTarget?,
    onSelect: (SearchEventItem) -> Unit,
    onScroll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    // Lets the scroll effect read the newest list without being keyed on it, so the effect does
    // not re-run on every result update.
    val currentItems by rememberUpdatedState(items)
    // Restarts only when the target's inputs or final-result flag change, not on every new list.
    // `currentItems` always reads the latest list without restarting the effect. If the target id
    // is not in the list, the effect does nothing.
    LaunchedEffect(scrollTarget?.inputs, scrollTarget?.isFinalResult) {
        val target = scrollTarget ?: return@LaunchedEffect
        val index = currentItems.indexOfFirst { it.id == target.itemId }
        if (index >= 0) {
            listState.scrollToItem(index)
        }
    }
    // Keyed on the flag itself, so `onScroll` fires once each time a scroll starts, not once per
    // frame.
    LaunchedEffect(listState.isScrollInProgress) {
        if (listState.isScrollInProgress) {
            onScroll()
        }
    }
    val topPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding() +
        Theme.dimens.smallContentPadding
    val scopePickerSpace = SCOPE_PICKER_HEIGHT + SCOPE_PICKER_RESULTS_SPACING
    // `union` takes the larger inset on each side, so the bottom inset is the keyboard while it is
    // open and the navigation bar otherwise, never their sum.
    val bottomInset = WindowInsets.ime.union(WindowInsets.navigationBars).asPaddingValues()
        .calculateBottomPadding()
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(Theme.colors.backgroundCard),
        state = listState,
        contentPadding = PaddingValues(
            top = topPadding + scopePickerSpace,
            bottom = SEARCH_BAR_HEIGHT + SUGGESTION_BAR_HEIGHT + bottomInset,
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Ids must be unique within the list, since a lazy list rejects duplicate keys. The same
        // id is what the scroll target is matched against.
        itemsIndexed(items, key = { _, item -> item.id }) { _, item ->
            SearchResultRow(
                item = item,
                onClick = { onSelect(item) },
            )
        }
        // This key must not equal any item id. The footer only appears here, so it is never shown
        // for an empty result list.
        item(key = "footer") {
            SearchResultsFooter(items)
        }
    }
}

/** Size of the search icon box, so the input's leading edge doesn't shift when the icon swaps to the spinner. */
private val SEARCH_ICON_SIZE = 16.dp

/** Height of the search pill; also reserved at the bottom of the results list. */
private val SEARCH_BAR_HEIGHT = 44.dp

/** Space reserved for the suggestion chips above the search bar in the results list's bottom padding. */
private val SUGGESTION_BAR_HEIGHT = 80.dp

@Composable
fun SearchContent(
    state: SearchUiState,
    onEvent: (SearchUiEvent) -> Unit,
) {
    val keyboard = LocalSoftwareKeyboardController.current
    val isInspecting = LocalInspectionMode.current
    // Under inspection the background starts fully opaque so the snapshot shows the surface.
    val backgroundAlpha = remember { Animatable(if (isInspecting) 1f else 0f) }
    // Top scope picker + bottom search bar visibility. Outside the inspector both start hidden
    // and are revealed once the background fade has finished.
    var showScopePicker by remember { mutableStateOf(isInspecting) }
    var showSearchBar by remember { mutableStateOf(isInspecting) }
    // Once set, it is never cleared. Every later close request is ignored until the screen is
    // gone.
    var closing by remember { mutableStateOf(false) }

    // Open animation: fade the background in, then reveal the scope picker and the search bar.
    LaunchedEffect(Unit) {
        // If `close()` starts its own animation on `backgroundAlpha` first, this call is cancelled
        // and the reveal below never runs. The close path then keeps both bars hidden.
        backgroundAlpha.animateTo(targetValue = 0.95f)
        showScopePicker = true
        showSearchBar = true
    }
    val scope = rememberCoroutineScope()
    // Order matters: hide both bars, fade the backdrop out, and only then report `Close`. The host
    // only removes the screen after the exit animation.
    fun close() {
        if (closing) return
        scope.launch {
            closing = true
            showScopePicker = false
            showSearchBar = false
            backgroundAlpha.animateTo(targetValue = 0f)
            onEvent(SearchUiEvent.Close)
        }
    }
    BackHandler { close() }

    // Any tap that reaches the backdrop closes the search. Rows, chips and the bottom area consume
    // their own taps first. A null indication means no ripple over the whole screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Theme.colors.backgroundCard.copy(alpha = backgroundAlpha.value))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = ::close,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Order of precedence: results win over the searching state, which wins over the empty
        // state. If none apply, only the backdrop shows.
        if (state.results.isNotEmpty()) {
            SearchResultsList(
                items = state.results,
                scrollTarget = state.scrollTarget,
                onSelect = { item ->
                    keyboard?.hide()
                    onEvent(SearchUiEvent.ResultSelected(item))
                },
                onScroll = { keyboard?.hide() },
                modifier = Modifier.alpha(backgroundAlpha.value),
            )
        } else if (state.showsSearching) {
            // While a search is in progress and no results have arrived yet, show just the
            // surface background.
            SearchingPlaceholder()
        } else if (state.showsNoResults) {
            NoSearchResults()
        }

        // Slides by the picker's full height, so it enters and leaves entirely above the top edge.
        AnimatedVisibility(
            visible = showScopePicker,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = slideInVertically { -it },
            exit = slideOutVertically { -it },
        ) {
            SearchScopePicker(
                scope = state.scope,
                onScopeChange = { onEvent(SearchUiEvent.ScopeChanged(it)) },
                modifier = Modifier
                    .padding(horizontal = Theme.dimens.contentPadding)
                    .padding(top = Theme.dimens.smallContentPadding)
                    .statusBarsPadding()
                    .tableMaxWidth()
                    .height(SCOPE_PICKER_HEIGHT),
            )
        }

        // Not animated: the bar appears and disappears at once. Leaving composition drops the
        // field's local selection, and the focus request runs again when it returns.
        if (showSearchBar) {
            val isDark = isSystemInDarkTheme()
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    // Keep taps on the bottom area from reaching the backdrop's close handler.
                    .pointerInput(Unit) { detectTapGestures { } }
                    // The bottom area rises with the keyboard.
                    .imePadding()
                    .drawBehind {
                        // Dark mode gets a deeper shade so the gradient still reads on dark surfaces.
                        drawRect(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Black.copy(alpha = if (isDark) 0.4f else 0.1f),
                                ),
                            ),
                        )
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                SearchSuggestionsBar(
                    items = state.suggestions,
                    onSuggestion = { onEvent(SearchUiEvent.SuggestionSelected(it)) },
                )
                SearchBar(
                    query = state.query,
                    searching = state.isSearching,
                    onQueryChange = { query -> onEvent(SearchUiEvent.QueryChanged(query)) },
                    onClose = ::close,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(
                            horizontal = Theme.dimens.contentPadding,
                            vertical = Theme.dimens.smallContentPadding,
                        )
                        .navigationBarsPadding(),
                )
            }
        }
    }
}

/**
 * Search icon of the search bar; swaps to a small spinner once `searching` has been true for
 * [LOADING_INDICATOR_DELAY], so short searches never trigger the swap.
 */
@Composable
private fun SearchIcon(searching: Boolean) {
    var showsLoading by remember { mutableStateOf(false) }
    LaunchedEffect(searching) {
        // A change of `searching` cancels a pending delay. The spinner hides at once when
        // searching stops, and a search shorter than 200ms never shows it.
        if (!searching) {
            showsLoading = false
        } else {
            delay(LOADING_INDICATOR_DELAY)
            showsLoading = true
        }
    }
    Box(
        modifier = Modifier.size(SEARCH_ICON_SIZE),
        contentAlignment = Alignment.Center,
    ) {
        if (showsLoading) {
            CircularProgressIndicator(
                modifier = Modifier.fillMaxSize(),
                color = Theme.colors.imageSecondary,
                strokeWidth = 2.dp,
            )
        } else {
            Image(
                painter = painterResource(R.drawable.icon_search_bar),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                colorFilter = ColorFilter.tint(Theme.colors.textPrimary),
            )
        }
    }
}

@Composable
internal fun SearchSuggestionChip(
    item: SearchSuggestionItem,
    index: Int,
    onClick: () -> Unit,
    /**
     * Caller-tracked one-shot animation guard. Once `true`, the chip renders at full opacity with
     * no arrival animation.
     */
    initialAnimationDone: Boolean,
) {
    // Skip the entrance animation under inspection so the snapshot reflects the settled state,
    // and skip it for any chip whose appearance the caller has already animated once.
    val isInspecting = LocalInspectionMode.current
    // Remembered once per chip. A later change of `initialAnimationDone` does not reset a chip
    // that is already composed.
    val arrival = remember { Animatable(if (isInspecting || initialAnimationDone) 1f else 0f) }
    // Runs once when the chip enters composition and keeps the guard value from that moment. Chips
    // already composed still finish their arrival after the latch flips. Start delay example:
    // index 3 waits 300ms + 3 × 40ms = 420ms.
    LaunchedEffect(Unit) {
        if (initialAnimationDone) return@LaunchedEffect
        delay(300.milliseconds + CHIP_ARRIVAL_STAGGER * index)
        arrival.animateTo(
            targetValue = 1f,
            animationSpec = spring(
                dampingRatio = 0.8f,
                stiffness = 250f,
            ),
        )
    }

    // Arrival: fade in while sliding up from CHIP_ARRIVAL_OFFSET. The chip is at least 40dp in
    // each direction and pill-shaped.
    Box(
        modifier = Modifier
            .graphicsLayer {
                // The 0.8 damping lets the spring pass 1, so alpha is clamped. Translation may go
                // slightly negative and settle from above. At 0 the chip sits 150dp below its
                // resting place.
                alpha = arrival.value.coerceIn(0f, 1f)
                translationY = (1f - arrival.value) * CHIP_ARRIVAL_OFFSET.toPx()
            }
            .heightIn(min = 40.dp)
            .widthIn(min = 40.dp)
            .elevatedDecoration(CircleShape)
            .background(Theme.colors.buttonSearch, CircleShape)
            .clip(CircleShape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Theme.dimens.smallContentPadding),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = item.content,
            style = Theme.types.normal.copy(color = Theme.colors.textPrimary),
            // Single line so the label matches the chip's height.
            maxLines = 1,
        )
    }

}

/**
 * Suggestion items whose id equals their text, so ids are unique as long as the texts are.
 */
internal val previewSuggestions = listOf("Early", "Late", "Night", "Birthday", "Vacation").map {
    SearchSuggestionItem(id = it, content = AnnotatedString(it))
}

@Composable
private fun SearchBar(
    query: String,
    searching: Boolean,
    onQueryChange: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current

    // Keep the field's own value (with its selection) while its text matches the query;
    // otherwise show the query with the cursor at its end.
    var value by remember {
        mutableStateOf(TextFieldValue(query, selection = TextRange(query.length)))
    }
    // When the query is changed from outside, for example by the clear button or a suggestion, the
    // text no longer matches the local value. The field then shows the new query with the cursor
    // at its end.
    val currentValue = if (value.text == query) value else TextFieldValue(
        text = query,
        selection = TextRange(query.length),
    )

    // Focuses the field once each time the bar enters composition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Theme.dimens.tinyContentPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BasicTextField(
            value = currentValue,
            onValueChange = { next ->
                value = next
                onQueryChange(next.text)
            },
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester),
            textStyle = Theme.types.normal.copy(
                color = Theme.colors.textPrimary,
                fontSize = 16.sp,
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = { keyboard?.hide() },
            ),
            singleLine = true,
            cursorBrush = SolidColor(Theme.colors.textPrimary),
            decorationBox = { innerTextField ->
                // Pill: leading search icon, input, and a trailing clear button while there is
                // text, all on the `buttonSearch` surface the chips also use.
                Row(
                    modifier = Modifier
                        .height(SEARCH_BAR_HEIGHT)
                        .elevatedDecoration(CircleShape)
                        .background(Theme.colors.buttonSearch, CircleShape)
                        .padding(
                            start = SEARCH_ICON_LEADING_SPACING,
                            end = Theme.dimens.mediumContentPadding,
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SearchIcon(searching = searching)
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .padding(
                                start = SEARCH_ICON_TRAILING_SPACING,
                                end = Theme.dimens.smallContentPadding,
                            ),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // Stacked under the field inside the Box. It shows only while the query is
                        // empty, and the typed text draws on top.
                        if (query.isEmpty()) RotatingPlaceholder()
                        innerTextField()
                    }
                    if (query.isNotEmpty()) {
                        Image(
                            painter = painterResource(R.drawable.card_close_gray),
                            contentDescription = null,
                            modifier = Modifier
                                .size(17.dp)
                                .clip(CircleShape)
                                .clickable(role = Role.Button, onClick = { onQueryChange("") }),
                            colorFilter = ColorFilter.tint(Theme.colors.textPrimary),
                        )
                    }
                }
            },
        )
        CloseSearchButton(onClick = onClose)
    }
}

/**
 * Trailing footer of the result list: a localized count line, followed in parentheses by the
 * total working hours of the non-allday results when that total is positive.
 */
@Composable
private fun SearchResultsFooter(items: List<SearchEventItem>) {
    val appContext = LocalContext.current
    val count = items.size
    // Only a count of exactly 1 takes the singular string. The footer is never built for zero
    // items.
    val countText = if (count == 1) {
        stringResource(R.string.search_result_count_single, count)
    } else {
        stringResource(R.string.search_result_count, count)
    }
    // All-day events are left out of the hours total.
    val nonAllDay = items.filter { !it.event.allDay }
    val totalHours = nonAllDay.fold(TimeInterval(0.0)) { acc, item ->
        acc.plus(item.event.workingDuration())
    }
    // A zero total, for example when every result is all-day, leaves the count line without the
    // hours part.
    val hoursText = if (totalHours.value > 0.0) {
        "$countText (${totalHours.formattedDurationHours(appContext)})"
    } else {
        countText
    }
    Text(
        text = hoursText,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Theme.dimens.mediumContentPadding),
        style = Theme.types.detail.copy(
            textAlign = TextAlign.Center,
            color = Theme.colors.textSecondary,
        ),
    )
}

@Composable
fun CloseSearchButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Takes the same `buttonSearch` color as the search pill and the chips.
    ElevatedButtonContainer(
        modifier = modifier,
        shape = CircleShape,
        containerColor = Theme.colors.buttonSearch,
    ) {
        Icon(
            painter = painterResource(R.drawable.icon_close_big),
            contentDescription = stringResource(R.string.Close),
            modifier = Modifier
                .size(Theme.dimens.navButtonSize)
                .clip(CircleShape)
                .clickable(
                    role = Role.Button,
                    onClick = onClick,
                ),
        )
    }
}

/**
 * Plain surface background shown while a search is in progress and no results have arrived yet.
 * Same background as the populated list.
 */
@Composable
private fun SearchingPlaceholder() {
    // Fills the space with the card background so the list area does not turn see-through while
    // results are pending.
    Box(
        modifier = Modifier
            .background(Theme.colors.backgroundCard)
            .fillMaxSize(),
    )
}

@Composable
private fun placeholderExamples(): List<String> {
    val locale = LocalLocale.current.platformLocale
    // Recomputed on each composition. The year follows the current date.
    val exampleDate = LocalDate.now()
    val year = exampleDate.format(DateTimeFormatter.ofPattern("y", locale))
    // The fixed day, September 16 of the current year, is formatted in the locale's short date
    // style.
    val monthDay = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
        .withLocale(locale)
        .format(exampleDate.withMonth(9).withDayOfMonth(16))
    return listOf(
        stringResource(R.string.search_placeholder_example_1),
        stringResource(R.string.search_placeholder_example_2, year),
        stringResource(R.string.search_placeholder_example_3, monthDay),
        stringResource(R.string.search_placeholder_example_4, year),
        stringResource(R.string.search_placeholder_example_5),
        stringResource(R.string.search_placeholder_example_6),
        stringResource(R.string.search_placeholder_example_7),
        stringResource(R.string.search_placeholder_example_8),
        stringResource(R.string.search_placeholder_example_9, year),
    )
}

@Composable
private fun RotatingPlaceholder() {
    // Cycles through example queries: first swap after PLACEHOLDER_ROTATION_INITIAL, then every
    // PLACEHOLDER_ROTATION_INTERVAL, cross-fading between them.
    val examples = placeholderExamples()
    var index by remember { mutableIntStateOf(0) }
    // The list is compared by content, so a new list from each recomposition does not restart the
    // rotation. Only changed strings, such as after a locale change, restart it.
    LaunchedEffect(examples) {
        delay(PLACEHOLDER_ROTATION_INITIAL)
        while (true) {
            // Swaps happen at 2s, 6s, 10s and so on after start. The index wraps at the list size,
            // which is always 9.
            index = (index + 1) % examples.size
            delay(PLACEHOLDER_ROTATION_INTERVAL)
        }
    }
    Crossfade(
        targetState = examples[index],
        animationSpec = tween(durationMillis = 1400),
        label = "searchPlaceholder",
    ) { text ->
        Text(
            text = text,
            style = Theme.types.normal.copy(
                color = Theme.colors.textPrimary.copy(alpha = 0.5f),
            ),
            softWrap = false,
            maxLines = 1,
        )
    }
}

/** Centered empty state shown when a search found no results. */
@Composable
private fun NoSearchResults() {
    Column(
        modifier = Modifier
            .background(Theme.colors.backgroundCard)
            .fillMaxSize()
            .padding(Theme.dimens.contentPadding)
            .imePadding(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.icon_search),
            contentDescription = null,
            modifier = Modifier.size(80.dp),
            colorFilter = ColorFilter.tint(Theme.colors.imageSecondary),
        )
        Spacer(Modifier.height(Theme.dimens.smallContentPadding))
        Text(
            text = stringResource(R.string.search_no_results),
            style = Theme.types.display.copy(
                color = Theme.colors.textPrimary,
            ),
        )
    }
}

/**
 * Horizontal row of suggestion chips shown above the search input. Emits the picked entry through
 * [onSuggestion]; the host forwards it as a `SearchUiEvent.SuggestionSelected`.
 */
@Composable
private fun SearchSuggestionsBar(
    items: List<SearchSuggestionItem>,
    onSuggestion: (SearchSuggestionItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // One-shot latch for the chip arrival animation. Flips to `true` once the first non-empty
    // set of chips has had time to arrive, so chips appearing later show up at rest.
    var initialAnimationDone by remember { mutableStateOf(false) }
    // Keyed on emptiness only. Swapping one non-empty list for another does not restart the timer.
    // If the list empties before the delay ends, the latch stays false.
    LaunchedEffect(items.isEmpty()) {
        if (items.isEmpty()) return@LaunchedEffect
        // Example: 5 chips flip the latch after 200ms. Chips scrolled back into the row after that
        // appear already at rest.
        delay(CHIP_ARRIVAL_STAGGER * items.size)
        initialAnimationDone = true
    }

    LazyRow(
        contentPadding = PaddingValues(
            horizontal = Theme.dimens.contentPadding,
            vertical = Theme.dimens.tinyContentPadding,
        ),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        modifier = modifier.fillMaxWidth(),
    ) {
        // Ids must be unique within the row, since a lazy row rejects duplicate keys.
        itemsIndexed(items, key = { _, item -> item.id }) { index, item ->
            SearchSuggestionChip(
                item = item,
                index = index,
                onClick = { onSuggestion(item) },
                initialAnimationDone = initialAnimationDone,
            )
        }
    }
}

/**
 * Top-of-screen segmented picker for the search scope, sized to [SCOPE_PICKER_HEIGHT] by the
 * caller.
 */
@Composable
private fun SearchScopePicker(
    scope: SearchScope,
    onScopeChange: (SearchScope) -> Unit,
    modifier: Modifier = Modifier,
) {
    SegmentedControl(
        items = SearchScope.entries,
        selectedItem = scope,
        onItemSelected = { onScopeChange(it as SearchScope) },
        modifier = modifier,
        itemLabel = {
            when (it as SearchScope) {
                // The `when` covers every scope entry, so adding a scope forces a label here.
                SearchScope.All -> stringResource(R.string.All)
                SearchScope.Shifts -> stringResource(R.string.Shifts)
                SearchScope.Events -> stringResource(R.string.Events)
            }
        },
    )
}

/**
 * Builds the secondary line of a [SearchResultRow]: the subtitle, then — when the item has a
 * calendar label — a ` · ` separator followed by the calendar name tinted with the calendar's
 * color. [alpha] mirrors the row's past-event fade.
 */
@Composable
private fun subtitleText(item: SearchEventItem, alpha: Float): AnnotatedString =
    buildAnnotatedString {
        append(item.subtitle)
        // With no calendar label, the line is the subtitle alone, with no separator.
        item.calendarLabel?.let { calendarLabel ->
            withStyle(
                SpanStyle(
                    color = Color(
                        Theme.colors.textSecondary.toArgb().overlayTextWithColor(
                            calendarLabel.color,
                        ),
                    ).copy(alpha = alpha),
                ),
            ) { append(" · ${calendarLabel.name}") }
        }
    }

/**
 * Also counted in the results list's top padding. A change here must keep both in step, or the
 * first result hides under the picker.
 */
private val SCOPE_PICKER_HEIGHT = 36.dp
private val SCOPE_PICKER_RESULTS_SPACING = 8.dp

private val RESULT_ICON_SPACING = 20.dp

private val RESULT_TRAILING_SPACING = 15.dp

/** Floor for a result row's height; rows with a subtitle and match context grow with their content. */
private val RESULT_MIN_HEIGHT = 44.dp

/** Gap between the pill's leading edge and the search icon. */
private val SEARCH_ICON_LEADING_SPACING = 12.dp

/** Gap between the search icon and the text field. */
private val SEARCH_ICON_TRAILING_SPACING = 12.dp

/** Slide-up distance applied to each chip during the arrival animation. */
private val CHIP_ARRIVAL_OFFSET = 150.dp

/** Per-chip stagger so the row arrives as a wave rather than as a block. */
private val CHIP_ARRIVAL_STAGGER = 40.milliseconds

/** Delay before swapping the search icon to a spinner. */
private val LOADING_INDICATOR_DELAY = 200.milliseconds

/** Delay before the first placeholder swap. */
private val PLACEHOLDER_ROTATION_INITIAL = 2.seconds

/** Time each rotating example dwells before the next cross-fade. */
private val PLACEHOLDER_ROTATION_INTERVAL = 4.seconds
