/*
 * Reads the pastel theme flag from the app module's preferences during composition, throwing
 * IllegalStateException when either is missing.
 */
package app.zentalin.common.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.zentalin.main.di.LocalAppModule

@Composable
fun rememberUsePastelColors(): Boolean {
    // The remembered value is keyed on the flag itself, so it is recomputed whenever pastelTheme
    // changes.
    return LocalAppModule.current?.preferences?.let { preferences ->
        remember(preferences.pastelTheme) { preferences.pastelTheme }
    } ?: error("Cannot find preferences")
}
