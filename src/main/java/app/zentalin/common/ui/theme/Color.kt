/*
 * Declares the app's raw colour values and builds the light and dark ZentalinColors schemes from
 * them, exposed to Compose through LocalZentalinColors. Most colours are private and reach screens
 * only through one of the two schemes, while dark, white, red and backgroundImageButtonDark stay
 * public. When no value is provided, readers get the light scheme.
 */
package app.zentalin.common.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import app.zentalin.common.utils.Constants

val dark = Color(0xFF19191A)


val white = Color(0xFFFFFFFF)
private val gray = Color(0xFF8E8E8E)

private val lightGray = Color(0xFFCCCCCC)
private val backgroundDark = Color(0xFF030303)
private val backgroundCardDark = Color(0xFF262628)
private val backgroundPopoverDark = Color(0xFF333336)

private val backgroundCardFooter = Color(0xFFF7F7F7)
private val backgroundSecondary= Color(0xFFF2F2F7)
private val backgroundSecondaryDark = Color(0xFF030303)
private val backgroundHeaderFooter= Color(0xFFF9F9F9)
private val backgroundHeaderFooterDark = Color(0xFF000000)
val backgroundImageButtonDark = Color(0xFFF0F0F0)


private val buttonPositive = Color(0xFF0169D9)

private val buttonNegative = Color(0xFFDCDCDC)
private val buttonNegativeDark = Color(0xFF53535C)

private val buttonIllustration = Color(0xFF1D9BF0)

private val buttonSearch = Color(0xFFFFFFFF)
private val buttonSearchDark = Color(0xFF373637)

private val line = Color(0xFFC7C7C7)
private val lineDark = Color(0xFF101012)
private val shadowLine = Color(0xFFA9A9AD)

private val hintColorCard = Color(0xFFC2C2C2)
private val hintColorCardDark = Color(0xFF747475)

val red = Color(0xFFFF393E)


private val loadingDarkGray = Color(0xFF1A1A1A)
private val loadingLightGray = Color(0xFFE6E6E6)

/**
 * These alphas reuse the DIM_ALPHA_PER_LAYER constants that getDimPerLayer returns, so Compose
 * scrims and that value match in each mode.
 */
private val scrimBackground = Color.Black.copy(alpha = Constants.DIM_ALPHA_PER_LAYER_LIGHT)
private val scrimBackgroundDark = Color.Black.copy(alpha = Constants.DIM_ALPHA_PER_LAYER_DARK)

private val imageSecondary = Color(0xFF9C9C9C)
private val imageSecondaryDark = Color(0xFFFFFFFF)


private val backgroundIntro = Color(0xFF1D9BF0)
private val darkTextColor = Color(0xFF4A4A4A)

/**
 * By value, the light scheme's edit background is dark with white text, while the dark scheme's
 * edit background is light with near-black text.
 */
private val backgroundEdit = Color(0xFF232938)
private val backgroundEditDark = Color(0xFFE1E1E1)
private val textEdit = Color(0xFFFFFFFF)
private val textEditDark = Color(0xFF262628)
private val lineEdit = Color(0xFF1A1E29)
private val lineEditDark = Color(0xFFB0B0B0)

/**
 * The unnamed arguments follow the ZentalinColors constructor order. DarkColorScheme uses the
 * same order, so each position pairs a light colour with its dark one.
 */
val LightColorScheme = ZentalinColors(
    ShiftColors(),
    dark,
    gray,
    gray,
    white,
    white,
    white,
    white,
    backgroundCardFooter,
    white,
    backgroundSecondary,
    backgroundSecondary,
    dark,
    loadingLightGray,
    backgroundIntro,
    buttonPositive,
    buttonIllustration,
    white,
    lightGray,
    buttonSearch,
    line,
    shadowLine,
    hintColorCard,
    scrimBackground,
    imageSecondary,
    textFontIcon = darkTextColor,
    backgroundEdit = backgroundEdit,
    textEdit = textEdit,
    lineEdit = lineEdit,
)

/**
 * Where the light scheme passes shadowLine, this one passes Color.Transparent, so that slot draws
 * nothing in dark mode; the near-white backgroundImageButtonDark fills the slot where the light
 * scheme passes dark.
 */
val DarkColorScheme = ZentalinColors(
    ShiftColors(),
    white,
    white,
    gray,
    white,
    dark,
    backgroundDark,
    backgroundCardDark,
    backgroundCardDark,
    backgroundPopoverDark,
    backgroundSecondaryDark,
    backgroundSecondaryDark,
    backgroundImageButtonDark,
    loadingDarkGray,
    backgroundIntro,
    buttonPositive,
    buttonIllustration,
    backgroundCardDark,
    buttonNegativeDark,
    buttonSearchDark,
    lineDark,
    Color.Transparent,
    hintColorCardDark,
    scrimBackgroundDark,
    imageSecondaryDark,
    textFontIcon = white,
    backgroundEdit = backgroundEditDark,
    textEdit = textEditDark,
    lineEdit = lineEditDark,
)

/**
 * Being static, a change in the provided scheme recomposes all content under the provider instead
 * of tracking single readers, which fits a value that changes only with the theme.
 */
val LocalZentalinColors: ProvidableCompositionLocal<ZentalinColors> = staticCompositionLocalOf {
    LightColorScheme
}
