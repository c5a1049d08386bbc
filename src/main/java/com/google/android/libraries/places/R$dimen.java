/*
 * Holds the integer ids of dimension resources, read through Resources calls such as getDimension
 * or getDimensionPixelSize.
 */
package com.google.android.libraries.places;

/**
 * The values are not contiguous: gmp_sys_measurement_icon_size_small is 0x7f0700d4 and the next
 * field is 0x7f0700d8. Never derive one id from another by adding an offset; name each field
 * directly. The fields are non-final, so they cannot be switch case labels.
 */
public abstract class R$dimen {
    public static int gmp_sys_measurement_icon_size_small = 0x7f0700d4;
    public static int gmp_sys_measurement_spacing_large = 0x7f0700d8;
    public static int gmp_sys_measurement_spacing_medium = 0x7f0700d9;
    public static int gmp_sys_shape_corner_medium_corner_size = 0x7f0700e0;
    public static int main_action_button_icon_padding = 0x7f0703bc;
    public static int main_action_button_icon_size = 0x7f0703bd;
    public static int place_details_widget_full_button_horizontal_padding = 0x7f0704e0;
    public static int place_details_widget_full_button_vertical_padding = 0x7f0704e1;
    public static int place_details_widget_inline_button_min_height = 0x7f0704e2;
    public static int place_search_horizontal_card_width = 0x7f0704e4;
    public static int place_search_image_size_large = 0x7f0704e5;
    public static int place_search_image_size_medium = 0x7f0704e6;
    public static int place_search_image_size_small = 0x7f0704e7;
    public static int place_widget_border_width = 0x7f0704e9;
    public static int places_autocomplete_vertical_dropdown = 0x7f0704f8;
}
