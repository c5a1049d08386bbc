/*
 * Shared Compose building blocks for the user profile screens: width-capped centred columns, a
 * scrolling padded table container, a labelled single-line form row, rounded bordered card
 * sections, and themed horizontal and vertical divider lines. The two layout containers nest an
 * outer Column around an inner Column capped at the table_content_width_max dimension. On a wide
 * screen this keeps the content block narrow and in the middle. Colours and sizes are read from
 * Theme.colors and Theme.resources, so every view shares one look.
 */
package app.zentalin.cloud.ui.userProfile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.theme.ZentalinTheme
import app.zentalin.common.ui.theme.Theme

/**
 * The caller's modifier goes to the outer full-width column, which centres its child;
 * contentModifier, horizontal and vertical apply only to the inner column that holds the content.
 */
@Composable
public fun CenteredColumn(
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    horizontal: Alignment.Horizontal = Alignment.Start,
    vertical: Arrangement.Vertical = Arrangement.Top,
    content: @Composable ColumnScope.() -> Unit,
    ) {
    Column(
        modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // widthIn comes before fillMaxWidth, so filling stops at the cap. With a 600dp cap, a
        // 900dp screen gives a 600dp inner column and a 360dp screen gives 360dp.
        Column(
            modifier = contentModifier
                .widthIn(max = dimensionResource(R.dimen.table_content_width_max))
                .fillMaxWidth(),
            verticalArrangement = vertical,
            horizontalAlignment = horizontal,
        ) {
            content()
        }
    }
}

/**
 * The outer column fills the screen, scrolls vertically and is padded by table_padding. The
 * horizontal alignment is used by both columns, while the vertical arrangement only places the
 * inner block inside the outer one.
 */
@Composable
public fun CenteredTable(
    horizontal: Alignment.Horizontal = Alignment.CenterHorizontally,
    vertical: Arrangement.Vertical = Arrangement.Center,
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(dimensionResource(R.dimen.table_padding)),
        verticalArrangement = vertical,
        horizontalAlignment = horizontal,
    ) {
        // Without fillMaxWidth, this inner column wraps its content width up to the cap, unlike
        // the one in CenteredColumn.
        Column(
            modifier = contentModifier
                .widthIn(max = dimensionResource(R.dimen.table_content_width_max)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = horizontal,
        ){
            content()
        }
    }
}

/**
 * A row of at least 52dp holds a label Text, a 20dp gap, and a weighted Box with the text field
 * and its placeholder. Rows given the same labelMinWidth line their fields up. The modifier
 * parameter is applied to the BasicTextField, not to the row.
 */
@Composable
public fun FormInputField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    placeholder: String? = null,
    modifier: Modifier = Modifier,
    labelMinWidth: Dp,
) {
    Row(
        modifier = Modifier
            .defaultMinSize(minHeight = 52.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            modifier = Modifier
                .padding(start = dimensionResource(Theme.resources.formInnerPadding))
                .defaultMinSize(minWidth = labelMinWidth)
            , text = label, color = Theme.colors.textSecondary
        )
        Box(modifier = Modifier.width(20.dp))
        // weight(1f) gives this box all the width left after the label and gap. With
        // propagateMinConstraints off, the placeholder Text keeps its own size instead of
        // stretching to the box.
        Box(contentAlignment = Alignment.CenterStart, propagateMinConstraints = false, modifier = Modifier.weight(1f)) {
            val cursorBrush = SolidColor(Theme.colors.buttonPositive)
            val style = LocalTextStyle.current.copy(
                color = Theme.colors.textPrimary,
                textDecoration = TextDecoration.None
            )
            // The fixed 44dp height followed by wrapContentHeight centres the single text line
            // vertically inside those 44dp.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = modifier
                    .fillMaxWidth()
                    .padding(end = dimensionResource(Theme.resources.formInnerPadding))
                    .height(44.dp)
                    .wrapContentHeight(Alignment.CenterVertically)
                ,
                textStyle = style,
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = true,
                visualTransformation = visualTransformation,
                cursorBrush = cursorBrush

            )
            // The placeholder is placed after the field in the Box, so it is drawn over it while
            // the value is empty. It vanishes on the first typed character, and a null placeholder
            // shows an empty Text.
            if (value.isEmpty()) {
                Text(
                    text = placeholder ?: "",
                    color = Theme.colors.hintColorCard
                )
            }
        }
    }
}

@Composable
@Preview(showBackground = true)
private fun FormInputFieldPreview() {
    // The preview body is empty, so only the theme background is rendered.
    ZentalinTheme { }
}

/**
 * A LineView inset on both sides by form_inner_padding, for separating rows inside a form section.
 */
@Composable
public fun FormLineView(
    modifier: Modifier = Modifier,
) {
    LineView(
        modifier = modifier
            .padding(
                horizontal =  dimensionResource(R.dimen.form_inner_padding)
            ),
        )
}

@Composable
public fun LineView(
    modifier: Modifier = Modifier,
) {
    // Thickness comes from Theme.resources.lineHeight and colour from Theme.colors.line; the
    // length follows the modifier's constraints.
    HorizontalDivider(modifier = modifier, thickness = dimensionResource(Theme.resources.lineHeight), color = Theme.colors.line)
}

/**
 * The background, border and clip all use the same shape. Because clip comes last, it clips the
 * children, so a child's background cannot spill past the rounded corners. The border is drawn on
 * top of the background.
 */
@Composable
public fun TableSection(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(26.dp),
    backgroundColor: Color = Theme.colors.backgroundCard,
    borderColor: Color = Theme.colors.line,
    borderWidth: Dp = dimensionResource(Theme.resources.formBorderWidth),
    content: @Composable ColumnScope.() -> Unit,
    ) {
    Column(
        modifier = modifier
            .background(
                color = backgroundColor,
                shape = shape
            )
            .border(
                width = borderWidth,
                color = borderColor,
                shape = shape
            )
            .clip(shape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}

@Composable
public fun VerticalLineView(
    modifier: Modifier = Modifier,
) {
    // The vertical counterpart of LineView, with the same thickness and colour, for separating
    // items placed side by side.
    VerticalDivider(modifier = modifier, thickness = dimensionResource(Theme.resources.lineHeight), color = Theme.colors.line)
}
