/*
 * Builds the detail screen for an owner user of shared calendars from an immutable Content state,
 * and reports every user action upward as an OwnerUserDetailsUiEvent through onEvent. A Scaffold
 * wraps a scrolling column with a color card, a Shifts section and an Events section split by
 * calendar type, a remove button, sync texts and two dialogs. The only state kept here is whether
 * the remove dialog is open and whether the color picker is expanded. All other changes, such as
 * color, selection, errors and loading flags, come back through a new Content.
 * OwnerUserDetailsInitial is a bare Scaffold with the same background, and
 * OwnerUserDetailsUiStatePreview is a sample Content with both calendar types.
 */
package app.zentalin.calendar.ui.detail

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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUser
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.calendar.domain.models.OwnerUserWithCalendars
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.color.toComposeColor
import app.zentalin.common.ui.components.ArrowForExpandable
import app.zentalin.common.ui.components.InlineColorPicker
import app.zentalin.common.ui.components.SmallActionButton
import app.zentalin.common.ui.components.ZentalinCheckbox
import app.zentalin.common.ui.components.bars.EditFooter
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.bars.rememberDiscardChangesState
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardHeadline
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.compose.SectionCardItemDividerForCalendar
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.compose.fadeInFadeOutAnimation
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.dialog.OkMessageDialog
import app.zentalin.common.ui.interop.LocalLegacyCardBridge
import app.zentalin.common.ui.interop.ShowLegacyCardRequest
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.Constants

@Composable
fun OwnerUserDetailsContent(
    content: OwnerUserDetailsUiState.Content,
    onEvent: (OwnerUserDetailsUiEvent) -> Unit
) {
    // The context is read here in composable scope, because composition locals cannot be read
    // inside the click lambdas that pass it along with SaveChanges and RemoveOwnerUserConfirmed.
    val context = LocalContext.current
    // Visibility of the remove dialog is local and is not part of the UI state. The remove button
    // sets it to true, and both dialog buttons and a dismiss set it back to false.
    val showRemoveDialog = remember { mutableStateOf(false) }
    // The header and the footer share one discard-changes state built from hasChanged, so leaving
    // the screen and saving are judged against the same flag.
    val discardChangesState = rememberDiscardChangesState(hasChanges = content.hasChanged)

    // region Surface
    Scaffold(
        topBar = {
            NavigationHeader(
                title = content.editingOwnerUser.ownerUser.name,
                discardChangesState = discardChangesState
            )
        },
        bottomBar = {
            // Done Button
            EditFooter(
                state = discardChangesState,
                showDone = content.hasChanged,
                doneLoading = content.doneLoading,
                onClick = {
                    onEvent(OwnerUserDetailsUiEvent.SaveChanges(context))
                },
            )
        },
        containerColor = Theme.colors.backgroundSecondary,
    ) { padding ->

        CenteredColumn(
            modifier = Modifier
                .verticalScroll(rememberScrollState()),
            contentModifier = Modifier
                .padding(padding)
                .padding(horizontal = Theme.dimens.contentPadding)
        ) {
            // Top gap, matching the horizontal content padding.
            Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))

            // region Color
            val color = remember(content.editingOwnerUser.ownerUser.color) {
                // The stored color is hex without a leading '#', so one is added before parsing.
                // For example "FF5722" becomes "#FF5722". parseColor throws on any string it
                // cannot read. Keying remember on the string means parsing runs again only when
                // the color changes.
                Color(AndroidColor.parseColor("#" + content.editingOwnerUser.ownerUser.color))
            }

            // Color card: a tappable row with a swatch, and below it a picker that expands and
            // collapses.
            SectionCard(
                modifier = Modifier.padding(bottom = Theme.dimens.contentPadding)
            ) {
                val inspectionMode = LocalInspectionMode.current
                // The picker starts expanded in inspection mode so previews show it, and collapsed
                // on a device. Because remember has no key, the flag survives recompositions but
                // resets when the card leaves composition.
                val mExpanded = remember { mutableStateOf(inspectionMode) }

                // The swatch crossfades to the new color whenever the parsed color changes, and a
                // tap on the row flips the expanded flag that the trailing arrow reflects.
                SectionCardItem(
                    text = stringResource(R.string.Color),
                    titleIcon = {
                        AnimatedContent(
                            targetState = color,
                            transitionSpec = { fadeInFadeOutAnimation },
                        ) { targetColor ->
                            Box(
                                modifier = Modifier
                                    .padding(end = Theme.dimens.tinyContentPadding)
                                    .size(SectionCardItemHeight.Bigger.dp)
                                    .background(targetColor, shape = Theme.shapes.cardShape)
                            )
                        }
                    },
                    onClick = {
                        mExpanded.value = !mExpanded.value
                    },
                    trailing = {
                        ArrowForExpandable(mExpanded.value)
                    },
                )
                // Divider between the color row and the expandable picker.
                SectionCardItemDivider()

                // Content
                Expandable(
                    visible = mExpanded.value,
                ) {
                    // The bridge may be null. In that case the safe call below makes the "more"
                    // action do nothing.
                    val bridge = LocalLegacyCardBridge.current
                    // The selected color is read back from the editing state, so a pick shows only
                    // after the ChangeColor event produces new Content. The palette picker and the
                    // color keyboard send the same event.
                    InlineColorPicker(
                        colors = Constants.COLORS_SHARED_CALENDARS,
                        selectedColor = content.editingOwnerUser.ownerUser.color,
                        onColorSelected = {
                            onEvent(OwnerUserDetailsUiEvent.ChangeColor(it))
                        },
                        onMoreClick = {
                            bridge?.showCard(
                                ShowLegacyCardRequest.ColorKeyboard(
                                    color = content.editingOwnerUser.ownerUser.color,
                                    abbreviation = "",
                                    onColorChanged = {
                                        onEvent(OwnerUserDetailsUiEvent.ChangeColor(it))
                                    },
                                )
                            )
                        },
                        size = 40.dp,
                        gradient = false,
                        modifier = Modifier
                            .padding(Theme.dimens.contentPadding),
                    )
                }
            }
            // endregion

            // region Calendars
            val jobCalendars = remember(content.editingOwnerUser.calendars) {
                // Filtering is keyed on the list instance, so it reruns only when a new calendars
                // list arrives. Calendars of any other type appear in neither section.
                content.editingOwnerUser.calendars.filter { it.type == CalendarType.Job }
            }
            // Same filter as above, keeping only Event calendars.
            val eventCalendars = remember(content.editingOwnerUser.calendars) {
                content.editingOwnerUser.calendars.filter { it.type == CalendarType.Event }
            }

            // Shown only when there is at least one job calendar.
            CalendarsSection(
                title = stringResource(R.string.Shifts),
                calendars = jobCalendars,
                onEvent = onEvent
            )

            // Shown only when there is at least one event calendar.
            CalendarsSection(
                title = stringResource(R.string.Events),
                calendars = eventCalendars,
                onEvent = onEvent
            )
            // endregion

            Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))

            // region Remove Button
            SmallActionButton(
                text = stringResource(R.string.external_calendar_detail_view_remove),
                isLoading = content.removeCalendarLoading,
                onClick = {
                    showRemoveDialog.value = true
                },
                modifier = Modifier.fillMaxWidth(),
                containerColor = Theme.colors.buttonDestructive
            )
            // endregion


            Spacer(modifier = Modifier.height(30.dp))

            // The sync texts arrive fully formatted in the state, and this screen only centers
            // them.
            Text(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                text = content.syncStatusText,
                style = Theme.types.detail,
                color = Theme.colors.textGray
            )

            Text(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                text = content.lastSyncDateText,
                style = Theme.types.detail,
                color = Theme.colors.textGray
            )

            // Bottom gap so the last text can scroll clear of the footer.
            Spacer(modifier = Modifier.height(42.dp))

            // region Remove Dialog
            OkMessageDialog(
                visible = content.errorMessage != null,
                message = content.errorMessage ?: "",
                title = stringResource(R.string.oops),
                onOk = {
                    onEvent(OwnerUserDetailsUiEvent.ClearErrorMessage)
                }
            )

            // The dialog title is formatted with the owner's name. Confirm hides the dialog before
            // sending RemoveOwnerUserConfirmed with the context, while Cancel and an outside
            // dismiss only hide it, so no event is sent.
            MessageDialog(
                visible = showRemoveDialog.value,
                title = stringResource(
                    R.string.external_calendar_detail_view_remove_explanation,
                    content.editingOwnerUser.ownerUser.name
                ),
                buttons = listOf(
                    MessageDialogButton(
                        text = stringResource(R.string.external_calendar_detail_view_remove),
                        textColor = Theme.colors.textWhite,
                        backgroundColor = Theme.colors.buttonDestructive,
                        action = {
                            showRemoveDialog.value = false
                            onEvent(OwnerUserDetailsUiEvent.RemoveOwnerUserConfirmed(context))
                        },
                    ),
                    MessageDialogButton(
                        text = stringResource(R.string.Cancel),
                        textColor = Theme.colors.textPrimary,
                        backgroundColor = Theme.colors.buttonGray,
                        action = { showRemoveDialog.value = false },
                    )
                ),
                onDismiss = {
                    showRemoveDialog.value = false
                }
            )
            // endregion
        }
    }
    // endregion
}

/**
 * Lists one kind of calendar as checkbox rows under a headline. Each row sends ToggleSelected with
 * that calendar's id, and the checked state comes from calendar.selected, so a tick changes only
 * after new Content arrives.
 */
@Composable
private fun CalendarsSection(
    title: String,
    calendars: List<Calendar>,
    onEvent: (OwnerUserDetailsUiEvent) -> Unit,
) {
    // An empty list emits nothing at all, not even the headline, so a user with no calendars of a
    // type gets no empty card.
    if (calendars.isNotEmpty()) {
        SectionCardHeadline(
            text = title,
        )

        SectionCard(
            modifier = Modifier.padding(bottom = Theme.dimens.contentPadding),
        ) {
            // Tapping the row and tapping the checkbox send the same ToggleSelected event. The
            // checkbox is tinted with the calendar's color.
            calendars.forEach { calendar ->
                SectionCardItem(
                    text = calendar.name,
                    onClick = {
                        onEvent(OwnerUserDetailsUiEvent.ToggleSelected(calendar.calendarId))
                    },
                    height = SectionCardItemHeight.Smaller,
                    trailing = {
                        ZentalinCheckbox(
                            checked = calendar.selected,
                            onClick = {
                                onEvent(OwnerUserDetailsUiEvent.ToggleSelected(calendar.calendarId))
                            },
                            modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
                            tint = calendar.color.toComposeColor()
                        )
                    }
                )

                // This divider follows every row, including the last one.
                SectionCardItemDividerForCalendar()
            }
        }
    }
}

/**
 * Draws only the secondary background, with no header, footer or body.
 */
@Composable
fun OwnerUserDetailsInitial() {
    Scaffold(
        containerColor = Theme.colors.backgroundSecondary,
    ) {
    }
}

/**
 * Sample Content holding one job calendar and one event calendar, so both sections render. The
 * color is taken from index 1 of the shared palette, so the picker finds it as a selected entry.
 * With hasChanged and every loading flag false and no error, the Done button, both spinners and
 * the error dialog all stay hidden.
 */
@Suppress("unused")
val OwnerUserDetailsUiStatePreview = OwnerUserDetailsUiState.Content(
    editingOwnerUser = OwnerUserWithCalendars(
        ownerUser = OwnerUser(
            userId = OwnerUserId("1"),
            name = "Sam Example",
            color = Constants.COLORS_SHARED_CALENDARS[1],
        ),
        calendars = listOf(
            PreviewData.jobCalendar,
            PreviewData.eventCalendar
        )
    ),
    syncStatusText = "Sync Status: Active",
    lastSyncDateText = "Last Sync: 24.12.2024 16:00",
    hasChanged = false,
    removeCalendarLoading = false,
    errorMessage = null,
    doneLoading = false,
)
