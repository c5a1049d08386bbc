/*
 * Holds resource IDs, not loaded values, for the light and dark ZentalinResources, which differ
 * only in the close drawable and the line height dimension; LocalZentalinResources falls back to
 * the light set.
 */
package app.zentalin.common.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import app.zentalin.R

private val closeButton = R.drawable.card_close
private val closeButtonDark = R.drawable.card_close_dark


val LightResources = ZentalinResources(
    closeButton = closeButton,
    formBorderWidth = R.dimen.form_border_width,
    lineHeight = R.dimen.line_height
)

val DarkResources = ZentalinResources(
    closeButton = closeButtonDark,
    formBorderWidth = R.dimen.form_border_width,
    lineHeight = R.dimen.line_height_dark
)

val LocalZentalinResources: ProvidableCompositionLocal<ZentalinResources> = staticCompositionLocalOf {
    LightResources
}
