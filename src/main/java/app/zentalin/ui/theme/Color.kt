/*
 * Opaque color constants feed two ZentalinColors schemes, and the light scheme is the default of a
 * static composition local that themed code reads.
 */
package app.zentalin.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Values are packed as 0xAARRGGBB, so every constant here has full alpha.
 */
val dark = Color(0xFF262626)
val white = Color(0xFFFFFFFF)
private val gray = Color(0xFF8E8E8E)
private val lightGray = Color(0xFFCCCCCC)
private val backgroundDark = Color(0xFF030303)
private val backgroundCardDark = Color(0xFF262628)
private val backgroundSecondary = Color(0xFFF2F2F7)
private val backgroundSecondaryDark = Color(0xFF030303)
private val backgroundHeaderFooter = Color(0xFFF9F9F9)
private val backgroundHeaderFooterDark = Color(0xFF000000)
private val backgroundImageButtonDark = Color(0xFFF0F0F0)
private val buttonPositive = Color(0xFF0169D9)
private val buttonNegative = Color(0xFFDCDCDC)
private val buttonNegativeDark = Color(0xFF53535C)
private val line = Color(0xFFC7C7C7)
private val lineDark = Color(0xFF101012)
private val shadowLine = Color(0xFFA9A9AD)
private val hintColorCard = Color(0xFFC2C2C2)
private val hintColorCardDark = Color(0xFF747475)
val red = Color(0xFFFF393E)

/**
 * In this scheme, background uses the dark gray and all four text roles use white.
 */
val LightColorScheme = ZentalinColors(
    background = dark,

    editTextHint = gray,
    editTextText = gray,

    text = white,
    textHeaderFooter = white,
    textEditTextHeaderFooter = white,
    textEditTextCard = white,

    backgroundSecondary = backgroundSecondary,
    backgroundHeaderFooter = backgroundHeaderFooter,
    backgroundImageButton = dark,
    backgroundEditText = lightGray,

    buttonPositive = buttonPositive,
    buttonNegative = buttonNegative,

    line = line,
    shadowLine = shadowLine,

    editTextHintCard = hintColorCard,
)

/**
 * Only text, editTextText and buttonPositive match the light scheme; shadowLine is transparent
 * here, so shadow lines draw nothing.
 */
val DarkColorScheme = ZentalinColors(
    background = white,

    editTextHint = white,
    editTextText = gray,

    text = white,
    textHeaderFooter = dark,
    textEditTextHeaderFooter = backgroundDark,
    textEditTextCard = backgroundCardDark,

    backgroundSecondary = backgroundSecondaryDark,
    backgroundHeaderFooter = backgroundHeaderFooterDark,
    backgroundImageButton = backgroundImageButtonDark,
    backgroundEditText = backgroundCardDark,

    buttonPositive = buttonPositive,
    buttonNegative = buttonNegativeDark,

    line = lineDark,
    shadowLine = Color.Transparent,

    editTextHintCard = hintColorCardDark,
)

/**
 * Readers of a static local are not tracked, so providing a different scheme recomposes the whole
 * provided subtree; without a provider, LightColorScheme is used.
 */
internal val LocalZentalinColors = staticCompositionLocalOf { LightColorScheme }
