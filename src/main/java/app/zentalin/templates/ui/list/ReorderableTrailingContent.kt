/*
 * Builds the trailing slot of a template row, which is either an edit button or the row's reorder
 * drag control. The choice depends on the mode of the Content state. The drag control is bound to
 * the row's index and to the shared reorder state, so dragging moves this row within the list.
 */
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

// In selection mode the row offers an edit button, otherwise a drag handle for reordering.
internal class ReorderableTrailingContent(
    private val uiState: GroupedTemplateListUiState,
    private val activity: Activity?,
    private val handleUiEvent: (GroupedTemplateUiEvent) -> Unit,
    private val template: Template,
    private val index: Int,
    private val reorderScope: ReorderScope
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The cast means uiState must be Content here; any other state throws a ClassCastException
        // when the row is composed.
        with(uiState as GroupedTemplateListUiState.Content) {
            if (mode == GroupedTemplateListMode.Selection) {
                // The edit action is rebuilt only when activity, handleUiEvent or template
                // changes.
                val onEdit = remember(activity, handleUiEvent, template) {
                    EditTemplateAction(activity, handleUiEvent, template)
                }
                EditButton(onClick = onEdit)
            } else {
                // The drag modifier is always attached in this branch, and editMode is passed on
                // as showDragHandle.
                ReorderableTrailingItemContent(
                    modifier = Modifier.reorderDragHandle(
                        index,
                        reorderScope.state
                    ),
                    showDragHandle = editMode
                )
            }
        }
    }
}
