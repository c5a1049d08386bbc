/*
 * Shows a labelled edit-height section row whose value is pushed to the right edge. Either the
 * trailing slot or the content slot is passed on to SectionCardItem, and trailing wins when both
 * are given. The label is drawn in the theme's normal type with the secondary text color.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.theme.Theme

@Composable
fun SectionCardEditItem(
    modifier: Modifier = Modifier,
    label: String,
    weight: Float = 1f,
    subtitle: String? = null,
    onClick: (() -> Unit)? = null,
    leading: (@Composable () -> Unit)? = null,
    onEditDone: (() -> Unit)? = null,
    content: @Composable (() -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
) {
    // The row's value (a title, a location, a name) is shown where trailing content goes.
    val trailing: (@Composable RowScope.() -> Unit)? = trailing ?: content?.let { value -> { value() } }
    // Passing null when neither slot is given leaves SectionCardItem with no trailing area,
    // instead of an empty padded row.
    SectionCardItem(
        modifier = modifier,
        height = SectionCardItemHeight.Edit,
        text = label,
        weight = weight,
        style = Theme.types.normal.copy(color = Theme.colors.textSecondary),
        subtitle = subtitle,
        onClick = onClick,
        leadingIcon = leading,
        trailing = if (trailing != null) {
            {
                // The weight(1f) here resolves against the RowScope that SectionCardItem gives its
                // trailing slot. It makes this inner row take the width left over after the label,
                // so the spacer below has room to push into.
                Row(
                    modifier = Modifier.padding(start = Theme.dimens.smallContentPadding).weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Pushes the trailing content to the end of the row
                    Spacer(Modifier.weight(1f))
                    // The value is drawn inside this inner row's scope, so any weight modifiers it
                    // uses share space with the spacer, not with the label.
                    trailing()
                }
            }
        } else {
            null
        },
        interactionSource = interactionSource,
    )
}
