/*
 * Renders a login dialog that asks the user how to settle a clash between local data and cloud
 * data: merge them, keep the cloud copy or keep the local copy. All shown values come from
 * SharedLoginUiState, and each user choice goes back as a SharedLoginUiEvent through the single
 * action callback, so the dialog keeps no state of its own beyond remembered lambdas and a date
 * formatter. Tapping an option sends UpdateSelectedDataConflict. The main button then either runs
 * the resolution or, when the selected option's needsConfirmation flag is set, opens a nested
 * confirmation dialog whose title, body and button label depend on the side not kept. Both
 * execution paths go through the DelayedDismissContext, so the big dialog closes before
 * ExecuteResolveConflictAndLogin is sent.
 */
package app.zentalin.cloud.ui.shared

import android.icu.text.DateFormat
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.cloud.domain.models.LoginConflictData
import app.zentalin.cloud.domain.models.LoginConflictResolveOption
import app.zentalin.cloud.ui.userProfile.LineView
import app.zentalin.common.ui.components.SmallActionButton
import app.zentalin.common.ui.components.ZentalinRadioButton
import app.zentalin.common.ui.components.popover.DelayedDismissContext
import app.zentalin.common.ui.compose.borderLineHeight
import app.zentalin.common.ui.compose.conditional
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.dialog.BigDialogBox
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.theme.Theme
import java.util.Date
import java.util.Locale

@Composable
fun LoginConflictDialog(
    state: SharedLoginUiState,
    action: (SharedLoginUiEvent) -> Unit
) {
    // Visibility comes from showResolveLoginConflictDialog, and a dismiss request sends the same
    // HideResolveConflictDialog event as the Cancel button, so both ways out leave the state the
    // same.
    BigDialogBox(
        visible = state.showResolveLoginConflictDialog,
        onDismissRequest = remember(action) { { action(SharedLoginUiEvent.HideResolveConflictDialog) } },
    ) { context: DelayedDismissContext ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(Theme.dimens.smallContentPadding)
        ) {

            Row(
                modifier = Modifier.padding(
                    vertical = Theme.dimens.mediumContentPadding
                ),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is decorative, so it has a null content description and screen readers
                // only read the title text beside it.
                Image(
                    painter = painterResource(R.drawable.cloud_status_ok),
                    contentDescription = null,
                    modifier = Modifier
                        .size(30.dp)
                )

                Text(
                    text = "Zentalin Cloud",
                    style = Theme.types.headline,
                )

            }

            Spacer(Modifier.height(Theme.dimens.smallContentPadding))

            Text(
                text = stringResource(R.string.login_conflict_title),
                modifier = Modifier.padding(
                    horizontal = Theme.dimens.mediumContentPadding
                )
            )

            Spacer(Modifier.height(Theme.dimens.contentPadding))

            // The option list is drawn only when both sides have data; this check also lets the
            // compiler smart-cast localData and cloudData to non-null for the items below. Without
            // both, the title and buttons still show but there is nothing to pick.
            if (state.localData != null && state.cloudData != null) {


                // Merge has no data summary of its own, so its content slot is an empty lambda and
                // the row shows only icon, title and radio button.
                SectionCard(border =
                    BorderStroke(
                        width = borderLineHeight(),
                        color = Theme.colors.line
                    )) {
                    // Merge Option
                    LoginConflictItem(
                        option = LoginConflictResolveOption.Merge,
                        selectedOption = state.selectedConflictResolveOption,
                        onClick = remember(action) { { action(SharedLoginUiEvent.UpdateSelectedDataConflict(it)) } }
                    ) {}

                    LineView()

                    // Each keep option summarises the data it would keep: KeepCloud shows
                    // cloudData and KeepLocal shows localData.
                    LoginConflictItemForData(
                        option = LoginConflictResolveOption.KeepCloud,
                        selectedOption = state.selectedConflictResolveOption,
                        data = state.cloudData,
                        onClick = remember(action) { { action(SharedLoginUiEvent.UpdateSelectedDataConflict(it)) } },
                    )

                    LineView()

                    LoginConflictItemForData(
                        option = LoginConflictResolveOption.KeepLocal,
                        selectedOption = state.selectedConflictResolveOption,
                        data = state.localData,
                        onClick = remember(action) { { action(SharedLoginUiEvent.UpdateSelectedDataConflict(it)) } },
                    )

                }
            }

            Spacer(Modifier.height(Theme.dimens.contentPadding))

            // The label is the selected option's title resource id, resolved through
            // stringResource, so the button text follows whatever option is selected.
            SmallActionButton(
                text = stringResource(
                    remember(state.selectedConflictResolveOption) { state.selectedConflictResolveOption.title }
                ),
                backgroundColor = Theme.colors.buttonPositive,
                textColor = Theme.colors.textWhite,
                onClick = remember(state, action, context) {
                    {
                        // Options that need confirmation only raise the confirmation flag here;
                        // nothing is executed until the nested dialog's destructive button is
                        // pressed.
                        if (state.selectedConflictResolveOption.needsConfirmation)
                            action(SharedLoginUiEvent.UpdateShowConflictConfirmResolveDialog(true))
                        else
                            context.dismissAndCall { action(SharedLoginUiEvent.ExecuteResolveConflictAndLogin) }
                    }
                }
            )

            Spacer(Modifier.height(Theme.dimens.smallContentPadding))

            SmallActionButton(
                text = stringResource(R.string.Cancel),
                backgroundColor = Theme.colors.buttonNegative,
                textColor = Theme.colors.textPrimary,
                onClick = remember(action) { { action(SharedLoginUiEvent.HideResolveConflictDialog) } }
            )
        }

        // The confirmation dialog sits inside the BigDialogBox content so its button can use the
        // same DelayedDismissContext; its own visibility flag is separate from the outer dialog's.
        MessageDialog(
            visible = state.showResolveLoginConflictConfirmDialog,
            title = stringResource(state.selectedConflictResolveOption.title),
            text = rememberConfirmationText(state),
            buttons = listOf(
                MessageDialogButton(
                    text = rememberButtonConfirmationText(state),
                    textColor = Theme.colors.textWhite,
                    backgroundColor = Theme.colors.buttonDestructive,
                    action = remember(action, context) {
                        {
                            // The confirmation flag is cleared first, then the outer dialog is
                            // dismissed and the resolution event runs once that dismissal
                            // completes.
                            action(SharedLoginUiEvent.UpdateShowConflictConfirmResolveDialog(false))
                            context.dismissAndCall { action(SharedLoginUiEvent.ExecuteResolveConflictAndLogin) }
                        }
                    },
                ),
                MessageDialogButton(
                    text = stringResource(R.string.Cancel),
                    textColor = Theme.colors.textPrimary,
                    backgroundColor = Theme.colors.buttonNegative,
                    action = remember(action) {
                        { action(SharedLoginUiEvent.UpdateShowConflictConfirmResolveDialog(false)) }
                    }
                )
            )
        )

    }
}

/**
 * Draws one selectable row of the option list. The row never changes the selection itself: a tap
 * only reports its option through onClick, and the highlight and radio button come from comparing
 * option with the selectedOption passed in, so the state holder decides which row is selected.
 */
@Composable
private fun LoginConflictItem(
    option: LoginConflictResolveOption,
    selectedOption: LoginConflictResolveOption,
    onClick: (LoginConflictResolveOption) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    val isSelected = remember(selectedOption, option) { selectedOption == option }
    // A 10% alpha tint of the positive button color marks the selected row's background.
    val selectedColor = Theme.colors.buttonPositive.copy(alpha = 0.1f)
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        modifier = modifier
            .conditional(isSelected) {
                background(selectedColor)
            }
            .clickable(
                role = Role.RadioButton,
                onClick = remember(option, onClick) { { onClick(option) } }
            )
            .padding(Theme.dimens.smallContentPadding)
    ) {
        Icon(
            painter = painterResource(option.icon),
            contentDescription = null,
            modifier = Modifier.size(38.dp),
            tint = Theme.colors.imageSecondary
        )

        // weight(1f) lets the text column take all width left over after the icon and radio
        // button, which keeps the radio button at the row's end.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {

            Text(
                text = stringResource(option.title),
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            content()

        }

        ZentalinRadioButton(selected = isSelected)

    }
}


/**
 * Wraps LoginConflictItem and fills its content slot with a summary of one side's data: its
 * identifier, an event count row and a last-modified row, each of the last two shown only when it
 * has a value.
 */
@Composable
private fun LoginConflictItemForData(
    option: LoginConflictResolveOption,
    selectedOption: LoginConflictResolveOption,
    data: LoginConflictData,
    onClick: (LoginConflictResolveOption) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Short date plus short time in the default locale. The formatter is built once and reused
    // across recompositions instead of being created on every pass.
    val dateFormatter = remember {
        DateFormat.getDateTimeInstance(
            DateFormat.SHORT,
            DateFormat.SHORT,
            Locale.getDefault()
        )
    }

    LoginConflictItem(
        option = option,
        selectedOption = selectedOption,
        onClick = onClick,
        modifier = modifier
    ) {
        Text(
            text = data.identifier,
            color = Theme.colors.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = Theme.types.detail,
        )

        // A count of zero hides the whole count row, so data with no events shows only the
        // identifier and date.
        if (data.eventCount > 0) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = data.eventCount.toString(),
                    color = Theme.colors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = Theme.types.detail,
                )
                // The singular string is used only for exactly one event; for example, 400 shows
                // "400" followed by the plural string.
                Text(
                    text = stringResource(
                        if (data.eventCount == 1L) R.string.login_conflict_entry
                        else R.string.login_conflict_entries
                    ),
                    color = Theme.colors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = Theme.types.detail,
                )

            }
        }

        // A null lastModified hides the date row entirely.
        if (data.lastModified != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The formatted text is cached per lastModified value, so the formatter runs again
                // only when the date changes.
                val dateString = remember(data.lastModified) { dateFormatter.format(data.lastModified) }
                Text(
                    text = dateString,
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
 * Builds the confirmation body for the selected option and returns an empty string when either
 * side is missing. All four candidate strings are resolved on each call because stringResource is
 * composable and cannot be called inside remember's lambda; the remembered block only picks one,
 * keyed on the selected option.
 */
@Composable
fun rememberConfirmationText(state: SharedLoginUiState): String {
    if (state.localData == null) return ""
    if (state.cloudData == null) return ""

    val localConfirmationWithEvents = stringResource(
        R.string.login_conflict_confirm_text_local,
        state.localData.eventCount,
        state.localData.identifier,
    )
    val cloudConfirmationWithEvents = stringResource(
        R.string.login_conflict_confirm_text_cloud,
        state.cloudData.eventCount,
        state.cloudData.identifier
    )

    val localConfirmationText = stringResource(
        R.string.login_conflict_confirm_text_local_no_events,
        state.localData.identifier,
    )
    val cloudConfirmationText = stringResource(
        R.string.login_conflict_confirm_text_cloud_no_events,
        state.cloudData.identifier
    )

    return remember(state.selectedConflictResolveOption) {
        when (state.selectedConflictResolveOption) {
            // KeepCloud describes the local data, the side not kept. The variant with events
            // applies only when the count is above one, so counts of 0 or 1 use the text without
            // events.
            LoginConflictResolveOption.KeepCloud -> {
                if (state.localData.eventCount > 1L) localConfirmationWithEvents
                else localConfirmationText
            }
            // KeepLocal mirrors this with the cloud data; with the preview's 400 cloud events, the
            // text with events is chosen.
            LoginConflictResolveOption.KeepLocal -> {
                if (state.cloudData.eventCount > 1L) cloudConfirmationWithEvents
                else cloudConfirmationText
            }
            // Merge gets no body text.
            LoginConflictResolveOption.Merge -> ""
        }
    }

}

/**
 * Builds the destructive button label the same way: it returns an empty string without both sides,
 * resolves all candidate strings on each call and picks one per selected option.
 */
@Composable
fun rememberButtonConfirmationText(state: SharedLoginUiState): String {
    if (state.localData == null) return ""
    if (state.cloudData == null) return ""

    val deleteConfirmationText = stringResource(R.string.Delete)
    val deleteLocalConfirmationText = stringResource(
        R.string.login_conflict_confirm_button_local,
        state.localData.eventCount,
    )
    val deleteCloudConfirmationText = stringResource(
        R.string.login_conflict_confirm_button_cloud,
        state.cloudData.eventCount
    )

    return remember(state.selectedConflictResolveOption) {
        when (state.selectedConflictResolveOption) {
            LoginConflictResolveOption.KeepCloud -> {
                // Unlike the body text, the counted label applies from one event upward; with the
                // preview's 0 local events, KeepCloud falls back to the generic Delete label.
                if (state.localData.eventCount > 0) deleteLocalConfirmationText
                else deleteConfirmationText
            }
            LoginConflictResolveOption.KeepLocal -> {
                if (state.cloudData.eventCount > 0) deleteCloudConfirmationText
                else deleteConfirmationText
            }
            // Merge gets an empty label.
            LoginConflictResolveOption.Merge -> ""
        }
    }

}

/**
 * Preview data that covers both summary branches: the local side has zero events, so its count row
 * is hidden, and the current date, while the cloud side has 400 events and a lastModified at the
 * Unix epoch.
 */
private val previewLoginFlowState = SharedLoginUiState(
    localData = LoginConflictData(
        isCloud = true,
        identifier = "Samsung S25",
        eventCount = 0L,
        lastModified = Date()
    ),
    cloudData = LoginConflictData(
        isCloud = true,
        identifier = "alex@mail.example",
        eventCount = 400L,
        lastModified = Date(0L)
    ),
    showResolveLoginConflictDialog = true,
)

/**
 * Shows the dialog open with the preview state. The action is a no-op, so taps in the preview
 * never change the selection or open the confirmation dialog.
 */
@Composable
@PhonePreview
private fun SelectPreview() {
    ZentalinScreen {
        LoginConflictDialog(
            state = previewLoginFlowState,
            action = {},
        )
    }
}
