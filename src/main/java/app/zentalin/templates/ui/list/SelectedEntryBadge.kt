/*
 * Draws a template's 28dp point and rings it with BorderModifier when it is the template of the
 * selected entry.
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

@Composable
internal fun SelectedEntryBadge(
    selectedEntry: Event?,
    template: Template
) {
        val selectedEntryId = selectedEntry?.template?.uuid
        // A null entry or an entry without a template gives a null id, which equals template.uuid
        // only if that uuid is also null.
        val isCurrentTemplate = selectedEntryId == template.uuid
        Box(
            modifier = Modifier.conditional(isCurrentTemplate, BorderModifier),
            contentAlignment = Alignment.TopStart
        ) {
            ComposePointView(template = template, size = 28.dp)
        }
}
