/*
 * Renders a template's 28 dp point inside a box. The box gets the selected border only when the
 * selected entry's template has the same uuid as this template.
 */
package app.zentalin.templates.ui.list

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.zentalin.common.ui.compose.conditional
import app.zentalin.common.ui.view.ComposePointView
import app.zentalin.event.domain.models.Event
import app.zentalin.templates.domain.Template

class TemplateSelectionMarker(
    private val selectedEntry: Event?,
    private val template: Template,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Null when there is no selected entry, and then the comparison below is false, so no
        // marker gets the border.
        val selectedTemplateUuid = selectedEntry?.template?.uuid
        // The box wraps the point so the border is drawn around it while the point stays anchored
        // at the top start.
        Box(
            modifier = Modifier.conditional(
                selectedTemplateUuid == template.uuid,
                SelectedBorder,
            ),
            contentAlignment = Alignment.TopStart,
        ) {
            ComposePointView(
                model = template,
                size = 28.dp,
            )
        }
    }
}
