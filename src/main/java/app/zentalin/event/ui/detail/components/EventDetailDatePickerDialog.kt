/*
 * Shows a Material 3 date picker dialog while show is true, driven by a DatePickerState the caller
 * owns. Confirming reads the selected date, passes it to onDateSelected when there is one, and
 * then calls onDismiss. Cancelling or dismissing only calls onDismiss, so the caller must clear
 * show there for the dialog to close.
 */
package app.zentalin.event.ui.detail.components

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.getSelectedDate
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import app.zentalin.R
import app.zentalin.common.ui.compose.safeConfiguration
import app.zentalin.common.ui.theme.Theme
import java.time.LocalDate

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EventDetailDatePickerDialog(
    show: Boolean,
    state: DatePickerState,
    onDismiss: () -> Unit,
    onDateSelected: (LocalDate) -> Unit,
    modifier: Modifier = Modifier,
) {
    // When show is false nothing is composed, so the dialog leaves composition entirely.
    if (show) {
        // The dialog container and the inner DatePicker both use backgroundCard, so the picker
        // matches the dialog surface.
        val datePickerColors = DatePickerDefaults.colors(containerColor = Theme.colors.backgroundCard)

        DatePickerDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                val onConfirm = remember(state, onDateSelected, onDismiss) {
                    {
                        // With no date chosen the result is null and onDateSelected is skipped,
                        // but the dialog still dismisses.
                        state.getSelectedDate().let { selectedDate ->
                            if (selectedDate != null) {
                                onDateSelected(selectedDate)
                            }
                        }
                        // Runs after the selection callback, so the caller receives the date
                        // before handling the dismissal.
                        onDismiss()
                    }
                }

                TextButton(onClick = onConfirm) {
                    Text(stringResource(R.string.Ok))
                }
            },
            modifier = modifier,
            dismissButton = {
                TextButton(onClick = onDismiss) {
                    Text(stringResource(R.string.Cancel))
                }
            },
            colors = datePickerColors,
        ) {
            // The date picker is laid out with the safe configuration instead of the raw one.
            val configuration = safeConfiguration
            CompositionLocalProvider(LocalConfiguration provides configuration) {
                DatePicker(
                    state = state,
                    colors = DatePickerDefaults.colors(containerColor = Theme.colors.backgroundCard),
                )
            }
        }
    }
}
