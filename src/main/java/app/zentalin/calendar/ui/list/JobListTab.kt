/*
 * Shows the job calendars from JobListViewModel as a scrollable card: tapping a row opens the edit
 * screen, swiping a non-default row reveals Delete, and a last row adds a job while
 * state.canCreateNewJob allows it. JobListTab gets the view model and collects its state, then
 * hands the state and handleUiEvent to JobListTabContent, which keeps only local UI state.
 * Deleting takes two steps: choosing Delete sends SetJobForDelete with the job, and the now
 * non-null jobForDelete shows a confirmation dialog. Confirming sends ConfirmDeleteJob, while
 * Cancel or dismissing sends SetJobForDelete(null). Every row and the add row share one
 * revealedUuid, which holds at most one revealed key, so a tap while a row is revealed closes it
 * instead of acting.
 */
package app.zentalin.calendar.ui.list

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.isDefault
import app.zentalin.calendar.ui.edit.EditCalendarActivity
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.compose.SwipeOption
import app.zentalin.common.ui.compose.SwipeToReveal
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.launchSlideIn
import app.zentalin.main.di.appModuleInstance

@Composable
fun JobListTab(
    enabled: Boolean,
    extraPadding: Dp,
) {
    // The factory lambda runs only when no JobListViewModel is stored yet for the current
    // ViewModelStoreOwner. Later recompositions reuse that instance, and appModuleInstance
    // supplies its dependencies.
    val vm = viewModel<JobListViewModel> { JobListViewModel.Factory.create(appModuleInstance) }
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. The
    // delegated state recomposes this function on each new emission.
    val state by vm.uiState.collectAsStateWithLifecycle()
    // Passing a plain state value and a function reference keeps the content composable
    // independent of the view model, so it can be driven by any state and handler.
    JobListTabContent(state = state, extraPadding = extraPadding, eventHandler = vm::handleUiEvent)
}

@Composable
fun JobListTabContent(
    state: JobListUiState,
    eventHandler: (JobListUiEvent) -> Unit,
    extraPadding: Dp = 0.dp,
) {
    // The result of the edit screen is not used here.
    val editActivityContract = rememberLauncherForActivityResult(
        contract = EditCalendarActivity.Contract(),
        onResult = { _: CalendarId? -> },
    )
    // The context is read here in composable scope because the onClick lambdas below are not
    // composable and cannot read LocalContext.
    val context = LocalContext.current

    CenteredColumn(
        Modifier.verticalScroll(rememberScrollState()),
        Modifier
            .padding(
                top = Theme.dimens.mediumContentPadding,
                bottom = Theme.dimens.contentPadding + extraPadding,
            )
            .padding(horizontal = Theme.dimens.contentPadding),
    ) {
        // Holds the uuid of the row whose swipe options are open, or null. It is set by
        // SwipeToReveal through setCurrentRevealedItem and cleared by taps and by confirming a
        // delete.
        var revealedUuid by remember { mutableStateOf<String?>(null) }

        SectionCard {
            val localJobs = state.jobs
            // Each job yields a swipeable row followed by a divider, so the add row always comes
            // after the last divider. With an empty list only the add row is shown.
            localJobs.forEach { calendar ->
                val deleteLabel = stringResource(R.string.Delete)
                val deleteBackground = Theme.colors.buttonDestructive
                // Keyed on calendar, so the option list and the onClick that captures this
                // calendar are rebuilt only when that job value changes.
                val swipeOptions = remember(calendar) {
                    listOf(
                        SwipeOption(
                            text = deleteLabel,
                            backgroundColor = deleteBackground,
                            onClick = {
                                eventHandler(JobListUiEvent.SetJobForDelete(calendar))
                            },
                        ),
                    )
                }
                // The default job has enabled false, so it can never be swiped to delete.
                SwipeToReveal(
                    revealedItemKey = revealedUuid,
                    options = swipeOptions,
                    height = SectionCardItemHeight.EditTemplate.dp,
                    enabled = !calendar.isDefault(),
                    itemKey = calendar.uuid,
                    setCurrentRevealedItem = { revealedUuid = it },
                    content = {
                        SectionCardItem(
                            text = calendar.name,
                            height = SectionCardItemHeight.EditTemplate,
                            onClick = {
                                // Prevent click if the item is currently revealed.
                                if (revealedUuid == null) {
                                    // Passing the job's existing calendarId and type opens the
                                    // edit screen for that job. Whatever it returns is dropped by
                                    // the launcher's empty onResult.
                                    editActivityContract.launchSlideIn(
                                        context,
                                        EditCalendarActivity.Params(
                                            calendarId = calendar.calendarId,
                                            type = calendar.type,
                                        ),
                                    )
                                } else {
                                    // A tap while some row is revealed only closes it. For
                                    // example, with row A swiped open, tapping row B closes A, and
                                    // a second tap on B opens B's edit screen.
                                    revealedUuid = null
                                }
                            },
                            leadingIcon = {
                                Icon(
                                    painter = painterResource(R.drawable.icon_job_small),
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                )
                            },
                            trailing = {
                                if (calendar.isDefault()) {
                                    // The Default label comes before the detail icon and appears
                                    // only on the default job, which is also the one row whose
                                    // swipe is disabled.
                                    Text(
                                        text = stringResource(R.string.Default),
                                        modifier = Modifier.padding(end = Theme.dimens.smallContentPadding),
                                        color = Theme.colors.textSecondary,
                                    )
                                }
                                Icon(
                                    painter = painterResource(R.drawable.icon_detail),
                                    contentDescription = null,
                                    tint = Theme.colors.imageSecondary,
                                )
                            },
                        )
                    },
                )

                // The start inset's 20.dp term matches the leading icon size used in the rows.
                SectionCardItemDivider(modifier = Modifier.padding(start = 18.dp + 20.dp))
            }

            // Animating between 1f and 0.5f fades the add row when canCreateNewJob changes instead
            // of switching at once. The enabled flag below is what actually blocks the click.
            val isEnabled by animateFloatAsState(if (state.canCreateNewJob) 1f else 0.5f)

            // Add job
            SectionCardItem(
                text = stringResource(R.string.calendar_add_job),
                height = SectionCardItemHeight.EditTemplate,
                enabled = state.canCreateNewJob,
                alpha = isEnabled,
                leadingIcon = {
                    Icon(
                        painter = painterResource(R.drawable.icon_add_calendar),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                    )
                },
                onClick = {
                    // Prevent click if the item is currently revealed.
                    if (revealedUuid == null) {
                        // A null calendarId with CalendarType.Job asks the edit screen to create a
                        // new job rather than edit an existing one.
                        editActivityContract.launchSlideIn(
                            context,
                            EditCalendarActivity.Params(calendarId = null, type = CalendarType.Job),
                        )
                    } else {
                        // As with the job rows, a tap here while a row is revealed just closes
                        // that row.
                        revealedUuid = null
                    }
                },
            )
        }

        // Visibility depends only on state.jobForDelete. Cancel and dismiss clear it by sending
        // SetJobForDelete(null). Delete sends ConfirmDeleteJob and also resets revealedUuid, so
        // the swiped row does not stay open after its job is removed.
        MessageDialog(
            visible = state.jobForDelete != null,
            message = stringResource(R.string.edit_calendar_delete_job_confirmation),
            title = stringResource(R.string.edit_calendar_delete_job),
            buttons = listOf(
                MessageDialogButton(
                    text = stringResource(R.string.Delete),
                    textColor = Theme.colors.textWhite,
                    backgroundColor = Theme.colors.buttonDestructive,
                    action = {
                        eventHandler(JobListUiEvent.ConfirmDeleteJob)
                        revealedUuid = null
                    },
                ),
                MessageDialogButton(
                    text = stringResource(R.string.Cancel),
                    textColor = Theme.colors.textPrimary,
                    backgroundColor = Theme.colors.buttonNegative,
                    action = {
                        eventHandler(JobListUiEvent.SetJobForDelete(null))
                    },
                ),
            ),
            onDismiss = {
                eventHandler(JobListUiEvent.SetJobForDelete(null))
            },
        )
    }
}
