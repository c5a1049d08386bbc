/*
 * Adapts a flow of edit-sheet inputs into a flow of UI states: each collect routes every input
 * through a new InputsToUiStateCollector bound to the view model.
 */
package app.zentalin.notification.ui.edit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InputsToUiStateFlow(
    private val inputs: Flow<CustomNotificationUiState.Inputs>,
    private val model: CustomNotificationViewModel
) : Flow<CustomNotificationUiState> {

    override suspend fun collect(collector: FlowCollector<CustomNotificationUiState>) {
        inputs.collect(InputsToUiStateCollector(collector, model))
    }
}
