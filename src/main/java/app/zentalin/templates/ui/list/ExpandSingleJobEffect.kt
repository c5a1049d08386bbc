/*
 * Runs as a suspend block in a coroutine scope and opens the job section when the content state
 * holds exactly one job.
 */
package app.zentalin.templates.ui.list

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ExpandSingleJobEffect(
    private val uiState: GroupedTemplateListUiState,
    private val jobExpanded: MutableState<Boolean>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // uiState must be Content here; the cast throws for any other state.
        val content = uiState as GroupedTemplateListUiState.Content
        if (content.jobs.size == 1) jobExpanded.value = true
    }
}
