/*
 * Holds the integer ids that tag views, and possibly menu items, inside the layouts, one public
 * static field per name. Code finds a tagged view with findViewById on an inflated root, or
 * compares the id with View.getId or MenuItem.getItemId in a listener. All values share the 0x7f0b
 * prefix and rise in listing order, but with gaps between many neighbours. Because the fields are
 * not final, they work only as run-time values and never as switch case labels.
 */
package com.google.android.libraries.places;

/**
 * The class is abstract and never instantiated. The fields can be assigned, so treat them as
 * read-only. A lookup such as findViewById returns null when the root it searches holds no view
 * with that id, so check the result whenever a layout may lack the view.
 */
public abstract class R$id {
    /**
     * There are gaps between neighbours: about_ai_summary is 0x7f0b0025 and about_reviews_icon is
     * 0x7f0b0027. No id can be computed from another.
     */
    public static int about_ai_summary = 0x7f0b0025;
    public static int about_reviews_icon = 0x7f0b0027;
    public static int about_these_results_container = 0x7f0b002a;
    public static int about_these_results_link = 0x7f0b002b;
    public static int about_these_results_link_icon = 0x7f0b002c;
    public static int address_icon = 0x7f0b0072;
    public static int address_text = 0x7f0b0073;
    public static int attribution_footer_flow = 0x7f0b00a1;
    public static int author_attribution = 0x7f0b00a2;
    public static int author_image = 0x7f0b00a3;
    public static int author_name = 0x7f0b00a4;
    /**
     * The ids prefixed autocomplete_ and the similarly named ones prefixed places_autocomplete_
     * are separate values, for example 0x7f0b00ad here and 0x7f0b0389 for
     * places_autocomplete_back_button. Searching with one in a layout that declares only the other
     * finds nothing and returns null.
     */
    public static int autocomplete_back_image_button = 0x7f0b00ad;
    public static int autocomplete_clear_image_button = 0x7f0b00ae;
    public static int autocomplete_content = 0x7f0b00af;
    public static int autocomplete_disclosure_icon = 0x7f0b00b0;
    public static int autocomplete_google_maps_attribution_image = 0x7f0b00b1;
    public static int autocomplete_google_maps_attribution_image_container = 0x7f0b00b2;
    public static int autocomplete_google_maps_attribution_image_separator = 0x7f0b00b3;
    public static int autocomplete_message_container = 0x7f0b00b4;
    public static int autocomplete_message_text_view = 0x7f0b00b5;
    public static int autocomplete_prediction_list = 0x7f0b00b7;
    public static int autocomplete_prediction_primary_text = 0x7f0b00b9;
    public static int autocomplete_prediction_secondary_text = 0x7f0b00ba;
    public static int autocomplete_search_bar_edit_text = 0x7f0b00bc;
    public static int blurred_background_image = 0x7f0b00ce;
    public static int chargers_available = 0x7f0b0108;
    public static int chargers_available_card = 0x7f0b0109;
    /**
     * A single generic id such as close_button may appear in more than one layout. Always search
     * from the root of the layout in question so the lookup finds the intended view.
     */
    public static int close_button = 0x7f0b0112;
    public static int cma_alert_ok = 0x7f0b0115;
    public static int cma_details_description = 0x7f0b0116;
    public static int cma_details_link = 0x7f0b0117;
    public static int cma_details_title = 0x7f0b0118;
    public static int connector_name = 0x7f0b0121;
    public static int consumer_alert = 0x7f0b0124;
    public static int consumer_alert_details = 0x7f0b0125;
    public static int consumer_alert_overview = 0x7f0b0126;
    public static int corner_action_buttons_container = 0x7f0b012e;
    public static int day_of_week_timings = 0x7f0b0145;
    public static int ev_chargers_availability_last_updated = 0x7f0b01dd;
    public static int ev_charging_options = 0x7f0b01df;
    public static int expand_open_hours = 0x7f0b01e7;
    public static int expanded_open_hours = 0x7f0b01e9;
    public static int feature_name = 0x7f0b01eb;
    public static int features_list = 0x7f0b01ec;
    public static int fuel_options = 0x7f0b0207;
    public static int fuel_price = 0x7f0b0208;
    public static int fuel_type = 0x7f0b0209;
    public static int gen_ai_disclosure = 0x7f0b020b;
    public static int gen_ai_options_button = 0x7f0b020c;
    public static int gen_ai_summary = 0x7f0b020d;
    public static int gen_ai_summary_container = 0x7f0b020e;
    public static int google_maps_attribution = 0x7f0b0214;
    public static int google_maps_logo = 0x7f0b0215;
    public static int image_loading_failure = 0x7f0b0241;
    public static int legal_disclosures_icon = 0x7f0b0267;
    public static int legal_disclosures_ok = 0x7f0b0268;
    public static int list_item_icon = 0x7f0b0272;
    public static int list_item_icon_container = 0x7f0b0274;
    public static int loading_failed_message = 0x7f0b0275;
    public static int loading_failed_ui = 0x7f0b0276;
    public static int loading_indicator = 0x7f0b0277;
    public static int main_action_buttons_container = 0x7f0b0283;
    public static int main_action_buttons_flow = 0x7f0b0284;
    public static int max_charge_rate = 0x7f0b029f;
    public static int more_button = 0x7f0b02b6;
    /**
     * next_image_button (0x7f0b02ee) and previous_image_button (0x7f0b03a3) are far apart. A
     * shared click listener must compare getId with each field.
     */
    public static int next_image_button = 0x7f0b02ee;
    public static int next_open_or_close_time = 0x7f0b02ef;
    public static int no_browser_error_ok = 0x7f0b02f2;
    public static int open_hours_icon = 0x7f0b0301;
    public static int open_in_maps = 0x7f0b0302;
    public static int open_in_maps_icon_measurement = 0x7f0b0303;
    /**
     * An id can tag a menu item as well as a view. When it tags an item, MenuItem.getItemId
     * returns it, and an if/else on these fields picks the branch, since a switch on them does not
     * compile.
     */
    public static int open_in_maps_menu_option = 0x7f0b0304;
    public static int open_photo_in_maps = 0x7f0b0307;
    public static int open_status = 0x7f0b031a;
    public static int open_status_and_time_spacer = 0x7f0b031b;
    public static int phone_icon = 0x7f0b0345;
    public static int phone_text = 0x7f0b0346;
    public static int photo_pager = 0x7f0b0347;
    public static int photo_viewer_image = 0x7f0b0348;
    public static int place_address = 0x7f0b034d;
    public static int place_collage_card = 0x7f0b0357;
    public static int place_collage_error = 0x7f0b0358;
    public static int place_details_attribution = 0x7f0b035a;
    public static int place_details_compact_horizontal_card = 0x7f0b035b;
    public static int place_details_compact_layout = 0x7f0b035c;
    public static int place_details_compact_vertical_card = 0x7f0b035d;
    public static int place_details_lightbox_hint_badge = 0x7f0b035e;
    public static int place_highlight_scrim = 0x7f0b0361;
    /**
     * place_image, place_image2 and place_image3 happen to be consecutive (0x7f0b0362 to
     * 0x7f0b0364). However, place_image_card2 is 0x7f0b0366, after place_image_container and a
     * skipped value. Name each id rather than counting from the first.
     */
    public static int place_image = 0x7f0b0362;
    public static int place_image2 = 0x7f0b0363;
    public static int place_image3 = 0x7f0b0364;
    public static int place_image_card2 = 0x7f0b0366;
    public static int place_image_card3 = 0x7f0b0367;
    public static int place_image_card_number_of_photos = 0x7f0b0368;
    public static int place_image_card_number_of_photos_text = 0x7f0b0369;
    public static int place_image_container = 0x7f0b036a;
    public static int place_name = 0x7f0b036b;
    public static int place_next_open_or_close_time = 0x7f0b036c;
    public static int place_open_status = 0x7f0b036d;
    public static int place_open_status_and_time_spacer = 0x7f0b036e;
    public static int place_price = 0x7f0b036f;
    public static int place_price_a11y_spacer = 0x7f0b0370;
    public static int place_rating = 0x7f0b0371;
    public static int place_rating_container = 0x7f0b0372;
    public static int place_rating_count = 0x7f0b0373;
    public static int place_search_attribution_container_bottom = 0x7f0b0375;
    public static int place_search_attribution_container_top = 0x7f0b0376;
    public static int place_search_border_bottom = 0x7f0b0377;
    public static int place_search_disclosure_icon = 0x7f0b0378;
    public static int place_search_disclosure_icon_image = 0x7f0b0379;
    public static int place_search_google_maps_attribution_image = 0x7f0b037a;
    public static int place_search_horizontal_bottom_gap = 0x7f0b037b;
    public static int place_search_horizontal_top_gap = 0x7f0b037d;
    public static int place_search_list_recycler_view = 0x7f0b037e;
    public static int place_search_text_bottom = 0x7f0b0380;
    public static int place_search_text_top = 0x7f0b0381;
    public static int place_summary = 0x7f0b0383;
    public static int place_type = 0x7f0b0384;
    public static int place_type_price_spacer = 0x7f0b0386;
    public static int place_wheelchair_icon_label = 0x7f0b0387;
    public static int places_autocomplete_back_button = 0x7f0b0389;
    public static int places_autocomplete_clear_button = 0x7f0b038a;
    public static int places_autocomplete_content = 0x7f0b038b;
    public static int places_autocomplete_error_message = 0x7f0b038c;
    public static int places_autocomplete_list = 0x7f0b038d;
    public static int places_autocomplete_powered_by_google = 0x7f0b038e;
    public static int places_autocomplete_powered_by_google_separator = 0x7f0b038f;
    public static int places_autocomplete_prediction_primary_text = 0x7f0b0390;
    public static int places_autocomplete_prediction_secondary_text = 0x7f0b0391;
    public static int places_autocomplete_progress = 0x7f0b0392;
    public static int places_autocomplete_sad_cloud = 0x7f0b0393;
    public static int places_autocomplete_search_bar = 0x7f0b0394;
    public static int places_autocomplete_search_bar_container = 0x7f0b0395;
    public static int places_autocomplete_search_bar_separator = 0x7f0b0396;
    public static int places_autocomplete_search_button = 0x7f0b0397;
    public static int places_autocomplete_search_input = 0x7f0b0398;
    public static int places_autocomplete_try_again = 0x7f0b0399;
    public static int places_autocomplete_try_again_progress = 0x7f0b039a;
    public static int plus_code_icon = 0x7f0b039d;
    public static int plus_code_text = 0x7f0b039e;
    public static int previous_image_button = 0x7f0b03a3;
    public static int profile_image = 0x7f0b03a4;
    public static int publish_time = 0x7f0b03a8;
    /**
     * rating_star_1 to rating_star_5 are currently 0x7f0b03aa to 0x7f0b03ae in a row. Since the
     * fields are not final, an explicit array of the five fields keeps working if the values
     * change, while adding a loop index to rating_star_1 would not.
     */
    public static int rating_star_1 = 0x7f0b03aa;
    public static int rating_star_2 = 0x7f0b03ab;
    public static int rating_star_3 = 0x7f0b03ac;
    public static int rating_star_4 = 0x7f0b03ad;
    public static int rating_star_5 = 0x7f0b03ae;
    /**
     * rating_stars is its own id (0x7f0b03af), distinct from the five star ids above. A lookup
     * with it returns a different view from any single star.
     */
    public static int rating_stars = 0x7f0b03af;
    public static int report_a_photo = 0x7f0b03b6;
    public static int report_business_conduct_container = 0x7f0b03b8;
    public static int report_business_conduct_link = 0x7f0b03b9;
    public static int report_business_conduct_link_icon = 0x7f0b03ba;
    public static int report_gen_ai_summary = 0x7f0b03d1;
    /**
     * report_review_menu_option and open_in_maps_menu_option are separate values, 0x7f0b03e4 and
     * 0x7f0b0304. A handler must test each one on its own.
     */
    public static int report_review_menu_option = 0x7f0b03e4;
    public static int review_options = 0x7f0b03ea;
    public static int review_ordering_container = 0x7f0b03ec;
    public static int review_text = 0x7f0b03ee;
    public static int reviews_disclosure_container = 0x7f0b03f0;
    public static int reviews_disclosure_learn_more_link = 0x7f0b03f1;
    public static int reviews_disclosure_learn_more_link_icon = 0x7f0b03f2;
    public static int reviews_header_divider = 0x7f0b03f5;
    public static int reviews_list = 0x7f0b03f6;
    public static int reviews_sort_header_container = 0x7f0b03f7;
    public static int reviews_sort_order_subtitle = 0x7f0b03f8;
    public static int section_title = 0x7f0b041c;
    /**
     * see_original and see_translation are adjacent values, 0x7f0b041d and 0x7f0b041e, but they
     * are still two separate views to look up.
     */
    public static int see_original = 0x7f0b041d;
    public static int see_translation = 0x7f0b041e;
    public static int selection_indicator = 0x7f0b0422;
    public static int stale_fuel_prices_message = 0x7f0b044d;
    public static int summary_and_tabs_divider = 0x7f0b045b;
    public static int tab_layout = 0x7f0b045f;
    public static int tabs_and_tab_content_divider = 0x7f0b0472;
    public static int tabs_view_pager = 0x7f0b0473;
    public static int translated_by_google = 0x7f0b04d0;
    public static int translation_options = 0x7f0b04d1;
    public static int type_specific_info_divider = 0x7f0b04d3;
    public static int user_name = 0x7f0b04d9;
    public static int user_profile_container = 0x7f0b04db;
    public static int view_privacy_link = 0x7f0b04e0;
    public static int view_privacy_link_icon = 0x7f0b04e1;
    public static int view_terms_link = 0x7f0b04e3;
    public static int view_terms_link_icon = 0x7f0b04e4;
    public static int view_terms_link_text = 0x7f0b04e5;
    public static int visit_date = 0x7f0b04ef;
    public static int website_icon = 0x7f0b04f1;
    public static int website_text = 0x7f0b04f2;
    /**
     * This is the last id in the class, 0x7f0b04fa.
     */
    public static int wheelchair_accessibility_icon = 0x7f0b04fa;
}
