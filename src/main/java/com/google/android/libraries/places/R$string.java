/*
 * Holds the integer ids of string resources, read with Context.getString or Resources.getString,
 * with format arguments when a string has placeholders. All values share the 0x7f14 prefix and
 * rise in listing order, but with gaps. Entries run in name order rather than by meaning, so
 * related strings, such as weekdays or time units, never sit at predictable offsets from one
 * another.
 */
package com.google.android.libraries.places;

/**
 * The class is abstract and never instantiated. The fields are non-final, so they cannot be switch
 * case labels. Map each case to its string with if/else or a lookup table built from these fields.
 */
public abstract class R$string {
    /**
     * The autocomplete_ strings and the places_autocomplete_ strings are separate entries:
     * autocomplete_search_hint is 0x7f140108, while places_autocomplete_search_hint is 0x7f14042a.
     */
    public static int autocomplete_error_loading_results_message = 0x7f140106;
    public static int autocomplete_no_matching_results_for_query = 0x7f140107;
    public static int autocomplete_search_hint = 0x7f140108;
    /**
     * The connector type names are spread across the class by name: ccs_combo_1 is 0x7f14013c,
     * gb_t is 0x7f1401e3 and wall_outlet is 0x7f1404c9. Any mapping from a connector case to a
     * string must list each field explicitly.
     */
    public static int ccs_combo_1_ev_connector_type = 0x7f14013c;
    public static int ccs_combo_2_ev_connector_type = 0x7f14013d;
    public static int chademo_ev_connector_type = 0x7f14013e;
    public static int ev_charger_connectors_available = 0x7f1401af;
    public static int ev_charger_connectors_available_content_description = 0x7f1401b0;
    public static int ev_charger_max_charge_rate_kw = 0x7f1401b1;
    /**
     * This string shares its name with R$id.fuel_price, but the values differ (0x7f1401dd here,
     * 0x7f0b0208 there). Passing one where the other is expected looks up the wrong resource type.
     */
    public static int fuel_price = 0x7f1401dd;
    public static int fuel_price_updated_over_24_hours_ago = 0x7f1401de;
    /**
     * The fuel type strings sort as diesel, midgrade, premium, regular (0x7f1401df to 0x7f1401e2).
     * That is name order, so map each fuel grade to its field.
     */
    public static int fuel_type_diesel = 0x7f1401df;
    public static int fuel_type_midgrade = 0x7f1401e0;
    public static int fuel_type_premium = 0x7f1401e1;
    public static int fuel_type_regular = 0x7f1401e2;
    public static int gb_t_ev_connector_type = 0x7f1401e3;
    public static int hide_weekly_hours_content_description = 0x7f1401f1;
    public static int j1772_ev_connector_type = 0x7f140224;
    public static int nacs_outlet_ev_connector_type = 0x7f140315;
    public static int place_details_about_accessibility = 0x7f1403ad;
    public static int place_details_about_amenities = 0x7f1403ae;
    public static int place_details_about_children = 0x7f1403af;
    public static int place_details_about_known_for = 0x7f1403b0;
    public static int place_details_about_offerings = 0x7f1403b1;
    public static int place_details_about_parking = 0x7f1403b2;
    public static int place_details_about_payments = 0x7f1403b3;
    public static int place_details_about_pets = 0x7f1403b4;
    public static int place_details_about_popular_for = 0x7f1403b5;
    public static int place_details_about_service_options = 0x7f1403b6;
    public static int place_details_about_tab_name = 0x7f1403b7;
    public static int place_details_accessibility_entrance = 0x7f1403b8;
    public static int place_details_accessibility_parking_lot = 0x7f1403b9;
    public static int place_details_accessibility_restroom = 0x7f1403ba;
    public static int place_details_accessibility_seating = 0x7f1403bb;
    public static int place_details_amenities_restroom = 0x7f1403bd;
    public static int place_details_call_button_label = 0x7f1403be;
    public static int place_details_call_content_description = 0x7f1403bf;
    public static int place_details_children_good_for_kids = 0x7f1403c0;
    public static int place_details_children_kids_menu = 0x7f1403c1;
    public static int place_details_curbside_pickup_service_option = 0x7f1403c3;
    /**
     * The weekday strings run friday, monday, saturday, sunday, thursday, tuesday, wednesday
     * (0x7f1403c4 to 0x7f1403ca). For example, monday + 1 gives 0x7f1403c6, which is saturday, not
     * tuesday. A weekday index must go through an explicit array of these fields.
     */
    public static int place_details_day_of_week_friday = 0x7f1403c4;
    public static int place_details_day_of_week_monday = 0x7f1403c5;
    public static int place_details_day_of_week_saturday = 0x7f1403c6;
    public static int place_details_day_of_week_sunday = 0x7f1403c7;
    public static int place_details_day_of_week_thursday = 0x7f1403c8;
    public static int place_details_day_of_week_tuesday = 0x7f1403c9;
    public static int place_details_day_of_week_wednesday = 0x7f1403ca;
    public static int place_details_delivery_service_option = 0x7f1403cb;
    public static int place_details_dine_in_service_option = 0x7f1403cc;
    public static int place_details_directions_button_label = 0x7f1403cd;
    public static int place_details_directions_content_description = 0x7f1403ce;
    public static int place_details_image_content_description = 0x7f1403d1;
    public static int place_details_known_for_groups = 0x7f1403d2;
    public static int place_details_known_for_live_music = 0x7f1403d3;
    public static int place_details_known_for_sports = 0x7f1403d4;
    public static int place_details_maps_button_a11y_label = 0x7f1403d8;
    public static int place_details_maps_button_label = 0x7f1403d9;
    /**
     * Each of the next open and close times has two forms, one with _and_day and one without. They
     * are distinct ids, so code must choose between them itself.
     */
    public static int place_details_next_close_time = 0x7f1403db;
    public static int place_details_next_close_time_and_day = 0x7f1403dc;
    public static int place_details_next_open_time = 0x7f1403dd;
    public static int place_details_next_open_time_and_day = 0x7f1403de;
    public static int place_details_no_reviews = 0x7f1403df;
    public static int place_details_offerings_beer = 0x7f1403e0;
    public static int place_details_offerings_cocktails = 0x7f1403e1;
    public static int place_details_offerings_coffee = 0x7f1403e2;
    public static int place_details_offerings_vegetarian_options = 0x7f1403e3;
    public static int place_details_offerings_wine = 0x7f1403e4;
    public static int place_details_open_in_maps = 0x7f1403e6;
    /**
     * The five opening status strings are separate entries, 0x7f1403e7 to 0x7f1403eb. Each status
     * case needs its own branch.
     */
    public static int place_details_opening_status_closed = 0x7f1403e7;
    public static int place_details_opening_status_open = 0x7f1403e8;
    public static int place_details_opening_status_open_24_hours = 0x7f1403e9;
    public static int place_details_opening_status_open_permanently_closed = 0x7f1403ea;
    public static int place_details_opening_status_open_temporarily_closed = 0x7f1403eb;
    public static int place_details_outdoor_seating_service_option = 0x7f1403ec;
    public static int place_details_overview_tab_name = 0x7f1403ed;
    public static int place_details_parking_free_garage_parking = 0x7f1403ee;
    public static int place_details_parking_free_parking_lot = 0x7f1403ef;
    public static int place_details_parking_free_street_parking = 0x7f1403f0;
    public static int place_details_parking_paid_garage_parking = 0x7f1403f1;
    public static int place_details_parking_paid_parking_lot = 0x7f1403f2;
    public static int place_details_parking_paid_street_parking = 0x7f1403f3;
    public static int place_details_parking_valet = 0x7f1403f4;
    public static int place_details_payments_cash_only = 0x7f1403f5;
    public static int place_details_payments_credit_cards = 0x7f1403f6;
    public static int place_details_payments_debit_cards = 0x7f1403f7;
    public static int place_details_payments_nfc = 0x7f1403f8;
    public static int place_details_pets_dogs = 0x7f1403f9;
    public static int place_details_popular_for_breakfast = 0x7f1403fc;
    public static int place_details_popular_for_brunch = 0x7f1403fd;
    public static int place_details_popular_for_dessert = 0x7f1403fe;
    public static int place_details_popular_for_dinner = 0x7f1403ff;
    public static int place_details_popular_for_lunch = 0x7f140400;
    /**
     * price_level_1 to price_level_4 are currently consecutive (0x7f140401 to 0x7f140404). Since
     * the fields are not final, index them through an explicit array rather than by adding a level
     * to price_level_1.
     */
    public static int place_details_price_level_1 = 0x7f140401;
    public static int place_details_price_level_2 = 0x7f140402;
    public static int place_details_price_level_3 = 0x7f140403;
    public static int place_details_price_level_4 = 0x7f140404;
    /**
     * The two price range strings are distinct from each other and from the four price levels.
     */
    public static int place_details_price_range = 0x7f140405;
    public static int place_details_price_range_no_upper_bound = 0x7f140406;
    public static int place_details_review_count = 0x7f140408;
    public static int place_details_reviews_tab_name = 0x7f140409;
    public static int place_details_see_original = 0x7f14040a;
    public static int place_details_takeout_service_option = 0x7f14040c;
    public static int place_details_takes_reservations_service_option = 0x7f14040d;
    /**
     * Midnight and noon have their own strings, apart from any formatted time.
     */
    public static int place_details_time_midnight = 0x7f14040e;
    public static int place_details_time_noon = 0x7f14040f;
    public static int place_details_view_review_author_content_description = 0x7f140411;
    public static int place_details_visited_text = 0x7f140412;
    public static int place_details_website_button_label = 0x7f140413;
    public static int place_details_website_content_description = 0x7f140414;
    public static int place_search_loading_failed = 0x7f140422;
    public static int place_search_no_places_to_display = 0x7f140423;
    public static int place_widgets_legal_disclosures_icon_a11y_label = 0x7f140425;
    public static int places_autocomplete_no_results_for_query = 0x7f140429;
    public static int places_autocomplete_search_hint = 0x7f14042a;
    /**
     * The last-updated strings sort as days, hours, minutes, now (0x7f14042c to 0x7f14042f). That
     * is name order, not unit size, so choose by the unit, not by offset.
     */
    public static int places_ev_charging_last_updated_days = 0x7f14042c;
    public static int places_ev_charging_last_updated_hours = 0x7f14042d;
    public static int places_ev_charging_last_updated_minutes = 0x7f14042e;
    public static int places_ev_charging_last_updated_now = 0x7f14042f;
    public static int places_search_error = 0x7f140432;
    /**
     * The four review order strings run highest rating, lowest rating, most relevant, newest
     * (0x7f140433 to 0x7f140436). Map each sort option to its field.
     */
    public static int places_search_reviews_ordered_by_highest_rating = 0x7f140433;
    public static int places_search_reviews_ordered_by_lowest_rating = 0x7f140434;
    public static int places_search_reviews_ordered_by_most_relevant = 0x7f140435;
    public static int places_search_reviews_ordered_by_newest = 0x7f140436;
    public static int show_weekly_hours_content_description = 0x7f140497;
    /**
     * stale_fuel_price (0x7f1404a0) and fuel_price_updated_over_24_hours_ago (0x7f1401de) are
     * different entries.
     */
    public static int stale_fuel_price = 0x7f1404a0;
    public static int tesla_ev_connector_type = 0x7f1404b1;
    public static int type_2_ev_connector_type = 0x7f1404bf;
    public static int unknown_ev_connector_type = 0x7f1404c0;
    /**
     * This is the last string in the class, 0x7f1404c9.
     */
    public static int wall_outlet_ev_connector_type = 0x7f1404c9;
}
