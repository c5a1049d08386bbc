package app.zentalin.common.ui.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.dialog.dpToPxFloat
import app.zentalin.common.ui.theme.Theme

/**
 * Returns the correct width for lines (borders) depending on the platform/
 * screen density.
 */
@Composable
fun borderLineHeight(): Dp {
    // Despite the name, this is the line-height dimen, not the screen density.
    val density = dimensionResource(Theme.resources.lineHeight)
    // The same line height in pixels, used to decide whether it would render too thin.
    val densityPxFloat = density.dpToPxFloat()
    return remember {
        // If the density in pixels is > 1.5, we can use just use the dimen, because it won't be "too thick".
        // But use Dp.Hairline if the dimen would be thinner than 1px.
        if (densityPxFloat > 1.5f) {
            density
        } else {
            Dp.Hairline
        }
    }
}

/**
 * Draws a line at the bottom of the composable independent of its height.
 * Like [Modifier.border] but only for the bottom border.
 */
@Composable
fun Modifier.bottomBorder(
    color: Color = Theme.colors.line,
    height: Dp = dimensionResource(R.dimen.line_height),
    orientation: BorderOrientation = BorderOrientation.Center,
): Modifier = this.drawWithContent {
    // drawLine centres the stroke on y, so shift by half the width. Example: 2 px at height 40
    // covers 40–42 for Outside, 38–40 for Inside and 39–41 for Center.
    val y = when (orientation) {
        BorderOrientation.Outside -> size.height + height.toPx() / 2f
        BorderOrientation.Inside -> size.height - height.toPx() / 2f
        BorderOrientation.Center -> size.height
    }

    // Draw the original composable
    drawContent()

    // Drawn after drawContent so the line paints over the content.
    drawLine(
        color = color,
        start = Offset(0f, y),
        end = Offset(size.width, y),
        strokeWidth = height.toPx(),
    )
}

/**
 * Creates a [BorderStroke] for cards.
 * We only add a border in the light mode.
 * Return value can be null.
 */
@Composable
fun cardBorderStroke(
    width: Dp = borderLineHeight(),
): BorderStroke? =
    if (!isSystemInDarkTheme()) BorderStroke(width, color = Theme.colors.line) else null

/**
 * Adds a border on the outside of a composable.
 */
@Composable
fun Modifier.outsideBorderCircle(
    color: Color = Theme.colors.line,
    width: Dp,
    offset: Dp = 0.dp,
): Modifier {
    val lineWidth = width.dpToPxFloat()
    val offsetPx = offset.dpToPxFloat()
    return drawWithContent {
        // Draw the original composable
        drawContent()

        // Draw circle for the outside border
        drawCircle(
            color = color,
            radius = ((size.minDimension) / 2) + offsetPx,
            style = Stroke(
                width = lineWidth,
            ),
        )
    }
}

/**
 * Adds a border on the outside of a composable.
 */
@Composable
fun Modifier.outsideBorderRoundedRect(
    color: Color = Theme.colors.line,
    width: Dp,
    offset: Dp = 0.dp,
    cornerRadius: Dp = 0.dp,
): Modifier {
    val lineWidth = width.dpToPxFloat()
    val o = offset.dpToPxFloat()
    val radius = cornerRadius.dpToPxFloat()
    return drawWithContent {
        // Draw the original composable
        drawContent()

        // Draw border with inflated size and corner radius
        drawRoundRect(
            color = color,
            topLeft = Offset(-(lineWidth + o) / 2f, -(lineWidth + o) / 2f), // move top-left outward
            size = Size(
                width = size.width + o + lineWidth,
                height = size.height + o + lineWidth,
            ),
            cornerRadius = CornerRadius(radius),
            style = Stroke(width = lineWidth),
        )
    }
}
