/*
 * Renders the screen for editing a calendar or a job, reading all values from EditCalendarUiState
 * and sending edits, saving, deletion and read or seen markers back as EditCalendarUiEvent through
 * handleUiEvent. Opening a user's details goes through the NavController, and the extra color
 * keyboard goes through the legacy card bridge. The state keeps `original` (the stored calendar,
 * which drives the title, whether it can be deleted and the sync info) apart from `edit` (the
 * pending values shown in the fields). Only screen-local flags live here: the name sheet, the
 * delete dialog and the color picker's expansion. A changed name or color appears only once the
 * caller supplies a new state.
 */
package app.zentalin.calendar.ui.edit

import android.graphics.Color as AndroidColor
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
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
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.isDefault
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.ArrowForExpandable
import app.zentalin.common.ui.components.InlineColorPicker
import app.zentalin.common.ui.components.SectionCardEditItem
import app.zentalin.common.ui.components.SmallActionButton
import app.zentalin.common.ui.components.TitleSheet
import app.zentalin.common.ui.components.bars.EditFooter
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.bars.rememberDiscardChangesState
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardHeadline
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.compose.fadeInFadeOutAnimation
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.interop.LocalLegacyCardBridge
import app.zentalin.common.ui.interop.ShowLegacyCardRequest
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.Constants
import app.zentalin.sharing.ui.components.AuthorizedUsersSectionCard
import app.zentalin.sharing.ui.invites.AuthorizedUserDetailsRoute
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

@Composable
fun EditCalendarContent(
    state: EditCalendarUiState,
    handleUiEvent: (EditCalendarUiEvent) -> Unit,
    controller: NavController,
) {
    // Read once per composition. Because the bridge is used through a safe call below, the "more
    // colors" action does nothing when no bridge is provided.
    val legacyCardBridge = LocalLegacyCardBridge.current
    // Keyed on Unit, so this is set up once. onDispose runs only when the screen leaves
    // composition, which sends SendAuthorizedUsersRead exactly once on exit. It uses the
    // handleUiEvent captured at first composition.
    DisposableEffect(Unit) {
        onDispose { handleUiEvent(EditCalendarUiEvent.SendAuthorizedUsersRead) }
    }

    // One discard-changes state is shared by the header and the footer, so both react to the same
    // hasChanges value.
    val discardChangesState = rememberDiscardChangesState(hasChanges = state.hasChanges)

    // Saveable, so it survives recreation. It starts true only for a new calendar and is cleared
    // after its first use, so rotating the device never reopens the sheet.
    var autoShowKeyboard by rememberSaveable { mutableStateOf(state.isNewCalendar) }
    var showDeleteDialog by rememberSaveable { mutableStateOf(false) }
    var showNameSheet by rememberSaveable { mutableStateOf(false) }

    // Runs once per entry into composition. For a new calendar, the name sheet opens after 300 ms
    // and the flag drops to false. On recreation the restored false skips this block.
    LaunchedEffect(Unit) {
        if (autoShowKeyboard) {
            delay(300.milliseconds)
            showNameSheet = true
            autoShowKeyboard = false
        }
    }

    Scaffold(
        topBar = {
            val title = when (state.original.type) {
                CalendarType.Job -> stringResource(R.string.job)
                CalendarType.Event -> stringResource(R.string.Calendar)
            }
            NavigationHeader(
                title = title,
                discardChangesState = discardChangesState
            )
        },
        bottomBar = {
            EditFooter(
                showDone = state.hasChanges,
                doneLoading = state.inputs.saveChangesLoading,
                state = discardChangesState,
                onClick = { handleUiEvent(EditCalendarUiEvent.Done) },
            )
        },
        containerColor = Theme.colors.backgroundSecondary
    ) { paddingValues ->
        CenteredColumn(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(paddingValues)
                .padding(horizontal = Theme.dimens.contentPadding),
        ) {

            Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))

            // The name row opens the title sheet. AnimatedContent keyed on the name cross-fades
            // whenever a ChangeName round trip yields a new value.
            SectionCard {
                SectionCardEditItem(
                    label = stringResource(R.string.name),
                    onClick = { showNameSheet = true },
                    content = {
                        AnimatedContent(
                            targetState = state.edit.name,
                            transitionSpec = { fadeIn() togetherWith fadeOut() },
                        ) { name -> Text(name) }
                    }
                )
            }

            Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))

            // The color section exists only when the edited type is Event. Jobs show no color row.
            if (state.edit.type == CalendarType.Event) {
                SectionCard {
                    // Color for Events
                    val calendarColor = remember(state.edit.color) {
                        // The color is stored as a hex string without "#", for example "FF0000"
                        // becomes "#FF0000". parseColor throws IllegalArgumentException on a
                        // malformed string. Keying remember on the color string means parsing
                        // reruns only when the color changes.
                        Color(AndroidColor.parseColor("#"+state.edit.color))
                    }
                    val inspectionMode = LocalInspectionMode.current
                    // It starts expanded only in inspection mode, so previews show the picker. It
                    // is plain remember, so it collapses again after recreation.
                    var showColorPicker by remember { mutableStateOf(inspectionMode) }
                    // Tapping the row toggles the picker. The circle swatch fades between colors
                    // as calendarColor changes.
                    SectionCardItem(
                        text = stringResource(R.string.Color),
                        height = SectionCardItemHeight.Edit,
                        titleIcon = {
                            AnimatedContent(
                                targetState = calendarColor,
                                transitionSpec = { fadeInFadeOutAnimation },
                            ) { color ->
                                Box(
                                    modifier = Modifier
                                        .size(20.dp)
                                        .clip(CircleShape)
                                        .background(color)
                                )
                            }
                        },
                        trailing = {
                            ArrowForExpandable(expanded = showColorPicker)
                        },
                        onClick = {
                            showColorPicker = !showColorPicker
                        }
                    )

                    SectionCardItemDivider()

                    Expandable(
                        visible = showColorPicker
                    ) {
                        // Swatches and the "more" keyboard both end in the same ChangeColor event.
                        // The keyboard is seeded with the current edited color and an empty
                        // abbreviation.
                        InlineColorPicker(
                            colors = Constants.COLORS_CALENDARS,
                            selectedColor = state.edit.color,
                            onColorSelected = {
                                handleUiEvent(EditCalendarUiEvent.ChangeColor(it))
                            },
                            onMoreClick = {
                                legacyCardBridge?.showCard(
                                    ShowLegacyCardRequest.ColorKeyboard(
                                        color = state.edit.color,
                                        abbreviation = "",
                                        onColorChanged = { colorHex ->
                                            handleUiEvent(EditCalendarUiEvent.ChangeColor(colorHex))
                                        }
                                    )
                                )
                            },
                            size = 38.dp,
                            gradient = false,
                            modifier = Modifier.padding(Theme.dimens.contentPadding),
                        )
                    }
                }
            }

            // The headline and list appear only when at least one authorized user exists. An empty
            // list hides the whole block.
            if (state.authorizedUsers.isNotEmpty()) {
                Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))

                SectionCardHeadline(
                    text = stringResource(R.string.edit_calendar_authorized_users_title),
                )

                // onItemVisible reports each item shown, which pairs with the read event sent on
                // dispose. A click navigates by the raw value of the user id.
                AuthorizedUsersSectionCard(
                    list = state.authorizedUsers,
                    onItemVisible = {
                        handleUiEvent(EditCalendarUiEvent.AuthorizedUserSeen(it))
                    },
                    onItemClick = {
                        controller.navigate(AuthorizedUserDetailsRoute(userId = it.userId.value))
                    },
                )
                
            }

            // Deletion controls are hidden entirely while creating a calendar.
            if (!state.isNewCalendar) {
                // A default calendar gets an explanatory hint instead of a delete button.
                if (state.original.isDefault()) {
                    Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))
                    Text(
                        text = when (state.edit.type) {
                            // The hint text is chosen by the edited type, while the button and
                            // dialog title use the original type.
                            CalendarType.Job -> stringResource(R.string.edit_calendar_default_job_delete_hint)
                            CalendarType.Event -> stringResource(R.string.edit_calendar_default_calendar_delete_hint)
                        },
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(horizontal = Theme.dimens.contentPadding),
                        color = Theme.colors.textSecondary,
                        style = Theme.types.detail
                    )
                } else {
                    // The button itself does not delete. It only raises the confirmation dialog,
                    // and it shows a spinner while deleteLoading is true.
                    Spacer(modifier = Modifier.height(42.dp))
                    // Delete Calendar / Job
                    SmallActionButton(
                        modifier = Modifier.fillMaxWidth(),
                        isLoading = state.inputs.deleteLoading,
                        onClick = { showDeleteDialog = true },
                        containerColor = Theme.colors.buttonDestructive,
                        text = when (state.original.type) {
                            CalendarType.Job -> stringResource(R.string.edit_calendar_delete_job)
                            CalendarType.Event -> stringResource(R.string.edit_calendar_delete_calendar)
                        }
                    )
                }
            }

            // Sync info appears for any status other than not_active. The texts arrive
            // preformatted in the state.
            if (state.original.syncStatus != SyncStatus.not_active) {
                Spacer(modifier = Modifier.height(42.dp))
                Text(
                    text = state.syncStatusText,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = Theme.colors.textGray,
                    style = Theme.types.detail
                )
                // The second line appears only when a last sync date exists, so an unsynced
                // calendar shows the status alone.
                if (state.original.lastSyncDate != null) {
                    Text(
                        text = state.lastSyncDateText,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = Theme.colors.textGray,
                        style = Theme.types.detail
                    )
                }
            }

        }

        // The sheet starts from the current edited name. onDone forwards the new name, and
        // closeSheet only clears the flag, so closing never sends an event by itself.
        if (showNameSheet) {
            TitleSheet(
                initialTitle = state.edit.name,
                headerTitle = stringResource(R.string.name),
                fieldTitle = stringResource(R.string.name),
                onDone = { newName -> handleUiEvent(EditCalendarUiEvent.ChangeName(newName)) },
                closeSheet = { showNameSheet = false },
            )
        }

        // Delete Calendar / Job
        MessageDialog(
            visible = showDeleteDialog,
            message = when (state.edit.type) {
                // The confirmation message is chosen by the edited type.
                CalendarType.Job -> stringResource(R.string.edit_calendar_delete_job_confirmation)
                CalendarType.Event -> stringResource(R.string.edit_calendar_delete_calendar_confirmation)
            },
            title = when (state.original.type) {
                // The dialog title uses the original type, matching the delete button's label.
                CalendarType.Job -> stringResource(R.string.edit_calendar_delete_job)
                CalendarType.Event -> stringResource(R.string.edit_calendar_delete_calendar)
            },
            buttons = listOf(
                MessageDialogButton(
                    text = stringResource(R.string.Delete),
                    textColor = Theme.colors.textWhite,
                    backgroundColor = Theme.colors.buttonDestructive,
                    action = {
                        showDeleteDialog = false
                        handleUiEvent(EditCalendarUiEvent.ConfirmDeleteCalendar)
                    },
                ),
                MessageDialogButton(
                    text = stringResource(R.string.Cancel),
                    textColor = Theme.colors.textPrimary,
                    backgroundColor = Theme.colors.buttonGray,
                    action = { showDeleteDialog = false },
                ),
            ),
            onDismiss = { showDeleteDialog = false },
        )
    }
}
