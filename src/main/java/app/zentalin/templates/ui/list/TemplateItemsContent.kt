/*
 * Renders one job entry of a lazy list: a header shown only when the job has templates or adding
 * is allowed, followed by a collapsible card of its templates. Expansion lives in saveable state
 * but is reset whenever the Content state's jobs change. uiState must be
 * GroupedTemplateListUiState.Content, or the cast throws.
 */
package app.zentalin.templates.ui.list

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.event.domain.models.Event
import app.zentalin.purchase.paywall.ui.maxCardWidth

internal class TemplateItemsContent(
    private val items: List<Calendar>,
    private val uiState: GroupedTemplateListUiState,
    private val hasMultipleJobs: Boolean,
    private val revealedItemKey: androidx.compose.runtime.MutableState<String?>,
    private val handleUiEvent: (GroupedTemplateListUiEvent) -> Unit,
    private val activity: Activity?,
    private val onTemplateClick: (Event) -> Unit,
    private val selectedEntry: app.zentalin.event.domain.models.Event?,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        val job = items[index]
        val templates =
            (uiState as GroupedTemplateListUiState.Content).templates[job.calendarId]
                ?: emptyList()
        // Adding is allowed only outside edit mode and outside Archive. For example, in Archive a
        // job with no templates gives false here and false below, which hides the whole job.
        val hasTemplatesForScreen =
            !uiState.editMode && uiState.mode != GroupedTemplateListMode.Archive
        val shouldDisplayJob = templates.isNotEmpty() || hasTemplatesForScreen
        // Destructured into the current value and a setter. The initial value applies only on
        // first composition or when the state is restored.
        val (isExpanded, setExpanded) = rememberSaveable { mutableStateOf(shouldDisplayJob) }
        // Keyed on jobs, so a change in the job collection re-seeds expansion from
        // shouldDisplayJob and discards a manual toggle.
        LaunchedEffect(
            key1 = (uiState as GroupedTemplateListUiState.Content).jobs,
        ) {
            setExpanded(shouldDisplayJob)
        }
        Expandable(
            visible = shouldDisplayJob,
            modifier = Modifier.maxCardWidth(),
        ) {
            GroupedTemplateListJobHeader(
                hasMultipleJobs = hasMultipleJobs,
                isExpanded = isExpanded,
                setExpanded = setExpanded,
                job = job,
                revealedItemKey = revealedItemKey,
            )
        }
        Expandable(
            visible = isExpanded,
        ) {
            GroupedTemplateListSectionCard(
                templates,
                handleUiEvent,
                hasTemplatesForScreen,
                uiState,
                revealedItemKey,
                activity,
                onTemplateClick,
                selectedEntry,
                job,
            )()
        }
    }
}
