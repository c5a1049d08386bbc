/*
 * Shows the template's notifications as rows in a section card, each with a one-line formatted
 * description, followed by a row for adding a new one. Tapping either kind of row opens an edit
 * sheet. Whether the sheet is open is kept in a local saveable flag. Which notification the sheet
 * edits is kept in screen state: EditNotification events set it before the sheet opens and clear
 * it on dismiss. Saving sends NewNotification or UpdateNotification, and an apply button appears
 * when the state asks for it.
 */
package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.components.SectionCardEditItem
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.theme.Theme
import app.zentalin.notification.ui.edit.EditNotificationSheet
import app.zentalin.notification.ui.edit.EditNotificationSheetConfiguration
import app.zentalin.notification.ui.rememberNotificationFormatter
import app.zentalin.shared.domain.models.Notification
import app.zentalin.templates.ui.edit.ApplyDialog
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

@Composable
internal fun NotificationsCard(
    state: EditTemplateUiState,
    onEvent: (EditTemplateUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    /* ------------------
     * local states
     * ------------------ */
    val showNotificationSheet = rememberSaveable { mutableStateOf(false) }

    /* ------------------
     * rememberables
     * ------------------ */
    val notificationFormatter = rememberNotificationFormatter()

    /* ------------------
     * content composition
     * ------------------ */
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // animateContentSize animates the card's height as notification rows are added or removed.
        SectionCard(Modifier.animateContentSize()) {
            // Each notification gets one row and one divider. With an empty list, only the add row
            // is shown.
            state.edit.notifications.forEach { notification ->
                val notificationDescription =
                    remember(notification) { notificationFormatter.format(notification) }

                // The click first puts this notification into state for the sheet, then opens the
                // sheet. The add row below does the same with null, so the sheet starts empty.
                SectionCardEditItem(label = stringResource(R.string.notification), onClick = {
                    onEvent(EditTemplateUiEvent.EditNotification(notification))

                    showNotificationSheet.value = true
                }, trailing = {
                    Text(
                        modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
                        text = notificationDescription,
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                })

                // A divider also follows the last notification, which separates it from the add
                // row.
                SectionCardItemDivider()
            }

            // # ADD NOTIFICATION BUTTON
            SectionCardEditItem(
                label = stringResource(R.string.notification),
                onClick = {
                    showNotificationSheet.value = true

                    onEvent(EditTemplateUiEvent.EditNotification(null))
                },
                leading = {
                    Icon(Icons.Filled.Add, contentDescription = null)
                },
            )

            // The sheet is composed only while the flag is true. The flag is saved with
            // rememberSaveable, so an open sheet stays open after recreation, such as a rotation.
            if (showNotificationSheet.value) {
                // The sheet's input comes from state.inputs.notificationForEditSheet, not from a
                // local copy. After any save, EditNotification is sent with the saved value, so
                // the sheet keeps showing it.
                EditNotificationSheet(
                    notification = state.inputs.notificationForEditSheet,
                    onDismiss = {
                        showNotificationSheet.value = false

                        onEvent(EditTemplateUiEvent.EditNotification(null))
                    },
                    onSave = { original, notification ->
                        if (original == null) {
                            // A null original means the sheet was opened from the add row. If the
                            // sheet also returns null, nothing is added.
                            notification?.let {
                                onEvent(EditTemplateUiEvent.NewNotification(notification))
                            }
                        } else {
                            // When an original exists, the returned notification is passed on as
                            // it is.
                            onEvent(
                                EditTemplateUiEvent.UpdateNotification(notification),
                            )
                        }

                        onEvent(EditTemplateUiEvent.EditNotification(notification))
                    },
                    configuration = EditNotificationSheetConfiguration.Default,
                )
            }
        }

        // The apply button slides in and out with the state's showApplyNotificationChanges flag.
        AnimatedVisibility(state.showApplyNotificationChanges) {
            // Clicking asks the screen state to show the apply dialog for notifications.
            ApplyChangesButton(stringResource(R.string.apply_notifications), {
                onEvent(EditTemplateUiEvent.ShowApplyDialog(ApplyDialog.Notifications))
            })
        }
    }
}
