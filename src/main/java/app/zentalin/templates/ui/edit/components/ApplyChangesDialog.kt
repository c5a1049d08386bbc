/*
 * Shows a confirmation dialog for a save that removes entries: a centered message, then a
 * full-width confirm button stacked above a cancel button. The caller owns all state. It opens and
 * closes the dialog through dialogIsOpen and closeDialog, and it reports an in-progress save
 * through isSaving. While isSaving is true, dismissing, confirming and cancelling are all ignored,
 * so the dialog stays up and the save callback cannot fire again until the caller clears the flag.
 */
package app.zentalin.templates.ui.edit.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.R
import app.zentalin.common.ui.components.SmallActionButton
import app.zentalin.common.ui.dialog.DialogBox
import app.zentalin.common.ui.theme.Theme

@Composable
fun ApplyChangesDialog(
    dialogIsOpen: Boolean,
    closeDialog: () -> Unit,
    isSaving: Boolean,
    message: String,
    saveWithRemovingEntries: () -> Unit,
    numEntriesToRemove: Int
) {

    DialogBox(
        visible = dialogIsOpen,
        onDismiss = { if (!isSaving) closeDialog() },
    ) { _ ->

        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                text = message,
                modifier = Modifier
                    .padding(10.dp)
                    .fillMaxWidth(),
                color = Theme.colors.textPrimary,
                fontSize = 15.sp,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The count is formatted into the confirm label. For example, numEntriesToRemove = 3
            // fills the string resource's placeholder with 3.
            val saveWithEntriesInfoText = stringResource(R.string.messagebox_override_entries, numEntriesToRemove)

            SmallActionButton(
                isLoading = isSaving,
                onClick = { if (!isSaving) saveWithRemovingEntries() },
                text = saveWithEntriesInfoText,
                modifier = Modifier.fillMaxWidth(),
                containerColor = Theme.colors.buttonPositive
            )

            Spacer(modifier = Modifier.height(8.dp))

            val cancelText = stringResource(R.string.Cancel)

            // No isLoading is passed here, so only the confirm button shows the saving state. Taps
            // on cancel are still ignored during a save.
            SmallActionButton(
                onClick = { if (!isSaving) closeDialog() },
                text = cancelText,
                modifier = Modifier.fillMaxWidth(),
                containerColor = Theme.colors.buttonNegative,
                contentColor = Theme.colors.textPrimary,
            )

        }

    }

}
