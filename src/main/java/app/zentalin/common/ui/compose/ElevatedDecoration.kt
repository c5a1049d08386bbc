/*
 * Builds an elevated look from theme values: a hairline border in the theme's line color and the
 * theme's elevated drop shadow, both following the given shape, with elevatedDecoration applying
 * the border before the shadow.
 */
package app.zentalin.common.ui.compose

import androidx.compose.foundation.border
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

import app.zentalin.common.ui.theme.Theme

@Composable
fun Modifier.elevatedDecoration(shape: Shape): Modifier {
    return this.elevatedBorder(shape).elevatedShadow(shape)
}

@Composable
fun Modifier.elevatedBorder(shape: Shape): Modifier {
    val colors = Theme.colors
    return this.border(Dp.Hairline, colors.line, shape)
}

@Composable
fun Modifier.elevatedShadow(shape: Shape): Modifier {
    val shadows = Theme.shadows
    return dropShadow(shape, shadows.elevated)
}
