/*
 * Groups the app's semantic colors with a nested ShiftColors palette and maps some of them onto a
 * Material 3 light or dark ColorScheme. Several properties are var, so a shared instance can be
 * changed after construction. Each conversion call reads the values current at that moment.
 */
package app.zentalin.common.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * textRed is the only constructor parameter with a default, taken from the top-level red; every
 * other parameter must be passed.
 */
data class ZentalinColors(
    val shift: ShiftColors,
    var textPrimary: Color,
    var textSecondary: Color,
    var textGray: Color,
    var textWhite: Color,
    var textImageButton: Color,
    var background: Color,
    var backgroundCard: Color,
    val backgroundCardFooter: Color,
    val backgroundPopover: Color,
    var backgroundSecondary: Color,
    var backgroundHeaderFooter: Color,
    var backgroundImageButton: Color,
    var backgroundLoading: Color,
    val backgroundIntro: Color,
    val buttonPositive: Color,
    val buttonIllustration: Color,
    val buttonNegative: Color,
    val buttonGray: Color,
    val buttonSearch: Color,
    val line: Color,
    val shadowLine: Color,
    val hintColorCard: Color,
    val scrimBackground: Color,
    val imageSecondary: Color,
    val textRed: Color = red,
    val textFontIcon: Color,
    val backgroundEdit: Color,
    val textEdit: Color,
    val lineEdit: Color,
) {
    // Not part of the constructor, so it is left out of equals/hashCode/toString
    val buttonDestructive: Color = Color(0xFFDE494C)

    /**
     * Builds a new ColorScheme on each call from six fields plus white; roles not passed keep
     * lightColorScheme's defaults.
     */
    fun toLightMaterialColors(): ColorScheme =
        lightColorScheme(
            primary = buttonPositive,
            onPrimary = white,
            primaryContainer = backgroundImageButton,
            background = background,
            onBackground = textPrimary,
            surfaceContainerLow = backgroundSecondary,
        )

    /**
     * Passes the same six fields as the light variant, with onPrimary set to dark instead; unset
     * roles fall back to darkColorScheme's defaults.
     */
    fun toDarkMaterialColors(): ColorScheme =
        darkColorScheme(
            primary = buttonPositive,
            onPrimary = dark,
            primaryContainer = backgroundImageButton,
            background = background,
            onBackground = textPrimary,
            surfaceContainerLow = backgroundSecondary,
        )
}
