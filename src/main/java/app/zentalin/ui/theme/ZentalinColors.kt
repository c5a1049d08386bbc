/*
 * Holds one theme's color palette. ZentalinTheme picks a light or dark instance by mode and
 * exposes it to composables through LocalZentalinColors. It also turns the same instance into a
 * Material ColorScheme through toLightMaterialColors or toDarkMaterialColors, so Material
 * components follow the palette too. Equality is by value over every constructor property, so two
 * instances built from the same colors compare equal.
 */
package app.zentalin.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * The internal constructor limits creation to this module. ZentalinTheme uses the prebuilt light
 * and dark palettes. When textRed is left out, it takes the red default.
 */
public class ZentalinColors
internal constructor(
    public val textPrimary: Color,
    public val textSecondary: Color,
    public val textGray: Color,
    public val textWhite: Color,
    private val textImageButton: Color,
    private val background: Color,
    public val backgroundCard: Color,
    public val backgroundSecondary: Color,
    public val backgroundHeaderFooter: Color,
    private val backgroundImageButton: Color,
    public val backgroundLoading: Color,
    public val buttonPositive: Color,
    public val buttonNegative: Color,
    public val line: Color,
    public val shadowLine: Color,
    public val hintColorCard: Color,
    public val textRed: Color = red,
) {

    // This color is the same in every instance and is not a constructor parameter, so equals,
    // hashCode and toString leave it out without changing their results.
    public val buttonDestructive: Color = Color(0xFFDE494C)

    // Only five slots are set. Every other ColorScheme slot keeps Material's light defaults. Text
    // on primary is fixed to white whatever the palette holds. The private backgroundImageButton
    // and background fields reach Material components only through this mapping and its dark twin.
    public fun toLightMaterialColors(): ColorScheme =
        lightColorScheme(
            primary = buttonPositive,
            onPrimary = white,
            primaryContainer = backgroundImageButton,
            background = background,
            onBackground = textPrimary,
        )

    // This matches the light mapping except for Material's dark defaults and the fixed dark text
    // on primary.
    public fun toDarkMaterialColors(): ColorScheme =
        darkColorScheme(
            primary = buttonPositive,
            onPrimary = dark,
            primaryContainer = backgroundImageButton,
            background = background,
            onBackground = textPrimary,
        )

    // All 17 constructor properties are compared, private ones included. Any single difference
    // makes two palettes unequal.
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZentalinColors) return false

        if (textPrimary != other.textPrimary) return false
        if (textSecondary != other.textSecondary) return false
        if (textGray != other.textGray) return false
        if (textWhite != other.textWhite) return false
        if (textImageButton != other.textImageButton) return false
        if (background != other.background) return false
        if (backgroundCard != other.backgroundCard) return false
        if (backgroundSecondary != other.backgroundSecondary) return false
        if (backgroundHeaderFooter != other.backgroundHeaderFooter) return false
        if (backgroundImageButton != other.backgroundImageButton) return false
        if (backgroundLoading != other.backgroundLoading) return false
        if (buttonPositive != other.buttonPositive) return false
        if (buttonNegative != other.buttonNegative) return false
        if (line != other.line) return false
        if (shadowLine != other.shadowLine) return false
        if (hintColorCard != other.hintColorCard) return false
        if (textRed != other.textRed) return false

        return true
    }

    // Each step multiplies the running value by 31 and adds the next hash, so field order affects
    // the result. Int overflow simply wraps. The fields match those in equals, which keeps equal
    // palettes at equal hashes.
    public override fun hashCode(): Int {
        var result = textPrimary.hashCode()
        result = 31 * result + textSecondary.hashCode()
        result = 31 * result + textGray.hashCode()
        result = 31 * result + textWhite.hashCode()
        result = 31 * result + textImageButton.hashCode()
        result = 31 * result + background.hashCode()
        result = 31 * result + backgroundCard.hashCode()
        result = 31 * result + backgroundSecondary.hashCode()
        result = 31 * result + backgroundHeaderFooter.hashCode()
        result = 31 * result + backgroundImageButton.hashCode()
        result = 31 * result + backgroundLoading.hashCode()
        result = 31 * result + buttonPositive.hashCode()
        result = 31 * result + buttonNegative.hashCode()
        result = 31 * result + line.hashCode()
        result = 31 * result + shadowLine.hashCode()
        result = 31 * result + hintColorCard.hashCode()
        result = 31 * result + textRed.hashCode()

        return result
    }

    // Private colors are listed too, so a logged palette shows every value that equals compares.
    public override fun toString(): String =
        "ZentalinColors(textPrimary=$textPrimary, textSecondary=$textSecondary, textGray=$textGray, textWhite=$textWhite, textImageButton=$textImageButton, background=$background, backgroundCard=$backgroundCard, backgroundSecondary=$backgroundSecondary, backgroundHeaderFooter=$backgroundHeaderFooter, backgroundImageButton=$backgroundImageButton, backgroundLoading=$backgroundLoading, buttonPositive=$buttonPositive, buttonNegative=$buttonNegative, line=$line, shadowLine=$shadowLine, hintColorCard=$hintColorCard, textRed=$textRed)"
}
