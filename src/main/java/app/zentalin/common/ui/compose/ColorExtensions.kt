/*
 * Color helpers: hex codes map to readable names, hex strings without '#' become Compose colors,
 * and a color's brightness and saturation can be shifted in HSV while hue and alpha stay
 * unchanged.
 */
package app.zentalin.common.ui.compose

import android.graphics.Color as AndroidColor
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.toColorInt
import kotlin.math.max
import kotlin.math.min
import org.jetbrains.annotations.Range

/**
 * Matches only these exact lowercase six-digit codes; any other string is returned unchanged as
 * its own text.
 */
fun String.getColorAltText() = when (this) {
    "de494c" -> "red"
    "fca33d" -> "orange"
    "ff4fc4" -> "pink"
    "11a65e" -> "dark green"
    "1ea0ba" -> "see green"
    "1d9bf0" -> "blue"
    "5ed15a" -> "green"
    "8e8e8e" -> "light gray"
    "616161" -> "dark gray"
    else -> this
}

fun String.toComposeColor(): Color = Color(("#$this").toColorInt())

fun Color.adjusted(
    brightnessFactor: @Range(from = -0x1, to = 0x1) Float,
    saturationFactor: @Range(from = -0x1, to = 0x1) Float,
): Color {
    val intColor = this.toArgb()
    val hsv = FloatArray(3)
    val r = (intColor shr 16) and 0xFF
    val g = (intColor shr 8) and 0xFF
    val b = intColor and 0xFF
    AndroidColor.RGBToHSV(r, g, b, hsv)
    val h = hsv[0]
    var s = hsv[1]
    var v = hsv[2]
    // Factors are added, not multiplied, then clamped to 0..1, so value 0.8 with brightness 0.3
    // becomes 1.0.
    v = min(max(v + brightnessFactor, 0f), 1f)
    s = min(max(s + saturationFactor, 0f), 1f)

    val adjustedHsv = floatArrayOf(h, s, v)
    val alpha = (intColor shr 24) and 0xFF
    return Color(AndroidColor.HSVToColor(alpha, adjustedHsv))
}
