/*
 * A centered, single-line text input for onboarding screens that holds no text of its own. The
 * caller passes the current string, receives each edit through onValueChange, and must pass the
 * new string back before the field shows it. A TextFieldValue is rebuilt from that string with the
 * cursor at the end. A placeholder sits behind the inner field while the string is null or empty,
 * a white underline is drawn below, and focus is requested once after a delay.
 */
package app.zentalin.onboarding.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.common.ui.theme.Theme

import kotlinx.coroutines.delay

/**
 * A null text is treated the same as an empty string everywhere below. The default keyboard is a
 * plain text keyboard that capitalizes words.
 */
@Composable
fun OnboardingTextField(
    text: String?,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions(
        capitalization = KeyboardCapitalization.Words,
        keyboardType = KeyboardType.Text,
    ),
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // Remembered so that the requester attached by the focusRequester modifier is the same object
    // the effect below calls.
    val focusRequester = remember { FocusRequester() }

    // Keyed on Unit, so this runs only when the field enters composition and not on text changes.
    // If the field leaves composition within the 1100 ms, the coroutine is cancelled and focus is
    // never requested.
    LaunchedEffect(Unit) {
        // Request focus once, after a short delay
        delay(1100)
        focusRequester.requestFocus()
    }

    // Recomputed only when text changes. The selection is collapsed at the string's length, so
    // "Ann" puts the cursor at 3. Only it.text is passed up, so cursor moves or selections made by
    // the user are not kept.
    val textFieldValue by remember(text) {
        derivedStateOf { TextFieldValue(text ?: "", TextRange((text ?: "").length)) }
    }

    // The underline's horizontal padding comes from the theme's contentPadding, not the field's 20
    // dp.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The edit is not echoed locally; the field shows new text only after the caller passes it
        // back.
        BasicTextField(
            value = textFieldValue,
            onValueChange = { onValueChange(it.text) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 50.dp)
                .padding(horizontal = 20.dp)
                .focusRequester(focusRequester),
            textStyle = TextStyle(
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            ),
            keyboardOptions = keyboardOptions,
            singleLine = true,
            maxLines = 1,
            visualTransformation = visualTransformation,
            cursorBrush = SolidColor(Theme.colors.textWhite),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    // This tests the caller's text rather than the field's value, so the
                    // placeholder disappears only once the parent accepts an edit. Auto-size steps
                    // between 20 and 29 sp, and the ellipsis applies only if 20 sp still
                    // overflows.
                    if ((text ?: "").isEmpty()) {
                        // Placeholder
                        BasicText(
                            text = placeholder,
                            modifier = Modifier.fillMaxWidth(),
                            style = TextStyle(
                                color = Theme.colors.textWhite.copy(alpha = 0.5f),
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Center,
                            ),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            // Shrink the placeholder to fit one line
                            autoSize = TextAutoSize.StepBased(
                                minFontSize = 20.sp,
                                maxFontSize = 29.sp,
                            ),
                        )
                    }

                    // Drawn after the placeholder, so it sits on top in the same bottom-centered
                    // Box. It is always drawn, so the cursor stays visible while the placeholder
                    // shows.
                    innerTextField()
                }
            },
        )
        // Underline
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .padding(horizontal = Theme.dimens.contentPadding)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(4.dp),
                ),
        )
    }
}
