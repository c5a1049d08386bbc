/*
 * Builds the Glance text styles the widgets share, which differ only in weight. The regular and
 * bold styles use the SansSerif family, while the medium style names the sans-serif-medium family
 * as well as setting FontWeight.Medium. Colour and size are required, and textAlign defaults to
 * null.
 */
package app.zentalin.common.ui.widget

import androidx.compose.ui.unit.TextUnit
import androidx.glance.text.FontFamily
import androidx.glance.text.FontWeight
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

internal fun widgetRegularTextStyle(
    color: ColorProvider,
    fontSize: TextUnit,
    textAlign: TextAlign? = null,
): TextStyle = TextStyle(
    color = color,
    fontSize = fontSize,
    fontWeight = FontWeight.Normal,
    textAlign = textAlign,
    fontFamily = FontFamily.SansSerif,
)

/**
 * The owner footer uses this style at 12 sp with the secondary text colour.
 */
internal fun widgetMediumTextStyle(
    color: ColorProvider,
    fontSize: TextUnit,
    textAlign: TextAlign? = null,
): TextStyle = TextStyle(
    color = color,
    fontSize = fontSize,
    fontWeight = FontWeight.Medium,
    textAlign = textAlign,
    fontFamily = FontFamily("sans-serif-medium"),
)

internal fun widgetBoldTextStyle(
    color: ColorProvider,
    fontSize: TextUnit,
    textAlign: TextAlign? = null,
): TextStyle = TextStyle(
    color = color,
    fontSize = fontSize,
    fontWeight = FontWeight.Bold,
    textAlign = textAlign,
    fontFamily = FontFamily.SansSerif,
)
