/*
 * Reports, on every global layout pass, how much of a composable lies inside the host view's
 * visible rectangle. The modifier reads the current Android View during composition. Its
 * onGloballyPositioned callback asks two helpers for a full-containment flag and a rounded
 * percentage, then hands both to the caller in a VisibilityInfo. Each helper builds the
 * component's window-space rectangle on its own and compares it with view.getGlobalVisibleRect.
 */
package app.zentalin.common.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.toSize
import android.view.View
import kotlin.math.roundToInt

@Composable
fun Modifier.onVisibilityChanged(
    onVisibilityChanged: (VisibilityInfo) -> Unit
): Modifier {
    val view = LocalView.current

    return this.onGloballyPositioned { layoutCoordinates ->
        val isCompletelyVisible = layoutCoordinates.isCompletelyVisible(view)
        val visiblePercentage = layoutCoordinates.visiblePercentage(view)

        onVisibilityChanged(VisibilityInfo(
            isFullyVisible = isCompletelyVisible,
            visiblePercentage = visiblePercentage,
        ))
    }
}

private fun LayoutCoordinates.isCompletelyVisible(view: View): Boolean {
    val windowVisibleRect = android.graphics.Rect()
    view.getGlobalVisibleRect(windowVisibleRect)
    val componentVisibleRect = Rect(
        left = localToWindow(Offset.Zero).x,
        top = localToWindow(Offset.Zero).y,
        right = localToWindow(Offset.Zero).x + size.toSize().width,
        bottom = localToWindow(Offset.Zero).y + size.toSize().height
    )

    // Returns true only when all four truncated edges fit inside the visible rect, so a component
    // cut off by even one pixel counts as not fully visible.
    return windowVisibleRect.contains(
        componentVisibleRect.left.toInt(),
        componentVisibleRect.top.toInt(),
        componentVisibleRect.right.toInt(),
        componentVisibleRect.bottom.toInt()
    )
}

private fun LayoutCoordinates.visiblePercentage(view: View): Int {
    val windowVisibleRect = android.graphics.Rect()
    view.getGlobalVisibleRect(windowVisibleRect)
    val componentVisibleRect = Rect(
        left = localToWindow(Offset.Zero).x,
        top = localToWindow(Offset.Zero).y,
        right = localToWindow(Offset.Zero).x + size.toSize().width,
        bottom = localToWindow(Offset.Zero).y + size.toSize().height
    )

    val intersect = componentVisibleRect.intersect(
        Rect(
            left = windowVisibleRect.left.toFloat(),
            top = windowVisibleRect.top.toFloat(),
            right = windowVisibleRect.right.toFloat(),
            bottom = windowVisibleRect.bottom.toFloat()
        )
    )

    // Compose's intersect takes the max of the left and top edges and the min of the right and
    // bottom edges, so disjoint rectangles give a negative width or height. Clamping turns that
    // into zero area instead of a negative one.
    val visibleArea = (intersect.right - intersect.left).coerceAtLeast(0f) *
        (intersect.bottom - intersect.top).coerceAtLeast(0f)
    val totalArea = size.width * size.height
    // A zero-sized layout reports 0 rather than dividing by zero.
    if (totalArea == 0) return 0
    // Example: a 200x100 component with a 150x100 part on screen gives 15000 / 20000 = 0.75, which
    // reports 75.
    return ((visibleArea / totalArea) * 100).roundToInt()
}
