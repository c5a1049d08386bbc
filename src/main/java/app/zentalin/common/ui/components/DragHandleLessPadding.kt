/*
 * Renders a small rounded bar as a drag handle: the Surface paints the shape and color, and an
 * empty Box sets its size.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun DragHandleLessPadding(
    modifier: Modifier = Modifier,
    width: Dp = 32.dp,
    height: Dp = 4.dp,
    shape: Shape = MaterialTheme.shapes.extraLarge,
    color: Color = MaterialTheme.colorScheme.outline
) {
    Surface(
        modifier = modifier.padding(vertical = 8.dp),
        shape = shape,
        color = color
    ) {
        Box(modifier = Modifier.size(width = width, height = height))
    }
}
