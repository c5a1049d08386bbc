/*
 * Holds the integer ids of drawable resources, loaded through calls such as
 * ContextCompat.getDrawable or set on an ImageView by id.
 */
package com.google.android.libraries.places;

/**
 * The fields are non-final static ints. They cannot be switch case labels and are read at run
 * time, so compare them with if/else.
 */
public abstract class R$drawable {
    public static int about_tab_horizontal_divider = 0x7f080090;
    public static int gs_call_fill1_vd_24 = 0x7f080180;
    public static int gs_directions_fill1_vd_20 = 0x7f080185;
    public static int gs_public_vd_24 = 0x7f08018e;
    public static int location_on_icon = 0x7f080210;
    public static int open_in_new = 0x7f0802a1;
    public static int place_details_image_loading_background = 0x7f0802b0;
    public static int place_details_placeholder_horizontal = 0x7f0802b1;
    public static int place_details_placeholder_vertical = 0x7f0802b2;
    public static int places_widgets_circle_primary_button_background = 0x7f0802bd;
    public static int places_widgets_circle_secondary_button_background = 0x7f0802be;
    public static int places_widgets_primary_button_background = 0x7f0802c0;
    public static int places_widgets_secondary_button_background = 0x7f0802c1;
    /**
     * The empty, full and half star ids are 0x7f0802d4, 0x7f0802d5 and 0x7f0802d6, ordered by name
     * rather than by fill. Code that picks a star for each rating step should map each case to its
     * own field, not to an offset from one of them.
     */
    public static int ratings_empty_star = 0x7f0802d4;
    public static int ratings_full_star = 0x7f0802d5;
    public static int ratings_half_star = 0x7f0802d6;
    public static int review_author_image_placeholder = 0x7f0802e2;
}
