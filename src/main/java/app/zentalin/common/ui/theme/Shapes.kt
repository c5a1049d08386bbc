package app.zentalin.common.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * With no provider, falls back to ZentalinShapes built with its default arguments.
 */
val LocalZentalinShapes = staticCompositionLocalOf { ZentalinShapes() }
