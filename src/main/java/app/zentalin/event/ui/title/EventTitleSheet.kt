/*
 * Shows a full-height sheet for editing an event's title, with the editable state held in
 * `EventTitleViewModel` and drawn by `EventTitleSheetContent`. Each keystroke goes to the view
 * model as `TitleChanged`, and the field then shows the title that comes back in `uiState`. The
 * Done button and the keyboard's Done action share one commit path: it passes the trimmed title to
 * `onTitleChanged` only when the state reports changes, then hides the keyboard and closes the
 * sheet. Below the field, state decides whether to show a button that asks for past events or a
 * scrollable list of them. Tapping a row hands that event to `onEventSelected` and closes the
 * sheet.
 */
package app.zentalin.event.ui.title

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.zentalin.R
import app.zentalin.calendar.domain.models.accountNameLabel
import app.zentalin.common.ui.components.DoneIconActionButton
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.bars.rememberDiscardChangesState
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.components.sheets.NativeSheetHeight
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardTextField
import app.zentalin.common.ui.compose.sectionCardItems
import app.zentalin.common.ui.compose.tableMaxWidth
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.view.ComposePointView
import app.zentalin.common.utils.LocalRecurrenceUtil
import app.zentalin.common.utils.calendarColor
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.common.extensions.overlayTextWithColor
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.endTimeFormatted
import app.zentalin.event.domain.models.startTimeFormatted
import app.zentalin.event.domain.models.toCalendarDay
import app.zentalin.main.di.appModuleInstance
import app.zentalin.shared.domain.models.locationText

/**
 * Wraps the content in a sheet as tall as its parent. Dismissing the sheet calls `closeSheet`
 * directly, so a typed but uncommitted title is not passed to `onTitleChanged`.
 */
@Composable
fun EventTitleSheet(
    event: Event,
    isNewEvent: Boolean,
    onTitleChanged: (String) -> Unit,
    onEventSelected: (Event) -> Unit,
    closeSheet: () -> Unit
) {
    SuperSheet(
        onDismissRequest = closeSheet,
        height = NativeSheetHeight.MatchParent
    ) {
        // The initializer runs only when no view model exists yet for this owner. So the title,
        // day and unsaved flag are read from `event` and `isNewEvent` once, and later changes to
        // these parameters do not reset the state.
        val viewModel: EventTitleViewModel = viewModel {
            EventTitleViewModel.Factory.create(
                title = event.title,
                selectedDay = event.toCalendarDay(),
                unsaved = isNewEvent,
                appModule = appModuleInstance
            )
        }

        // Collects only while the lifecycle is at least STARTED. Each new state triggers
        // recomposition of the content below.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()

        EventTitleSheetContent(
            uiState = uiState,
            onUiEvent = viewModel::handleUiEvent,
            onTitleChanged = onTitleChanged,
            onEventSelected = onEventSelected
        )
    }
}

/**
 * Draws only from `uiState` and reports through callbacks, so it can be driven by any state
 * source, not just the view model.
 */
@Composable
internal fun EventTitleSheetContent(
    uiState: EventTitleUiState,
    onUiEvent: (EventTitleUiEvent) -> Unit,
    onTitleChanged: (String) -> Unit,
    onEventSelected: (Event) -> Unit
) {
    // The sheet-closing action comes from the enclosing sheet through a composition local, not
    // from a parameter.
    val closeSheet = LocalCloseBottomSheet.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    // The header receives this state, which is remembered against `hasChanges`, so it follows
    // whether the title differs.
    val discardChangesState = rememberDiscardChangesState(uiState.hasChanges)

    // Returns early when `canCommit` is false, which leaves the sheet open on a keyboard Done. An
    // unchanged title closes the sheet without calling `onTitleChanged`.
    fun commit() {
        if (!uiState.canCommit) return
        if (uiState.hasChanges) {
            // Sends the trimmed title, not the raw field text.
            onTitleChanged(uiState.trimmedTitle)
        }
        // The keyboard is hidden before the sheet is closed.
        softwareKeyboardController?.hide()
        closeSheet()
    }

    // Picking a past event does not commit the typed title. Only the chosen event reaches the
    // caller.
    fun selectEvent(selectedEvent: Event) {
        softwareKeyboardController?.hide()
        onEventSelected(selectedEvent)
        closeSheet()
    }

    Scaffold(
        topBar = {
            NavigationHeader(
                title = stringResource(R.string.Title),
                discardChangesState = discardChangesState
            ) {
                // Uses the same `canCommit` check as `commit()`, so the button and the keyboard
                // action follow one rule.
                DoneIconActionButton(
                    enabled = uiState.canCommit,
                    onClick = { commit() }
                )
            }
        },
        containerColor = Theme.colors.backgroundSecondary
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(top = paddingValues.calculateTopPadding())
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(Theme.dimens.smallContentPadding))

            SectionCard(
                modifier = Modifier
                    .padding(horizontal = Theme.dimens.contentPadding)
                    .tableMaxWidth()
                    .fillMaxWidth()
            ) {
                // The field is controlled: it shows `uiState.title`, and edits appear only after
                // the view model emits the updated state.
                SectionCardTextField(
                    text = uiState.title,
                    onValueChange = { onUiEvent(EventTitleUiEvent.TitleChanged(it)) },
                    hint = stringResource(R.string.Title),
                    keyboardActions = KeyboardActions(onDone = { commit() })
                )
            }

            // weight(1f) gives this area the height left below the text field, so the lazy list
            // gets a bounded height inside the column. Both states cross-fade over 150
            // ms.
            AnimatedContent(
                targetState = uiState.showsAutocompleteList,
                transitionSpec = {
                    fadeIn(animationSpec = tween(150)) togetherWith fadeOut(animationSpec = tween(150))
                },
                modifier = Modifier
                    .weight(1f)
                    .padding(top = Theme.dimens.smallContentPadding)
                    .fillMaxWidth()
            ) { showsAutocompleteList ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopCenter
                ) {
                    // Branches on the lambda parameter rather than on `uiState`, so the outgoing
                    // content keeps drawing its own state while it fades out.
                    if (showsAutocompleteList) {
                        PastEventsList(
                            pastEvents = uiState.pastEvents,
                            onEventSelected = ::selectEvent,
                            onScroll = { softwareKeyboardController?.hide() },
                            bottomPadding = paddingValues.calculateBottomPadding()
                        )
                    } else {
                        // When neither the list nor the button is shown, this area stays empty.
                        if (uiState.showsPastEventsButton) {
                            ShowPastEventsButton(
                                onClick = { onUiEvent(EventTitleUiEvent.ShowPastEvents) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws past events in a lazy list that starts below a spacer. Scrolling the list hides the
 * keyboard through `onScroll`.
 */
@Composable
private fun PastEventsList(
    pastEvents: List<Event>,
    onEventSelected: (Event) -> Unit,
    onScroll: () -> Unit,
    bottomPadding: Dp
) {

    // The list state is shared by the drag guard, the scroll effect and the `LazyColumn`.
    val state = rememberLazyListState()
    // Passes the list state to the hook that keeps the sheet from being dragged while this list
    // scrolls.
    PreventBottomSheetDraggingWhenScrolling(state)
    // Keyed on `isScrollInProgress`, so the effect restarts whenever scrolling starts or stops. It
    // calls `onScroll` only on the start.
    LaunchedEffect(state.isScrollInProgress) {
        if (state.isScrollInProgress) {
            onScroll()
        }
    }

    // Returns after the hooks above are set up, so an empty list draws nothing but keeps the same
    // state.
    if (pastEvents.isEmpty()) return

    val itemModifier = Modifier
        .tableMaxWidth()
        .fillMaxWidth()

    // The bottom padding adds the scaffold's bottom inset to the normal padding, so the last row
    // can scroll clear of it.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(
            start = Theme.dimens.contentPadding,
            top = Theme.dimens.smallContentPadding,
            end = Theme.dimens.contentPadding,
            bottom = bottomPadding + Theme.dimens.contentPadding
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The spacer has a fixed key so the lazy list can tell it apart from event rows.
        item(key = "header") {
            Spacer(Modifier.height(Theme.dimens.smallContentPadding))
        }
        // Each row key joins the calendar uuid and event uuid, for example "c1_e7". The same event
        // uuid in two calendars therefore gives two distinct keys.
        sectionCardItems(
            pastEvents,
            { "${it.calendar.uuid}_${it.uuid}" },
            itemModifier,
            {}
        ) { event ->
            SectionCardItem(
                text = event.title,
                subtitle = pastEventSubtitle(event),
                onClick = { onEventSelected(event) },
                leadingIcon = {
                    ComposePointView(event = event)
                }
            )
        }
    }
}

/**
 * Builds the subtitle from several parts: the time range or the all-day label, then a colored " ·
 * account" part, then " • " parts for recurrence, note and location in that order. For example, a
 * timed recurring event with a note gives "start - end • recurrence • note".
 */
@Composable
private fun pastEventSubtitle(event: Event): AnnotatedString = buildAnnotatedString {
    // Both locals are read at the top and then used by the steps below.
    val rec = LocalRecurrenceUtil.current
    val context = LocalContext.current
    if (event.allDay) {
        append(text = stringResource(R.string.all_day))
    } else {
        append(text = "${event.startTimeFormatted(context)} - ${event.endTimeFormatted(context)}")
    }

    // The account part appears only for external events, and only when `accountNameLabel` returns
    // a non-null label.
    if (event.isExternalEvent) {
        event.calendar.accountNameLabel(context.resources)?.let { accountName ->
            val calendarColor = event.calendarColor()
            // The color is derived from the secondary text color overlaid with the calendar color,
            // as an ARGB int that is wrapped back into `Color` for the span.
            val accountNameColor = Theme.colors.textSecondary.toArgb().overlayTextWithColor(calendarColor)
            withStyle(
                SpanStyle(color = Color(accountNameColor))
            ) {
                append(text = " · $accountName")
            }
        }
    }

    // Recurrence info
    event.recurrenceRule?.takeIf { it.isNotEmpty() }?.let { rule ->
        append(text = " • ${rec.titleFor(rule, event.startDay)}")
    }

    // Note
    event.note?.takeIf { it.isNotEmpty() }?.let { note ->
        append(text = " • $note")
    }

    // Location
    val locationText = event.location?.locationText()
    // `isNullOrEmpty` skips the part both when there is no location and when its text is empty.
    if (!locationText.isNullOrEmpty()) {
        append(text = " • $locationText")
    }
}

/**
 * A text button whose click the caller turns into `ShowPastEvents`.
 */
@Composable
private fun ShowPastEventsButton(
    onClick: () -> Unit
) {
    TextButton(onClick = onClick) {
        Text(
            text = stringResource(R.string.show_past_events)
        )
    }
}
