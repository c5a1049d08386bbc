/*
 * Lays out a card's header row, clipped to the given shape, and styles it by the system dark theme
 * setting. Dark theme gets a 1 dp bottom border in the secondary background color, and light theme
 * gets a filled secondary background. Alignment, arrangement and content go to the Row unchanged.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import app.zentalin.common.ui.compose.bottomBorder
import app.zentalin.common.ui.theme.Theme

@Composable
fun CardHeader(
    modifier: Modifier = Modifier,
    shape: Shape = Theme.shapes.cardHeaderShape,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    horizontalArrangement : Arrangement.Horizontal = Arrangement.Start,
    content: @Composable RowScope.() -> Unit
){

    // Reads the system setting directly rather than through Theme, so the style follows the device
    // mode.
    val isDarkTheme = isSystemInDarkTheme()

    Row(
        modifier = if(isDarkTheme){
            // Clipping comes first so that later modifiers draw within the header shape.
            modifier
                .clip(shape)
                .bottomBorder(
                    color = Theme.colors.backgroundSecondary,
                    height = 1.dp
                )
        } else {
            // The background is added after the clip, so the fill follows the shape's outline.
            modifier
                .clip(shape)
                .background(
                    color = Theme.colors.backgroundSecondary,
                )
        },
        verticalAlignment = verticalAlignment,
        horizontalArrangement = horizontalArrangement,
        content = content
    )
}
