/*
 * Shows a bottom sheet that asks the user to settle a clash between local data and cloud data
 * during login, and reports each choice back through onEvent. All state comes in through
 * SharedLoginUiState, and the sheet only keeps two local values: whether the details are expanded,
 * and a shake toggle. Merge is always offered, while KeepCloud and KeepLocal appear only after the
 * user expands Details. The confirm button either sends the resolve event at once or opens a
 * MessageDialog for options that need confirmation. That dialog's message and button labels come
 * from rememberConfirmationText and rememberButtonConfirmationText.
 */
package app.zentalin.cloud.ui.shared

import android.icu.text.DateFormat
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.cloud.domain.models.LoginConflictData
import app.zentalin.cloud.domain.models.LoginConflictResolveOption
import app.zentalin.cloud.ui.userProfile.LineView
import app.zentalin.common.ui.components.SmallActionButton
import app.zentalin.common.ui.components.ZentalinRadioButton
import app.zentalin.common.ui.components.bars.footerNavigationBarsPadding
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.borderLineHeight
import app.zentalin.common.ui.compose.conditional
import app.zentalin.common.ui.compose.shake
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.theme.Theme
import java.util.Date
import java.util.Locale

/**
 * Preview state with the sheet flag set: the local side holds 0 events modified now, and the cloud
 * side holds 400 events modified at epoch 0, so only the cloud row shows an event count.
 */
val previewLoginFlowState = SharedLoginUiState(
    showResolveLoginConflictDialog = true,
    localData = LoginConflictData(true, "Samsung S25", 0L, Date()),
    cloudData = LoginConflictData(true, "jordan@mail.example", 400L, Date(0L))
)

/**
 * Renders nothing unless the state asks for the sheet; every change, including selection and
 * dialog visibility, is sent through onEvent for the caller to apply to the next state.
 */
@Composable
fun LoginConflictSheet(
    loginState: SharedLoginUiState,
    onEvent: (SharedLoginUiEvent) -> Unit,
) {
    if (loginState.showResolveLoginConflictDialog) {
        // Dismissing the sheet by swipe or outside tap sends HideResolveConflictDialog, which is
        // expected to clear showResolveLoginConflictDialog so the sheet leaves composition.
        SuperSheet(
            onDismissRequest = { onEvent(SharedLoginUiEvent.HideResolveConflictDialog) },
        ) {
            // Comes from the surrounding SuperSheet and is called before any event that ends the
            // flow, so the sheet closes through its own dismissal path.
            val closeBottomSheet = LocalCloseBottomSheet.current
            val scrollState = rememberScrollState()
            // Keeps vertical scrolls of the content from being taken as drags of the sheet itself.
            PreventBottomSheetDraggingWhenScrolling(scrollState)
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
                modifier = Modifier
                    .padding(horizontal = Theme.dimens.contentPadding)
                    .padding(top = Theme.dimens.contentPadding)
                    .verticalScroll(scrollState)
                    .footerNavigationBarsPadding(),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(vertical = Theme.dimens.mediumContentPadding),
                ) {
                    Image(
                        painter = painterResource(R.drawable.cloud_status_ok),
                        null,
                        modifier = Modifier.size(30.dp),
                    )

                    Text(
                        text = "Zentalin Cloud",
                        style = Theme.types.headline
                    )
                }

                Spacer(Modifier.height(Theme.dimens.smallContentPadding))
                Text(
                    text = stringResource(R.string.login_conflict_title),
                    modifier = Modifier.padding(horizontal = Theme.dimens.mediumContentPadding),
                )
                Spacer(Modifier.height(Theme.dimens.contentPadding))


                // Saveable so the expanded state survives configuration changes; nothing in this
                // sheet sets it back to false, so once expanded the details stay open.
                var showResolveLoginConflictDialogDetails by rememberSaveable { mutableStateOf(false) }

                //### Section with conflict items and expander
                var shake by remember { mutableStateOf(false) }

                // The option card and the Details button only appear when both sides have data;
                // without them the sheet still shows the title and the buttons.
                if (loginState.localData != null && loginState.cloudData != null) {
                    SectionCard(
                        modifier = Modifier.shake(shake),
                        border = BorderStroke(borderLineHeight(), Theme.colors.line),

                        ) {
                        // Merge gets an empty content slot, so its row shows only the icon, title
                        // and radio button, with no identifier, count or date.
                        LoginConflictItem(
                            option = LoginConflictResolveOption.Merge,
                            selectedOption = loginState.selectedConflictResolveOption,
                            onSelect = {
                                onEvent(
                                    SharedLoginUiEvent.UpdateSelectedDataConflict(it)
                                )
                            }
                        ) {

                        }

                        // Cloud first, then local, each separated by a divider line; selecting
                        // either sends the same update event as Merge.
                        Expandable(showResolveLoginConflictDialogDetails) {
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                LineView()

                                LoginConflictItemForData(
                                    option = LoginConflictResolveOption.KeepCloud,
                                    selectedOption = loginState.selectedConflictResolveOption,
                                    data = loginState.cloudData!!,
                                    onSelect = {
                                        onEvent(
                                            SharedLoginUiEvent.UpdateSelectedDataConflict(it)
                                        )
                                    }
                                )

                                LineView()

                                LoginConflictItemForData(
                                    option = LoginConflictResolveOption.KeepLocal,
                                    selectedOption = loginState.selectedConflictResolveOption,
                                    data = loginState.localData!!,
                                    onSelect = {
                                        onEvent(
                                            SharedLoginUiEvent.UpdateSelectedDataConflict(it)
                                        )
                                    }
                                )
                            }
                        }
                    }

                    // Shown only while the details are collapsed, so the Details button and the
                    // extra options replace each other.
                    Expandable(!showResolveLoginConflictDialogDetails) {
                        TextButton(
                            onClick = {
                                showResolveLoginConflictDialogDetails = true
                            }
                        ) {
                            Text("Details")
                        }
                    }
                }

                Spacer(Modifier.height(Theme.dimens.contentPadding))

                //## Buttons

                val selectedDataConflictItem = loginState.selectedConflictResolveOption

                // Recomputed only when the selection changes; with nothing selected, the button
                // falls back to the generic select-keep title.
                val titleResueltion = remember(selectedDataConflictItem) {
                    selectedDataConflictItem?.title ?: R.string.login_conflict_button_select_keep
                }


                Box(contentAlignment = Alignment.TopStart) {
                    // Disabled until an option is selected; onClick reads the selection again and
                    // does nothing if it is null.
                    SmallActionButton(
                        text = stringResource(titleResueltion),
                        enabled = selectedDataConflictItem != null,
                        onClick = {
                            val selectedOption = loginState.selectedConflictResolveOption
                            if (selectedOption != null) {
                                // Options that need confirmation only open the dialog here; the
                                // resolve event is sent from the dialog's confirm action instead.
                                if (selectedOption.needsConfirmation) {
                                    onEvent(SharedLoginUiEvent.UpdateShowConflictConfirmResolveDialog(true))
                                } else {
                                    // The sheet is closed before ExecuteResolveConflictAndLogin is
                                    // sent, matching the order used in the dialog's confirm
                                    // action.
                                    closeBottomSheet()
                                    onEvent(SharedLoginUiEvent.ExecuteResolveConflictAndLogin)
                                }
                            }
                        },
                        containerColor = Theme.colors.buttonPositive,
                        contentColor = Theme.colors.textWhite
                    )

                    // Tapping the disabled button shakes the options to hint at a missing selection
                    if(loginState.selectedConflictResolveOption == null) {
                        // Laid over the disabled button inside the Box to catch its taps, without
                        // ripple or indication; matchParentSize gives it the button's size without
                        // changing how the Box measures.
                        Box(Modifier.matchParentSize().clickable(interactionSource = null, indication = null) {
                            shake = !shake
                        })
                    }
                }


                Spacer(Modifier.height(Theme.dimens.smallContentPadding))
                SmallActionButton(
                    text = stringResource(R.string.Cancel),
                    onClick = { closeBottomSheet() },
                    containerColor = Theme.colors.buttonNegative,
                    contentColor = Theme.colors.textPrimary,
                )


                // Driven only by showResolveLoginConflictConfirmDialog; the title uses the same
                // fallback as the confirm button.
                MessageDialog(
                    visible = loginState.showResolveLoginConflictConfirmDialog,
                    title = stringResource(
                        loginState.selectedConflictResolveOption?.title
                            ?: R.string.login_conflict_button_select_keep
                    ),
                    message = rememberConfirmationText(loginState),
                    buttons = listOf(
                        MessageDialogButton().apply {
                            text = rememberButtonConfirmationText(loginState)
                            textColor = Theme.colors.textWhite
                            backgroundColor = Theme.colors.buttonDestructive
                            // Hides the dialog, closes the sheet, then sends the resolve event, so
                            // neither the dialog nor the sheet remains on screen.
                            action = {
                                onEvent(SharedLoginUiEvent.UpdateShowConflictConfirmResolveDialog(false))
                                closeBottomSheet()
                                onEvent(SharedLoginUiEvent.ExecuteResolveConflictAndLogin)
                            }
                        },
                        MessageDialogButton().apply {
                            text = stringResource(R.string.Cancel)
                            textColor = Theme.colors.textPrimary
                            backgroundColor = Theme.colors.buttonGray
                            // Only hides the dialog; the sheet and the current selection stay as
                            // they were.
                            action = {
                                onEvent(SharedLoginUiEvent.UpdateShowConflictConfirmResolveDialog(false))
                            }
                        }
                    )
                )
            }
        }
    }
}


/**
 * One selectable row with the option's icon, its title, an optional content slot under the title,
 * and a radio button; tapping anywhere on the row reports this row's option.
 */
@Composable
private fun LoginConflictItem(
    option: LoginConflictResolveOption,
    selectedOption: LoginConflictResolveOption?,
    onSelect: (LoginConflictResolveOption) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // A row counts as selected when the state's option equals this row's option; a null selection
    // leaves every row unselected.
    val selected = remember(option, selectedOption) {
        selectedOption == option
    }
    // The positive button color at 10% alpha, used as the tint behind the selected row.
    val itemBackgroundSelected = Theme.colors.buttonPositive.copy(0.1f)

    Row(
        modifier = modifier
            .conditional(selected) {
                // Background and clickable come before padding, so both the tint and the touch
                // area cover the padded space.
                background(itemBackgroundSelected)
            }
            .clickable(onClick = { onSelect(option) }, role = Role.RadioButton)
            .padding(Theme.dimens.smallContentPadding),
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(option.icon),
            contentDescription = null,
            modifier = Modifier.size(38.dp),
            tint = Theme.colors.imageSecondary,
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = stringResource(option.title),
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            content()
        }

        ZentalinRadioButton(
            checked = selected
        )
    }
}

/**
 * Fills a row's content slot with the side's identifier, its event count (when above zero), and
 * its last-modified date and time (when present).
 */
@Composable
private fun LoginConflictItemForData(
    option: LoginConflictResolveOption,
    selectedOption: LoginConflictResolveOption?,
    data: LoginConflictData,
    onSelect: (LoginConflictResolveOption) -> Unit,
    modifier: Modifier = Modifier,
) {
    // One short date-and-time formatter per row instance, built with the default locale when the
    // row first composes.
    val format = remember {
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault())
    }

    LoginConflictItem(option = option, selectedOption = selectedOption, onSelect = onSelect, modifier = modifier) {
        Text(
            text = data.identifier,
            color = Theme.colors.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = Theme.types.detail,
        )

        // Counts of zero or less hide this line; 1 shows "1" with the singular entry string, and
        // 400 shows "400" with the plural string.
        if (data.eventCount > 0) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = data.eventCount.toString(),
                    color = Theme.colors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = Theme.types.detail,
                )

                Text(
                    text = stringResource(
                        if (data.eventCount == 1L)
                            R.string.login_conflict_entry
                        else R.string.login_conflict_entries
                    ),
                    color = Theme.colors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = Theme.types.detail,
                )
            }
        }

        // The date line is left out entirely when lastModified is null.
        data.lastModified?.let { lastModified ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cached per date, so the date is only formatted again when lastModified changes.
                val lastModifiedText = remember(lastModified) { format.format(lastModified) }
                Text(
                    text = lastModifiedText,
                    color = Theme.colors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = Theme.types.detail,
                )
            }
        }
    }
}

/**
 * Builds the confirmation message for the option being confirmed; it returns an empty string when
 * either side's data or the selection is missing.
 */
@Composable
fun rememberConfirmationText(state: SharedLoginUiState): String {
    val localData = state.localData
        ?: return ""
    val cloudData = state.cloudData
        ?: return ""
    val selectedOption = state.selectedConflictResolveOption
        ?: return ""

    // All four candidate strings are resolved on every composition, and the remembered block below
    // only picks one of them.
    val confirmDialogMessage1 = stringResource(
        R.string.login_conflict_confirm_text_local,
        localData.eventCount,
        localData.identifier
    )
    val confirmDialogMessage2 = stringResource(
        R.string.login_conflict_confirm_text_cloud,
        cloudData.eventCount,
        cloudData.identifier
    )
    val confirmDialogMessage3 = stringResource(
        R.string.login_conflict_confirm_text_local_no_events,
        localData.identifier
    )
    val confirmDialogMessage4 = stringResource(
        R.string.login_conflict_confirm_text_cloud_no_events,
        cloudData.identifier
    )
    // The cached text is keyed only on the selected option, not on the counts or identifiers.
    return remember(selectedOption) {
        when (selectedOption) {
            // Cloud data will be deleted
            LoginConflictResolveOption.KeepLocal -> {
                // Keeping local removes the cloud data: a cloud count of 400 picks the message
                // that includes the count and the identifier, while counts of 1 or less pick the
                // no-events message.
                if (cloudData.eventCount > 1) {
                    confirmDialogMessage2
                } else confirmDialogMessage4
            }

            // Local data will be deleted
            LoginConflictResolveOption.KeepCloud -> {
                // The same rule on the local side: more than one local event names the count,
                // otherwise the no-events text is used.
                if (localData.eventCount > 1) {
                    confirmDialogMessage1
                } else confirmDialogMessage3
            }

            // Merge produces no confirmation text.
            LoginConflictResolveOption.Merge -> ""
        }
    }
}

/**
 * Builds the label for the dialog's destructive button, using the same empty-string fallbacks as
 * rememberConfirmationText.
 */
@Composable
fun rememberButtonConfirmationText(state: SharedLoginUiState): String {
    val localData = state.localData
        ?: return ""
    val cloudData = state.cloudData
        ?: return ""
    val selectedOption = state.selectedConflictResolveOption
        ?: return ""

    val eventConfirmDialogDeleteText = stringResource(R.string.Delete)
    val eventConfirmDialogButton1 = stringResource(
        R.string.login_conflict_confirm_button_local,
        localData.eventCount
    )
    val eventConfirmDialogButton2 = stringResource(
        R.string.login_conflict_confirm_button_cloud,
        cloudData.eventCount
    )
    return remember(selectedOption) {
        when (selectedOption) {
            LoginConflictResolveOption.KeepLocal -> {
                // Unlike the message, the threshold here is above zero: a cloud count of 400 uses
                // the count-bearing label, and 0 uses the plain Delete text.
                if (cloudData.eventCount > 0) {
                    eventConfirmDialogButton2
                } else eventConfirmDialogDeleteText
            }

            LoginConflictResolveOption.KeepCloud -> {
                // Mirror case for KeepCloud: any local events give the count label, and none gives
                // Delete.
                if (localData.eventCount > 0) {
                    eventConfirmDialogButton1
                } else eventConfirmDialogDeleteText
            }

            // Merge leaves the button label empty.
            LoginConflictResolveOption.Merge -> ""
        }
    }
}

@Preview
@Composable
private fun SelectPreview() = ZentalinScreen {
    // Renders the login flow dialogs with the preview state, so the conflict sheet opens with one
    // side holding zero events and the other holding 400.
    LoginFlowDialogs(
        state = previewLoginFlowState,
        onEvent = {})
}
