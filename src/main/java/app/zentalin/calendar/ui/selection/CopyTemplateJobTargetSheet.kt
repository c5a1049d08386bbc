/*
 * Shows a bottom sheet where the user picks a job calendar as the target for copying a template.
 * The outer composable gets CopyTemplateJobTargetViewModel from its factory, collects its uiState
 * and passes it to a stateless content composable. Tapping a job reports its CalendarId through
 * onJobSelected and then closes the sheet. The edit button and the add row instead open
 * EditCalendarActivity with a slide-up launch.
 */
package app.zentalin.calendar.ui.selection

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.ui.edit.EditCalendarActivity
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.EditButton
import app.zentalin.common.ui.components.bars.footerNavigationBarsPadding
import app.zentalin.common.ui.components.sheets.SheetHeight
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDividerForCalendar
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.launchSlideUp
import app.zentalin.main.di.appModuleInstance
import br.com.devsrsouza.compose.icons.FontAwesomeIcons
import br.com.devsrsouza.compose.icons.fontawesomeicons.Solid
import br.com.devsrsouza.compose.icons.fontawesomeicons.solid.Briefcase
import br.com.devsrsouza.compose.icons.fontawesomeicons.solid.Plus

@Composable
fun CopyTemplateJobTargetSheet(onJobSelected: (CalendarId) -> Unit, onClose: () -> Unit) {
    // viewModel keeps one instance per ViewModelStoreOwner, so this factory lambda runs only when
    // no instance exists yet, not on every recomposition.
    val viewModel: CopyTemplateJobTargetViewModel = viewModel {
        CopyTemplateJobTargetViewModel.Factory.create(appModuleInstance)
    }
    // Collection pauses while the lifecycle is below STARTED, so the sheet does not collect state
    // in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    CopyTemplateJobTargetSheetContent(uiState, onJobSelected, onClose)
}

/**
 * Takes only state and callbacks, so it can be rendered directly from any fixed
 * CopyTemplateJobTargetUiState without a view model.
 */
@Composable
internal fun CopyTemplateJobTargetSheetContent(
    uiState: CopyTemplateJobTargetUiState,
    onJobSelected: (CalendarId) -> Unit,
    onClose: () -> Unit,
) =
    SuperSheet(onClose = onClose) {
        val context = LocalContext.current
        val closeBottomSheet = LocalCloseBottomSheet.current
        val scrollState = rememberScrollState()
        // One launcher serves both the per-job edit button and the add-job row, and its result
        // callback is empty, so the returned result is not used here.
        val newCalendarLauncher = rememberLauncherForActivityResult(EditCalendarActivity.Contract()) {}

        // The first modifier makes the column scroll and at least half a sheet tall, and the
        // second pads the content inside it.
        CenteredColumn(
            Modifier
                .heightIn(min = SheetHeight.Half.dp)
                .verticalScroll(scrollState)
                .footerNavigationBarsPadding(),
            Modifier
                .padding(top = Theme.dimens.sheetTopContentPadding)
                .padding(horizontal = Theme.dimens.contentPadding),
            vertical = Arrangement.spacedBy(Theme.dimens.contentPadding),
        ) {
            Text(
                stringResource(R.string.copy_template_select_job_title),
                modifier = Modifier.padding(horizontal = Theme.dimens.contentPadding),
                style = Theme.types.display,
            )

            Text(
                stringResource(R.string.copy_template_select_job_subtitle),
                modifier = Modifier.padding(horizontal = Theme.dimens.contentPadding),
                color = Theme.colors.textSecondary,
                style = Theme.types.normal,
            )

            // With an empty jobs list the loop draws nothing, and the card holds only the add-job
            // row.
            SectionCard {
                for (job in uiState.jobs) {
                    // onClick reports the selection before closing the sheet, so the caller gets
                    // the CalendarId while this composable is still active.
                    SectionCardItem(
                        height = SectionCardItemHeight.Smaller,
                        text = job.name,
                        onClick = {
                            onJobSelected(job.calendarId)
                            closeBottomSheet()
                        },
                        leadingIcon = { Icon(FontAwesomeIcons.Solid.Briefcase, contentDescription = null) },
                        trailing = {
                            EditButton {
                                // Passes the job's id and type, so the editor opens that existing
                                // calendar rather than creating a new one.
                                newCalendarLauncher.launchSlideUp(
                                    context,
                                    EditCalendarActivity.Params(job.calendarId, job.type),
                                )
                            }
                        },
                    )
                    // A divider follows every job row, including the last one, which separates the
                    // jobs from the add-job row.
                    SectionCardItemDividerForCalendar()
                }

                // When creation is not allowed the row stays visible at half opacity, and
                // enabled blocks taps.
                val addJobAlpha by animateFloatAsState(if (uiState.canCreateNewJob) 1f else 0.5f)

                // Params with a null id and CalendarType.Job opens the editor to create a new job
                // calendar.
                SectionCardItem(
                    height = SectionCardItemHeight.Smaller,
                    text = stringResource(R.string.calendar_add_job),
                    alpha = addJobAlpha,
                    onClick = {
                        newCalendarLauncher.launchSlideUp(
                            context,
                            EditCalendarActivity.Params(null, CalendarType.Job),
                        )
                    },
                    enabled = uiState.canCreateNewJob,
                    leadingIcon = {
                        Icon(FontAwesomeIcons.Solid.Plus, contentDescription = null, tint = Theme.colors.buttonPositive)
                    },
                )
            }
        }
    }
