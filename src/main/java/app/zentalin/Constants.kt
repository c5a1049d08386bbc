/*
 * Holds the app's shared constant values in one companion object: server base URLs, notification
 * and broadcast names, preference keys, cloud object names, default times and colours, icon and
 * colour palettes, and integer cloud error codes. No logic runs here beyond initialising these
 * values once, when the companion is first accessed. Callers read them as Constants.NAME. The few
 * `var` members have private setters, so outside code can read them but never reassign them.
 */
package app.zentalin

import android.graphics.Color

/**
 * Being abstract with only a companion object, it is never instantiated; every member is reached
 * through the class name.
 */
abstract class Constants {
    companion object {
        val PROD_URL = "https://service.example"
        val STAGE_URL = "https://stage.service.example"

        private val BROADCAST_THEME_CHANGED = "app.zentalin.THEME_CHANGED"

        /**
         * Outside this companion the value is read-only, and nothing here reassigns it. It carries
         * a leading '#', unlike COLOR_INITIAL and the COLORS entries, so it can go to
         * Color.parseColor as is.
         */
        var COLOR_EVENT_DEFAULT = "#bababa"
            private set

        private val CALENDAR_CHINESE = "chinese"

        private val PREF_ALTERNATE_CALENDAR = "PREF_ALTERNATE_CALENDAR"

        private val EDIT_ITEM_MIN_WIDTH = 75.0

        private val GROUP_BUNDLE_ID = "group.io.erna"
        private val BUNDLE_ID = "io.erna"
        private val WIDGET_BUNDLE_ID = "io.erna.widget"

        val ZENTALIN_CALENDAR_ID = "zentalin"

        val ABBREVIATION_EVENT = "i_event"

        /* Notifications */
        private val NOTIFICATION_VIEW_MODE_BUTTON_CHANGED = "NOTIFICATION_VIEW_MODE_BUTTON_CHANGED"
        val NOTIFICATION_ACTIVE_CALENDARS_CHANGED = "NOTIFICATION_ACTIVE_CALENDARS_CHANGED"
        val NOTIFICATION_REPORTS_RANGE_CHANGED = "NOTIFICATION_REPORTS_RANGE_CHANGED"
        val NOTIFICATION_PRODUCT_PURCHEASED = "NOTIFICATION_PRODUCT_PURCHEASED"
        val NOTIFICATION_BACKGROUND_TIME_RESET = "NOTIFICATION_BACKGROUND_TIME_RESET"
        val NOTIFICATION_PREF_CHANGED = "NOTIFICATION_PREF_CHANGED"
        val CALENDAR_SYNC_STATUS_CHANGE = "CALENDAR_SYNC_STATUS_CHANGE"
        val HOLIDAY_ACTIVE_DAYS_CHANGED = "HOLIDAY_ACTIVE_DAYS_CHANGED"
        val NOTIFICATION_DATA_CHANGED = "NOTIFICATION_DATA_CHANGED"
        private val NOTIFICATION_VIEW_OPTION_CHANGED = "NOTIFICATION_VIEW_OPTION_CHANGED"
        val NOTIFICATION_THEME_CHANGED = "NOTIFICATION_THEME_CHANGED"
        /**
         * The constant's name and its string value differ, so code that matches on the raw string
         * sees "CLOUD_SESSION_INVALID".
         */
        val CLOUD_AUTHENTICATION_FAILED = "CLOUD_SESSION_INVALID"

        /* Preferences */
        private val PREF_SOUND_DISABLED = "PREF_SOUND_DISABLED"
        private val PREF_DARK_MODE = "PREF_DARK_MODE"
        private val PREF_TIME_BUTTON_KEYBOARD = "PREF_TIME_BUTTON_KEYBOARD"

        private val PREF_VIEW_MODE = "PREF_VIEW_MODE"
        private val PREF_VIEW_MODE_1 = "PREF_VIEW_MODE_1"
        private val PREF_VIEW_MODE_2 = "PREF_VIEW_MODE_2"

        private val PREF_CALENDAR_SYNC_ENABLED = "PREF_CALENDAR_SYNC_ENABLED"
        private val PREF_WEEK_NUMBERS_ENABLED = "PREF_WEEK_NUMBERS_ENABLED"
        private val PREF_WIDGET_ENABLED = "PREF_WIDGET_ENABLED"
        private val PREF_OTHER_MONTH_ALPHA = "PREF_OTHER_MONTH_ALPHA"
        private val PREF_CALENDAR_WIDGED_USED = "PREF_CALENDAR_WIDGED_USED"
        private val PREF_PDF_USED = "PREF_PDF_USED"
        private val PREF_CALENDAR_EXPANDED = "PREF_CALENDAR_EXPANDED"
        private val PREF_INTRO_DONE = "PREF_INTRO_DONE"
        private val PREF_NAME_CHANGE_SHOWN = "PREF_NAME_CHANGE_SHOWN"
        private val PREF_HELP_1_DONE = "PREF_HELP_1_DONE"
        private val PREF_HOLIDAYS_COPIED = "PREF_HOLIDAYS_COPIED"
        private val PREF_WEEK_STARTS_ON = "PREF_WEEK_STARTS_ON"
        private val PREF_SELECTED_CALENDAR_SYNC_CALENDAR_ID = "PREF_SELECTED_CALENDAR_SYNC_CALENDAR_ID"
        private val PREF_ACTIVE_CALENDAR_SYNC_CALENDAR_ID = "PREF_ACTIVE_CALENDAR_SYNC_CALENDAR_ID"
        private val PREF_SELECTED_CALENDAR_SYNC_SHIFT_CALENDARS = "PREF_SELECTED_CALENDAR_SYNC_SHIFT_CALENDARS"
        private val PREF_SELECTED_CALENDAR_SYNC_EVENT_CALENDAR = "PREF_SELECTED_CALENDAR_SYNC_EVENT_CALENDAR"
        private val PREF_ACTIVE_CALENDAR_SYNC_SHIFT_CALENDARS =
            "PREF_ACTIVE_CALENDAR_SYNC_SHIFT_CALENDARS"
        private val PREF_ACTIVE_CALENDAR_SYNC_EVENT_CALENDAR =
            "PREF_ACTIVE_CALENDAR_SYNC_EVENT_CALENDAR"
        private val PREF_CALENDAR_SYNC_LAST_RUN = "PREF_CALENDAR_SYNC_LAST_RUN"
        private val PREF_CALENDAR_SYNC_TIMEZONE = "PREF_CALENDAR_SYNC_TIMEZONE"
        private val PREF_DELETED_EMPTY_ENTRIES = "PREF_DELETED_EMPTY_ENTRIES"
        private val PREF_ADDED_TEMPLATE_UUID = "PREF_ADDED_TEMPLATE_UUID"
        private val PREF_ADDED_INITIAL_REPORT = "PREF_ADDED_INITIAL_REPORT"
        private val PREF_START_WITH_DAY_TAB = "PREF_START_WITH_DAY_TAB"
        private val PREF_START_WITH_WEEK_TAB = "PREF_START_WITH_WEEK_TAB"
        private val PREF_HOLIDAY_COUNTRY = "PREF_HOLIDAY_COUNTRY"
        private val PREF_HOLIDAY_ACTIVE_DAYS = "PREF_HOLIDAY_ACTIVE_DAYS"
        private val PREF_REPORT_SELECTED = "PREF_REPORT_SELECTED"
        private val PREF_DEFAULT_EVENT_CALENDAR_ID = "PREF_DEFAULT_EVENT_CALENDAR_ID"
        private val PREF_CALENDAR_SKIP_ZENTALIN = "PREF_CALENDAR_SKIP_ZENTALIN"
        private val PREF_CALENDAR_ACTIVE_IDS = "PREF_CALENDAR_ACTIVE_IDS"

        private val DEFAULT_REALM_FILE = "default.realm"
        private val REALM_MIGRATION_UNFINISHED = "REALM_MIGRATION_UNFINISHED"

        private val BLUR_RADIUS_MAX = 5.0

        /* Cloud object names */
        val CLOUD_NAME_EVENT = "Event"
        val CLOUD_NAME_TEMPLATE = "Template"
        val CLOUD_NAME_TEMPLATE_ROTATION = "TemplateRotation"
        val CLOUD_NAME_REPORT = "Report"

        /**
         * Times of day are Double seconds from midnight: 9 * 3600.0 = 32400.0 is 09:00, and
         * END_TIME_INITIAL gives 17 * 3600.0 = 61200.0, which is 17:00.
         */
        val START_TIME_INITIAL = 9 * 3600.0
        val END_TIME_INITIAL = 17 * 3600.0
        /**
         * Hex without '#', in the same form as the COLORS entries; it equals COLORS[7], so the
         * default is a palette colour.
         */
        val COLOR_INITIAL = "616161"
        val TEMPLATE_SORT_DEFAULT = 99999
        /**
         * 730 days is two 365-day years.
         */
        val MAX_MULTI_SELECTION_DAYS = 730

        /**
         * The error codes are distinct integers from 1 to 8. Being private, they can be used only
         * inside this companion.
         */
        private val CLOUD_ERROR_PASSWORD_POLICY = 1
        private val CLOUD_ERROR_USER_ALREADY_EXISTS = 2
        private val CLOUD_ERROR_NO_CONNECTION = 3
        private val CLOUD_ERROR_EMAIL_NOT_VERIFIED = 4
        private val CLOUD_ERROR_INVLAID_USER_PASSWORD = 5
        private val CLOUD_ERROR_ACCOUNT_LOCKED = 6
        private val CLOUD_ERROR_GENERAL = 7
        private val CLOUD_ERROR_USER_NOT_FOUND = 8
        /**
         * These literals repeat the four CLOUD_NAME_* values rather than referencing them, so
         * renaming one of those constants leaves this list unchanged; the two must be kept in step
         * by hand.
         */
        val ALL_CLOUD_OBJECTS = listOf("Template", "TemplateRotation", "Event", "Report")

        /**
         * Twenty icon names, each with the "i_" prefix also used by ABBREVIATION_EVENT. The list
         * is read-only outside this companion.
         */
        var ICONS = listOf("i_coffee", "i_sunrise", "i_sunny", "i_moon", "i_home", "i_call", "i_luggage", "i_book", "i_test", "i_meeting", "i_clock", "i_medical", "i_ambulance", "i_payday", "i_palm", "i_extinguisher", "i_wrench", "i_ball", "i_star", "i_abc")
            private set

        /**
         * Nine hex colours without '#'. A '#' has to be prepended before parsing them with
         * Color.parseColor.
         */
        var COLORS = listOf("de494c", "1d9bf0", "5ed15a", "fca33d", "1ea0ba", "ff4fc4", "11a65e", "616161", "8e8e8e")
            private set

        /**
         * Alpha fractions on a 0–1 scale; LEVEL_2 at 0.15 dims more than the default 0.33.
         */
        val DIM_ALPHA_DEFAULT = 0.33f
        val DIM_ALPHA_LEVEL_2 = 0.15f

        /**
         * Parsed once, at companion initialisation, into an ARGB Int. Every other colour here
         * stays a string until the code that uses it parses it.
         */
        val DARK_TEXT_COLOR = Color.parseColor("#3f3f3f")
        val POINT_VIEW_DEFAULT_COLOR = "#8e8e8e"
        /**
         * Eight-digit #AARRGGBB form: alpha 0x44 is 68 of 255, so this is black at about 27%
         * opacity.
         */
        val POINT_VIEW_OUTLINE_COLOR = "#44000000"

        /**
         * 24 * 3600.0 = 86400.0, one full day in the same seconds-from-midnight unit as
         * START_TIME_INITIAL.
         */
        val HOURS_24_TIME_INTERVALL = 24 * 3600.0

        private var CLOUD_SIGN_IN_SUCCESS = "CLOUD_SIGN_IN_SUCCESS"
        private var CLOUD_SIGN_OUT_SUCCESS = "CLOUD_SIGN_OUT_SUCCESS"
        var CLOUD_ID_POTENTIALLY_ON_SERVER = "?"
            private set

        /* Notifications */
        val NOTIFICATION_ON_ENTER_BACKGROUND = "NOTIFICATION_ON_ENTER_BACKGROUND"
        val NOTIFICATION_REQUEST_NOTIFICATION_PERMISSION = "NOTIFICATION_REQUEST_NOTIFICATION_PERMISSION"

    }
}
