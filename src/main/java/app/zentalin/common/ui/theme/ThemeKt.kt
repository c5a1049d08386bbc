/*
 * Chooses a light or dark theme and installs it for a composable subtree. ZentalinTheme maps the
 * mode to Zentalin colors, resources, ripples and matching Material colors, provides them as
 * composition locals, then wraps content in MaterialTheme so Material components and Theme getters
 * agree. When no mode is passed, determineThemeMode resolves it from the stored preference,
 * falling back to the system setting.
 */
package app.zentalin.common.ui.theme

import android.util.Log
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import app.zentalin.common.ui.theme.ThemeMode.Dark
import app.zentalin.common.ui.theme.ThemeMode.Light
import app.zentalin.common.utils.Preferences

@Composable
fun ZentalinTheme(
    mode: ThemeMode = determineThemeMode(),
    content: @Composable () -> Unit
) {
    Log.d("ZentalinTheme -> ", "Theme mode changed to $mode")

    val colors = when (mode) {
        Dark -> DarkColorScheme
        Light -> LightColorScheme
    }
    val resources = when (mode) {
        Dark -> DarkResources
        Light -> LightResources
    }
    val ripple = when (mode) {
        Dark -> DarkRippleScheme
        Light -> LightRippleScheme
    }


    var materialColors: androidx.compose.material3.ColorScheme


    when (mode) {
        Dark -> {
            materialColors = DarkColorScheme.toDarkMaterialColors()
        }

        Light -> {
            materialColors = LightColorScheme.toLightMaterialColors()
        }
    }

    // Types, shapes, shadows and dimens are read through Theme from the enclosing composition and
    // provided again unchanged; only colors, resources and ripples vary with mode.
    CompositionLocalProvider(
        LocalZentalinColors provides colors,
        LocalZentalinResources provides resources,
        LocalZentalinTypes provides Theme.types,
        LocalZentalinRipples provides ripple,
        LocalZentalinShapes provides Theme.shapes,
        LocalZentalinShadows provides Theme.shadows,
        LocalZentalinDimens provides Theme.dimens,
    ) {
        MaterialTheme(
            colorScheme = materialColors,
            typography = Theme.types.toMaterialTypography()
        ) {
            content()
        }
    }
}

@Composable
fun determineThemeMode(): ThemeMode {
    // A stored value of 0 forces Light, 1 forces Dark; anything else follows the system dark
    // setting.
    return when (Preferences.get(LocalContext.current).darkTheme) {
        (0) -> Light
        (1) -> Dark
        else -> {
            if (isSystemInDarkTheme()) Dark else Light
        }
    }
}
