/*
 * Renders the edit screen for a calendar shared with the user, turning a
 * SharedCalendarDetailsUiState.Content into a scrolling form and each user action into a
 * SharedCalendarDetailsUiEvent passed to handleUiEvent. The composable never changes calendar data
 * itself: event-type toggles and colour picks are sent up, and the checkboxes and swatch change
 * only when a new editingCalendar comes back. Its own remembered state covers just two things:
 * whether the remove confirmation dialog is open and whether the colour palette is expanded. A
 * sample Content value at the end feeds previews.
 */
package app.zentalin.calendar.ui.detail.shared

import android.graphics.Color as AndroidColor
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.calendar.domain.Calendar
import app.zentalin.calendar.domain.toOwnerUserId
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.SmallActionButton
import app.zentalin.common.ui.components.ZentalinCheckbox
import app.zentalin.common.ui.components.ArrowForExpandable
import app.zentalin.common.ui.components.InlineColorPicker
import app.zentalin.common.ui.components.bars.EditFooter
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.fadeInFadeOutAnimation
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardHeadline
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.dialog.OkMessageDialog
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.interop.LocalLegacyCardBridge
import app.zentalin.common.ui.interop.ShowLegacyCardRequest
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.Constants
import app.zentalin.event.domain.models.EventType
import app.zentalin.sharing.ui.invites.list.mangeInvitesPreviewContentUiState

/**
 * Stateless with respect to the calendar: every edit is reported through handleUiEvent and shown
 * only once the caller recomposes with an updated uiState.Content.
 */
@Composable
fun SharedCalendarDetailsContent(
    uiState: SharedCalendarDetailsUiState.Content,
    handleUiEvent: (SharedCalendarDetailsUiEvent) -> Unit,
) {
    // Taken during composition so the save and remove lambdas below can pass it along with their
    // events.
    val context = LocalContext.current
    // Uses plain remember, not rememberSaveable, so an open remove dialog survives recomposition
    // but not recreation of the composition. The remove button opens it; the Remove button, the
    // Cancel button and onCancel close it.
    var showRemoveDialog by remember { mutableStateOf(false) }

    // The header and footer both read hasChanged. Closing from the header and the footer's action
    // button send the same CloseScreen event, and only the footer's save button sends SaveChanges.
    Scaffold(
        topBar = {
            NavigationHeader(
                subtitle = stringResource(R.string.calendar_details_shared_calendar_title),
                hasChanges = uiState.hasChanged,
                onCloseClick = {
                    handleUiEvent(SharedCalendarDetailsUiEvent.CloseScreen)
                },
            )
        },
        bottomBar = {
            EditFooter(
                hasChanges = uiState.hasChanged,
                doneLoading = uiState.doneLoading,
                onActionClick = {
                    handleUiEvent(SharedCalendarDetailsUiEvent.CloseScreen)
                },
                onSaveClick = {
                    handleUiEvent(SharedCalendarDetailsUiEvent.SaveChanges(context))
                },
            )
        },
        containerColor = Theme.colors.backgroundSecondary,
    ) { paddingValues ->
        CenteredColumn(
            modifier =
                Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(paddingValues)
                    .padding(horizontal = Theme.dimens.contentPadding),
        ) {
            // Builds the new selection from the current one rather than flipping a flag. For
            // example, with {Shift, Event} selected, tapping Shift sends {Event}, and tapping it
            // again sends {Event, Shift}. Nothing here stops the selection from becoming empty.
            val onEventTypeClick: (EventType) -> Unit = { eventType ->
                val hasType = uiState.editingCalendar.selectedEventTypes.contains(eventType)
                if (hasType) {
                    // Removes the tapped type, because it is currently shown.
                    handleUiEvent(
                        SharedCalendarDetailsUiEvent.SelectedEventTypesChangedShared(
                            selectedEventTypes = uiState.editingCalendar.selectedEventTypes - eventType,
                        ),
                    )
                } else {
                    // Adds the tapped type, because it is currently hidden.
                    handleUiEvent(
                        SharedCalendarDetailsUiEvent.SelectedEventTypesChangedShared(
                            selectedEventTypes = uiState.editingCalendar.selectedEventTypes + eventType,
                        ),
                    )
                }
            }
            // The calendar stores its colour as hex without a leading '#', so the prefix is added
            // before parsing. For example, "FF0000" becomes "#FF0000", which is opaque red.
            // parseColor throws IllegalArgumentException on text it cannot read. Keying remember
            // on the hex string means it is parsed again only when that string changes.
            val color =
                remember(uiState.editingCalendar.color) {
                    Color(AndroidColor.parseColor("#${uiState.editingCalendar.color}"))
                }
            // The resource string is formatted with the calendar's name.
            SectionCardHeadline(
                title = stringResource(R.string.calendar_details_shared_calendar, uiState.editingCalendar.name),
            )
            // Both rows route clicks through onEventTypeClick. Each checkbox is given only its
            // checked value, worked out from selectedEventTypes on every recomposition, so it
            // reflects the state and not a local toggle.
            SectionCard {
                SectionCardItem(
                    title = stringResource(R.string.show_shifts),
                    onClick = { onEventTypeClick(EventType.Shift) },
                    customTrailing = {
                        val isSelected = uiState.editingCalendar.selectedEventTypes.contains(EventType.Shift)
                        ZentalinCheckbox(
                            checked = isSelected,
                        )
                    },
                    height = SectionCardItemHeight.Smaller,
                )

                // Separates the shifts row from the events row.
                SectionCardItemDivider()

                SectionCardItem(
                    title = stringResource(R.string.show_events),
                    onClick = { onEventTypeClick(EventType.Event) },
                    customTrailing = {
                        val isSelected = uiState.editingCalendar.selectedEventTypes.contains(EventType.Event)
                        ZentalinCheckbox(
                            checked = isSelected,
                        )
                    },
                    height = SectionCardItemHeight.Smaller,
                )
            }
            // Two spacers in a row give a gap twice the content padding between the two cards.
            Spacer(Modifier.height(Theme.dimens.contentPadding))
            Spacer(Modifier.height(Theme.dimens.contentPadding))
            SectionCard {
                // The color picker starts expanded in previews
                val inspectionMode = LocalInspectionMode.current
                // One flag drives both the trailing arrow and the Expandable below. Tapping the
                // Colour row flips it, and a true value means the palette is shown.
                var singleLineColorPicker by remember { mutableStateOf(inspectionMode) }

                // The leading swatch is an AnimatedContent keyed on the remembered Color, so it
                // fades only when the hex changes, since an unchanged hex yields the same
                // remembered value.
                SectionCardItem(
                    title = stringResource(R.string.Color),
                    onClick = {
                        singleLineColorPicker = !singleLineColorPicker
                    },
                    customLeading = {
                        AnimatedContent(
                            targetState = color,
                            transitionSpec = {
                                fadeInFadeOutAnimation
                            },
                        ) { color ->
                            Box(
                                modifier =
                                    Modifier
                                        .size(Theme.dimens.iconSizeRegular)
                                        .background(
                                            color = color,
                                            shape = CircleShape,
                                        ),
                            )
                        }
                    },
                    customTrailing = {
                        ArrowForExpandable(
                            expanded = singleLineColorPicker,
                        )
                    },
                )
                // Sits between the Colour row and the palette, whether or not the palette is
                // expanded.
                SectionCardItemDivider()
                // The palette is composed inside Expandable, so it is hidden until
                // singleLineColorPicker becomes true.
                Expandable(expanded = singleLineColorPicker) {
                    // May be null. The safe call below then makes the custom-colour action do
                    // nothing.
                    val legacyCardBridge = LocalLegacyCardBridge.current
                    // The picker is limited to the shared-calendar palette and marks the current
                    // hex as selected. A palette pick and a colour from the legacy colour-keyboard
                    // card both send the same ChangeColor event, so the state update follows one
                    // path either way.
                    InlineColorPicker(
                        colorHexList = Constants.COLORS_SHARED_CALENDARS,
                        selectedHex = uiState.editingCalendar.color,
                        onColorSelected = { handleUiEvent(SharedCalendarDetailsUiEvent.ChangeColor(it)) },
                        onCustomClick = {
                            legacyCardBridge?.showCard(
                                ShowLegacyCardRequest.ColorKeyboard(
                                    initialColor = uiState.editingCalendar.color,
                                    inputType = " ",
                                    onColorChanged = { color ->
                                        handleUiEvent(SharedCalendarDetailsUiEvent.ChangeColor(color))
                                    },
                                ),
                            )
                        },
                        circleSize = 40.dp,
                        allowCustomColors = false,
                        modifier = Modifier.padding(Theme.dimens.contentPadding),
                    )
                }
            }
            // The fixed 80 dp gap sets the destructive button apart from the editable cards above.
            Spacer(modifier = Modifier.height(80.dp))
            // Tapping only opens the confirmation dialog. The removal itself starts from the
            // dialog's Remove button, and removeCalendarLoading drives the spinner.
            SmallActionButton(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.external_calendar_detail_view_remove_calendar),
                loading = uiState.removeCalendarLoading,
                onClick = {
                    showRemoveDialog = true
                },
                backgroundColor = Theme.colors.buttonDestructive,
            )
            // The fixed 30 dp gap separates the remove button from the sync status lines below it.
            Spacer(modifier = Modifier.height(30.dp))

            // Both status lines arrive as ready-made text in the state; nothing is formatted here.
            Text(
                text = uiState.syncStatusText,
                color = Theme.colors.textGray,
                style = Theme.types.detail,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )

            // Drawn in the same grey detail style and centred, directly under the sync status
            // line.
            Text(
                text = uiState.lastSyncDateText,
                color = Theme.colors.textGray,
                style = Theme.types.detail,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
            // Bottom padding so the last text is not flush against the end of the scroll area.
            Spacer(modifier = Modifier.height(42.dp))

            // Open whenever errorMessage is non-null, and the empty fallback exists only to
            // satisfy the String type. Pressing OK sends ClearErrorMessage, and the dialog stays
            // open until the returned state's errorMessage becomes null.
            OkMessageDialog(
                isOpen = uiState.errorMessage != null,
                message = uiState.errorMessage ?: "",
                title = stringResource(id = R.string.oops),
                onOk = {
                    handleUiEvent(SharedCalendarDetailsUiEvent.ClearErrorMessage)
                },
            )

            // Remove closes the dialog before sending the confirmed event with the context. Cancel
            // only closes it. The list is rebuilt on each recomposition.
            val buttons =
                listOf(
                    MessageDialogButton(
                        text = stringResource(R.string.external_calendar_detail_view_remove),
                        onClick = {
                            showRemoveDialog = false
                            handleUiEvent(
                                SharedCalendarDetailsUiEvent.RemoveSharedSharedCalendarConfirmed(context = context),
                            )
                        },
                        buttonColor = Theme.colors.buttonDestructive,
                        textColor = Theme.colors.textWhite,
                    ),
                    MessageDialogButton(
                        text = stringResource(R.string.Cancel),
                        onClick = {
                            showRemoveDialog = false
                        },
                        buttonColor = Theme.colors.buttonNegative,
                        textColor = Theme.colors.textPrimary,
                    ),
                )

            // onCancel acts the same as the Cancel button: it closes the dialog without sending
            // any event.
            MessageDialog(
                isOpen = showRemoveDialog,
                message = stringResource(R.string.external_calendar_detail_view_remove_calendar_text),
                title = stringResource(R.string.external_calendar_detail_view_remove_calendar),
                onCancel = {
                    showRemoveDialog = false
                },
                buttons = buttons,
            )
        }
    }
}

/**
 * Sample state for previews. It uses the second entry of the shared-calendar palette, so the
 * swatch and the picker's selected circle show a real palette colour. It also borrows the
 * authorised users from the invite-list preview state.
 */
val SharedCalendarDetailsUiStatePreview =
    SharedCalendarDetailsUiState.Content(
        editingCalendar =
            Calendar.createDefaultCalendar().copy(
                ownerUserId = "abc".toOwnerUserId(),
                name = "Alex Sample",
                color = Constants.COLORS_SHARED_CALENDARS[1],
            ),
        editingCalendarOnlySharedWith = mangeInvitesPreviewContentUiState.authorizedUsers,
        syncStatusText = "Sync Status: Active",
        lastSyncDateText = "Last Sync: 24.12.2024 16:00",
        eventTypeErrorMessageVisible = false,
        removeCalendarLoading = false,
        errorMessage = null,
        backgroundRefreshInProgress = false,
    )
