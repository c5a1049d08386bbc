/*
 * Holds the integer ids of plural string resources, read with Resources.getQuantityString, which
 * picks the wording form for a given count.
 */
package com.google.android.libraries.places;

public abstract class R$plurals {
    public static int place_details_photo_count = 0x7f120014;
    public static int place_details_ratings_content_description = 0x7f120015;
    public static int place_details_review_count_a11y_label = 0x7f120016;
    public static int places_autocomplete_predictions_available = 0x7f120017;
}
