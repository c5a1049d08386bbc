package app.zentalin.common.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * A data class that encapsulates and holds custom text styles defined for the application.
 */
data class ZentalinTypes(
    val mainHeader: TextStyle = createTextStyle(31, FontWeight.Bold),
    val headline: TextStyle = createTextStyle(22, FontWeight.Bold),
    val display: TextStyle = createTextStyle(19, FontWeight.Bold),
    val title: TextStyle = createTextStyle(17, FontWeight.Bold),

    val normal: TextStyle = createTextStyle(15, FontWeight.Normal),
    val button: TextStyle = createTextStyle(15, FontWeight.Normal),
    val smallButton: TextStyle = createTextStyle(14, FontWeight.SemiBold),

    val detail: TextStyle = createTextStyle(13.5, FontWeight.Normal),

    val smallDetail: TextStyle = createTextStyle(12.5, FontWeight.Normal),
    val small: TextStyle = createTextStyle(11.5, FontWeight.Normal),
) {
    /**
     * Converts this custom [ZentalinTypes](app.zentalin.common.ui.theme.ZentalinTypes) instance to a Material 3
     * [Typography](androidx.compose.material3.Typography) mapping.
     */
    fun toMaterialTypography(): Typography = Typography(
        titleLarge = this.headline,
        bodyLarge = this.normal,
        labelLarge = this.button
    )

    /**
     * Companion object for core [ZentalinTypes](app.zentalin.common.ui.theme.ZentalinTypes) text style creation utility
     */
    companion object {
        /**
         * Constructs a [TextStyle] object using integer font sizes and weight.
         *
         * @param sizeSP The desired size of the font (in SP).
         * @param weight The [FontWeight](androidx.compose.ui.text.font.FontWeight) to apply to the text.
         * @return A new [TextStyle](androidx.compose.ui.text.TextStyle) object.
         */
        fun createTextStyle(sizeSP: Int, weight: FontWeight): TextStyle =
            createTextStyle(sizeSP.toDouble(), weight)

        /**
         * Constructs a [TextStyle] object using double font sizes and weight.
         *
         * The line height is calculated automatically based on the font sizes.
         *
         * @param sizeSP The desired size of the font (in SP).
         * @param weight The [FontWeight](androidx.compose.ui.text.font.FontWeight) to apply to the text.
         * @return A new [TextStyle](androidx.compose.ui.text.TextStyle) object.
         */
        fun createTextStyle(sizeSP: Double, weight: FontWeight): TextStyle = TextStyle(
            fontSize = sizeSP.sp,
            fontWeight = weight,
            lineHeight = (sizeSP * 1.2).sp
        )
    }
}

/**
 * With no provider, falls back to ZentalinTypes built with its default arguments.
 */
val LocalZentalinTypes = staticCompositionLocalOf { ZentalinTypes() }
