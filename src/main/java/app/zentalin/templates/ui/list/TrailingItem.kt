package app.zentalin.templates.ui.list

import android.app.Activity
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.zentalin.common.ui.components.EditButton
import app.zentalin.common.ui.compose.ReorderScope
import app.zentalin.common.ui.compose.reorderDragHandle
import app.zentalin.templates.domain.Template

class TrailingItem(
    private val uiState: GroupedTemplateListUiState,
    private val activity: Activity?,
    private val handleUiEvent: (GroupedTemplateUiEvent) -> Unit,
    private val template: Template,
    private val index: Int,
    private val reorderScope: ReorderScope,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun RowScope.invoke() {
        // The cast throws unless uiState is Content.
        val content = uiState as GroupedTemplateListUiState.Content
        if (content.mode == GroupedTemplateListMode.Selection) {
            // Keyed on all three inputs so the action never holds a stale activity or template.
            val editTemplate = remember(activity, handleUiEvent, template) {
                EditTemplateAction(activity, handleUiEvent, template)
            }
            EditButton(onClick = editTemplate)
        } else {
            // Outside Selection mode the row shows a drag handle bound to this index in the shared
            // reorder state.
            ReorderableTrailingItemContent(
                modifier = Modifier.reorderDragHandle(
                    index = index,
                    dragDropState = reorderScope.state,
                ),
                isPremium = content.editMode,
            )
        }
    }
}
