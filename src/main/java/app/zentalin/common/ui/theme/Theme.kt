package app.zentalin.common.ui.theme

import androidx.compose.runtime.Composable

/**
 * The getters read the current composition locals, so they work only during composition; getColors
 * needs no composition.
 */
object Theme {
    val colors: ZentalinColors
        @Composable get() = localZentalinColors.current

    fun getColors(dark: Boolean): ZentalinColors = if (dark) darkColorScheme else lightColorScheme

    val types: ZentalinTypes
        @Composable get() = localZentalinTypes.current

    val shapes: ZentalinShapes
        @Composable get() = localZentalinShapes.current

    val shadows: ZentalinShadows
        @Composable get() = localZentalinShadows.current

    val dimens: ZentalinDimens
        @Composable get() = localZentalinDimens.current

    val resources: ZentalinResources
        @Composable get() = localZentalinResources.current
}
