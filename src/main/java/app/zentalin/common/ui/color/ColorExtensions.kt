package app.zentalin.common.ui.color

import android.graphics.Color
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import androidx.compose.ui.graphics.Color as ComposeColor

/**
 * Overlays color on text based on opacity parameter
 * blend from original text color to color
 */

fun Int.overlayTextWithColor(color: Int): Int {
    return overlayWith(color, 0.4f)
}

fun Int.overlayWith(color: Int, alpha: Float): Int {
    val br = Color.red(this)
    val bg = Color.green(this)
    val bb = Color.blue(this)

    val cr = Color.red(color)
    val cg = Color.green(color)
    val cb = Color.blue(color)

    val inv = 1f - alpha

    // This is a linear blend per channel. At alpha 0 the receiver is kept, and at 1 the result is
    // color. For 200 and 100 at 0.4, 200*0.6 + 100*0.4 = 160. The result is always opaque.
    val r = (br * inv + cr * alpha).roundToInt().coerceIn(0, 255)
    val g = (bg * inv + cg * alpha).roundToInt().coerceIn(0, 255)
    val b = (bb * inv + cb * alpha).roundToInt().coerceIn(0, 255)

    return Color.rgb(r, g, b)
}

fun Int.textColorForBackground(): Int {
    // return based on brightness
    return if (useLightTextColor()) {
        Color.WHITE
    } else {
        textColorForLightBackground()
    }
}

fun Int.textColorForLightBackground(): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(this, hsv)

    val h = hsv[0] / 360f
    val s = hsv[1]
    val v = hsv[2]

    val alpha = Color.alpha(this)

    // Almost grayscale (very low saturation)
    if (s < 0.05f) {
        return Color.HSVToColor(
            alpha,
            floatArrayOf(
                hsv[0],
                s,
                0.29f
            )
        )
    }

    // General case: boost saturation a bit
    val newS = min(1f, s + 0.5f)

    // Target Value depends on hue range
    var targetV = when (h) {
        else -> max(0f, v - 0.5f)
    }


    // Hues 54° to 162° drop another 0.15, floored at 0.2. Other hues keep at least 0.35. For v=0.9
    // and hue 108°: 0.9 - 0.5 = 0.4, then 0.25.
    if(h > 0.15f && h < 0.45f) {
        targetV = max(targetV - 0.15f, 0.2f) // custom values
    } else {
        targetV = max(targetV, 0.35f)
    }

    return Color.HSVToColor(
        alpha,
        floatArrayOf(
            hsv[0],    // keep original hue for variety
            newS,      // more colorful
            targetV    // tuned brightness
        )
    )
}

fun Int.useLightTextColor(): Boolean {
    val r = Color.red(this)
    val g = Color.green(this)
    val b = Color.blue(this)


    // special case for this yellow
    if (r == 254 && g == 216 && b == 111) {
        return true
    }

    // ugly but fast check for contrast ratio
    val luminance = (299 * r + 587 * g + 114 * b) / 1000

    return luminance <= 187
}


fun colorFromHex(hexString: String): Int {
    var input = hexString.trim().uppercase()
    if (input.startsWith("#")) input = input.substring(1)

    val value: Long = try {
        input.toLong(16)
    } catch (e: NumberFormatException) {
        return Color.BLACK // fallback: invalid hex
    }

    val a: Float
    val r: Float
    val g: Float
    val b: Float

    // Short forms scale each nibble by 15, then 255. So "F80" gives r=255, g=136, b=0. Forms
    // without alpha are opaque, and other lengths give black.
    when (input.length) {
        3 -> { // RGB
            r = ((value and 0xF00) shr 8) / 15f
            g = ((value and 0x0F0) shr 4) / 15f
            b = (value and 0x00F) / 15f
            a = 1f
        }
        4 -> { // ARGB
            a = ((value and 0xF000) shr 12) / 15f
            r = ((value and 0x0F00) shr 8) / 15f
            g = ((value and 0x00F0) shr 4) / 15f
            b = (value and 0x000F) / 15f
        }
        6 -> { // RRGGBB
            a = 1f
            r = ((value and 0xFF0000) shr 16) / 255f
            g = ((value and 0x00FF00) shr 8) / 255f
            b = (value and 0x0000FF) / 255f
        }
        8 -> { // AARRGGBB
            a = ((value and 0xFF000000) shr 24) / 255f
            r = ((value and 0x00FF0000) shr 16) / 255f
            g = ((value and 0x0000FF00) shr 8) / 255f
            b = (value and 0x000000FF) / 255f
        }
        else -> return Color.BLACK
    }

    val ai = (a * 255).roundToInt()
    val ri = (r * 255).roundToInt()
    val gi = (g * 255).roundToInt()
    val bi = (b * 255).roundToInt()

    return Color.argb(ai, ri, gi, bi)
}


// Extension function to convert String (RGB hex) to Compose Color
fun String.toComposeColor(): ComposeColor {
    // Color.parseColor throws IllegalArgumentException on bad input, unlike colorFromHex, which
    // falls back to black.
    return if (this.startsWith("#")) {
        ComposeColor(Color.parseColor(this))
    } else {
        ComposeColor(Color.parseColor("#$this"))
    }
}

// Extension function to convert Int (ARGB hex) to Compose Color
fun Int.toComposeColor(): ComposeColor {
    return ComposeColor(this)
}
