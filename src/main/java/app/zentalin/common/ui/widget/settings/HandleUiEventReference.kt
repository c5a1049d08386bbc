/*
 * Wraps a view model as a function that forwards each event to handleUiEvent.
 */
package app.zentalin.common.ui.widget.settings

internal class HandleUiEventReference(
    private val viewModel: WidgetSettingsViewModel,
) : (WidgetSettingsUiEvent) -> Unit {
    override fun invoke(event: WidgetSettingsUiEvent) {
        viewModel.handleUiEvent(event)
    }
}
