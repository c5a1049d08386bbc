/*
 * Picks the trailing control for a template row: an edit button in selection mode, otherwise a
 * drag handle area that reorders rows.
 */
package app.zentalin.templates.ui.list

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.zentalin.common.ui.components.EditButton
import app.zentalin.common.ui.compose.ReorderScope
import app.zentalin.common.ui.compose.reorderDragHandle
import app.zentalin.templates.domain.Template

@Composable
internal fun TrailingItem(
    uiState: GroupedTemplateListUiState,
    activity: Activity?,
    handleUiEvent: (GroupedTemplateUiEvent) -> Unit,
    template: Template,
    index: Int,
    reorderScope: ReorderScope,
) {
        // uiState must be Content here; the cast throws for any other state.
        val content = uiState as GroupedTemplateListUiState.Content
        if (content.mode == GroupedTemplateListMode.Selection) {
            // Keyed on all three inputs, so the edit action is rebuilt only when one of them
            // changes, not on every recomposition.
            val editTemplate = remember(activity, handleUiEvent, template) {
                EditTemplateAction(activity, handleUiEvent, template)
            }
            EditButton(onClick = editTemplate)
        } else {
            // The reorder modifier is attached in every non-selection mode, tied to this row's
            // index; content.editMode only decides whether the handle is visible.
            ReorderableTrailingItemContent(
                modifier = Modifier.reorderDragHandle(
                    index = index,
                    dragDropState = reorderScope.state,
                ),
                showDragHandle = content.editMode,
            )
        }
}
