/*
 * Wraps the Compose dropShadow modifier so that callers pass the shadow and shape, and a darkTheme
 * flag decides whether the receiver comes back unchanged.
 */
package app.zentalin.common.ui.compose

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.shadow.Shadow

// The shadow is left out in dark theme
@Composable
fun Modifier.dropShadow(
    shadow: Shadow,
    shape: Shape,
    darkTheme: Boolean = isSystemInDarkTheme(),
): Modifier = if(darkTheme) {
    this
} else {
    dropShadow(shape, shadow)
}
