package app.zentalin.calendar.ui.selection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted job list of the source flow to a CopyTemplateJobTargetUiState
class CopyTemplateJobTargetViewModelMapFlow(
    private val source: Flow<List<*>>,
) : Flow<CopyTemplateJobTargetUiState> {

    /**
     * Each collect starts a new collection of the source, mapping every list in order in the
     * caller's coroutine.
     */
    override suspend fun collect(collector: FlowCollector<CopyTemplateJobTargetUiState>) {
        source.collect(CopyTemplateJobTargetViewModelMapCollector(collector))
    }
}
