package app.zentalin.templates.ui.list

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Expands the job section right away when there is only a single job.
internal class JobExpandEffect(
    private val uiState: GroupedTemplateListUiState,
    private val jobExpanded: MutableState<Boolean>
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // uiState must be Content, or the cast throws. This only ever sets the flag to true and
        // never collapses the section.
        if ((uiState as GroupedTemplateListUiState.Content).jobs.size == 1) jobExpanded.value = true
    }
}
