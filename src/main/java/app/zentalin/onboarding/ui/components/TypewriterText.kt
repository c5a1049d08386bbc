/*
 * Shows text with a typewriter effect by revealing one more character per tick. The full string is
 * always laid out, and unrevealed characters are painted transparent. Previews show the plain
 * text. A coroutine keyed on the text drives the reveal and calls onFinish once the last character
 * is visible.
 */
package app.zentalin.onboarding.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

import app.zentalin.common.ui.theme.Theme

import kotlinx.coroutines.delay

@Composable
fun TypewriterText(
    text: String,
    modifier: Modifier = Modifier,
    onFinish: () -> Unit = {},
    style: TextStyle = Theme.types.headline,
    textAlign: TextAlign = TextAlign.Center,
    typingDelayMs: Long = 20L,
    startDelayMs: Long = 400L,
    delayMs: Long = 300L
) {
    if (LocalInspectionMode.current) {
        Text(
            text = text,
            modifier = modifier,
            textAlign = textAlign,
            style = style
        )
        return
    }

    // Index of the next character to reveal; it survives recomposition and is reset whenever the
    // text changes.
    var currentIndex by remember { mutableIntStateOf(0) }
    val annotatedText = remember { mutableStateOf(AnnotatedString("")) }

    // Keyed on text, so a new string cancels the running reveal and starts over.
    LaunchedEffect(text) {
        currentIndex = 0

        // Display the complete text but with transparency
        val builder = AnnotatedString.Builder()
        // Laying out the whole string invisibly up front fixes line breaks and size, so nothing
        // shifts while characters appear.
        builder.append(text)
        builder.addStyle(
            style = SpanStyle(color = Color.Transparent),
            start = 0,
            end = text.length
        )
        annotatedText.value = builder.toAnnotatedString()
        delay(startDelayMs)
        // currentIndex is 0 here, so this only fires for an empty string, finishing right after
        // the start delay.
        if (currentIndex >= text.length) {
            onFinish()
            return@LaunchedEffect
        }
        delay(typingDelayMs)
        // Each pass reveals characters 0..currentIndex. For "Hi": the first pass shows "H", the
        // second shows "Hi" and calls onFinish at about 400+20+20 = 440 ms.
        while (true) {
            // Build a new AnnotatedString where only the characters up to currentIndex
            // are visible; the rest stay invisible to keep the full layout.
            val b = AnnotatedString.Builder()
            b.append(text)

            // Paint the visible segment
            b.addStyle(
                style = SpanStyle(color = style.color),
                start = 0,
                end = currentIndex + 1
            )

            // Paint the rest as invisible
            if (currentIndex + 1 < text.length) {
                b.addStyle(
                    style = SpanStyle(color = Color.Transparent),
                    start = currentIndex + 1,
                    end = text.length
                )
            }

            // Writing the state recomposes the Text below with the new spans.
            annotatedText.value = b.toAnnotatedString()
            currentIndex++
            if (currentIndex >= text.length) {
                onFinish()
                break
            }
            delay(typingDelayMs)
        }
    }

    // Display with AnnotatedString
    Text(
        text = annotatedText.value,
        modifier = modifier,
        textAlign = textAlign,
        style = style
    )
}
