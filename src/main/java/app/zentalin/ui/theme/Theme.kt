package app.zentalin.ui.theme

import android.util.Log
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import app.zentalin.util.Preferences

/** Helper for easier access to the current theme's data. */
public object Theme {

    /**
     * Retrieves the [ZentalinColors] from [LocalZentalinColors].
     */
    public val colors: ZentalinColors
        /**
         * Composable getter, usable only during composition. Reading .current makes the caller
         * recompose when the provided value changes.
         */
        @Composable get() = LocalZentalinColors.current

    /**
     * Retrieves the [ZentalinTypes] from [LocalZentalinTypes].
     */
    public val types: ZentalinTypes
        @Composable get() = LocalZentalinTypes.current

    /**
     * Retrieves the [ZentalinResources] from [LocalZentalinResources].
     */
    public val resources: ZentalinResources
        @Composable get() = LocalZentalinResources.current
}

/**
 * Every value below is picked from the same mode, so colors, resources, ripples and Material
 * colors never mix light and dark.
 */
@Composable
fun ZentalinTheme(
    mode: ThemeMode = determineThemeMode(),
    content: @Composable () -> Unit,
) {
    Log.d("ZentalinTheme -> ", "Theme mode changed to $mode")
    val colors = when (mode) {
        ThemeMode.Dark -> darkColorScheme
        ThemeMode.Light -> lightColorScheme
    }
    val resources = when (mode) {
        ThemeMode.Dark -> darkResources
        ThemeMode.Light -> lightResources
    }
    val ripples = when (mode) {
        ThemeMode.Dark -> darkRippleScheme
        ThemeMode.Light -> lightRippleScheme
    }
    // ThemeMode is sealed with two objects, so only Light reaches the else branch.
    val materialColors = when (mode) {
        ThemeMode.Dark -> colors.toDarkMaterialColors()
        else -> colors.toLightMaterialColors()
    }
    CompositionLocalProvider(
        LocalZentalinColors provides colors,
        LocalZentalinResources provides resources,
        LocalZentalinTypes provides Theme.types,
        LocalZentalinRipples provides ripples,
    ) {
        // MaterialTheme sits inside the provider so content sees both the Zentalin locals and
        // the Material ones.
        MaterialTheme(
            colorScheme = materialColors,
            typography = Theme.types.toMaterialTypography(),
        ) {
            content()
        }
    }
}

@Composable
fun determineThemeMode(): ThemeMode {
    val darkTheme = Preferences.get(LocalContext.current).darkTheme

    // 0 = always light, 1 = always dark, anything else follows the system setting
    return when (darkTheme) {
        0 -> ThemeMode.Light
        1 -> ThemeMode.Dark
        else -> if (isSystemInDarkTheme()) ThemeMode.Dark else ThemeMode.Light
    }
}
