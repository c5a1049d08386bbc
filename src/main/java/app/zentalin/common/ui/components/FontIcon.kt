/*
 * Draws a single glyph from the bundled icon font, centered in a square box of the requested size.
 * The font size comes from the box's measured maximum width, so the glyph scales together with the
 * box. The FontIconName enum supplies the character for each glyph.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

@Composable
fun FontIcon(name: FontIconName, color: Color = Theme.colors.imageSecondary, size: Dp = 24.dp, modifier: Modifier = Modifier) {
    BoxWithConstraints(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        // use the available width as font size:
        val fontSize = with(LocalDensity.current) { constraints.maxWidth.toSp() }
        // Remembered so the font family is not rebuilt on every recomposition.
        val family = remember { FontFamily(Font(R.font.zentalin)) }
        Text(
            text = name.char.toString(),
            color = color,
            fontSize = fontSize,
            fontFamily = family,
            maxLines = 1,
        )
    }
}
