/*
 * Shows a bottom sheet that lists the user's jobs, marks the one matching the given calendar, and
 * lets the user pick, edit or add a job. JobSelectionSheet gets a JobSelectionViewModel, collects
 * its uiState and passes it to JobSelectionSheetContent, which draws the list and the footer
 * button. The sheet keeps no selection of its own: choices leave only through onJobSelected, so
 * the radio mark follows whatever calendar the caller passes back in. Editing and adding both open
 * EditCalendarActivity through one launcher, and a non-null result from it counts as a selection
 * and dismisses the sheet.
 */
package app.zentalin.calendar.ui.selection

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.isDefault
import app.zentalin.calendar.ui.edit.EditCalendarActivity
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.EditButton
import app.zentalin.common.ui.components.ZentalinRadioButton
import app.zentalin.common.ui.components.bars.FooterContainer
import app.zentalin.common.ui.components.bars.footerNavigationBarsPadding
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.components.sheets.SheetHeight
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDividerForCalendar
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.launchSlideUp
import app.zentalin.main.di.appModuleInstance

@Composable
fun JobSelectionSheet(
    calendar: Calendar,
    onJobSelected: (CalendarId) -> Unit,
    onDismissRequest: () -> Unit,
) {
    // viewModel returns the instance already stored for the current ViewModelStoreOwner, so the
    // factory and its appModuleInstance lookup run only when no instance exists yet.
    val viewModel = viewModel<JobSelectionViewModel>(
        factory = viewModelFactory {
            initializer { JobSelectionViewModel.Factory.create(appModuleInstance) }
        }
    )
    // Collection pauses while the lifecycle is below STARTED, and each new state recomposes the
    // content.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    JobSelectionSheetContent(calendar, state, onJobSelected, onDismissRequest)
}

@Composable
private fun JobSelectionSheetContent(
    calendar: Calendar,
    state: JobSelectionUiState,
    onJobSelected: (CalendarId) -> Unit,
    onDismissRequest: () -> Unit,
) {
    val context = LocalContext.current
    // Fall back to the default job when the selected one is not in the list
    LaunchedEffect(state.jobs) {
        // The effect is keyed on state.jobs, so it runs again only when the list changes, not when
        // calendar changes. contains uses Calendar equality, while the radio buttons compare
        // calendarId.
        if (!state.jobs.contains(calendar)) {
            // An empty list or a list without a default job leaves the selection unchanged,
            // because firstOrNull returns null and no callback fires.
            state.jobs.firstOrNull { it.isDefault() }?.let {
                onJobSelected(it.calendarId)
            }
        }
    }
    SuperSheet(
        onDismissRequest = onDismissRequest,
    ) {
        val closeBottomSheet = LocalCloseBottomSheet.current
        val scrollState = rememberScrollState()
        // A null result leaves the sheet open and the selection unchanged. A returned id is
        // reported and the sheet is closed through onDismissRequest rather than closeBottomSheet.
        val editJobLauncher = rememberLauncherForActivityResult(EditCalendarActivity.Contract()) {
            if (it != null) {
                onJobSelected(it)
                onDismissRequest()
            }
        }
        // The Box lets the footer sit over the bottom of the scrolling column instead of following
        // it.
        Box(contentAlignment = Alignment.TopStart) {
            // The minimum height keeps the sheet at least SheetHeight.Half tall even when there
            // are few jobs.
            CenteredColumn(
                modifier = Modifier
                    .heightIn(min = SheetHeight.Half.dp)
                    .verticalScroll(scrollState)
                    .footerNavigationBarsPadding(),
                contentModifier = Modifier
                    .padding(top = Theme.dimens.sheetTopContentPadding)
                    .padding(horizontal = Theme.dimens.contentPadding),
                vertical = Arrangement.spacedBy(Theme.dimens.contentPadding),
            ) {
                Text(
                    text = stringResource(R.string.calendar_my_jobs),
                    style = Theme.types.display,
                    modifier = Modifier
                        .padding(horizontal = Theme.dimens.contentPadding),
                )
                SectionCard {
                    // A row tap reports the job's id and then closes the sheet. The radio mark is
                    // on only for the row whose calendarId equals the passed calendar's, so it
                    // updates only when the caller supplies the new calendar.
                    state.jobs.forEach { job ->
                        SectionCardItem(
                            text = job.name,
                            height = SectionCardItemHeight.Smaller,
                            onClick = {
                                onJobSelected(job.calendarId)
                                closeBottomSheet()
                            },
                            trailing = {
                                ZentalinRadioButton(
                                    checked = calendar.calendarId == job.calendarId,
                                    modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
                                )
                                EditButton(
                                    onClick = {
                                        editJobLauncher.launchSlideUp(
                                            context,
                                            EditCalendarActivity.Params(
                                                calendarId = job.calendarId,
                                                type = job.type,
                                            )
                                        )
                                    },
                                )
                            },
                        )
                        // The divider follows every row, the last one included.
                        SectionCardItemDividerForCalendar()
                    }
                }
                // The empty space is one button tall, so the last row can scroll clear of the
                // footer button that overlays the bottom of the column.
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.button_height)))
            }
            FooterContainer(modifier = Modifier.align(Alignment.BottomCenter)) {
                // The button is disabled unless canCreateNewJob is true. Launching with calendarId
                // null and type Job asks the editor for a new job, and the id it returns is
                // selected through the shared launcher.
                ActionButton(
                    enabled = state.canCreateNewJob,
                    onClick = {
                        editJobLauncher.launchSlideUp(context, EditCalendarActivity.Params(calendarId = null, type = CalendarType.Job))
                    },
                    text = stringResource(R.string.calendar_add_job),
                )
            }
        }
    }
}
