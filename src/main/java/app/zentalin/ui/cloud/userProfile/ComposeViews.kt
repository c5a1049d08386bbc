/*
 * Provides Compose building blocks for form screens: labelled single-line input rows, divider
 * lines, a scrolling centered column with a capped width, a bordered card section and a full-width
 * action button. Both input rows put a label with a minimum width, a 20dp gap and the field in one
 * row, so rows given the same minWidth line up their fields. The caller owns the text: each field
 * shows the value it is given and reports edits through onValueChange. One row hosts an inflated
 * Android EditText through AndroidView so platform autofill hints can apply; the other is a pure
 * Compose BasicTextField.
 */
package app.zentalin.ui.cloud.userProfile

import android.content.Context
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.widget.doAfterTextChanged
import app.zentalin.R
import app.zentalin.ui.theme.Theme

/**
 * Draws a horizontal rule whose thickness and color come from the theme; the caller's modifier
 * passes through unchanged.
 */
@Composable
fun LineView(modifier: Modifier = Modifier) {
    HorizontalDivider(
        modifier = modifier,
        thickness = dimensionResource(Theme.resources.lineHeight),
        color = Theme.colors.line
    )
}

/**
 * Row at least 44dp tall whose input is a classic EditText, so autofillHint, inputType and
 * imeOptions use the Android view flags rather than Compose keyboard options.
 */
@Composable
fun AutofillFormInputField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    hint: String? = null,
    onImeAction: () -> Unit = {},
    autofillHint: String,
    inputType: Int,
    imeOptions: Int,
    minWidth: Dp,
) {
    Row(modifier = modifier
        .defaultMinSize(minHeight = 44.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = label,
            modifier = Modifier
                .padding(start = dimensionResource(Theme.resources.formInnerPadding))
                .defaultMinSize(minWidth = minWidth),
            color = Theme.colors.textSecondary
        )
        // Fixed 20dp gap between the label column and the input.
        Box(modifier = Modifier.width(20.dp))
        Box(
            modifier = Modifier.fillMaxHeight(),
            contentAlignment = Alignment.CenterStart
        ) {
            // factory runs once, when the view is created, so the listeners and the hint, input
            // type and IME options set here keep the values passed at that time; on later
            // recompositions only update runs, and it only syncs the text.
            AndroidView(
            factory = { context ->
                val layoutInflater = LayoutInflater.from(context)
                val view = layoutInflater.inflate(R.layout.text_input_compose_dropin, null, false)


                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                val plainEditText = view.findViewById<EditText>(R.id.autofill_dropin_edit_text)
                plainEditText.setAutofillHints(autofillHint)
                plainEditText.imeOptions = imeOptions
                plainEditText.hint = hint
                // Setting the input type resets the typeface, so it is restored afterwards
                val typeface = plainEditText.typeface
                plainEditText.inputType = inputType
                plainEditText.typeface = typeface

                plainEditText.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == (imeOptions and EditorInfo.IME_MASK_ACTION)) { onImeAction(); true } else false
                }
                plainEditText.doAfterTextChanged {
                    // Falls back to an empty string when the editable is null, so onValueChange
                    // always gets a non-null String.
                    val text = plainEditText.editableText?.toString() ?: ""
                    // Reports the trimmed text. Typing "ann " sends "ann"; the caller passes "ann"
                    // back, update compares the trimmed field "ann" with it, finds them equal and
                    // skips setText, so the trailing space stays visible while typing.
                    onValueChange(text.trim())
                }
                plainEditText.setOnFocusChangeListener { focusedView, hasFocus ->
                    if (hasFocus) {
                        // post queues the keyboard request until the current focus change has been
                        // handled, rather than calling it during the listener.
                        focusedView?.post {
                            // inputMethodManager is null if the service cast fails, and then no
                            // keyboard is requested.
                            inputMethodManager?.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT)
                        }
                    }
                }
                view
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = dimensionResource(Theme.resources.formInnerPadding))
                .height(44.dp),
            update = { view ->
                val editText = view.findViewById<EditText>(R.id.autofill_dropin_edit_text)
                if (editText.text?.toString()?.trim() != value) {
                    // setText runs only when the trimmed field differs from value. Otherwise every
                    // recomposition would reset the text and move the cursor, and setText fires
                    // doAfterTextChanged, which calls onValueChange again.
                    editText.setText(value)
                    // Puts the cursor at the end after text is replaced in code; value.length is
                    // in range because the field now holds exactly value.
                    editText.setSelection(value.length)
                }
            }
        )}
    }
}

/**
 * Compose-only counterpart of the autofill row with the same label, gap and 44dp height. Keyboard
 * behaviour comes from KeyboardOptions and KeyboardActions, and edits are passed to onValueChange
 * untrimmed.
 */
@Composable
fun FormInputField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    placeholder: String? = null,
    modifier: Modifier = Modifier,
    minWidth: Dp,
) {
    Row(modifier = modifier
        .defaultMinSize(minHeight = 44.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = label,
            modifier = Modifier
                .padding(start = dimensionResource(Theme.resources.formInnerPadding))
                .defaultMinSize(minWidth = minWidth),
            color = Theme.colors.textSecondary
        )
        Box(modifier = Modifier.width(20.dp))
        Box(
            modifier = Modifier.fillMaxHeight(),
            contentAlignment = Alignment.CenterStart
        ) {
            // height(44dp) after fillMaxSize fixes the field height, and wrapContentHeight centers
            // the single line vertically inside it.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(end = dimensionResource(Theme.resources.formInnerPadding))
                    .height(44.dp)
                    .wrapContentHeight(Alignment.CenterVertically),
                readOnly = false,
                textStyle = LocalTextStyle.current.copy(
                    color = Theme.colors.textPrimary,
                    textDecoration = TextDecoration.None
                ),
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = true,
                visualTransformation = visualTransformation,
                cursorBrush = SolidColor(Theme.colors.buttonPositive)
            )
            // The placeholder is drawn in the same Box, on top of the field at its start, only
            // while value is empty; a null placeholder shows no text.
            if (value.isEmpty()) {
                Text(
                    text = placeholder ?: "",
                    color = Theme.colors.hintColorCard
                )
            }
        }
    }
}

/**
 * Divider inset horizontally by the form inner padding, so it does not run edge to edge inside a
 * section.
 */
@Composable
fun FormLineView(modifier: Modifier = Modifier) {
    LineView(
        modifier = modifier.padding(
            horizontal = dimensionResource(R.dimen.form_inner_padding),
            vertical = 0.dp
        )
    )
}

/**
 * Page-level layout: an outer column that fills the screen and scrolls, holding an inner column no
 * wider than table_content_width_max, so wide screens keep content at a readable width.
 */
@Composable
fun CenteredTable(
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    verticalArrangement: Arrangement.Vertical = Arrangement.Center,
    modifier: Modifier = Modifier,
    innerModifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // padding comes after verticalScroll, so it is applied to the scrolling content and scrolls
    // with it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(dimensionResource(R.dimen.table_padding)),
        verticalArrangement = verticalArrangement,
        horizontalAlignment = horizontalAlignment
    ) {
        // innerModifier reaches only this capped column, while modifier styles the outer scroll
        // container; children always stack from the top.
        Column(
            modifier = innerModifier
                .widthIn(max = dimensionResource(R.dimen.table_content_width_max)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = horizontalAlignment,
            content = content
        )
    }
}

/**
 * Card-like container with a rounded background and a border; defaults are a 10dp corner and theme
 * colors.
 */
@Composable
fun TableSection(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(10.dp),
    backgroundColor: Color = Theme.colors.backgroundCard,
    borderColor: Color = Theme.colors.line,
    borderWidth: Dp = dimensionResource(Theme.resources.lineHeight),
    content: @Composable ColumnScope.() -> Unit
) {
    // Background and border use the same shape, and clip runs last, so child content is cut to the
    // rounded corners as well.
    Column(
        modifier = modifier
            .background(backgroundColor, shape)
            .border(borderWidth, borderColor, shape)
            .clip(shape),
        content = content
    )
}

/**
 * Full-width button. isLoading only changes what is drawn inside it; clicks depend on enabled
 * alone.
 */
@Composable
fun ActionButton(
    isLoading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
    text: String,
    fontWeight: FontWeight = FontWeight.Normal,
    modifier: Modifier = Modifier,
    buttonColor: Color = Theme.colors.buttonPositive,
) {
    // When enabled changes, the color fades between full and half alpha over 200ms, linearly.
    val animatedColor by animateColorAsState(
        targetValue = if (enabled) buttonColor else buttonColor.copy(alpha = 0.5f),
        animationSpec = tween(200, easing = LinearEasing)
    )
    // Disabled colors are the same animated color, so the disabled look comes from the alpha
    // animation above rather than from Material's disabled palette.
    val colors = ButtonDefaults.buttonColors(
        containerColor = animatedColor,
        contentColor = Theme.colors.textWhite,
        disabledContainerColor = animatedColor,
        disabledContentColor = Theme.colors.textWhite
    )
    val contentPadding = PaddingValues(start = 13.dp, end = 13.dp)
    // Corner radius comes from the corner_radius_button dimension resource.
    val shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_button))
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .alpha(1f),
        enabled = enabled,
        shape = shape,
        colors = colors,
        contentPadding = contentPadding) {
            // SpaceBetween puts the loader slot at the start and the 16dp spacer at the end, with
            // the label between them.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // Crossfade fades between the true and false states when isLoading changes,
                // passing the state to Loader.
                Crossfade(targetState = isLoading, label = "loading animation") { loading ->
                    Loader(isLoading = loading, modifier = Modifier)
                }
                Text(text = text, fontWeight = fontWeight, textAlign = TextAlign.Center, modifier = Modifier.padding(0.dp))
                // Trailing 16dp spacer fills the end slot opposite the loader.
                Spacer(modifier = Modifier.width(16.dp))
            }
    }
}
