/*
 * Builds the Compose rows of an event detail card: a tinted header, an all-day switch, start and
 * end rows, a calendar picker row and a footer with add-more and delete actions. Every user change
 * leaves these functions as an EventDetailUiEvent passed to onUiEvent. The functions themselves
 * hold only short-lived flags, such as whether a picker, sheet or popover is showing. Start and
 * end edits take one of two paths: a Material date picker for all-day events, or a time keyboard
 * opened through LocalLegacyCardBridge. A read-only event marks each row disabled and reduces the
 * footer to an empty bar.
 */
package app.zentalin.event.ui.detail

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.setDisplayedMonth
import androidx.compose.material3.setSelectedDate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.zentalin.R
import app.zentalin.calendar.domain.models.accountNameLabel
import app.zentalin.calendar.ui.selection.CalendarSelectionSheet
import app.zentalin.cloud.ui.userProfile.LineView
import app.zentalin.cloud.ui.userProfile.VerticalLineView
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.color.backgroundColor
import app.zentalin.common.ui.color.overlayTextWithColor
import app.zentalin.common.ui.color.textColor
import app.zentalin.common.ui.color.toComposeColor
import app.zentalin.common.ui.components.ZentalinSwitch
import app.zentalin.common.ui.components.popover.Popover
import app.zentalin.common.ui.components.popover.PopoverItem
import app.zentalin.common.ui.components.popover.PopoverPosition
import app.zentalin.common.ui.components.popover.RichConfirmationPopover
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.compose.BorderOrientation
import app.zentalin.common.ui.compose.bottomBorder
import app.zentalin.common.ui.compose.conditional
import app.zentalin.common.ui.interop.LocalLegacyCardBridge
import app.zentalin.common.ui.interop.ShowLegacyCardRequest
import app.zentalin.common.ui.keyboard.TimeKeyboardMode
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.rememberUsePastelColors
import app.zentalin.common.ui.view.PointView
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.LocalCalUtil
import app.zentalin.common.utils.LocalDatabaseUtil
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.common.utils.ownerColor
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.formattedEndOptionalDateAndTime
import app.zentalin.event.domain.models.formattedStartOptionalDateAndTime
import app.zentalin.event.domain.models.isEvent
import app.zentalin.event.domain.models.isSharedCalendarEvent
import app.zentalin.event.domain.models.isShift
import app.zentalin.event.domain.models.toDate
import app.zentalin.event.domain.models.workingDurationText
import app.zentalin.event.ui.detail.EventDetailUiEvent.CalendarChanged
import app.zentalin.event.ui.detail.EventDetailUiEvent.ChangeStartEndEvent
import app.zentalin.event.ui.detail.EventDetailUiEvent.ChangeStartEndShift
import app.zentalin.event.ui.detail.EventDetailUiEvent.ConfirmDelete
import app.zentalin.event.ui.detail.EventDetailUiEvent.EditNotification
import app.zentalin.event.ui.detail.EventDetailUiEvent.NewBreak
import app.zentalin.event.ui.detail.EventDetailUiEvent.ShowNotificationEditSheet
import app.zentalin.event.ui.detail.EventDetailUiEvent.UpdateBreak
import app.zentalin.event.ui.detail.components.EventDetailDatePickerDialog
import app.zentalin.event.ui.detail.components.EventDetailRow
import app.zentalin.shared.domain.models.Break
import java.time.LocalDate
import java.time.YearMonth

/**
 * A 44 dp strip painted in the event's color. It shows the date without the year on the left and
 * the working duration on the right. Shifts also get a leading point view, and shared-calendar
 * events get an owner-colored border underneath.
 */
@Composable
internal fun EventDetailHeaderRow(
    state: EventDetailUiState,
    modifier: Modifier = Modifier
) {
    val event = state.event
    val context = LocalContext.current
    val calUtil = LocalCalUtil.current
    val isDarkTheme = isSystemInDarkTheme()
    val usePastelColors = rememberUsePastelColors()
    // Keyed on event alone, so a change to isDarkTheme or usePastelColors while the same event is
    // shown keeps the earlier color until the event itself changes.
    val backgroundColor = remember(event) {
        try {
            event.backgroundColor(isDarkTheme, usePastelColors).toComposeColor()
        } catch (e: Exception) {
            // Fall back to the default event color if the event color can't be resolved
            android.graphics.Color.parseColor(Constants.COLOR_EVENT_DEFAULT).toComposeColor()
        }
    }
    // Fades from the previous color to the new one when the event's color changes, for example
    // after CalendarChanged moves it to another calendar.
    val animatedBackgroundColor by animateColorAsState(backgroundColor)

    // Shifts begin with the 30 dp point view, and their row uses the smaller start padding.
    val startPadding = if (event.isShift()) {
        Theme.dimens.smallContentPadding
    } else {
        Theme.dimens.contentPadding
    }

    Row(
        modifier = modifier
            .background(animatedBackgroundColor)
            .conditional(event.isSharedCalendarEvent()) {
                // Drawn outside the row at 4 dp in the owner's color, so shared events carry a
                // visible marker of who owns them.
                bottomBorder(event.ownerColor().toComposeColor(), 4.dp, BorderOrientation.Outside)
            }
            .height(44.dp)
            .padding(start = startPadding, end = Theme.dimens.contentPadding),
        horizontalArrangement = Arrangement.spacedBy(Theme.dimens.smallContentPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The factory builds the PointView once, with forgroundOnly set. The update block calls
        // setup with the current event again whenever the view is updated.
        if (event.isShift()) {
            AndroidView(
                factory = {
                    PointView(context).apply { forgroundOnly = true }
                },
                modifier = Modifier.requiredSize(30.dp),
                update = { view -> view.setup(event) }
            )
        }

        // Keyed on event and backgroundColor, so the text color is redone together with the tint
        // it sits on.
        val textColor = remember(event, backgroundColor) {
            Color(event.textColor(isDarkTheme, usePastelColors))
        }
        // Keyed on the whole state, so any state change formats the date again, not only a change
        // of date.
        val dateText = remember(state) { calUtil.formatFullNoYear(event.toDate()) }

        Text(
            text = dateText,
            modifier = Modifier.weight(1f),
            color = textColor,
            fontWeight = FontWeight.Medium
        )
        // Not remembered, so the duration text is built on every recomposition of this row.
        Text(
            text = event.workingDurationText(LocalContext.current),
            color = textColor,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Tapping the row and flipping the switch both send the inverse of event.allDay. For a read-only
 * event the switch gets no callback and is disabled, and the row is passed disabled = true.
 */
@Composable
internal fun EventDetailAllDayRow(
    event: Event,
    onAllDayChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    EventDetailRow(
        title = stringResource(R.string.all_day),
        disabled = event.isReadOnly,
        trailing = {
            ZentalinSwitch(
                checked = event.allDay,
                onCheckedChange = if (event.isReadOnly) null else onAllDayChanged,
                enabled = !event.isReadOnly
            )
        },
        onClick = { onAllDayChanged(!event.allDay) },
        modifier = modifier
    )
}

/**
 * Start field of the card. All-day events open a date picker preloaded with startDay. Timed events
 * and shifts open the time keyboard at section 0. With no legacy bridge present, a timed row does
 * nothing when tapped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EventDetailStartRow(
    state: EventDetailUiState,
    onUiEvent: (EventDetailUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val event = state.event
    val context = LocalContext.current
    val legacyCardBridge = LocalLegacyCardBridge.current
    // Plain remember, unlike the saveable flag in the calendar row, so an open picker is not
    // restored after a configuration change.
    var showEventDatePicker by remember { mutableStateOf(false) }
    val datePickerState = rememberDatePickerState()
    // Keyed on state, so the label is rebuilt whenever any part of the detail state changes.
    val startDisplay = remember(state) { event.formattedStartOptionalDateAndTime(context) }

    EventDetailRow(
        title = stringResource(R.string.Start),
        value = startDisplay,
        disabled = event.isReadOnly,
        modifier = modifier,
        onClick = {
            // All-day events pick a date, everything else edits times in the legacy keyboard
            if (event.isEvent() && event.allDay) {
                // The selection and the shown month are both set before the dialog appears, so the
                // picker opens on the event's current start day.
                datePickerState.setSelectedDateAndDisplayedMonth(event.startDay)
                showEventDatePicker = true
            } else if (legacyCardBridge != null) {
                // The keyboard gets a separate copy of the event with its dates unchanged.
                // initialSection 0 here and 1 in the end row is the only difference between the two
                // requests. A plain result keeps the event's days, or sends only the times for a
                // shift. onResultChangedDays carries new days when the keyboard moved them.
                legacyCardBridge.showCard(
                    ShowLegacyCardRequest.ShowTimeKeyboard(
                        mode = TimeKeyboardMode.MODE_START_END,
                        initialSection = 0,
                        event = event.copy(date = event.date, endDate = event.endDate),
                        onStartEndChanged = { start, end ->
                            if (event.isEvent()) {
                                // A plain result from the keyboard keeps startDay and endDay from
                                // the event captured when the row was tapped, and takes the new
                                // times from the keyboard.
                                onUiEvent(
                                    ChangeStartEndEvent(
                                        event = event,
                                        startTime = start.value,
                                        endTime = end.value,
                                        startDay = event.startDay,
                                        endDay = event.endDay
                                    )
                                )
                            } else {
                                onUiEvent(ChangeStartEndShift(start.value, end.value))
                            }
                        },
                        onDayChanged = { start, end, startDay, endDay ->
                            onUiEvent(
                                ChangeStartEndEvent(
                                    event = event,
                                    startTime = start.value,
                                    endTime = end.value,
                                    startDay = startDay,
                                    endDay = endDay
                                )
                            )
                        }
                    )
                )
            }
        }
    )

    // A picked start keeps both times and the current end day, unless the end day's toDateInt is
    // lower than the new start's. In that case the end is moved onto the picked day, so the event
    // does not end before it begins.
    EventDetailDatePickerDialog(
        show = showEventDatePicker,
        state = datePickerState,
        onDismiss = { showEventDatePicker = false },
        onDateSelected = {
            val localStartDay = CalendarDay(it.dayOfMonth, it.monthValue, it.year)
            val endDay = event.endDay
            onUiEvent(
                ChangeStartEndEvent(
                    event = event,
                    startTime = event.startTime,
                    endTime = event.endTime,
                    startDay = localStartDay,
                    endDay = if (endDay.toDateInt() < localStartDay.toDateInt()) localStartDay else endDay
                )
            )
        }
    )
}

/**
 * Mirror of the start row. The date picker is preloaded with endDay, the keyboard opens at section
 * 1, and a picked end can pull the start day along with it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EventDetailEndRow(
    state: EventDetailUiState,
    onUiEvent: (EventDetailUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val event = state.event
    val context = LocalContext.current
    val legacyCardBridge = LocalLegacyCardBridge.current
    var showEventDatePicker by remember { mutableStateOf(false) }
    val datePickerState = rememberDatePickerState()
    val endDisplay = remember(state) { event.formattedEndOptionalDateAndTime(context) }

    EventDetailRow(
        title = stringResource(R.string.End),
        value = endDisplay,
        disabled = event.isReadOnly,
        modifier = modifier,
        onClick = {
            if (event.isEvent() && event.allDay) {
                // Preloads the picker with the end day, so the dialog opens on the month in which
                // the event ends.
                datePickerState.setSelectedDateAndDisplayedMonth(event.endDay)
                showEventDatePicker = true
            } else if (legacyCardBridge != null) {
                // Same keyboard request as the start row except for initialSection 1, so the
                // keyboard opens on the end field.
                legacyCardBridge.showCard(
                    ShowLegacyCardRequest.ShowTimeKeyboard(
                        mode = TimeKeyboardMode.MODE_START_END,
                        initialSection = 1,
                        event = event.copy(date = event.date, endDate = event.endDate),
                        onStartEndChanged = { start, end ->
                            if (event.isEvent()) {
                                // As in the start row, a plain keyboard result keeps the event's
                                // days and replaces only the times.
                                onUiEvent(
                                    ChangeStartEndEvent(
                                        event = event,
                                        startTime = start.value,
                                        endTime = end.value,
                                        startDay = event.startDay,
                                        endDay = event.endDay
                                    )
                                )
                            } else {
                                onUiEvent(ChangeStartEndShift(start.value, end.value))
                            }
                        },
                        onDayChanged = { start, end, startDay, endDay ->
                            onUiEvent(
                                ChangeStartEndEvent(
                                    event = event,
                                    startTime = start.value,
                                    endTime = end.value,
                                    startDay = startDay,
                                    endDay = endDay
                                )
                            )
                        }
                    )
                )
            }
        }
    )

    // If the picked end day's toDateInt is lower than the start's, the start is moved onto the
    // picked day. Otherwise the start stays and only the end changes. Both times are kept either
    // way.
    EventDetailDatePickerDialog(
        show = showEventDatePicker,
        state = datePickerState,
        onDismiss = { showEventDatePicker = false },
        onDateSelected = {
            val startDay = event.startDay
            val localEndDay = CalendarDay(it.dayOfMonth, it.monthValue, it.year)
            onUiEvent(
                ChangeStartEndEvent(
                    event = event,
                    startTime = event.startTime,
                    endTime = event.endTime,
                    startDay = if (localEndDay.toDateInt() < startDay.toDateInt()) localEndDay else startDay,
                    endDay = localEndDay
                )
            )
        }
    )
}

/**
 * Shows the event's calendar, or the owner for a shared event, with a color dot. Tapping opens
 * CalendarSelectionSheet, and a selection from it is sent as CalendarChanged.
 */
@Composable
internal fun EventDetailCalendarRow(
    event: Event,
    onUiEvent: (EventDetailUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // rememberSaveable, so an open calendar sheet stays open across a configuration change.
    var showCalendarSheet by rememberSaveable { mutableStateOf(false) }
    val resources = LocalResources.current
    // Keyed on calendar.source only, so the account label is looked up again only when the
    // calendar's source changes.
    val subtitle = remember(event.calendar.source) {
        event.calendar.accountNameLabel(resources)
    }

    // The calendar color is applied to the detail only when there is a subtitle to color.
    EventDetailRow(
        title = stringResource(R.string.Calendar),
        detail = subtitle,
        detailColor = if (subtitle != null) event.calendar.color else null,
        detailWeight = FontWeight.Medium,
        disabled = event.isReadOnly,
        onClick = { showCalendarSheet = true },
        modifier = modifier,
        trailing = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // For a shared event the owner's name is shown, or an empty string when owner is
                // null. Every other event shows the calendar's own name.
                val name = remember(event) {
                    if (event.isSharedCalendarEvent()) {
                        event.owner?.name ?: ""
                    } else {
                        event.calendar.name
                    }
                }
                // Read at composition level, outside remember, because the remember block below is
                // not composable and cannot read the theme itself.
                val textPrimary = Theme.colors.textPrimary
                val textGray = Theme.colors.textGray
                // Keyed on event only. Shared events mix the primary text color with the owner
                // color through overlayTextWithColor. Read-only events are gray, and all others
                // use the primary text color.
                val nameColor = remember(event) {
                    if (event.isSharedCalendarEvent()) {
                        textPrimary.toArgb().overlayTextWithColor(event.ownerColor()).toComposeColor()
                    } else if (event.isReadOnly) {
                        textGray
                    } else {
                        textPrimary
                    }
                }
                // Shared events take the owner's color, matching the header's bottom border. Other
                // events use the calendar's color.
                val dotColor = remember(event) {
                    if (event.isSharedCalendarEvent()) {
                        event.ownerColor().toComposeColor()
                    } else {
                        event.calendar.color.toComposeColor()
                    }
                }

                // External events show the name without a dot.
                if (!event.isExternalEvent) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(dotColor)
                    )
                }
                Text(name, color = nameColor)
            }
        }
    )

    // The sheet is composed only while the flag is set. Its onClose clears the flag, and a
    // selection sends CalendarChanged.
    if (showCalendarSheet) {
        CalendarSelectionSheet(
            calendar = event.calendar,
            onCalendarSelected = { onUiEvent(CalendarChanged(it)) },
            onClose = { showCalendarSheet = false }
        )
    }
}

/**
 * The card's bottom bar, topped by a separator line. Editable events get an add-more button, a
 * divider and a delete button, and each button owns a popover anchored above the bar. Read-only
 * events get a blank bar of the same height.
 */
@Composable
internal fun EventDetailFooter(
    state: EventDetailUiState,
    onUiEvent: (EventDetailUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val footerHeight = 50.dp

    // Drawn before the read-only check, so both footer variants start with the separator.
    LineView()

    // These flags drive both the popovers and the color animation of the button that opened them.
    var showAddMorePopover by remember { mutableStateOf(false) }
    var showDeleteConfirmation by remember { mutableStateOf(false) }

    // The blank bar keeps the footer 50 dp tall for read-only events. The caller's modifier is not
    // applied in this branch.
    if (state.event.isReadOnly) {
        Box(
            modifier = Modifier
                .background(Theme.colors.backgroundCardFooter)
                .fillMaxWidth()
                .height(footerHeight)
        )
        return
    }

    Box {
        Row(
            modifier = modifier
                .height(footerHeight)
                .background(Theme.colors.backgroundCardFooter),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The plus icon and its label move to the primary text color while the add-more
            // popover is open, and fade back once it closes.
            val addMoreColor by rememberAnimatedColor(
                selected = showAddMorePopover,
                selectedColor = Theme.colors.textPrimary,
                unselectedColor = Theme.colors.textSecondary
            )

            // weight(1f) gives the add-more target all the width that the delete button leaves
            // free.
            Row(
                modifier = Modifier
                    .clickable(role = Role.Button, onClick = { showAddMorePopover = true })
                    .padding(start = Theme.dimens.contentPadding)
                    .height(footerHeight)
                    .weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    painter = painterResource(R.drawable.icon_plus),
                    contentDescription = null,
                    modifier = Modifier,
                    tint = addMoreColor
                )
                Text(
                    text = stringResource(R.string.event_add_more),
                    color = addMoreColor,
                    modifier = Modifier
                        .padding(start = Theme.dimens.smallContentPadding)
                        .weight(1f)
                )
            }

            // Divider inset 8 dp from the top and bottom of the bar.
            VerticalLineView(modifier = Modifier.padding(vertical = 8.dp))

            Box(
                modifier = Modifier
                    .clickable(role = Role.Button, onClick = { showDeleteConfirmation = true })
                    .padding(start = Theme.dimens.contentPadding, end = Theme.dimens.contentPadding)
                    .height(footerHeight),
                contentAlignment = Alignment.Center
            ) {
                // The garbage icon is highlighted while its delete confirmation is showing.
                val deleteColor by rememberAnimatedColor(
                    selected = showDeleteConfirmation,
                    selectedColor = Theme.colors.textPrimary,
                    unselectedColor = Theme.colors.textSecondary
                )

                Icon(
                    painter = painterResource(R.drawable.garbage),
                    contentDescription = null,
                    tint = deleteColor
                )
            }
        }

        // Composition locals are read here, because the onClick lambdas below are not composable
        // and cannot read .current themselves.
        val closeSheet = LocalCloseBottomSheet.current
        val legacyCardBridge = LocalLegacyCardBridge.current
        val databaseUtil = LocalDatabaseUtil.current

        // Opens above the footer, aligned to the start and growing from near its bottom-left
        // corner, which matches where the add-more button sits.
        Popover(
            isExpanded = showAddMorePopover,
            onDismissRequest = { showAddMorePopover = false },
            transformOrigin = TransformOrigin(0.1f, 1f),
            offset = DpOffset(Theme.dimens.smallContentPadding, Theme.dimens.tinyContentPadding),
            horizontalAlignment = Alignment.Start,
            position = PopoverPosition.Top
        ) { dismissContext ->
            // Breaks only apply to shifts with times
            if (state.event.isShift() && !state.event.allDay) {
                PopoverItem(
                    text = stringResource(R.string.Break),
                    icon = R.drawable.icon_clock,
                    onClick = {
                        dismissContext.dismissAndCall {
                            // The new break gets a fresh base62 id and a start time from
                            // databaseUtil.newBreakStartTime for this event. The remaining
                            // constructor arguments are 0.0 and false.
                            val newBreak = Break(
                                SuperId.uuidBase62(),
                                databaseUtil.newBreakStartTime(state.event),
                                0.0,
                                false
                            )
                            // NewBreak is sent before the keyboard opens, so the break exists in
                            // state before any edit of it comes back.
                            onUiEvent(NewBreak(newBreak))
                            // With no legacy bridge the break is still added, but no keyboard
                            // opens to edit it.
                            legacyCardBridge?.showCard(
                                ShowLegacyCardRequest.ShowTimeKeyboard(
                                    mode = TimeKeyboardMode.MODE_BREAK,
                                    initialSection = 0,
                                    br = newBreak,
                                    event = state.event,
                                    onBreakChanged = { start, end, flag ->
                                        onUiEvent(
                                            UpdateBreak(newBreak.copy(newBreak.uuid, start.value, end.value, flag))
                                        )
                                    }
                                )
                            )
                        }
                    }
                )
            }
            PopoverItem(
                text = stringResource(R.string.notification),
                icon = R.drawable.icon_bell,
                onClick = {
                    dismissContext.dismissAndCall {
                        // The edit target is set to null before the notification sheet is
                        // requested.
                        onUiEvent(EditNotification(null))
                        onUiEvent(ShowNotificationEditSheet(true))
                    }
                }
            )
        }

        // Delete confirmation, aligned to the end and growing from the bottom-right corner, with a
        // negative x offset that mirrors the add-more popover. Confirming sends ConfirmDelete
        // first and then closes the enclosing bottom sheet.
        RichConfirmationPopover(
            visible = showDeleteConfirmation,
            onDismiss = { showDeleteConfirmation = false },
            onConfirm = {
                onUiEvent(ConfirmDelete)
                closeSheet()
            },
            title = stringResource(R.string.confirm_delete_dialog_text),
            confirmText = stringResource(R.string.Delete),
            horizontal = Alignment.End,
            position = PopoverPosition.Top,
            transformOrigin = TransformOrigin(1f, 1f),
            offset = DpOffset(-Theme.dimens.smallContentPadding, Theme.dimens.tinyContentPadding)
        )
    }
}

// Animates between the two colors; the target is only recomputed when the selection changes
@Composable
private fun rememberAnimatedColor(
    selected: Boolean,
    selectedColor: Color,
    unselectedColor: Color
): State<Color> {
    val targetColor = remember(selected) { if (selected) selectedColor else unselectedColor }
    // tween() uses the default duration and easing. The header color instead uses
    // animateColorAsState's default animation spec.
    return animateColorAsState(targetColor, tween())
}

/**
 * Sets the picker's selection and the month it shows to the given CalendarDay, using number as the
 * day of the month. LocalDate.of and YearMonth.of throw for a month outside 1 to 12 or a day that
 * month does not have.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun DatePickerState.setSelectedDateAndDisplayedMonth(day: CalendarDay) {
    setSelectedDate(LocalDate.of(day.year, day.month, day.number))
    setDisplayedMonth(YearMonth.of(day.year, day.month))
}
