/*
 * Wraps SectionCardItem with the template row height and normal text in the secondary text color.
 * Every other argument passes through unchanged.
 */
package app.zentalin.templates.ui.edit.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.theme.Theme

/**
 * Only text is required. Each callback and slot defaults to null. The trailing false is passed by
 * position, so it relies on SectionCardItem keeping this parameter order.
 */
@Composable
fun EditTemplateSectionCardItem(
    modifier: Modifier = Modifier,
    text: String,
    alpha: Float = 1f,
    subtitle: String? = null,
    onClick: (() -> Unit)? = null,
    leading: (@Composable () -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
) = SectionCardItem(
    modifier = modifier,
    height = SectionCardItemHeight.Template,
    text = text,
    alpha = alpha,
    textStyle = Theme.types.normal.copy(color = Theme.colors.textSecondary),
    subtitle = subtitle,
    onClick = onClick,
    leading = leading,
    onLongClick = onLongClick,
    trailing = trailing,
    actions = actions,
    false,
)
