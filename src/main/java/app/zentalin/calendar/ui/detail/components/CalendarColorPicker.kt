/*
 * Shows the shared calendar palette as tappable swatches: the palette is split into rows of five,
 * and only the first two rows are drawn. The second row ends in a "more colors" button that hands
 * control to the caller through onShowColorPicker. Each swatch is a ColorCircle whose selection
 * ring appears when its string equals selectedColor. If selectedColor is not in the shared
 * palette, the ring goes on the more-colors button instead. MoreColors draws that button's face as
 * a small grid of palette dots.
 */
package app.zentalin.calendar.ui.detail.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.zentalin.common.ui.compose.getColorAltText
import app.zentalin.common.ui.compose.toComposeColor
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.Constants

/**
 * A very stiff spring settles fast, so the selection rings fade in and out almost at once instead
 * of lingering between taps.
 */
private val HighStiffnessSpring = spring<Float>(stiffness = 10000f)

/**
 * Holds no selection state of its own. The caller passes selectedColor and must feed the value
 * from onColorSelected back in for the ring to move.
 */
@Composable
fun CalendarColorPicker(
    selectedColor: String,
    onColorSelected: (String) -> Unit,
    onShowColorPicker: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember has no keys, so the rows are built once per composition. Indexing colors[1] needs
    // at least six palette entries. For example, nine entries give rows of 5 and 4, and the button
    // then brings the second row to five items.
    val colors = remember {
        Constants.COLORS_SHARED_CALENDARS.chunked(5)
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Selection is plain string equality, so a value that differs from a palette entry
            // only in letter case gets no ring here.
            colors[0].forEach { color ->
                ColorCircle(
                    color = color,
                    selected = color == selectedColor,
                    onClick = {
                        onColorSelected(color)
                    },
                )
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Entries after the tenth get no swatch here, but they still count as shared for the
            // check on the more-colors button.
            colors[1].forEach { color ->
                ColorCircle(
                    color = color,
                    selected = color == selectedColor,
                    onClick = {
                        onColorSelected(color)
                    },
                )
            }
            // Sized 52dp like a default ColorCircle, so SpaceBetween spaces it like one more
            // swatch. Clipping before clickable keeps the touch ripple inside the rounded corners.
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(
                        RoundedCornerShape(12.dp),
                    ).clickable(
                        role = Role.Button,
                        onClick = onShowColorPicker,
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                MoreColors(
                    modifier = Modifier.align(Alignment.Center),
                )
                // Custom colors outside the shared palette are marked on the "more colors" button
                this@Column.AnimatedVisibility(
                    visible = selectedColor !in Constants.COLORS_SHARED_CALENDARS,
                    enter = fadeIn(HighStiffnessSpring),
                    exit = fadeOut(HighStiffnessSpring),
                ) {
                    // The ring covers the full 52dp box around the 40dp preview, leaving a 6dp gap
                    // on each side.
                    Box(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(52.dp)
                            .border(
                                width = 3.dp,
                                color = Theme.colors.textGray,
                                shape = RoundedCornerShape(12.dp),
                            ),
                    )
                }
            }
        }
    }
}

/**
 * Draws a 40dp fill centred in an outer box of the given size. At the default 52dp, that leaves a
 * 6dp margin for the selection ring. At a smaller size such as 12dp, the outer constraints shrink
 * the 40dp fill to 12dp, so the dot is solid colour.
 */
@Composable
fun ColorCircle(
    color: String,
    size: Dp = 52.dp,
    selected: Boolean,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // With a null onClick the circle gets no click handling or button semantics. This is how
    // MoreColors draws inert dots.
    Box(
        modifier = if (onClick != null) {
            modifier
                .size(size)
                .clip(CircleShape)
                .clickable(
                    onClickLabel = color.getColorAltText(),
                    role = Role.Button,
                    onClick = { onClick() },
                )
        } else {
            modifier
                .size(size)
                .clip(CircleShape)
        },
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .clip(CircleShape)
                .size(40.dp)
                .background(
                    color = color.toComposeColor(),
                ),
        )
        // The ring matches the outer size, so it sits on the circle's outer edge rather than on
        // the fill.
        AnimatedVisibility(
            visible = selected,
            enter = fadeIn(HighStiffnessSpring),
            exit = fadeOut(HighStiffnessSpring),
        ) {
            Box(
                modifier = Modifier
                    .size(size)
                    .clip(CircleShape)
                    .border(
                        width = 3.dp,
                        color = Theme.colors.textGray,
                        shape = CircleShape,
                    ),
            )
        }
    }
}

/**
 * Three 12dp dots with 2dp gaps make rows 3×12+2×2 = 40dp wide, matching the 40dp column and a
 * swatch's fill. Indexing colors[2] needs at least seven palette entries, and at most nine are
 * shown.
 */
@Composable
fun MoreColors(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.size(40.dp),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val colors = remember {
            Constants.COLORS_SHARED_CALENDARS.chunked(3)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            colors[0].forEach {
                ColorCircle(
                    color = it,
                    size = 12.dp,
                    selected = false,
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            colors[1].forEach {
                ColorCircle(
                    color = it,
                    size = 12.dp,
                    selected = false,
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            colors[2].forEach {
                ColorCircle(
                    color = it,
                    size = 12.dp,
                    selected = false,
                )
            }
        }
    }
}
