package app.zentalin.common.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * With no provider, falls back to ZentalinShadows built with its default arguments.
 */
val LocalZentalinShadows = staticCompositionLocalOf { ZentalinShadows() }
