/*
 * Supplies a composable modifier that draws a circular outside border in the theme's secondary
 * image color, marking the selected template's point.
 */
package app.zentalin.templates.ui.list

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.zentalin.common.ui.compose.outsideBorderCircle
import app.zentalin.common.ui.theme.Theme

object SelectedBorder : @Composable Modifier.() -> Modifier {
    @Composable
    override fun Modifier.invoke(): Modifier =
        outsideBorderCircle(border = 2.dp, size = 3.dp, color = Theme.colors.imageSecondary)
}
