/*
 * Builds an inline picker in which an icon grid and a color row sit in a column taking three
 * quarters of the row, beside an OK button that takes the last quarter. No selection state is kept
 * here. The current icon and color come in as parameters, and every tap goes out through a
 * callback, so the caller must pass the new values back for the highlight border to move.
 * InlineIconPicker splits the icons into rows of five and draws each with IconCircle. MoreIcons
 * ends the last row and is highlighted when the icon is null.
 */
package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.components.FontIcon
import app.zentalin.common.ui.components.FontIconName
import app.zentalin.common.ui.components.InlineColorPicker
import app.zentalin.common.ui.compose.outsideBorderCircle
import app.zentalin.common.ui.theme.Theme
import app.zentalin.event.domain.models.ShiftColorPalette

/**
 * Inline picker for template icon/color editing.
 * Shows icon/color palette + OK button side by side.
 */
@Composable
fun TemplateIconColorPicker(
    name: FontIconName?,
    onSelect: (FontIconName) -> Unit,
    onMore: () -> Unit,
    selectedColor: String,
    onColorSelect: (String) -> Unit,
    onColorMore: () -> Unit,
    onOk: () -> Unit,
    modifier: Modifier = Modifier
) {
    // IntrinsicSize.Min gives the row a definite height taken from its children's minimum
    // intrinsic heights, so the button's fillMaxHeight stretches to match the pickers column
    // instead of being unbounded.
    Row(
        modifier = modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(0.75f),
            verticalArrangement = Arrangement.spacedBy(Theme.dimens.contentPadding),
            horizontalAlignment = Alignment.Start
        ) {
            InlineIconPicker(
                list = FontIconName.entries,
                name = name,
                onSelect = onSelect,
                onMore = onMore,
                size = PickerCircleSize
            )
            InlineColorPicker(
                colors = ShiftColorPalette.allVibrantColors(),
                selectedColor = selectedColor,
                onColorSelected = onColorSelect,
                onMoreClick = onColorMore,
                size = PickerCircleSize,
                gradient = true
            )
        }

        // Clip comes before background and clickable, so both the fill and the ripple stay inside
        // the rounded corners. Padding after clickable leaves the whole box tappable, and
        // weight(.25f) with the column's 0.75f splits the row's width 3:1.
        Box(
            modifier = Modifier
                .padding(start = 12.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Theme.colors.buttonGray)
                .clickable(
                    onClickLabel = stringResource(R.string.Ok),
                    role = Role.Button,
                    onClick = onOk
                )
                .padding(12.dp)
                .weight(.25f)
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            Text(stringResource(R.string.Ok))
        }
    }
}

@Composable
fun InlineIconPicker(
    list: List<FontIconName>,
    name: FontIconName?,
    onSelect: (FontIconName) -> Unit,
    onMore: () -> Unit,
    size: Dp,
    modifier: Modifier = Modifier
) {
    // For example, 12 icons give rows of 5, 5 and 2. The remember is keyed on list, so it
    // re-chunks only when the list changes, and an empty list gives no rows and so no More circle.
    val rows = remember(list) { list.chunked(5) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        rows.forEach { row ->
            val isLast = rows.indexOf(row) == rows.lastIndex
            // SpaceBetween spreads whatever circles a row holds across the full width, so a short
            // last row is spaced wider. With 12 icons it spreads 2 icons plus More, and with 10 it
            // holds 5 icons plus More.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { item ->
                    val isSelected = item == name
                    IconCircle(
                        name = item,
                        selected = isSelected,
                        size = size,
                        onClick = remember(onSelect, item) { { onSelect(item) } }
                    )
                }
                // A null name means no icon from the grid is chosen, which is when More shows the
                // border.
                if (isLast) MoreIcons(selected = name == null, onClick = onMore, size = size)
            }
        }
    }
}

@Composable
fun IconCircle(
    name: FontIconName,
    selected: Boolean,
    onClick: () -> Unit,
    size: Dp,
    modifier: Modifier = Modifier
) {
    // The border fades between textGray and transparent with the default animation spec.
    // outsideBorderCircle runs before clip, so the later circle clip does not cut into what it
    // draws.
    val borderColor by animateColorAsState(
        if (selected) Theme.colors.textGray else Color.Transparent
    )
    Box(
        modifier = modifier
            .outsideBorderCircle(borderColor, width = 3.dp, offset = 4.dp)
            .clip(CircleShape)
            .clickable(onClickLabel = name.name, role = Role.Button, onClick = onClick)
            .background(Theme.colors.buttonGray)
            .size(size),
        contentAlignment = Alignment.Center
    ) {
        FontIcon(name = name, color = Theme.colors.textFontIcon)
    }
}

@Composable
fun MoreIcons(
    selected: Boolean,
    onClick: () -> Unit,
    size: Dp,
    modifier: Modifier = Modifier
) {
    // This stiffer spring than IconCircle's default lets the More border settle faster when the
    // selection moves to or from null.
    val borderColor by animateColorAsState(
        if (selected) Theme.colors.textGray else Color.Transparent,
        spring(stiffness = Spring.StiffnessHigh)
    )
    Box(
        modifier = modifier
            .outsideBorderCircle(borderColor, width = 3.dp, offset = 4.dp)
            .clip(CircleShape)
            .clickable(onClickLabel = stringResource(R.string.More), role = Role.Button, onClick = onClick)
            .background(Theme.colors.buttonNegative)
            .size(size),
        contentAlignment = Alignment.Center
    ) {
        // StepBased auto-size shrinks "ABC" in steps from smallDetail's font size until it fits
        // the circle, and it never grows it past that size.
        @OptIn(ExperimentalFoundationApi::class)
        BasicText(
            "ABC",
            style = Theme.types.smallDetail.copy(
                color = Theme.colors.textFontIcon,
                fontWeight = FontWeight.Bold
            ),
            // auto-size the text to fit within the circle
            autoSize = TextAutoSize.StepBased(
                maxFontSize = Theme.types.smallDetail.fontSize
            )
        )
    }
}

/** Circle size for the icon/color picker circles. */
private val PickerCircleSize = 33.dp
