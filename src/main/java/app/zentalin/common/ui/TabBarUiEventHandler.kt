/*
 * Adapts TabBarViewModel.handleUiEvent to a plain function type, forwarding each event unchanged.
 */
package app.zentalin.common.ui

class TabBarUiEventHandler(
    private val viewModel: TabBarViewModel,
) : Function1<TabBarUiEvent, Unit> {
    override fun invoke(event: TabBarUiEvent) {
        viewModel.handleUiEvent(event)
    }
}
