/*
 * Turns each upstream value into one CopyTemplateJobTargetUiState holding the job list and its
 * canCreateMore result, and emits it straight to the downstream collector.
 */
package app.zentalin.calendar.ui.selection

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.canCreateMore
import kotlinx.coroutines.flow.FlowCollector

// Collector class for per-emission transformation
class CopyTemplateJobTargetViewModelMapCollector(
    private val downstream: FlowCollector<CopyTemplateJobTargetUiState>,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Only the List type is checked at runtime: null or a non-list throws here, while wrong
        // element types fail only later.
        @Suppress("UNCHECKED_CAST")
        val jobs = value as List<Calendar>
        downstream.emit(
            CopyTemplateJobTargetUiState(
                jobs,
                jobs.canCreateMore(),
            )
        )
    }
}
