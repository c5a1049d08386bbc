package app.zentalin.common.ui.color

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlin.math.max
import kotlin.math.min

/**
 * Adjust the brightness and saturation of a color using HSV color space
 * @param brightness Value between -1.0 and 1.0 to darken or brighten the color
 * @param saturation Value between -1.0 and 1.0 to decrease or increase saturation
 * @return A new color with adjusted brightness and saturation
 */
fun Color.adjusted(brightness: Float, saturation: Float): Color {
    val argb = this.toArgb()
    val red = argb shr 16 and 0xFF
    val green = argb shr 8 and 0xFF
    val blue = argb and 0xFF
    // Alpha is carried through unchanged to HSVToColor.
    val alpha = argb shr 24 and 0xFF

    // Convert RGB to HSV
    val hsv = FloatArray(3)
    android.graphics.Color.RGBToHSV(red, green, blue, hsv)

    // Adjust saturation and value (brightness)
    hsv[1] = min(max(hsv[1] + saturation, 0f), 1f) // Saturation
    // Values clamp, e.g. value 0.9 with brightness +0.3 gives 1.0, not 1.2.
    hsv[2] = min(max(hsv[2] + brightness, 0f), 1f) // Value (brightness)

    // Convert back to ARGB
    val adjustedColor = android.graphics.Color.HSVToColor(alpha, hsv)
    return Color(adjustedColor)
}
