/*
 * Shows the template's current job as a tappable card row and, for an initial template, lets the
 * user pick another job in a selection sheet. The only local state is the expanded flag: the row's
 * click sets it and the sheet's dismiss request clears it. A chosen job goes to the caller as
 * EditTemplateUiEvent.UpdateJob. The card never edits state.edit itself; the row text changes only
 * when the caller passes in a new state.
 */
package app.zentalin.templates.ui.edit.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import app.zentalin.R
import app.zentalin.calendar.ui.selection.JobSelectionSheet
import app.zentalin.common.ui.components.SectionCardEditItem
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.theme.Theme
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

@Composable
fun JobCard(
    state: EditTemplateUiState,
    handleUiEvent: (EditTemplateUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps an open sheet open across configuration changes; it starts closed.
    var expanded by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SectionCard {
            // The trailing text shows the calendar name on one line and ellipsizes it when it is
            // too long.
            SectionCardEditItem(
                label = stringResource(R.string.job),
                onClick = {
                    // Open the job selection sheet
                    if (state.isInitialTemplate) {
                        // The sheet opens only while state.isInitialTemplate holds; otherwise
                        // tapping the row changes nothing.
                        expanded = true
                    }
                },
             trailing = {
                Text(
                    text = state.edit.calendar.name,
                    color = Theme.colors.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            })

            // The sheet is composed only while expanded is true, so closing it removes it from
            // composition.
            if (expanded) {
                // onJobSelected only forwards the id and leaves expanded unchanged, so the sheet
                // closes only through onDismissRequest.
                JobSelectionSheet(
                    calendar = state.edit.calendar,
                    onJobSelected = { calendarId -> handleUiEvent(EditTemplateUiEvent.UpdateJob(calendarId)) },
                    onDismissRequest = { expanded = false },
                )
            }
        }
    }
}
