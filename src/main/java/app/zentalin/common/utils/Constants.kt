/*
 * Holds app-wide values in the companion of an abstract class, read as Constants.NAME without an
 * instance: service addresses, identifiers, preference and broadcast keys, colors, icon names,
 * default times and sizes. Most entries are read-only. COLOR_EVENT_DEFAULT, ICONS and both color
 * lists are public var, so any caller can replace them at runtime.
 */
package app.zentalin.common.utils

abstract class Constants {

    companion object {
        val PROD_URL = "https://calendar-service.example"
        val STAGE_URL = "https://stage.calendar-service.example"

        val ZENTALIN_SUPPORT_EMAIL = "support@calendar-service.example"

        /**
         * Shares its value with EXPORT_NONE_CALENDAR_ID, so comparing against either id matches
         * the same calendar.
         */
        val ZENTALIN_CALENDAR_ID = "zentalin"

        // notifications
        val BROADCAST_THEME_CHANGED = "app.zentalin.THEME_CHANGED"

        // colors
        var COLOR_EVENT_DEFAULT = "#bababa"

        val CALENDAR_CHINESE = "chinese"

        // preference keys
        val PREF_ALTERNATE_CALENDAR = "PREF_ALTERNATE_CALENDAR"

        val EDIT_ITEM_MIN_WIDTH = 75.0

        // bundle ids
        val GROUP_BUNDLE_ID = "group.io.erna"
        val BUNDLE_ID = "io.erna"
        val WIDGET_BUNDLE_ID = "io.erna.widget"

        // calendars
        val EXPORT_NONE_CALENDAR_ID = "zentalin"
        val ABBREVIATION_EVENT = "i_event"

        // appearance and observer keys
        val NOTIFICATION_VIEW_MODE_BUTTON_CHANGED = "NOTIFICATION_VIEW_MODE_BUTTON_CHANGED"
        val NOTIFICATION_ACTIVE_CALENDARS_CHANGED = "NOTIFICATION_ACTIVE_CALENDARS_CHANGED"
        val NOTIFICATION_REPORTS_RANGE_CHANGED = "NOTIFICATION_REPORTS_RANGE_CHANGED"
        val NOTIFICATION_PRODUCT_PURCHEASED = "NOTIFICATION_PRODUCT_PURCHEASED"
        val NOTIFICATION_BACKGROUND_TIME_RESET = "NOTIFICATION_BACKGROUND_TIME_RESET"
        val WIDGET_OPEN_DATE_INT = "WIDGET_OPEN_DATE_INT"
        val NOTIFICATION_PREF_CHANGED = "NOTIFICATION_PREF_CHANGED"
        val CALENDAR_SYNC_STATUS_CHANGE = "CALENDAR_SYNC_STATUS_CHANGE"
        val HOLIDAY_ACTIVE_DAYS_CHANGED = "HOLIDAY_ACTIVE_DAYS_CHANGED"
        val NOTIFICATION_DATA_CHANGED = "NOTIFICATION_DATA_CHANGED"
        val NOTIFICATION_VIEW_OPTION_CHANGED = "NOTIFICATION_VIEW_OPTION_CHANGED"
        val NOTIFICATION_THEME_CHANGED = "NOTIFICATION_THEME_CHANGED"
        /**
         * The key string differs from the constant name; receivers must match the value
         * CLOUD_SESSION_INVALID, not the name.
         */
        val CLOUD_AUTHENTICATION_FAILED = "CLOUD_SESSION_INVALID"
        val PREF_SOUND_DISABLED = "PREF_SOUND_DISABLED"

        // dark mode
        val PREF_DARK_MODE = "PREF_DARK_MODE"

        // preference keys
        val PREF_TIME_BUTTON_KEYBOARD = "PREF_TIME_BUTTON_KEYBOARD"
        val PREF_VIEW_MODE = "PREF_VIEW_MODE"
        val PREF_VIEW_MODE_1 = "PREF_VIEW_MODE_1"
        val PREF_VIEW_MODE_2 = "PREF_VIEW_MODE_2"
        val PREF_CALENDAR_SYNC_ENABLED = "PREF_CALENDAR_SYNC_ENABLED"
        val PREF_WEEK_NUMBERS_ENABLED = "PREF_WEEK_NUMBERS_ENABLED"
        val PREF_WIDGET_ENABLED = "PREF_WIDGET_ENABLED"
        val PREF_OTHER_MONTH_ALPHA = "PREF_OTHER_MONTH_ALPHA"
        val PREF_CALENDAR_WIDGED_USED = "PREF_CALENDAR_WIDGED_USED"
        val PREF_PDF_USED = "PREF_PDF_USED"
        val PREF_CALENDAR_EXPANDED = "PREF_CALENDAR_EXPANDED"
        val PREF_INTRO_DONE = "PREF_INTRO_DONE"
        val PREF_NAME_CHANGE_SHOWN = "PREF_NAME_CHANGE_SHOWN"
        val PREF_HELP_1_DONE = "PREF_HELP_1_DONE"
        val PREF_HOLIDAYS_COPIED = "PREF_HOLIDAYS_COPIED"
        val PREF_WEEK_STARTS_ON = "PREF_WEEK_STARTS_ON"
        val PREF_SELECTED_CALENDAR_SYNC_CALENDAR_ID = "PREF_SELECTED_CALENDAR_SYNC_CALENDAR_ID"
        val PREF_ACTIVE_CALENDAR_SYNC_CALENDAR_ID = "PREF_ACTIVE_CALENDAR_SYNC_CALENDAR_ID"
        val PREF_SELECTED_CALENDAR_SYNC_SHIFT_CALENDARS = "PREF_SELECTED_CALENDAR_SYNC_SHIFT_CALENDARS"
        val PREF_SELECTED_CALENDAR_SYNC_EVENT_CALENDAR = "PREF_SELECTED_CALENDAR_SYNC_EVENT_CALENDAR"
        val PREF_ACTIVE_CALENDAR_SYNC_SHIFT_CALENDARS = "PREF_ACTIVE_CALENDAR_SYNC_SHIFT_CALENDARS"
        val PREF_ACTIVE_CALENDAR_SYNC_EVENT_CALENDAR = "PREF_ACTIVE_CALENDAR_SYNC_EVENT_CALENDAR"
        val PREF_CALENDAR_SYNC_LAST_RUN = "PREF_CALENDAR_SYNC_LAST_RUN"
        val PREF_CALENDAR_SYNC_TIMEZONE = "PREF_CALENDAR_SYNC_TIMEZONE"
        val PREF_DELETED_EMPTY_ENTRIES = "PREF_DELETED_EMPTY_ENTRIES"
        val PREF_ADDED_TEMPLATE_UUID = "PREF_ADDED_TEMPLATE_UUID"
        val PREF_ADDED_INITIAL_REPORT = "PREF_ADDED_INITIAL_REPORT"

        val PREF_START_WITH_DAY_TAB = "PREF_START_WITH_DAY_TAB"
        val PREF_START_WITH_WEEK_TAB = "PREF_START_WITH_WEEK_TAB"

        val PREF_HOLIDAY_COUNTRY = "PREF_HOLIDAY_COUNTRY"
        val PREF_HOLIDAY_ACTIVE_DAYS = "PREF_HOLIDAY_ACTIVE_DAYS"
        val PREF_REPORT_SELECTED = "PREF_REPORT_SELECTED"
        val PREF_DEFAULT_EVENT_CALENDAR_ID = "PREF_DEFAULT_EVENT_CALENDAR_ID"
        val PREF_CALENDAR_SKIP_ZENTALIN = "PREF_CALENDAR_SKIP_ZENTALIN"
        val PREF_CALENDAR_ACTIVE_IDS = "PREF_CALENDAR_ACTIVE_IDS"

        // Realm config
        val DEFAULT_REALM_FILE = "default.realm"
        val REALM_MIGRATION_UNFINISHED = "REALM_MIGRATION_UNFINISHED"

        val BLUR_RADIUS_MAX = 5.0

        /* Cloud object names */
        val CLOUD_NAME_EVENT = "Event"
        val CLOUD_NAME_TEMPLATE = "Template"
        val CLOUD_NAME_TEMPLATE_ROTATION = "TemplateRotation"
        val CLOUD_NAME_REPORT = "Report"

        /**
         * Seconds after midnight: 9 * 3600 = 32400.
         */
        val START_TIME_INITIAL = (9 * 60 * 60).toDouble() // 9am
        /**
         * Eight hours after the start: 32400 + 28800 = 61200 seconds.
         */
        val END_TIME_INITIAL = START_TIME_INITIAL + (60 * 60 * 8) // 5pm
        /**
         * Six hex digits with no leading #, in the same style as the color lists.
         */
        val COLOR_INITIAL = "616161"
        val TEMPLATE_SORT_DEFAULT = 99999
        val MAX_MULTI_SELECTION_DAYS = 730

        // Cloud error values
        private val CLOUD_ERROR_PASSWORD_POLICY = 1
        private val CLOUD_ERROR_USER_ALREADY_EXISTS = 2
        private val CLOUD_ERROR_NO_CONNECTION = 3
        private val CLOUD_ERROR_EMAIL_NOT_VERIFIED = 4
        private val CLOUD_ERROR_INVLAID_USER_PASSWORD = 5
        private val CLOUD_ERROR_ACCOUNT_LOCKED = 6
        private val CLOUD_ERROR_GENERAL = 7
        private val CLOUD_ERROR_USER_NOT_FOUND = 8

        /**
         * Twenty icon resource names; as a var, the list can be replaced at runtime.
         */
        var ICONS: List<String> = listOf("i_coffee", "i_sunrise", "i_sunny", "i_moon", "i_home",
            "i_call", "i_luggage", "i_book", "i_test", "i_meeting", "i_clock", "i_medical", "i_ambulance", "i_payday", "i_palm",
            "i_extinguisher", "i_wrench", "i_ball", "i_star", "i_abc")

        /**
         * Nine hex color strings with no leading #, unlike COLOR_EVENT_DEFAULT; the two lists
         * differ only in their last entry.
         */
        var COLORS_SHARED_CALENDARS: List<String> = listOf(("1d9bf0"), ("de494c"), ("5ed15a"), ("fca33d"), ("1ea0ba"), ("ff4fc4"), ("11a65e"), ("616161"), ("8e8e8e"))
        var COLORS_CALENDARS: List<String> = listOf(("1d9bf0"), ("de494c"), ("5ed15a"), ("fca33d"), ("1ea0ba"), ("ff4fc4"), ("11a65e"), ("616161"), ("bababa"))


        // dim a view using semitransparent color
        val DIM_ALPHA_PER_LAYER_LIGHT = 0.181f
        val DIM_ALPHA_PER_LAYER_DARK =  0.293f

        val POINT_VIEW_DEFAULT_COLOR = "#8e8e8e"
        /**
         * Eight hex digits, so the leading pair is an alpha channel.
         */
        val POINT_VIEW_OUTLINE_COLOR = "#44000000"

        // times intervalls
        val HOURS_24_TIME_INTERVALL = 24 * 60 * 60.0

        // cloud authentication
        private var CLOUD_SIGN_IN_SUCCESS = "CLOUD_SIGN_IN_SUCCESS"
        private var CLOUD_SIGN_OUT_SUCCESS = "CLOUD_SIGN_OUT_SUCCESS"

        val NOTIFICATION_ON_ENTER_BACKGROUND = "NOTIFICATION_ON_ENTER_BACKGROUND"
        val NOTIFICATION_REQUEST_NOTIFICATION_PERMISSION = "NOTIFICATION_REQUEST_NOTIFICATION_PERMISSION"
    }
}
