/*
 * Holds the integer ids of style resources, which can be applied as themes through calls such as
 * setTheme or a ContextThemeWrapper.
 */
package com.google.android.libraries.places;

public abstract class R$style {
    public static int PlacesAutocompleteFullscreen = 0x7f150180;
    public static int PlacesAutocompleteOverlay = 0x7f150181;
    public static int PlacesMaterialTheme = 0x7f150182;
}
