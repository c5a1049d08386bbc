package app.zentalin.calendar.ui.selection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted job list of the source flow to a JobSelectionUiState
class JobSelectionViewModelMapFlow(
    private val source: Flow<List<*>>,
) : Flow<JobSelectionUiState> {

    override suspend fun collect(collector: FlowCollector<JobSelectionUiState>) {
        // Each collector starts its own collection of the source, and each list is mapped before
        // the next.
        source.collect(JobSelectionViewModelMapCollector(collector))
    }
}
