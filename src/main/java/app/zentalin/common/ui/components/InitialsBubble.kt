/*
 * Draws a fixed-size circle with a diagonal two-colour gradient behind the upper-cased initials,
 * shrinking the text to fit one line; two string helpers take a leading character or emoji.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.common.ui.color.adjusted
import app.zentalin.common.ui.color.toComposeColor
import app.zentalin.common.ui.theme.Theme

import com.vdurmont.emoji.EmojiParser

/**
 * Circle showing the given initials in upper case on a gradient background
 */
@Composable
fun InitialsBubble(
    initials: String,
    modifier: Modifier = Modifier,
    colorHex: String? = null
) {
    // Keyed on colorHex so the brush is rebuilt only when that changes; null falls back to the
    // fixed default hex.
    val backgroundBrush = remember(colorHex) {
        val color = colorHex?.toComposeColor() ?: "1d9bf0".toComposeColor()
        val colorLighter = color.adjusted(0.15f, -0.1f)
        val colorDarker = color.adjusted(-0.1f, 0.1f)
        // An infinite end offset stretches the gradient corner to corner over whatever size it is
        // drawn at.
        Brush.linearGradient(
            colors = listOf(colorLighter, colorDarker),
            start = Offset(0.0f, 0.0f),
            end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
        )
    }
    Box(
        modifier = modifier
            .size(CIRCLE_SIZE)
            .clip(CircleShape)
            .background(backgroundBrush),
        contentAlignment = Alignment.Center
    ) {
        val textColor = Theme.colors.textWhite
        // Step-based sizing picks the largest font between 20 sp and 40 sp that fits the padded
        // width.
        BasicText(
            text = initials.uppercase(),
            modifier = Modifier.padding(15.dp, 0.dp),
            style = Theme.types.title,
            softWrap = false,
            maxLines = 1,
            color = { textColor },
            autoSize = TextAutoSize.StepBased(
                minFontSize = CIRCLE_TEXT_SIZE_MIN,
                maxFontSize = CIRCLE_TEXT_SIZE_MAX
            )
        )
    }
}

private val CIRCLE_TEXT_SIZE_MAX = 40.sp
private val CIRCLE_TEXT_SIZE_MIN = 20.sp
private val CIRCLE_SIZE = 90.dp

/**
 * \X matches one extended grapheme cluster, so a multi-code-point emoji or accented letter comes
 * back whole; null or empty gives "".
 */
fun String?.firstEmojiOrChar(): String {
    return if(this.isNullOrEmpty()) "" else Regex("\\X").find(this)?.value ?: ""
}

/**
 * Gives the first emoji the parser finds, or null when it finds none.
 */
fun String?.firstEmoji(): String? {
   return EmojiParser.extractEmojis(this).getOrNull(0)
}
