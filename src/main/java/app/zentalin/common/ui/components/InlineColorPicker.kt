/*
 * Draws a grid of color swatches, five per row, with a final tile that previews nine colors and
 * opens a fuller picker. Colors arrive as name strings, and each swatch or preview cell turns its
 * name into a Brush through rememberThemedButtonGradient. That brush is either a two-tone
 * vibrant/pastel split or a solid fill. The caller owns selection: taps are only reported through
 * onColorSelected and onMoreClick. A ring is drawn on the swatch equal to selectedColor, or on the
 * more tile when selectedColor is not in the list.
 */
package app.zentalin.common.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.color.toComposeColor
import app.zentalin.common.ui.compose.outsideBorderCircle
import app.zentalin.common.ui.compose.outsideBorderRoundedRect
import app.zentalin.common.ui.theme.Theme
import app.zentalin.event.domain.models.ShiftColorPalette

@Composable
fun InlineColorPicker(
    colors: List<String>,
    selectedColor: String,
    onColorSelected: (String) -> Unit,
    onMoreClick: () -> Unit,
    size: Dp,
    gradient: Boolean,
    modifier: Modifier = Modifier,
) {
    // Re-chunked only when the list changes; for example, 12 colors give rows of 5, 5 and 2.
    val rows = remember(colors) { colors.chunked(5) }

    Column(
        verticalArrangement = Arrangement.spacedBy(Theme.dimens.smallContentPadding),
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        rows.forEach { row ->
            val isLastRow = rows.indexOf(row) == rows.lastIndex
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
            ) {
                row.forEach {
                    ColorCircle(
                        colorName = it,
                        size = size,
                        selected = it == selectedColor,
                        onClick = { onColorSelected(it) },
                        gradient = gradient
                    )
                }
                // The last row ends with the "more colors" tile
                if (isLastRow) {
                    // Selected when the current color is absent from the list, such as one chosen
                    // from the fuller picker.
                    MoreColors(
                        colors,
                        selected = !colors.contains(selectedColor),
                        onMoreClick,
                        size, gradient = gradient
                    )
                }
            }
        }

    }
}

@Composable
private fun ColorCircle(
    colorName: String,
    size: Dp,
    selected: Boolean,
    onClick: () -> Unit,
    gradient: Boolean,
    modifier: Modifier = Modifier
) {
    // Unselected uses Transparent rather than no rim, so the color animation fades the ring in and
    // out instead of popping.
    val rim = if (selected) {
        Theme.colors.textGray
    } else {
        Color.Transparent
    }

    // High stiffness makes the rim settle quickly when selection moves between swatches.
    val animatedRim by animateColorAsState(
        targetValue = rim,
        animationSpec = spring(
            stiffness = Spring.StiffnessHigh,
        ),
    )
    val brush = rememberThemedButtonGradient(colorName, gradient = gradient)

    // The rim modifier comes before clip, so the circular clip bounds only the ripple and fill
    // that follow it, not the ring drawn with its 4 dp offset.
    Box(
        modifier = modifier
            .outsideBorderCircle(
                color = animatedRim,
                width = 3.dp,
                offset = 4.dp
            )
            .clip(CircleShape)
            .clickable(
                role = Role.Button,
                onClick = onClick,
                onClickLabel = colorName
            )
            .background(
                brush = brush,
            )
            .size(size)
    )
}

@Composable
private fun MoreColors(
    colors: List<String>,
    selected: Boolean,
    onClick: () -> Unit,
    size: Dp,
    gradient: Boolean,
    modifier: Modifier = Modifier
) {
    val rim = if (selected) {
        Theme.colors.textGray
    } else {
        Color.Transparent
    }
    val animatedRim by animateColorAsState(
        targetValue = rim,
        animationSpec = spring(
            stiffness = Spring.StiffnessHigh,
        ),
    )
    // 3x3 preview of the first nine colors
    val col = remember(colors) {
        // subList(0, 9) needs at least nine colors; a shorter list throws
        // IndexOutOfBoundsException.
        colors.subList(0, 9).chunked(3)
    }

    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .outsideBorderRoundedRect(
                color = animatedRim,
                width = 3.dp,
                offset = 6.dp,
                cornerRadius = 12.dp
            )
            .clickable(
                role = Role.Button,
                onClick = onClick,
                onClickLabel = stringResource(R.string.More)
            )
            .size(size)
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            col.forEach {
                // Each row has weight 1f, so the three rows split the tile's height equally.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                ) {
                    // Cells also use weight 1f, splitting each row's width into three equal
                    // circles with 2 dp gaps.
                    it.forEach { colorName ->
                        Box(
                            modifier = Modifier
                                .clip(
                                    CircleShape
                                )
                                .fillMaxSize()
                                .weight(1f)
                                .background(brush = rememberThemedButtonGradient(colorName, gradient = gradient))
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun rememberThemedButtonGradient(
    colorName: String,
    gradient: Boolean,
): Brush {
    // Keyed on both name and flag, so toggling gradient rebuilds the brush even for the same
    // color.
    return remember(colorName, gradient) {
        val palette = ShiftColorPalette.from(colorName)
        // A name with no matching palette falls back to a solid color even when gradient is
        // requested.
        if (gradient && palette != null) {
            // The repeated 0.5 stop gives a hard edge between the vibrant and pastel halves
            // instead of a blend. The default linear gradient runs from the top-left corner to the
            // bottom-right.
            Brush.linearGradient(
                colorStops = arrayOf(
                    0f to palette.vibrantBackground.toComposeColor(),
                    0.5f to palette.vibrantBackground.toComposeColor(),
                    0.5f to palette.pastelBackground.toComposeColor(),
                    1f to palette.pastelBackground.toComposeColor(),
                ),
            )
        } else {
            // The name string is converted directly to a color, so non-palette names still render.
            SolidColor(colorName.toComposeColor())
        }
    }
}
