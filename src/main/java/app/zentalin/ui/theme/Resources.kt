package app.zentalin.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import app.zentalin.R

private val closeButton = R.drawable.card_close
private val closeButtonDark = R.drawable.card_close_dark

val LightResources = ZentalinResources(
    closeButton = closeButton,
    lineHeight = R.dimen.line_height,
)

/**
 * lineHeight holds a dimen resource id, not a size, and must be resolved before use.
 */
val DarkResources = ZentalinResources(
    closeButton = closeButtonDark,
    lineHeight = R.dimen.line_height_dark,
)

/**
 * The light resources are the default when no provider supplies a value.
 */
internal val LocalZentalinResources = staticCompositionLocalOf { LightResources }
