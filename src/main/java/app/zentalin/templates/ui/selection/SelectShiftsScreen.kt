/*
 * Shows the jobs and their shift templates as a checklist and returns the chosen template and job
 * identifiers to the calling activity. SelectShiftsScreen builds a SelectShiftsViewModel from its
 * arguments and collects its UI state and navigation events. It passes the state and the view
 * model's handler to SelectShiftsContent, which only draws the state and forwards taps as
 * SelectShiftsUiEvent values. When a close-with-result event arrives, the screen packs the result
 * into an Intent, sets it as the activity result and finishes with a slide-out transition.
 */
package app.zentalin.templates.ui.selection

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.ZentalinCheckbox
import app.zentalin.common.ui.components.bars.EditFooter
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.bars.rememberDiscardChangesState
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.overridePendingTransitionSlideOut
import app.zentalin.common.ui.view.ComposePointView
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.ui.list.TemplateJobHeader

@Composable
fun SelectShiftsScreen(
    selectedJobs: List<CalendarId>,
    selectedTemplates: List<String>,
    multiSelect: Boolean,
    showArchived: Boolean
) {
    ZentalinScreen {
        // LocalActivity can be null when no activity hosts the composition, so every use below
        // goes through a safe call and then does nothing.
        val activityContext = LocalActivity.current

        // The initializer runs only when no SelectShiftsViewModel exists yet for the current
        // ViewModelStoreOwner. The arguments are therefore read once, and a recomposition with
        // different arguments keeps the existing instance and its state.
        val viewModel = viewModel {
            SelectShiftsViewModel.Factory.create(
                selectedJobs = selectedJobs,
                selectedShifts = selectedTemplates,
                excludeMode = multiSelect,
                filterResultForJobs = showArchived,
                appModule = appModuleInstance
            )
        }

        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        // The events flow has no current value, so null stands for "no event yet" until the view
        // model emits one.
        val navEvent by viewModel.navEvents.collectAsStateWithLifecycle(initialValue = null)

        // The effect reruns only when navEvent changes by equality, so an event equal to the one
        // already handled does not run it again.
        LaunchedEffect(navEvent) {
            when (val ev = navEvent) {
                is SelectShiftsNavEvent.CloseScreenWithResult -> {
                    // Both lists go in as arrays under the keys "selectedTemplates" and
                    // "selectedJobs". Code reading the result must use these exact keys.
                    val resultIntent = Intent().apply {
                        val selectedTemplatesArray = ev.result.selectedTemplates
                        putExtra("selectedTemplates", selectedTemplatesArray.toTypedArray())
                        val selectedJobsArray = ev.result.selectedJobs
                        putExtra("selectedJobs", selectedJobsArray.toTypedArray())
                    }
                    // setResult must come before finish, because the result delivered is the one
                    // set when the activity finishes. The slide-out override follows finish so the
                    // exit animation applies to this close.
                    activityContext?.setResult(Activity.RESULT_OK, resultIntent)
                    activityContext?.finish()
                    activityContext?.overridePendingTransitionSlideOut()
                }

                // Nothing sends this yet; it closes the screen without a result.
                SelectShiftsNavEvent.CloseScreen -> {
                    activityContext?.finish()
                    activityContext?.overridePendingTransitionSlideOut()
                }

                null -> {}
            }
        }

        SelectShiftsContent(
            uiState = uiState,
            onEvent = viewModel::handleUiEvent
        )
    }
}

@Composable
private fun SelectShiftsContent(
    uiState: SelectShiftsUiState,
    onEvent: (SelectShiftsUiEvent) -> Unit
) {
    val jobs = uiState.jobs
    val templates = uiState.templates
    val selectedJobs = uiState.selectedJobs
    val selectedTemplates = uiState.selectedTemplates
    val hasChanges = uiState.hasChanges

    // The same discard-changes state goes to both header and footer, so both follow one hasChanges
    // value.
    val discardChangesState = rememberDiscardChangesState(hasChanges = hasChanges)

    // The footer shows Done only while hasChanges is true, and pressing it sends Save. The screen
    // closes only when a CloseScreenWithResult event comes back from the view model.
    Scaffold(
        topBar = {
            NavigationHeader(
                title = stringResource(R.string.Shifts),
                discardChangesState = discardChangesState,
            )
        },
        bottomBar = {
            EditFooter(
                showDone = hasChanges,
                state = discardChangesState,
                onClick = { onEvent(SelectShiftsUiEvent.Save) },
            )
        },
        containerColor = Theme.colors.backgroundSecondary
    ) { innerPadding ->
        CenteredColumn(
            Modifier.verticalScroll(rememberScrollState()),
            Modifier
                .padding(horizontal = Theme.dimens.contentPadding)
                .padding(innerPadding),
        ) {
            // Templates are grouped by the job's calendarId, and a job with no entry counts as
            // having none.
            jobs.forEach { job ->
                val filteredTemplates = templates[job.calendarId] ?: emptyList()
                val jobChecked = selectedJobs.contains(job.calendarId)

                // A job without templates gets no header, and its card has no rows. For example, a
                // job with two templates shows its header and, once checked, a card with two rows.
                // Unchecked, it shows only the header.
                if (filteredTemplates.isNotEmpty()) {
                    Spacer(Modifier.height(Theme.dimens.contentPadding))

                    TemplateJobHeader(
                        true,
                        onClick = {
                            onEvent(SelectShiftsUiEvent.ToggleJob(job))
                        },
                        job = job,
                        trailing = {
                            ZentalinCheckbox(
                                checked = jobChecked,
                                onClick = {
                                    onEvent(SelectShiftsUiEvent.ToggleJob(job))
                                },
                                tint = Theme.colors.textPrimary
                            )
                        }
                    )
                }

                // The template card expands only while the job itself is selected, so toggling the
                // job shows or hides its templates.
                Expandable(visible = jobChecked) {
                    SectionCard {
                        filteredTemplates.forEach { template ->
                            val templateChecked =
                                selectedTemplates.contains(template.uuid)

                            // Tapping the row or its checkbox sends the same ToggleShift event.
                            // Unchecked templates are drawn at 0.3 alpha, and archived ones get an
                            // extra subtitle.
                            SectionCardItem(
                                height = SectionCardItemHeight.EditTemplate,
                                text = template.title,
                                subtitle = if (template.archived) {
                                    stringResource(R.string.template_list_archived)
                                } else null,
                                alpha = if (templateChecked) 1f else 0.3f,
                                onClick = {
                                    onEvent(
                                        SelectShiftsUiEvent.ToggleShift(
                                            templateUuid = template.uuid
                                        )
                                    )
                                },
                                leadingIcon = {
                                    ComposePointView(
                                        template = template,
                                        size = 28.dp,
                                    )
                                },
                                trailing = {
                                    ZentalinCheckbox(
                                        checked = selectedTemplates.contains(
                                            template.uuid
                                        ),
                                        onClick = {
                                            onEvent(
                                                SelectShiftsUiEvent.ToggleShift(
                                                    templateUuid = template.uuid
                                                )
                                            )
                                        }
                                    )
                                }
                            )

                            // A divider follows every row, including the last one in the card.
                            SectionCardItemDivider(modifier = Modifier.padding(start = 38.dp))
                        }
                    }
                }
            }

            // Adds space below the last job's card.
            Spacer(Modifier.height(Theme.dimens.contentPadding))
        }
    }
}
