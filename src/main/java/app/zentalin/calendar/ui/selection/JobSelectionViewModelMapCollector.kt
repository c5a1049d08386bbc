/*
 * Turns each upstream value into a JobSelectionUiState carrying the job list and its canCreateMore
 * result. It emits that state downstream within the same call, so states keep the upstream order.
 */
package app.zentalin.calendar.ui.selection

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.canCreateMore
import kotlinx.coroutines.flow.FlowCollector

// Collector class for per-emission transformation
class JobSelectionViewModelMapCollector(
    private val downstream: FlowCollector<JobSelectionUiState>,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // This cast is unchecked: null or a non-list throws here, and mismatched element types
        // fail only when used.
        @Suppress("UNCHECKED_CAST")
        val jobs = value as List<Calendar>
        downstream.emit(
            JobSelectionUiState(
                jobs = jobs,
                canCreateNewJob = jobs.canCreateMore(),
            )
        )
    }
}
