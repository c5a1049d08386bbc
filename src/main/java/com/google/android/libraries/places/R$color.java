/*
 * Holds the integer ids of color resources, each read through a color lookup such as
 * ContextCompat.getColor or Resources.getColor.
 */
package com.google.android.libraries.places;

/**
 * Unlike R$attr, these ids name color resources directly, so a lookup needs no theme attribute
 * step. The fields are non-final, so they cannot be switch case labels.
 */
public abstract class R$color {
    public static int place_details_attribution_color_black = 0x7f0604ef;
    public static int place_details_attribution_color_gray = 0x7f0604f0;
    public static int place_details_attribution_color_white = 0x7f0604f1;
    public static int places_autocomplete_prediction_primary_text_highlight = 0x7f0604f7;
    /**
     * This is a different id from R$attr.placesColorNeutralContainer. Here 0x7f0604fe names a
     * color resource, while 0x7f04047e names an attribute, and the two cannot be swapped in a
     * lookup.
     */
    public static int places_color_neutral_container = 0x7f0604fe;
    public static int places_color_on_neutral_container = 0x7f060500;
    public static int places_color_on_primary_container = 0x7f060503;
    public static int places_color_on_secondary_container = 0x7f060504;
    public static int places_color_on_surface_variant = 0x7f060506;
    public static int places_text_black_alpha_60 = 0x7f060511;
    public static int places_text_black_alpha_87 = 0x7f060512;
    public static int places_text_white_alpha_60 = 0x7f060513;
    public static int places_text_white_alpha_87 = 0x7f060514;
}
