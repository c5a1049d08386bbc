/*
 * Defines the app's text styles. Every style has a default built by createTextStyle, which ties
 * line height to font size. ZentalinTheme exposes the current instance through LocalZentalinTypes
 * and hands toMaterialTypography to MaterialTheme so Material text uses the same styles. Equality
 * is by value over all eight styles.
 */
package app.zentalin.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

public class ZentalinTypes
internal constructor(
    public val headline: TextStyle = createTextStyle(22, FontWeight.Bold),
    public val display: TextStyle = createTextStyle(20, FontWeight.Bold),
    public val title: TextStyle = createTextStyle(18, FontWeight.Bold),
    public val normal: TextStyle = createTextStyle(15.5, FontWeight.Normal),
    private val button: TextStyle = createTextStyle(15.5, FontWeight.Normal),
    public val smallButton: TextStyle = createTextStyle(14.5, FontWeight.SemiBold),
    public val detail: TextStyle = createTextStyle(13.5, FontWeight.Normal),
    public val small: TextStyle = createTextStyle(11.5, FontWeight.Normal),
) {

    // Only three Material slots are mapped. The remaining Typography styles keep Material's
    // defaults.
    public fun toMaterialTypography(): Typography =
        Typography(
            titleLarge = headline,
            bodyLarge = normal,
            labelLarge = button,
        )

    // All eight styles are compared, the private button style included.
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZentalinTypes) return false

        if (headline != other.headline) return false
        if (display != other.display) return false
        if (title != other.title) return false
        if (normal != other.normal) return false
        if (button != other.button) return false
        if (smallButton != other.smallButton) return false
        if (detail != other.detail) return false
        if (small != other.small) return false

        return true
    }

    // Uses the same 31-based combination as ZentalinColors, over the fields that equals compares.
    public override fun hashCode(): Int {
        var result = headline.hashCode()
        result = 31 * result + display.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + normal.hashCode()
        result = 31 * result + button.hashCode()
        result = 31 * result + smallButton.hashCode()
        result = 31 * result + detail.hashCode()
        result = 31 * result + small.hashCode()
        return result
    }

    public override fun toString(): String =
        "ZentalinTypes(headline=$headline, display=$display, title=$title, normal=$normal, button=$button, smallButton=$smallButton, detail=$detail, small=$small)"

    public companion object {

        /**
         * The Int overload widens to Double and delegates. For example, 22 gives 22 sp text with a
         * 26.4 sp line height, and 15.5 gives an 18.6 sp line height.
         */
        public fun createTextStyle(fontSize: Int, fontWeight: FontWeight): TextStyle =
            createTextStyle(fontSize.toDouble(), fontWeight)

        // Line height is 1.2 times the font size.
        public fun createTextStyle(fontSize: Double, fontWeight: FontWeight): TextStyle =
            TextStyle(
                fontSize = fontSize.sp,
                fontWeight = fontWeight,
                lineHeight = (fontSize * 1.2).sp,
            )
    }
}
