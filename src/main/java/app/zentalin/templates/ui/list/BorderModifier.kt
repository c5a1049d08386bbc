/*
 * Adds a 2dp ring in the primary text colour, placed 3dp outside the shape it decorates;
 * SelectedEntryBadge applies it to mark the selected template.
 */
package app.zentalin.templates.ui.list

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.zentalin.common.ui.compose.outsideBorderCircle
import app.zentalin.common.ui.theme.Theme

internal val BorderModifier: @Composable Modifier.() -> Modifier = {
    outsideBorderCircle(
        color = Theme.colors.textPrimary,
        width = 2.dp,
        offset = 3.dp
    )
}
