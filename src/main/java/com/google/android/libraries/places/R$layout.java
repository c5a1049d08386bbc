/*
 * Holds the integer ids of layout resources, passed to LayoutInflater.inflate to build a view tree
 * whose views are then found with the ids in R$id.
 */
package com.google.android.libraries.places;

/**
 * The values have gaps: autocomplete_fullscreen is 0x7f0e0028 and autocomplete_prediction_item is
 * 0x7f0e002b, so layouts are chosen by naming fields, never by arithmetic. inflate(id, parent,
 * false) returns the layout's root without attaching it. With true, it attaches the layout to the
 * parent and returns the parent. The fields are non-final, so they cannot be switch case labels.
 */
public abstract class R$layout {
    public static int about_tab_feature = 0x7f0e001c;
    public static int about_tab_section_title = 0x7f0e001d;
    public static int autocomplete_activity = 0x7f0e0027;
    public static int autocomplete_fullscreen = 0x7f0e0028;
    /**
     * autocomplete_prediction_item (0x7f0e002b) and places_autocomplete_prediction (0x7f0e0106)
     * are two separate layouts.
     */
    public static int autocomplete_prediction_item = 0x7f0e002b;
    public static int cma_dialog = 0x7f0e0043;
    public static int ev_charging_option_item = 0x7f0e0078;
    public static int expanded_open_hours_item = 0x7f0e007a;
    public static int fuel_option_item = 0x7f0e007d;
    public static int legal_disclosures_dialog = 0x7f0e008b;
    public static int no_gmm_or_browser_dialog = 0x7f0e00de;
    public static int page_indicator = 0x7f0e00e7;
    public static int photo_viewer_fragment = 0x7f0e00ec;
    public static int place_details_about_fragment = 0x7f0e00f2;
    public static int place_details_compact_horizontal_fragment = 0x7f0e00f4;
    public static int place_details_compact_vertical_fragment = 0x7f0e00f5;
    public static int place_details_overview_fragment = 0x7f0e00f8;
    public static int place_details_reviews_fragment = 0x7f0e00f9;
    public static int place_details_reviews_item = 0x7f0e00fa;
    public static int place_details_vertical_fragment = 0x7f0e00fb;
    public static int place_search_horizontal_fragment = 0x7f0e00fd;
    public static int place_search_vertical_fragment = 0x7f0e00fe;
    public static int places_autocomplete_activity = 0x7f0e00ff;
    public static int places_autocomplete_fragment = 0x7f0e0100;
    public static int places_autocomplete_impl_fragment_fullscreen = 0x7f0e0102;
    public static int places_autocomplete_impl_fragment_overlay = 0x7f0e0103;
    public static int places_autocomplete_prediction = 0x7f0e0106;
    public static int places_lightbox_activity = 0x7f0e0107;
    public static int rating_stars_view = 0x7f0e0108;
}
