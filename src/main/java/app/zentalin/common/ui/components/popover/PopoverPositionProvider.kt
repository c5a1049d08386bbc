/*
 * Computes where a Compose popup appears on screen. Horizontally, the popup's width is aligned
 * inside the anchor, and vertically it sits at the anchor edge chosen by PopoverPosition. The
 * DpOffset, converted with the given density, is added last, and the result is not clamped to the
 * window size.
 */
package app.zentalin.common.ui.components.popover

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/** Positions a popover relative to its anchor, then applies the given offset. */
internal class PopoverPositionProvider(
    private val alignment: Alignment.Horizontal,
    private val position: PopoverPosition,
    private val offset: DpOffset,
    private val density: Density
) : PopupPositionProvider {

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {

        // A zero-width anchor skips alignment and puts the popup's left edge at the anchor's left
        // edge.
        val defaultX = if (anchorBounds.width == 0) {
            anchorBounds.left
        } else {
            anchorBounds.left + alignment.align(popupContentSize.width, anchorBounds.width, layoutDirection)
        }

        // Example: for anchor top 100, bottom 140 and popup height 60, Center gives 90, Top gives
        // 40, Bottom gives 140 and Inline gives 100.
        val defaultY = when (position) {
            PopoverPosition.Center -> anchorBounds.center.y - popupContentSize.height / 2
            PopoverPosition.Top -> anchorBounds.top - popupContentSize.height
            PopoverPosition.Bottom -> anchorBounds.bottom
            PopoverPosition.Inline -> anchorBounds.top
        }

        // Each axis of the offset is converted from dp to pixels with the captured density and
        // rounded separately.
        val offsetX = with(density) { offset.x.roundToPx() }
        val offsetY = with(density) { offset.y.roundToPx() }

        return IntOffset(defaultX, defaultY) + IntOffset(offsetX, offsetY)
    }
}
