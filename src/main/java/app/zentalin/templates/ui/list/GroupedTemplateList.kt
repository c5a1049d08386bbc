/*
 * Shows templates grouped by job, with state held in a view model built from the caller's flow,
 * the mode and the app module. GroupedTemplateList creates that view model, collects its UI state
 * in a lifecycle-aware way, and sends the sortEnabled flag to it as an edit-mode event each time
 * the flag changes. GroupedTemplateListContent draws that state: an empty box until content
 * arrives, then one item per job and, in Normal mode, an archive entry. Row events go to the view
 * model's handler, while template clicks can be routed to an optional handler from the caller. The
 * other composables supply a trailing icon, a job header row and a formatted time detail for a
 * template.
 */
package app.zentalin.templates.ui.list

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.compose.plus
import app.zentalin.common.ui.theme.Theme
import app.zentalin.event.domain.models.Event
import app.zentalin.main.di.appModuleInstance
import app.zentalin.purchase.paywall.ui.maxCardWidth
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.endTimeFormatted
import app.zentalin.templates.domain.startTimeFormatted
import app.zentalin.templates.domain.workingDuration

import kotlinx.coroutines.flow.Flow

/**
 * Builds the view model, keeps its edit mode in step with sortEnabled, and passes the state and
 * both event handlers to the content composable.
 */
@Composable
fun GroupedTemplateList(
    flow: Flow<List<Template>>,
    mode: GroupedTemplateListMode,
    sortEnabled: Boolean,
    handleUiEvent: ((GroupedTemplateUiEvent) -> Unit)? = null,
    selectedEvent: Event? = null,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // viewModel() without a key returns the instance already stored for this owner, so the factory
    // runs only when that instance is first created, and later changes to flow or mode do not
    // reach an existing view model.
    val viewModel: GroupedTemplateListViewModel =
        viewModel(
            factory =
                viewModelFactory {
                    initializer {
                        GroupedTemplateListViewModel.Factory.create(
                            templatesDataSource = flow,
                            mode = mode,
                            appModule = appModuleInstance,
                        )
                    }
                },
        )

    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // list keeps showing the last state it received.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on sortEnabled, so the effect runs on first composition and again each time the flag
    // flips, and the view model's edit mode follows the caller.
    LaunchedEffect(sortEnabled) {
        viewModel.handleUiEvent(GroupedTemplateUiEvent.UpdateEditMode(sortEnabled))
    }

    // The view model's handler receives row events; the caller's optional handler is passed
    // separately and here only receives template clicks.
    GroupedTemplateListContent(
        uiState,
        viewModel::handleUiEvent,
        handleUiEvent,
        selectedEvent,
        contentPadding = contentPadding
    )
}

/**
 * Draws the list for a given state, so it can be shown without a view model when state and
 * handlers are supplied directly.
 */
@Composable
fun GroupedTemplateListContent(
    uiState: GroupedTemplateListUiState,
    handleUiEvent: (GroupedTemplateUiEvent) -> Unit,
    externalHandleUiEvent: ((GroupedTemplateUiEvent) -> Unit)?,
    selectedEvent: Event?,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
) {
    val context = LocalContext.current
    // LocalActivity can be null when the content is not hosted in an activity; every event below
    // that needs an activity is then not sent.
    val activity = LocalActivity.current
    when (uiState) {
        is GroupedTemplateListUiState.Initial -> {
            // Until the first content arrives the space is filled with an empty box, so nothing
            // flashes in before the templates load.
            Box(modifier.fillMaxSize())
        }
        is GroupedTemplateListUiState.Content -> {
            // member variables
            var archivedTitle by remember { mutableStateOf<String?>(null) }
            // One revealed swipe row for the whole list, so opening one row closes any other.
            val revealedItemKey = remember { mutableStateOf<String?>(null) }
            val scrollState = rememberLazyListState()
            scrollState.PreventBottomSheetDraggingWhenScrolling()
            // Recomputed only when the job count changes. A job header collapses its job only when
            // there are at least two jobs.
            val hasMultipleJobs = remember(uiState.jobs.size) { uiState.jobs.size > 1 }
            // The caller's padding is combined with the theme padding through the project's plus
            // operator; the theme part adds nothing at the top and doubles the bottom, so a 16dp
            // content padding gives 32dp below the last item.
            val contentPadding =
                contentPadding +
                    PaddingValues(
                        start = Theme.dimens.contentPadding,
                        top = 0.dp,
                        end = Theme.dimens.contentPadding,
                        bottom = Theme.dimens.contentPadding * 2f,
                    )

            // UI
            LazyColumn(
                modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                state = scrollState,
                contentPadding = contentPadding
            ) {
                // Keys must be unique, and LazyColumn throws on a duplicate calendarId.
                items(uiState.jobs, key = { job -> job.calendarId.value }) { job ->
                    GroupedTemplateListItem(
                        job = job,
                        uiState = uiState,
                        hasMultipleJobs = hasMultipleJobs,
                        revealedItemKey = revealedItemKey,
                        handleUiEvent = handleUiEvent,
                        activity = activity,
                        // Template clicks go to the caller's handler when there is one (and are
                        // dropped without an activity); without one they open the editor.
                        onTemplateClick = externalHandleUiEvent?.let { external ->
                            { template: Template ->
                                if (activity != null) {
                                    // The event carries the activity, so the caller's handler has
                                    // an activity to act from.
                                    external(GroupedTemplateUiEvent.ClickTemplate(template, activity))
                                }
                            }
                        },
                        selectedEntry = selectedEvent,
                    )
                }
                // Archive List
                if (uiState.mode == GroupedTemplateListMode.Normal && uiState.archivedCount > 0) {
                    // Shown only in Normal mode and only when at least one template is archived;
                    // an archivedCount of 0 hides the whole card.
                    item(key = "archive") {
                        val archiveTitle = stringResource(R.string.archived_shifts)
                        SectionCard(
                            modifier =
                                Modifier
                                    .padding(top = Theme.dimens.contentPadding)
                                    .maxCardWidth(),
                        ) {
                            // The label is the archive title followed by the count in parentheses,
                            // so 3 archived templates read as the title plus " (3)", and it is
                            // rebuilt only when the count changes.
                            SectionCardItem(
                                height = SectionCardItemHeight.Smaller,
                                text = remember(uiState.archivedCount) { "$archiveTitle (${uiState.archivedCount})" },
                                onClick = {
                                    if (archivedTitle == null) {
                                        // Opening the archive needs an activity, so without one
                                        // the tap does nothing.
                                        if (activity != null) {
                                            handleUiEvent(GroupedTemplateUiEvent.OpenArchived(activity))
                                        }
                                    } else {
                                        archivedTitle = null
                                    }
                                },
                                trailing = { ReorderableTrailingItemContent(showDragHandle = false) },
                            )
                        }
                    }
                }
            }
        }
    }
} // composable end

/**
 * Trailing slot for a row: a drag handle while reordering, otherwise a detail arrow.
 */
@Composable
fun ReorderableTrailingItemContent(
    modifier: Modifier = Modifier,
    showDragHandle: Boolean,
) {
    // Crossfade animates between the two icons when showDragHandle changes; the lambda parameter
    // shadows the outer one, so each fading frame draws from its own state value.
    Crossfade(targetState = showDragHandle) { showDragHandle ->
        Box(
            Modifier.size(28.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            if (showDragHandle) {
                // The caller's modifier applies only to the drag-handle icon; neither icon has a
                // content description, so screen readers skip both. The fixed 28dp box keeps the
                // slot the same width during the swap, so the row text does not shift.
                Icon(
                    painterResource(R.drawable.icon_hamburger),
                    null,
                    modifier,
                    tint = Theme.colors.imageSecondary,
                )
            } else {
                Icon(
                    painter = painterResource(R.drawable.icon_detail),
                    contentDescription = null,
                    tint = Theme.colors.imageSecondary,
                )
            }
        }
    }
}

/**
 * Header row for one job, showing its name between optional leading and trailing slots.
 */
@Composable
fun TemplateJobHeader(
    clickEnabled: Boolean,
    onClick: () -> Unit,
    job: Calendar,
    modifier: Modifier = Modifier,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // The padding comes before clickable, so taps on the padded margin are not handled. The row
    // shows no ripple, cannot be tapped unless clickEnabled, and is announced as a dropdown.
    Row(
        modifier
            .padding(start = Theme.dimens.mediumContentPadding)
            .padding(end = Theme.dimens.contentPadding)
            .padding(bottom = Theme.dimens.mediumContentPadding)
        .clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            enabled = clickEnabled,
            role = Role.DropdownList,
            onClick = onClick,
        ).maxCardWidth(),
        Arrangement.SpaceBetween,
        Alignment.CenterVertically,
    ) {
        // The leading slot gets end spacing and sits top-start in its box, so it stays apart from
        // the name.
        if (leading != null) {
            Box(Modifier.padding(end = Theme.dimens.smallContentPadding), contentAlignment = Alignment.TopStart) {
                leading()
            }
        }
        // weight(1f) gives the name whatever width the slots leave, so a long name is cut to one
        // line with an ellipsis instead of pushing the trailing slot out of the row.
        Text(job.name, Modifier.padding(end = Theme.dimens.smallContentPadding).weight(1f),
            style = Theme.types.display,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        if (trailing != null) {
            trailing()
        }
    }
}

// Time range and working duration of a template, or the all-day label
@Composable
internal fun rememberFormattedDetail(template: Template): String {
    // The context is needed by the formatting helpers, which take it to build the time and
    // duration text.
    val context = LocalContext.current
    // For all-day templates the label is returned before the remember below, so no time text is
    // built for them.
    if (template.allDay) {
        return stringResource(R.string.all_day)
    }
    // Cached per template and rebuilt only when a template that is not equal to the previous one
    // is passed, giving text in the form "start - end • duration".
    return remember(template) {
        template.startTimeFormatted(context) + " - " + template.endTimeFormatted(context) + " • " + template.workingDuration().formattedDurationHours(context)
    }
}
