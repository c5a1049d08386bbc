/*
 * Builds grouped card sections inside a lazy list, where each item is drawn as one slice of a
 * single card. sectionCardItems wraps every list element in SectionCardLazyItem and tells it
 * whether it is the first or last slice. That flag pair picks which corners of the theme's big
 * card shape stay rounded and which edges of the border are drawn. The border modifier draws over
 * the content and hides the edges shared between slices by pushing them outside a clip rectangle.
 */
package app.zentalin.common.ui.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import app.zentalin.common.ui.theme.Theme

fun <T> LazyListScope.sectionCardItems(
    items: List<T>,
    key: ((item: T) -> Any)? = null,
    modifier: Modifier = Modifier,
    divider: @Composable () -> Unit = {},
    itemContent: @Composable (item: T) -> Unit,
) {
    itemsIndexed(
        items,
        if (key != null) { _, item -> key(item) } else null,
    ) { index, item ->
        val isFirst = index == 0
        val isLast = index == items.lastIndex

        SectionCardLazyItem(isFirst, isLast, modifier) {
            itemContent(item)

            // The divider sits inside the slice after its content, so the last slice gets none and
            // a one-item list shows no divider.
            if (index < items.lastIndex) {
                divider()
            }
        }
    }
}

@Composable
fun SectionCardLazyItem(
    isFirst: Boolean,
    isLast: Boolean,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Theme.colors.backgroundCard,
    border: BorderStroke? = cardBorderStroke(dimensionResource(Theme.resources.formBorderWidth)),
    content: @Composable () -> Unit,
) {
    val baseShape = Theme.shapes.bigCardShape;
    val noShape = CornerSize(0)
    // Only outer corners keep the base radius: a single-item list is both first and last and gets
    // the full shape, while middle slices are square.
    val topStart = if (isFirst) baseShape.topStart else noShape
    val topEnd = if (isFirst) baseShape.topEnd else noShape
    val bottomStart = if (isLast) baseShape.bottomStart else noShape
    val bottomEnd = if (isLast) baseShape.bottomEnd else noShape
    val shape = baseShape.copy(
        topStart = topStart,
        topEnd = topEnd,
        bottomEnd = bottomEnd,
        bottomStart = bottomStart,
    )

    Column(
        modifier
            .clip(shape)
            .background(backgroundColor)
            .then(
                if (border != null) {
                    Modifier.sectionCardLazyItemBorder(border, shape, isFirst, isLast)
                } else {
                    Modifier
                },
            ),
        Arrangement.Top,
        Alignment.Start,
    ) {
        content()
    }
}

/** Draw outer border but exclude the top if not [isFirst] and the bottom if not [isLast]. */
private fun Modifier.sectionCardLazyItemBorder(border: BorderStroke, shape: RoundedCornerShape, isFirst: Boolean, isLast: Boolean): Modifier {
    return drawWithContent {
        drawContent()
        val stroke: Float
        val width: Float
        // A hairline border is drawn one pixel wide.
        if (border.width == Dp.Hairline) {
            stroke = 1f
            width = 1f
        } else {
            val strokeWidth = border.width.toPx()
            stroke = strokeWidth
            width = strokeWidth
        }

        val strokeOffset = width / 2
        // Example with a 2px stroke on a 100px-high middle slice: inner height 102, outline height
        // 104, shifted up by 2, so the rectangle spans -2 to 102 and both horizontal edges fall
        // outside the 0 to 100 clip, leaving only the side lines.
        val innerSize = Size(
            this.size.width - stroke,
            if (isLast) this.size.height - strokeOffset
            else this.size.height + stroke
        )

        val fillArea = !isFirst
        val topY = -stroke
        val outline = shape.createOutline(
            size = Size(innerSize.width, innerSize.height - if (isFirst) strokeOffset else topY),
            layoutDirection = layoutDirection,
            density = this,
        )

        // This clip hides the edges pushed past the bounds; a first slice starts half a stroke
        // down, so its top edge stays inside and shows.
        clipRect(0f, 0f, size.width, size.height, ClipOp.Intersect) {
            translate(left = strokeOffset, top = if (fillArea) topY else strokeOffset) {
                drawOutline(outline, border.brush, style = Stroke(width = stroke))
            }
        }
    }
}
