/*
 * Renders the detail card for one event inside a bottom sheet using a one-way data flow.
 * EventDetailScreen gets an EventDetailViewModel, collects its uiState and navEvent, and passes
 * the state plus the view model's handleUiEvent down to EventDetailContent. EventDetailContent
 * chooses a shift or an event layout from the event type. Both layouts build on shared sections
 * for breaks, notifications, note and location, and report every change as an EventDetailUiEvent
 * instead of editing state. The title, template and notification sheets open from flags in
 * state.inputs, while the note and location sheets and the break delete popovers keep local state.
 */
package app.zentalin.event.ui.detail

import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.LineView
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.components.AnimatedCardCloseButton
import app.zentalin.common.ui.components.LocationMap
import app.zentalin.common.ui.components.LocationSheet
import app.zentalin.common.ui.components.NoteSheet
import app.zentalin.common.ui.components.popover.SmallConfirmDeletePopover
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.compose.borderLineHeight
import app.zentalin.common.ui.compose.dropShadow
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.interop.LocalLegacyCardBridge
import app.zentalin.common.ui.interop.ShowLegacyCardRequest
import app.zentalin.common.ui.keyboard.TimeKeyboardMode
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.LocalRecurrenceUtil
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.common.utils.noteDisplay
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.isSharedCalendarEvent
import app.zentalin.event.domain.models.toCalendarDay
import app.zentalin.event.ui.RecurrenceActivity
import app.zentalin.event.ui.detail.components.EventDetailRow
import app.zentalin.event.ui.title.EventTitleSheet
import app.zentalin.main.di.appModuleInstance
import app.zentalin.notification.ui.rememberNotificationFormatter
import app.zentalin.notification.ui.edit.EditNotificationSheetConfiguration
import app.zentalin.notification.ui.edit.EditNotificationSheet
import app.zentalin.purchase.paywall.ui.maxCardWidth
import app.zentalin.shared.domain.models.locationText
import app.zentalin.shared.domain.models.hasCoordinates
import app.zentalin.shared.ui.compose.breakWithStartTimeString
import app.zentalin.shared.ui.compose.durationString
import app.zentalin.templates.ui.selection.TemplateSelectionSheet

/**
 * Entry point for the event detail screen. Builds the view model, closes the host
 * sheet when a close navigation event arrives, and hands state into [EventDetailContent].
 */
@Composable
fun EventDetailScreen(
    event: Event,
    day: CalendarDay? = null,
    toDay: CalendarDay? = null,
    startDay: CalendarDay? = null,
    quickEdit: Boolean = false,
) {
    // Read once here so the effect below can close the host sheet without reaching back into the
    // composition.
    val closeBottomSheet = LocalCloseBottomSheet.current

    // The viewModel call returns any instance already stored for this owner, so the initializer
    // runs only the first time. Later recompositions with a different event, day or quickEdit
    // value do not reach an existing view model.
    val viewModel: EventDetailViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                EventDetailViewModel.Factory.create(
                    event,
                    day,
                    toDay,
                    startDay,
                    quickEdit,
                    appModuleInstance,
                )
            }
        },
    )

    // An initial value is given because navEvent is collected as a flow with no current value, so
    // the first composition always sees null.
    val navEvent by viewModel.navEvent.collectAsStateWithLifecycle(initialValue = null)

    // Runs again each time navEvent changes. resetNavEvent is called after every run, including
    // the first run with null and any event that is not CloseScreen.
    LaunchedEffect(navEvent) {
        if (navEvent is EventDetailNavigationEvent.CloseScreen) closeBottomSheet()
        viewModel.resetNavEvent()
    }

    // Lifecycle-aware collection stops updates while the owner is below STARTED and resumes with
    // the latest state afterwards.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // The content depends only on the state and a callback, so it can be driven without a view
    // model.
    EventDetailContent(
        state = state,
        onEvent = viewModel::handleUiEvent,
    )
}

/**
 * Fills the whole sheet and treats its empty area as a scrim: a click outside the card closes the
 * sheet. fillMaxSize comes before verticalScroll, so the column is at least as tall as the
 * viewport, and Arrangement Bottom pushes the card down when the content is short.
 */
@Composable
internal fun EventDetailContent(
    state: EventDetailUiState,
    onEvent: (EventDetailUiEvent) -> Unit,
) {
    val closeBottomSheet = LocalCloseBottomSheet.current
    // The same scroll state drives the column's verticalScroll and is passed to
    // PreventBottomSheetDraggingWhenScrolling, so both use one scroll position.
    val scrollState = rememberScrollState()
    // Forwards nested scroll deltas to a View-based parent that supports nested scrolling.
    val nestedScroll = rememberNestedScrollInteropConnection()
    scrollState.PreventBottomSheetDraggingWhenScrolling()

    // clickable sits after verticalScroll, so the close area covers all scrolled content. The null
    // interaction source and indication mean the scrim shows no ripple.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .nestedScroll(nestedScroll)
                .verticalScroll(scrollState)
                .clickable(interactionSource = null, indication = null, onClick = closeBottomSheet)
                .statusBarsPadding(),
        verticalArrangement = Arrangement.spacedBy(3.dp, Alignment.Bottom),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The empty detectTapGestures consumes taps on the card itself, so they never reach the
        // outer clickable that would close the sheet.
        Card(
            modifier =
                Modifier
                    .maxCardWidth()
                    .fillMaxWidth()
                    .dropShadow(Theme.shadows.default, Theme.shapes.semiBigCardShape)
                    .pointerInput(Unit) { detectTapGestures {} },
            shape = Theme.shapes.semiBigCardShape,
            colors =
                CardDefaults.cardColors(
                    containerColor = Theme.colors.backgroundCard,
                    contentColor = contentColorFor(Theme.colors.background),
                ),
        ) {
            Column {
                // Both layouts receive the same state and callback. Only the set of rows and
                // sheets differs.
                when (state.event.eventType) {
                    EventType.Shift -> EventDetailShiftVariation(state = state, onEvent = onEvent)
                    EventType.Event -> EventDetailEventVariation(state = state, onEvent = onEvent)
                }
            }
        }
        // Placed after the card in the bottom-arranged column, so it sits just below the card with
        // the 3.dp spacing.
        AnimatedCardCloseButton()
    }
}

// region shift variation

@Composable
private fun EventDetailShiftVariation(
    state: EventDetailUiState,
    onEvent: (EventDetailUiEvent) -> Unit,
) {
    // Shift layout: template row, optional all-day row, time rows, breaks, then either the
    // calendar row or notifications, then note and location, caption and footer.
    val event = state.event

    EventDetailHeaderRow(state = state)

    // A template with a null title shows an empty value, not a placeholder. A tap only raises a
    // flag, and the sheet opens further down once state reflects it.
    EventDetailRow(
        event.isReadOnly,
        title = stringResource(R.string.Shift),
        value = event.template.title ?: "",
        onClick = { onEvent(EventDetailUiEvent.ShowTemplateSelectionSheet(true)) },
        contentPadding = PaddingValues(top = Theme.dimens.smallContentPadding),
    )

    // The all-day row is only shown when the event or its template is all-day.
    if (event.allDay || event.template.allDay) {
        SectionCardItemDivider()
        EventDetailAllDayRow(
            event = event,
            onAllDayChanged = { onEvent(EventDetailUiEvent.ChangeAllDay(it)) },
        )
    }

    // The two conditions differ. If only the template is all-day (event.allDay false), the all-day
    // row and the start and end rows both show.
    Expandable(visible = !event.allDay) {
        // Time rows (start, end) — hidden entirely for all-day events.
        Column {
            SectionCardItemDivider()

            EventDetailStartRow(state = state, onUiEvent = onEvent)
            SectionCardItemDivider()
            EventDetailEndRow(state = state, onUiEvent = onEvent)
        }
    }

    // Breaks use the same !allDay rule, so they collapse together with the time rows.
    EventDetailBreaks(state = state, onEvent = onEvent)

    // Shared-calendar shifts get a calendar row but no notification section, and other shifts get
    // notifications but no calendar row.
    if (state.event.isSharedCalendarEvent()) {
        SectionCardItemDivider()
        EventDetailCalendarRow(
            event = event,
            onUiEvent = onEvent,
        )
    } else {
        EventDetailNotifications(state, onEvent)
    }

    EventDetailNoteAndLocation(
        state = state,
        onEvent = onEvent,
    )

    // The calendar name appears only when there is more than one calendar for this type. For
    // example, calendarCountForType 1 gives the spacer. Both branches keep a similar gap above the
    // footer.
    if (state.calendarCountForType > 1 && !state.event.isSharedCalendarEvent()) {
        Text(
            text = state.event.calendar.name,
            style = Theme.types.detail,
            color = Theme.colors.textSecondary,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = Theme.dimens.contentPadding,
                        vertical = Theme.dimens.smallContentPadding,
                    ),
        )
    } else {
        Spacer(Modifier.height(Theme.dimens.contentPadding))
    }

    EventDetailFooter(state, onEvent)

    // The sheet day comes from the event itself via toCalendarDay, not from the day passed to the
    // screen. Cancel clears the flag through the view model, which closes the sheet.
    if (state.inputs.showTemplateSelectionSheet) {
        TemplateSelectionSheet(
            day = state.event.toCalendarDay(),
            event = state.event,
            onCancel = { onEvent(EventDetailUiEvent.ShowTemplateSelectionSheet(false)) },
        )
    }
}

// endregion shift variation

// region event variation

@Composable
private fun EventDetailEventVariation(
    state: EventDetailUiState,
    onEvent: (EventDetailUiEvent) -> Unit,
) {
    // Can be null, and then the transition override below is skipped while the launch still
    // happens.
    val activity = LocalActivity.current
    // Registered during composition so the result callback survives recreation. Every result is
    // forwarded unchanged as RecurrenceRuleChanged.
    val recurrenceLauncher =
        rememberLauncherForActivityResult(
            contract = RecurrenceActivity.Contract(),
            onResult = {
                onEvent(EventDetailUiEvent.RecurrenceRuleChanged(it))
            },
        )

    val event = state.event
    EventDetailHeaderRow(state = state)
    // An empty title shows the Untitled text. The hint tracks state.unsaved, so only events not
    // yet saved show it.
    EventDetailRow(
        event.isReadOnly,
        title = stringResource(R.string.Title),
        value = event.title.ifEmpty { stringResource(R.string.Untitled) },
        onClick = { onEvent(EventDetailUiEvent.ShowTitleSheet(true)) },
        showHint = state.unsaved,
        contentPadding = PaddingValues(top = Theme.dimens.smallContentPadding),
    )

    SectionCardItemDivider()

    // Unlike the shift layout, the event layout always shows the all-day row and the time rows,
    // with no Expandable.
    EventDetailAllDayRow(
        event = event,
        onAllDayChanged = { onEvent(EventDetailUiEvent.ChangeAllDay(it)) },
    )

    SectionCardItemDivider()
    EventDetailStartRow(state = state, onUiEvent = onEvent)
    SectionCardItemDivider()
    EventDetailEndRow(state = state, onUiEvent = onEvent)
    SectionCardItemDivider()
    val recurrenceUtil = LocalRecurrenceUtil.current
    // Recomputed only when the event changes by equality, so unrelated recompositions do not
    // rebuild the recurrence text.
    val recurrenceTitle = remember(event) {
        recurrenceUtil.titleFor(event.recurrenceRule, event.startDay)
    }
    // overridePendingTransition has to follow the activity start right away to affect that
    // transition, so it comes after launch.
    EventDetailRow(
        event.isReadOnly,
        title = stringResource(R.string.Repeat),
        value = recurrenceTitle,
        onClick = {
            // Opens the recurrence activity with a slide-in transition.
            recurrenceLauncher.launch(
                RecurrenceActivity.Params(event.recurrenceRule, event.startDay),
            )
            activity?.overridePendingTransition(
                R.anim.activity_slide_in_enter,
                R.anim.activity_slide_in_exit,
            )
        },
    )
    SectionCardItemDivider()
    // The event layout always shows the calendar row and the notifications, whatever the calendar
    // type.
    EventDetailCalendarRow(
        event = event,
        onUiEvent = onEvent,
    )
    EventDetailNotifications(state, onEvent)
    EventDetailNoteAndLocation(
        state = state,
        onEvent = onEvent,
    )

    // No calendar caption here, so the spacer is always used.
    Spacer(Modifier.height(Theme.dimens.contentPadding))
    EventDetailFooter(state, onEvent)

    // Picking an existing event in the title sheet sends ApplySelectedEvent. Typing sends
    // ChangeTitle. Closing only clears the flag.
    if (state.inputs.showTitleSheet) {
        EventTitleSheet(
            event = state.event,
            isNewEvent = state.unsaved,
            onTitleChanged = { onEvent(EventDetailUiEvent.ChangeTitle(it)) },
            onEventSelected = { onEvent(EventDetailUiEvent.ApplySelectedEvent(it)) },
            closeSheet = { onEvent(EventDetailUiEvent.ShowTitleSheet(false)) },
        )
    }
}

// endregion event variation

// region shared sections

@Composable
private fun EventDetailNotifications(
    state: EventDetailUiState,
    onEvent: (EventDetailUiEvent) -> Unit,
) {
    // The list is the animation target, so any change to it, found by equality, cross-fades the
    // whole section.
    AnimatedContent(
        targetState = state.event.notifications,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
    ) { notifications ->
        Column {
            // An empty list still shows one row reading none. Its tap opens the sheet with a null
            // notification, which the save handler below treats as creating one.
            if (notifications.isEmpty()) {
                SectionCardItemDivider()

                EventDetailRow(
                    state.event.isReadOnly,
                    title = stringResource(R.string.notification),
                    value = stringResource(R.string.notification_none),
                    onClick = {
                        onEvent(EventDetailUiEvent.ShowNotificationEditSheet(true))
                        onEvent(EventDetailUiEvent.EditNotification(null))
                    },
                )
            } else {
                // Remembered once for the section, and each row caches its formatted text keyed on
                // its own notification.
                val formatter = rememberNotificationFormatter()

                notifications.forEach { notification ->
                    SectionCardItemDivider()

                    // A tap selects that notification before raising the sheet flag, so the sheet
                    // opens on the chosen entry.
                    EventDetailRow(
                        state.event.isReadOnly,
                        title = stringResource(R.string.notification),
                        value = remember(notification) { formatter.format(notification) },
                        onClick = {
                            onEvent(EventDetailUiEvent.EditNotification(notification))
                            onEvent(EventDetailUiEvent.ShowNotificationEditSheet(true))
                        },
                    )
                }
            }
        }
    }

    // The configuration is remembered per isExternalEvent value, so the sheet changes mode only
    // when that flag changes.
    if (state.inputs.showNotificationEditSheet) {
        val configuration =
            remember(state.event.isExternalEvent) {
                if (state.event.isExternalEvent) {
                    EditNotificationSheetConfiguration.AndroidEvent
                } else {
                    EditNotificationSheetConfiguration.Default
                }
            }

        // Dismissing clears the selection before hiding. Saving does not hide the sheet.
        EditNotificationSheet(
            notification = state.inputs.notificationForEditSheet,
            onDismiss = {
                onEvent(EventDetailUiEvent.EditNotification(null))
                onEvent(EventDetailUiEvent.ShowNotificationEditSheet(false))
            },
            onSave = { current, updated ->
                if (current == null) {
                    if (updated != null) onEvent(EventDetailUiEvent.NewNotification(updated))
                } else {
                    onEvent(EventDetailUiEvent.UpdateNotification(updated))
                }
                onEvent(EventDetailUiEvent.EditNotification(updated))
            },
            configuration = configuration,
        )
    }
}

@Composable
private fun EventDetailNoteAndLocation(
    state: EventDetailUiState,
    onEvent: (EventDetailUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape serves both clip and border, so the border follows the same rounded corners as the
    // clipped content.
    val shape = RoundedCornerShape(8.dp)

    // Visibility of the note and location sheets, kept across configuration changes
    var noteSheetVisible by rememberSaveable { mutableStateOf(false) }
    // These flags are local and not in state.inputs, so the view model never sees whether these
    // sheets are open.
    var locationSheetVisible by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier =
            modifier
                .padding(horizontal = Theme.dimens.contentPadding)
                .padding(top = Theme.dimens.smallContentPadding)
                .clip(shape)
                .border(borderLineHeight(), Theme.colors.line, shape),
    ) {
        // The note box has its own scroll state, so long notes scroll inside the box, between
        // 60.dp and the dimen height, rather than growing the card.
        val noteScrollState = rememberScrollState()
        noteScrollState.PreventBottomSheetDraggingWhenScrolling()

        // Notes
        Box(
            modifier =
                Modifier
                    .clickable(enabled = !state.event.isReadOnly, role = Role.Button, onClick = { noteSheetVisible = true })
                    .heightIn(min = 60.dp, max = dimensionResource(R.dimen.event_card_note_height))
                    .verticalScroll(noteScrollState)
                    .padding(Theme.dimens.smallContentPadding)
                    .fillMaxWidth(),
        ) {
            // Null and empty notes both show the hint.
            if (state.event.note.isNullOrEmpty()) {
                Text(stringResource(R.string.Notes), color = Theme.colors.hintColorCard)
            } else {
                Text(state.event.note ?: "")
            }
        }

        LineView()

        // Location
        Box(
            modifier =
                Modifier
                    .clickable(enabled = !state.event.isReadOnly, role = Role.Button, onClick = { locationSheetVisible = true })
                    .padding(Theme.dimens.smallContentPadding)
                    .fillMaxWidth(),
        ) {
            val location = state.event.location
            // A location is shown as one ellipsized line, and a null location shows the hint.
            if (location != null) {
                Text(
                    text = location.locationText(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            } else {
                Text(stringResource(R.string.Location), color = Theme.colors.hintColorCard)
            }
        }

        // The map appears only for locations with coordinates. The non-null assertion below
        // depends on this check of the same property.
        if (state.event.location?.hasCoordinates() == true) {
            val location = state.event.location!!
            LocationMap(
                location = location,
                openInMapsOnClick = true,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(50.dp),
            )
        }
    }

    if (noteSheetVisible) {
        // The sheet edits the note through noteDisplay(), not the raw note field. Each change is
        // sent as NoteChanged while the sheet stays open.
        NoteSheet(
            note = state.event.noteDisplay(),
            onNoteChanged = { onEvent(EventDetailUiEvent.NoteChanged(it)) },
            onClose = { noteSheetVisible = false },
        )
    }

    if (locationSheetVisible) {
        // Receives the current location, which may be null. Dismissing only hides the sheet
        // locally.
        LocationSheet(
            location = state.event.location,
            onLocationChanged = { onEvent(EventDetailUiEvent.LocationChanged(it)) },
            onDismiss = { locationSheetVisible = false },
        )
    }
}

@Composable
private fun EventDetailBreaks(
    state: EventDetailUiState,
    onEvent: (EventDetailUiEvent) -> Unit,
) {
    // May be null, and then tapping a break does nothing.
    val bridge = LocalLegacyCardBridge.current
    val event = state.event

    Expandable(visible = !state.event.allDay) {
        AnimatedContent(
            targetState = event.breaks,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
        ) { breaks ->
            Column {
                // Each break gets its own remembered popover flag and divider, placed by position
                // in the list.
                breaks.forEach { breakItem ->
                    var deleteConfirmVisible by remember { mutableStateOf(false) }

                    val workTimeText = stringResource(R.string.break_is_work_time)
                    // Only work-time breaks show a subtitle, and other breaks pass null.
                    val subtitle = remember(breakItem.isWorkTime) {
                        if (breakItem.isWorkTime) workTimeText else null
                    }

                    SectionCardItemDivider()

                    Box {
                        // The empty trailing slot replaces the row's default trailing content. A
                        // long press opens the delete popover.
                        EventDetailRow(
                            event.isReadOnly,
                            title = breakItem.breakWithStartTimeString(),
                            detail = subtitle,
                            value = breakItem.durationString(),
                            trailing = {},
                            onClick = {
                                // Edit the break in the legacy time keyboard.
                                bridge?.showCard(
                                    ShowLegacyCardRequest.ShowTimeKeyboard(
                                        TimeKeyboardMode.MODE_BREAK,
                                        1,
                                        null,
                                        breakItem,
                                        event,
                                        null,
                                        { start, duration, isWorkTime ->
                                            val updatedBreak = breakItem.copy(
                                                startTime = start.value,
                                                duration = duration.value,
                                                isWorkTime = isWorkTime,
                                            )
                                            onEvent(EventDetailUiEvent.UpdateBreak(updatedBreak))
                                        },
                                        null,
                                    ),
                                )
                            },
                            onLongClick = { deleteConfirmVisible = true },
                        )

                        // Confirming sends ConfirmDeleteBreak for this break, and dismissing hides
                        // only this break's popover.
                        SmallConfirmDeletePopover(
                            deleteConfirmVisible,
                            { deleteConfirmVisible = false },
                            { onEvent(EventDetailUiEvent.ConfirmDeleteBreak(breakItem)) },
                        )
                    }
                }
            }
        }
    }
}

// endregion shared sections
