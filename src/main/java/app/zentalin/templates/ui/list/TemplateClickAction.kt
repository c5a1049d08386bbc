/*
 * Handles a tap on a template row, either opening the template or only closing a revealed item.
 */
package app.zentalin.templates.ui.list

import android.app.Activity
import androidx.compose.runtime.MutableState
import app.zentalin.templates.domain.Template

internal class TemplateClickAction(
    private val uiState: GroupedTemplateListUiState,
    private val activity: Activity?,
    private val onTemplateClick: ((Template) -> Unit)?,
    private val template: Template,
    private val handleUiEvent: (GroupedTemplateUiEvent) -> Unit,
    private val revealedItemKey: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The tap opens something only when no item is revealed, edit mode is off and there is an
        // activity. Otherwise it just clears revealedItemKey, so with an item revealed the first
        // tap closes it.
        if (revealedItemKey.value == null && !(uiState as GroupedTemplateListUiState.Content).editMode && activity != null) {
            // A given onTemplateClick takes the template, and without one the tap falls back to an
            // EditTemplate event.
            onTemplateClick?.invoke(template)
                ?: handleUiEvent(GroupedTemplateUiEvent.EditTemplate(activity, template))
        } else {
            revealedItemKey.value = null
        }
    }
}
