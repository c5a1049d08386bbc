/*
 * Wraps screen content in the app theme for the given mode, which defaults to
 * determineThemeMode(). ProvideAppModule is nested inside the theme, so the content composes
 * within both.
 */
package app.zentalin.common.ui.compose

import androidx.compose.runtime.Composable
import app.zentalin.common.ui.theme.ZentalinTheme
import app.zentalin.common.ui.theme.ThemeMode
import app.zentalin.common.ui.theme.determineThemeMode
import app.zentalin.main.di.ProvideAppModule

@Composable
fun ZentalinScreen(
  mode: ThemeMode = determineThemeMode(),
  content: @Composable () -> Unit
) {
  ZentalinTheme(mode) {
    ProvideAppModule {
      content()
    }
  }
}
