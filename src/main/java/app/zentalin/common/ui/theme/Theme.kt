/*
 * Exposes the Zentalin design tokens to composables by reading the composition locals that
 * ZentalinTheme provides, so each getter returns the nearest provided value; getColors alone picks
 * a scheme from a flag without needing composition.
 */
package app.zentalin.common.ui.theme

import androidx.compose.runtime.Composable

object Theme {
    val colors: ZentalinColors
        @Composable get() = LocalZentalinColors.current

    fun getColors(dark: Boolean): ZentalinColors = if (dark) DarkColorScheme else LightColorScheme

    val types: ZentalinTypes
        @Composable get() = LocalZentalinTypes.current

    val shapes: ZentalinShapes
        @Composable get() = LocalZentalinShapes.current

    val shadows: ZentalinShadows
        @Composable get() = LocalZentalinShadows.current

    val dimens: ZentalinDimens
        @Composable get() = LocalZentalinDimens.current

    val resources: ZentalinResources
        @Composable get() = LocalZentalinResources.current
}
