/*
 * Draws one lazy-list entry as a job header row followed by a collapsible card with that job's
 * templates. The job's templates are found in the Content state by its calendar id. One saved
 * expanded flag is shared by both parts: the header row receives it, and the card below shows only
 * while it is true.
 */
package app.zentalin.templates.ui.list

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.event.domain.models.Event
import app.zentalin.purchase.paywall.ui.maxCardWidth
import app.zentalin.templates.domain.Template

@Composable
internal fun GroupedTemplateListItem(
    job: Calendar,
    uiState: GroupedTemplateListUiState,
    hasMultipleJobs: Boolean,
    revealedItemKey: MutableState<String?>,
    handleUiEvent: (GroupedTemplateUiEvent) -> Unit,
    activity: Activity?,
    onTemplateClick: ((Template) -> Unit)?,
    selectedEntry: Event?,
) {
        // The cast assumes this item only runs while the state is Content.
        val contentState = uiState as GroupedTemplateListUiState.Content
        // A job with no entry in the map is treated as having no templates.
        val templates = contentState.templates[job.calendarId].orEmpty()

        // New templates can be added only outside edit mode and outside the Archive view.
        val canAddTemplate = !contentState.editMode && contentState.mode != GroupedTemplateListMode.Archive
        val initialExpandedState = templates.isNotEmpty() || canAddTemplate
        // The starting value only matters on first composition. After that the saved value
        // survives recomposition and configuration changes, even if the templates or mode change.
        val expandedState = rememberSaveable(init = GroupedTemplateListJobExpandedState(initialExpandedState))

        // This runs again whenever the jobs list changes. With exactly one job the section is
        // forced open. For example, a single job with no templates in edit mode would start
        // collapsed, and this opens it.
        LaunchedEffect(contentState.jobs) {
            if (contentState.jobs.size == 1) {
                expandedState.value = true
            }
        }

        // The job header is only shown when the job has templates or new ones can be added.
        Expandable(
            initialExpandedState,
            Modifier.maxCardWidth(),
        ) {
            JobHeaderContent(
                hasMultipleJobs = hasMultipleJobs,
                jobExpanded = expandedState,
                job = job,
                revealedItemKey = revealedItemKey,
            )
        }

        Expandable(expandedState.value) {
            GroupedTemplateListCardSection(
                templates = templates,
                handleUiEvent = handleUiEvent,
                canAddTemplate = canAddTemplate,
                uiState = uiState,
                revealedItemKey = revealedItemKey,
                activity = activity,
                onTemplateClick = onTemplateClick,
                selectedEntry = selectedEntry,
                job = job,
            )
        }
}
