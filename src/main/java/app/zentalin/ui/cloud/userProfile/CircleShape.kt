/*
 * Builds a Compose outline as a rounded rectangle covering the whole size. Both corner radii are
 * half the height, so a square size gives a circle and a wider size gives a pill with semicircular
 * ends.
 */
package app.zentalin.ui.cloud.userProfile

import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * Class which draws a circle.
 */
class CircleShape : Shape {
    /**
     * The outline of the circle.
     */
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        return Outline.Generic(
            path = Path().apply {
                addRoundRect(
                    RoundRect(
                        rect = size.toRect(),
                        radiusX = size.height / 2,
                        radiusY = size.height / 2
                    )
                )
            }
        )
    }
}
