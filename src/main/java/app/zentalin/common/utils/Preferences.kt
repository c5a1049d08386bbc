package app.zentalin.common.utils

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Reading this with no provider above it throws instead of giving a default.
 */
public val LocalPreferences: ProvidableCompositionLocal<Preferences> = compositionLocalOf { error("Preferences were not provided") }
