/*
 * Renders the screen for editing a shift template as a stateless composable. It reads everything
 * from an EditTemplateUiState and reports every user action through the one handleUiEvent
 * callback, so the state holder owns all changes. A Scaffold holds a header with discard handling
 * and an optional copy action, a footer with a Done button, and a lazy list of cards for title,
 * times, breaks, notifications, job, location and archive or delete actions. After the Scaffold
 * come four apply-changes dialogs, a title sheet and a copy-target sheet, each shown only when its
 * flag in state.inputs is set. Whether the template is the initial one decides which of these
 * parts appear.
 */
package app.zentalin.templates.ui.edit

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.calendar.ui.selection.CopyTemplateJobTargetSheet
import app.zentalin.common.ui.components.NavIconButton
import app.zentalin.common.ui.components.SmallActionButton
import app.zentalin.common.ui.components.bars.EditFooter
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.bars.rememberDiscardChangesState
import app.zentalin.common.ui.components.popover.ConfirmationPopover
import app.zentalin.common.ui.components.popover.PopoverPosition
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.composeIf
import app.zentalin.common.ui.compose.tableMaxWidth
import app.zentalin.common.ui.theme.Theme
import app.zentalin.templates.domain.Template
import app.zentalin.templates.ui.edit.components.ApplyChangesDialog
import app.zentalin.templates.ui.edit.components.BreaksCard
import app.zentalin.templates.ui.edit.components.JobCard
import app.zentalin.templates.ui.edit.components.LocationCard
import app.zentalin.templates.ui.edit.components.NotificationsCard
import app.zentalin.templates.ui.edit.components.StartEndCard
import app.zentalin.templates.ui.edit.components.TitleIconCard
import app.zentalin.templates.ui.title.TemplateTitleSheet

/**
 * Recomposes whenever the caller passes a new state; nothing here changes the state directly, and
 * even popover visibility is the only local state kept.
 */
@Composable
fun EditTemplateContent(
    state: EditTemplateUiState,
    handleUiEvent: (event: EditTemplateUiEvent) -> Unit
) {
    // The same discard state goes to both the header and the footer, so the two bars react to one
    // shared view of whether there are unsaved changes.
    val discardChangesState = rememberDiscardChangesState(hasChanges = state.hasChanges)

    // For an initial template the header shows no subtitle, while other templates show their
    // calendar's name; the remembered subtitle is recomputed only when that name changes.
    Scaffold(
        topBar = {
            NavigationHeader(
                title = stringResource(R.string.Shift),
                subtitle = remember(state.edit.calendar.name) { if (state.isInitialTemplate) null else state.edit.calendar.name },
                discardChangesState = discardChangesState,
                actions = composeIf(!state.isInitialTemplate) {
                    // The copy action exists only for templates that are not initial; it just
                    // raises a flag, and the target sheet at the end of this function appears once
                    // state.inputs.showSelectTargetForCopyDialog turns true.
                    NavIconButton(icon = R.drawable.icon_duplicate, contentDescription = stringResource(R.string.Copy), onClick = {
                        handleUiEvent(EditTemplateUiEvent.SelectTargetForCopyDialog(show = true))
                    })
                }
            )
        },
        bottomBar = {
            EditFooter(
                showDone = state.hasChanges,
                doneLoading = state.inputs.savingChangesLoading,
                state = discardChangesState,
                onClick = {
                    handleUiEvent(EditTemplateUiEvent.DonePressed)
                }
            )
        },
        containerColor = Theme.colors.backgroundSecondary,
        content = { innerPadding ->

            val duplicateAlpha = animateFloatAsState(targetValue = if (state.inputs.isDuplicating) 0f else 1f, animationSpec = tween(300))

            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .alpha(duplicateAlpha.value),
                contentPadding = PaddingValues(Theme.dimens.contentPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // 1) Title & Symbol
                item(key = "title") {
                    // The keyboard opens on its own only for an initial template, where the title
                    // is the first thing to fill in; highlightTitleRow lets the state holder draw
                    // attention to the title row.
                    TitleIconCard(
                        template = state.edit,
                        autoShowKeyboard = state.isInitialTemplate,
                        highlightTitleRow = state.inputs.highlightTitleRow,
                        onUiEvent = handleUiEvent,
                        modifier = Modifier
                            .padding(bottom = Theme.dimens.contentPadding)
                            .padding(top = 6.dp)
                            .tableMaxWidth()
                    )
                }

                // The headline marks the cards below as default values of the template, apart from
                // its title and symbol above.
                item(key = "default_values_headline") {
                    Text(
                        text = stringResource(R.string.default_values_headline),
                        modifier = Modifier.fillMaxWidth(),
                        style = Theme.types.title,
                        color = Theme.colors.textPrimary
                    )
                    // Sits inside the same item as the headline, so the gap scrolls and keys with
                    // it.
                    Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))
                }

                // Like most cards here, it gets the whole state plus the event callback rather
                // than single fields, and reports edits as events.
                item(key = "start_end") {
                    StartEndCard(
                        state = state,
                        onEvent = handleUiEvent,
                        modifier = Modifier
                            .padding(bottom = Theme.dimens.contentPadding)
                            .tableMaxWidth()
                    )
                }

                // The item always stays in the list under the key "breaks"; when the template is
                // all-day only its content collapses, which animates the card in and out instead
                // of removing the item.
                item(key = "breaks") {
                    // Breaks make no sense for an all-day shift, so the card is hidden while
                    // state.edit.allDay is true.
                    Expandable(visible = !state.edit.allDay) {
                        BreaksCard(
                            state = state,
                            onUiEvent = handleUiEvent,
                            modifier = Modifier
                                .padding(bottom = Theme.dimens.contentPadding)
                                .tableMaxWidth()
                        )
                    }
                }

                // Changing notifications can lead to the Notifications apply dialog below, whose
                // count comes from state.eventChanges.notifications.
                item(key = "notifications") {
                    NotificationsCard(
                        state = state,
                        onEvent = handleUiEvent,
                        modifier = Modifier
                            .padding(bottom = Theme.dimens.contentPadding)
                            .tableMaxWidth()
                    )
                }

                // The job card is added only while creating the initial template; for other
                // templates the item is left out of the list entirely.
                if (state.isInitialTemplate) {
                    item(key = "job") {
                        JobCard(
                            state = state,
                            handleUiEvent = handleUiEvent,
                            modifier = Modifier
                                .padding(bottom = Theme.dimens.contentPadding)
                                .tableMaxWidth()
                        )
                    }
                }

                // The two bottom paddings add up, giving twice the content padding of space before
                // the footer actions.
                item(key = "location") {
                    LocationCard(
                        state = state,
                        onEvent = handleUiEvent,
                        modifier = Modifier
                            .padding(bottom = Theme.dimens.contentPadding)
                            .padding(bottom = Theme.dimens.contentPadding)
                            .tableMaxWidth()
                    )
                }

                // The confirmation flags live inside this item with rememberSaveable, so an open
                // popover survives recreation such as rotation, and each flag belongs only to this
                // item.
                item(key = "footer") {
                    // Set true by the Archive button and back to false only by the popover's
                    // dismiss.
                    val showArchiveConfirmation = rememberSaveable { mutableStateOf(false) }
                    // Set true by the Delete button and back to false only by the popover's
                    // dismiss.
                    val showDeleteConfirmation = rememberSaveable { mutableStateOf(false) }

                    // An initial template has nothing saved to archive or delete, so the footer
                    // stays empty for it.
                    if (!state.isInitialTemplate) {
                        Box(
                            modifier = Modifier
                                .padding(bottom = Theme.dimens.contentPadding)
                                .tableMaxWidth()
                        ) {
                            // An archived template offers Delete and Restore side by side, while
                            // an active template offers only Archive.
                            if (state.edit.archived) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(15.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // The Box shares the row's width equally with Restore and
                                    // gives the popover the Delete button as its anchor. The
                                    // popover sits above it, grows from its bottom centre and is
                                    // lifted by the tiny content padding.
                                    Box(modifier = Modifier.weight(1f)) {
                                        SmallActionButton(
                                            onClick = { showDeleteConfirmation.value = true },
                                            text = stringResource(R.string.Delete),
                                            modifier = Modifier.fillMaxWidth(),
                                            containerColor = Theme.colors.buttonDestructive
                                        )
                                        // Popover is anchored above the button
                                        ConfirmationPopover(
                                            visible = showDeleteConfirmation.value,
                                            onDismiss = { showDeleteConfirmation.value = false },
                                            onConfirm = { handleUiEvent(EditTemplateUiEvent.ConfirmDelete) },
                                            text = stringResource(R.string.Delete),
                                            horizontal = Alignment.CenterHorizontally,
                                            position = PopoverPosition.Top,
                                            transformOrigin = TransformOrigin(0.5f, 1f),
                                            offset = DpOffset(0.dp, -Theme.dimens.tinyContentPadding)
                                        )
                                    }
                                    // Restore needs no confirmation and sends its event right
                                    // away.
                                    SmallActionButton(
                                        onClick = { handleUiEvent(EditTemplateUiEvent.ConfirmRestore) },
                                        text = stringResource(R.string.Restore),
                                        modifier = Modifier
                                            .weight(1f)
                                            .fillMaxWidth(),
                                        containerColor = Theme.colors.buttonPositive
                                    )
                                }
                            } else {
                                // The Box anchors the popover to the Archive button, as with
                                // Delete above.
                                Box {
                                    SmallActionButton(
                                        onClick = { showArchiveConfirmation.value = true },
                                        text = stringResource(R.string.Archive),
                                        modifier = Modifier.fillMaxWidth(),
                                        containerColor = Theme.colors.buttonDestructive
                                    )
                                    // Confirming only sends ConfirmArchive; the popover's own
                                    // visibility flag is changed only through onDismiss.
                                    ConfirmationPopover(
                                        visible = showArchiveConfirmation.value,
                                        onDismiss = { showArchiveConfirmation.value = false },
                                        onConfirm = { handleUiEvent(EditTemplateUiEvent.ConfirmArchive) },
                                        text = stringResource(R.string.Archive),
                                        horizontal = Alignment.CenterHorizontally,
                                        position = PopoverPosition.Top,
                                        transformOrigin = TransformOrigin(0.5f, 1f),
                                        offset = DpOffset(0.dp, -Theme.dimens.tinyContentPadding)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    )

    // Since currentApplyDialog holds a single ApplyDialog value, at most one of these four dialogs
    // is open at a time. Closing any of them sets the value back to ApplyDialog.None. This one
    // asks whether to apply the all-day setting to calendar entries and shows how many entries
    // state.eventChanges.allDay would remove.
    ApplyChangesDialog(
        dialogIsOpen = state.inputs.currentApplyDialog == ApplyDialog.AllDay,
        closeDialog = { handleUiEvent(EditTemplateUiEvent.ShowApplyDialog(ApplyDialog.None)) },
        isSaving = state.inputs.applyDialogLoading,
        message = stringResource(R.string.messagebox_all_day_title, state.edit.title),
        saveWithRemovingEntries = { handleUiEvent(EditTemplateUiEvent.ApplyAllDayInCalendar) },
        numEntriesToRemove = state.eventChanges.allDay.size
    )

    // Same pattern for breaks; the count of entries to remove is the size of
    // state.eventChanges.breaks.
    ApplyChangesDialog(
        dialogIsOpen = state.inputs.currentApplyDialog == ApplyDialog.Breaks,
        closeDialog = { handleUiEvent(EditTemplateUiEvent.ShowApplyDialog(ApplyDialog.None)) },
        isSaving = state.inputs.applyDialogLoading,
        message = stringResource(R.string.messagebox_breaks_title, state.edit.title),
        saveWithRemovingEntries = { handleUiEvent(EditTemplateUiEvent.ApplyBreaksInCalendar) },
        numEntriesToRemove = state.eventChanges.breaks.size
    )

    // Same pattern for notifications; confirming sends ApplyNotificationsInCalendar while
    // applyDialogLoading drives the saving indicator.
    ApplyChangesDialog(
        dialogIsOpen = state.inputs.currentApplyDialog == ApplyDialog.Notifications,
        closeDialog = { handleUiEvent(EditTemplateUiEvent.ShowApplyDialog(ApplyDialog.None)) },
        isSaving = state.inputs.applyDialogLoading,
        message = stringResource(R.string.messagebox_notifications_title, state.edit.title),
        saveWithRemovingEntries = { handleUiEvent(EditTemplateUiEvent.ApplyNotificationsInCalendar) },
        numEntriesToRemove = state.eventChanges.notifications.size
    )

    // Same pattern for location; the message takes the template's title as its format argument.
    ApplyChangesDialog(
        dialogIsOpen = state.inputs.currentApplyDialog == ApplyDialog.Location,
        closeDialog = { handleUiEvent(EditTemplateUiEvent.ShowApplyDialog(ApplyDialog.None)) },
        isSaving = state.inputs.applyDialogLoading,
        message = stringResource(R.string.messagebox_location_title, state.edit.title),
        saveWithRemovingEntries = { handleUiEvent(EditTemplateUiEvent.ApplyLocationInCalendar) },
        numEntriesToRemove = state.eventChanges.location.size
    )

    // The title sheet either edits the title text or picks an existing Template, whose values the
    // state holder applies through ApplySelectedTemplate. Dismissing it clears the flag through
    // ShowTitleSheet(false).
    if (state.inputs.showTitleSheet) {
        TemplateTitleSheet(
            template = state.edit,
            onTitleChanged = { newValue -> handleUiEvent(EditTemplateUiEvent.ChangeTitle(newValue)) },
            onTemplateSelected = { selectedTemplate: Template -> handleUiEvent(EditTemplateUiEvent.ApplySelectedTemplate(selectedTemplate)) },
            onDismiss = { handleUiEvent(EditTemplateUiEvent.ShowTitleSheet(show = false)) }
        )
    }

    // The sheet returns the chosen job's id, which is passed on as the copy target.
    if (state.inputs.showSelectTargetForCopyDialog) {
        // Closing sends SelectTargetForCopyDialog(false), the same event the header uses with true
        // to open it, so the flag has one owner.
        CopyTemplateJobTargetSheet(
            onJobSelected = { calendarServerId -> handleUiEvent(EditTemplateUiEvent.CopyTemplate(targetJob = calendarServerId)) },
            onClose = { handleUiEvent(EditTemplateUiEvent.SelectTargetForCopyDialog(show = false)) }
        )
    }
}
