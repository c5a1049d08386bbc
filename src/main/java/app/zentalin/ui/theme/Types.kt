package app.zentalin.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Static local: a new value recomposes the whole providing subtree. Without a provider, readers
 * get a fresh ZentalinTypes.
 */
val LocalZentalinTypes = staticCompositionLocalOf { ZentalinTypes() }
