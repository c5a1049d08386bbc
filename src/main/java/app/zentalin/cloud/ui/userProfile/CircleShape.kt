/*
 * Builds a stadium-shaped outline: the rectangle's corner radius is half its height, so a square
 * becomes a circle and a wider size becomes a pill.
 */
package app.zentalin.cloud.ui.userProfile

import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class CircleShape: Shape {

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {

        return Outline.Generic(Path().apply {
            // The same radius for x and y gives round ends, for example 40x40 has radius 20 and is
            // a circle, while 120x40 has radius 20 and is a pill.
            addRoundRect(RoundRect(size.toRect(), size.height / 2f, size.height / 2f))
        })
    }
}
