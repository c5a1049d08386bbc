package app.zentalin.ui.theme

import androidx.compose.runtime.Composable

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
