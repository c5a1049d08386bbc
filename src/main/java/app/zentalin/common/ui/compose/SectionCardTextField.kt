/*
 * Draws a single-line text input row for a section card, with a hint under an empty field and an
 * optional clear button at the end. The caller owns the text string. The field keeps its own
 * TextFieldValue only for the cursor and selection, and merges in the caller's text on each
 * recomposition. Edits leave through onValueChange, and the clear button sends an empty string the
 * same way.
 */
package app.zentalin.common.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

/**
 * The field always shows the caller's text, so the caller must pass the new string back from
 * onValueChange or typing shows no change.
 */
@Composable
fun SectionCardTextField(
    text: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    hint: String? = null,
    autoFocus: Boolean = false,
    showClear: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions(
        capitalization = KeyboardCapitalization.Sentences,
        imeAction = ImeAction.Done,
    ),
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    enabled: Boolean = true,
) {
    // Focus requester used to request focus to this field
    val focusRequester = remember { FocusRequester() }
    // Remembered once, so the cursor starts at the end of the first text: for "abc" the selection
    // is 3..3. Later changes to text do not rebuild this state.
    val textfieldValue = remember { mutableStateOf(TextFieldValue(text, TextRange(text.length))) }
    // Takes the selection from local state but the text from the caller, so an outside change such
    // as clearing shows at once. TextFieldValue clamps a selection past the new end: 3..3 on an
    // empty string becomes 0..0.
    val floatingValue = textfieldValue.value.copy(text = text)

    // Keyed on Unit, so focus is requested once, when the field enters composition with autoFocus
    // true, and not on every recomposition.
    if (autoFocus) LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Row(
        modifier = modifier.padding(
            start = 20.dp,
            end = Theme.dimens.smallContentPadding,
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 20.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Drawn in the same Box under the field, so the hint shows through only while the
            // caller's text is empty.
            if (text.isEmpty() && hint != null) {
                Text(
                    text = hint,
                    color = Theme.colors.hintColorCard,
                    maxLines = 1,
                    style = Theme.types.normal,
                )
            }
            BasicTextField(
                value = floatingValue,
                onValueChange = {
                    textfieldValue.value = it
                    if (it.text != text) {
                        onValueChange(it.text)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                textStyle = Theme.types.normal.copy(color = Theme.colors.textPrimary),
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                enabled = enabled,
                singleLine = true,
                cursorBrush = SolidColor(Theme.colors.textPrimary),
            )
        }

        // Hidden on empty text, where clearing would do nothing.
        if (showClear && text.isNotEmpty()) {
            Icon(
                painter = painterResource(R.drawable.clear),
                contentDescription = null,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable(role = Role.Button) {
                        // Clearing goes through the caller like typing. The stale selection is
                        // then clamped by floatingValue on the next recomposition.
                        onValueChange("")
                    }
                    .padding(Theme.dimens.smallContentPadding)
                    .size(18.dp),
                tint = Color.Unspecified,
            )
        }
    }
}
