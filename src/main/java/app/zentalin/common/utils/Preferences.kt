/*
 * Wraps one private SharedPreferences file as typed properties, per-widget getters and setters,
 * and a few helpers that combine several values, such as the PDF header text or the usage-day
 * counter. Every setter opens its own editor and calls apply, so writes happen one key at a time
 * and are never batched together. Some setters have side effects: they seed related keys, or post
 * an active-calendars-changed broadcast on the main looper. Kotlin flows built from the same prefs
 * object let callers observe some keys or the whole store. Compose code gets the instance through
 * LocalPreferences.
 */
package app.zentalin.common.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.getBooleanFlowFor
import app.zentalin.common.extensions.getStringSetFlowFor
import app.zentalin.common.extensions.valuesFlow
import app.zentalin.common.ui.view.ViewMode1
import app.zentalin.common.ui.view.ViewMode2
import app.zentalin.pdf.PDFColumn
import java.util.Date
import org.json.JSONObject

/**
 * Has no default instance: reading it in a composition that has no provider runs the error block
 * and throws IllegalStateException with this message.
 */
public val LocalPreferences: ProvidableCompositionLocal<Preferences> = compositionLocalOf { error("Preferences were not provided") }

class Preferences private constructor(
    private val context: Context
) {

    /**
     * The constructor is private, so the companion's SingletonHolder, built from the constructor
     * reference, is the only way to create an instance.
     */
    companion object : SingletonHolder<Preferences, Context>(::Preferences)

    val prefs: SharedPreferences
    /**
     * These three selections live only in memory: they are not written to prefs, so they are lost
     * when the instance is gone.
     */
    var selectedCalendarSyncCalendarId: String? = null
    var selectedCalendarSyncEventCalendarId: String? = null
    var selectedCalendarSyncShiftCalendarIds: Map<String, String>?= null

    init {
        // Mode 0 is Context.MODE_PRIVATE. This assignment runs before the valuesFlow initializer
        // at the end of the class, because Kotlin runs initializers in declaration order; that is
        // why valuesFlow can use prefs.
        prefs = context.getSharedPreferences("app.zentalin.prefs", 0)
    }

    var usage
        get() = prefs.getInt("usage",0)
        set(value) { prefs.edit().putInt("usage", value).apply() }

    var usageLastDay
        get() = prefs.getInt("usageLastDay",0)
        set(value) { prefs.edit().putInt("usageLastDay", value).apply() }

    var questionPage
        get() = prefs.getInt("questionPage",0)
        set(value) { prefs.edit().putInt("questionPage", value).apply() }

    var questionAsked
        get() = prefs.getBoolean("questionAsked",false)
        set(value) { prefs.edit().putBoolean("questionAsked", value).apply() }

    var twoMonthReviewRequested
        get() = prefs.getBoolean("twoMonthReviewRequested",false)
        set(value) { prefs.edit().putBoolean("twoMonthReviewRequested", value).apply() }
    /**
     * Counts the distinct days on which this is called. usageLastDay holds the date int of the
     * last counted day, and 0 means no day has been counted yet. On the first call, usage goes
     * from 0 to 1; further calls on the same day change nothing. The call that counts the third
     * distinct day sets questionPage to 1.
     */
    fun trackUsageDay() {

        val today = CalendarDay.fromDate(Date())

        if (usageLastDay == 0 || usageLastDay != today.toDateInt()) {

            // usage++ reads through the getter and writes through the setter, so it is one read
            // followed by one separate apply.
            usage++
            usageLastDay = today.toDateInt()

            // This matches exactly 3, so questionPage is set once, when the count reaches three
            // days, and later days leave it alone.
            if (usage == 3) {
                questionPage = 1
            }
        }
    }

    var didShowIntro
        get() = prefs.getBoolean("didShowIntro",false)
        set(value) { prefs.edit().putBoolean("didShowIntro", value).apply() }

    /**
     * A default of -1 means no stored choice. otherMonthAlpha treats the value 1 as dark.
     */
    var darkTheme
        get() = prefs.getInt("PREF_DARK_MODE", -1)
        set(value) { prefs.edit().putInt("PREF_DARK_MODE", value).apply() }

    var timeButtonKeyboard
        get() = prefs.getBoolean("timeButtonKeyboard", false)
        set(value) { prefs.edit().putBoolean("timeButtonKeyboard", value).apply() }

    var weekNumbers
        get() = prefs.getBoolean("weekNumbers", false)
        set(value) { prefs.edit().putBoolean("weekNumbers", value).apply() }

    var customWeekNumbers
        get() = prefs.getBoolean("customWeekNumbers", false)
        set(value) {
            // Turning the option on fills in a start of today's date int and a length of 52 weeks,
            // but only where these are still 0. A start or length set earlier is kept. Turning it
            // off leaves both keys as they are.
            if (value) {
                if (customWeekNumberStart == 0) {
                    customWeekNumberStart = CalendarDay.fromDate(Date()).toDateInt()
                }
                if (customWeekNumberWeeks == 0) {
                    customWeekNumberWeeks = 52
                }
            }
            prefs.edit().putBoolean("customWeekNumbers", value).apply()
        }

    /**
     * If TimeFormat.fromInt returns null for the stored int, the !! throws instead of returning
     * null. When nothing is stored, the int read is 0.
     */
    var timeFormat
        get() = TimeFormat.fromInt(prefs.getInt("timeFormat", 0))!!
        set(value) { prefs.edit().putInt("timeFormat", value.value).apply() }

    var customWeekNumberStart
        get() = prefs.getInt("customWeekNumberStart", 0)
        set(value) { prefs.edit().putInt("customWeekNumberStart", value).apply() }

    var customWeekNumberWeeks
        get() = prefs.getInt("customWeekNumberWeeks", 0)
        set(value) { prefs.edit().putInt("customWeekNumberWeeks", value).apply() }

    var sortEventsByTemplate
        get() = prefs.getBoolean("sortEventsByTemplate", false)
        set(value) { prefs.edit().putBoolean("sortEventsByTemplate", value).apply() }

    var todaySmall
        get() = prefs.getBoolean("todaySmall", false)
        set(value) { prefs.edit().putBoolean("todaySmall", value).apply() }

    var weekStartOn
        get() = prefs.getInt("weekStartOn", -1)
        set(value) { prefs.edit().putInt("weekStartOn", value).apply() }

    var viewMode1
        get() = prefs.getInt("viewMode1", ViewMode1.title.id)
        set(value) { prefs.edit().putInt("viewMode1", value).apply() }

    var viewMode2
        get() = prefs.getInt("viewMode2", ViewMode2.none.id)
        set(value) { prefs.edit().putInt("viewMode2", value).apply() }

    var holidayCountry
        get() = prefs.getString("holidayCountry", null)
        set(value) { prefs.edit().putString("holidayCountry", value).apply() }

    var reportRange
        get() = prefs.getString("reportRange", null)
        set(value) { prefs.edit().putString("reportRange", value).apply() }

    fun setThemeChangeRecreate(value: Boolean) {
        prefs.edit().putBoolean("themeChangeRecreate", value).apply()
    }

    var defaultAndroidEventCalendar
        get() = prefs.getString("defaultAndroidEventCalendar", null)
        set(value) { prefs.edit().putString("defaultAndroidEventCalendar", value).apply() }

    var didAskForCalendarPermission
        get() = prefs.getBoolean("didAskForCalendarPermission", false)
        set(value) { prefs.edit().putBoolean("didAskForCalendarPermission", value).apply() }

    var calendarSyncEnabled
        get() = prefs.getBoolean("calendarSyncEnabled", false)
        set(value) { prefs.edit().putBoolean("calendarSyncEnabled", value).apply() }

    /**
     * Each of these property assignments goes through its own setter, so each one writes and
     * applies its own edit. Setting an empty map stores "{}", which reads back as an empty map.
     */
    fun disableCalendarSync() {
        val editor = prefs.edit()
        calendarSyncEnabled = false
        activeCalendarSyncCalendarId = null
        activeCalendarSyncEventCalendarId = null
        activeCalendarSyncShiftCalendarIds = mutableMapOf()
        editor.apply()
        editor.apply()
    }

    var activeCalendarSyncCalendarId
        get() = prefs.getString("activeCalendarSyncCalendarId", null)
        set(value) { prefs.edit().putString("activeCalendarSyncCalendarId", value).apply() }

    var hasLegacyPro
        get() = prefs.getBoolean("orpsah", false)
        set(value) { prefs.edit().putBoolean("orpsah", value).apply() }

    var proFeaturesActive
        get() = prefs.getBoolean("udenser", false)
        set(value) { prefs.edit().putBoolean("udenser", value).apply() }

    val proFeaturesActiveFlow
        get() = prefs.getBooleanFlowFor("udenser", false)

    var installVersionCode
        get() = prefs.getInt("installVersionCode", 0)
        set(value) { prefs.edit().putInt("installVersionCode", value).apply() }

    /**
     * Returns an empty string rather than null when nothing is stored, so callers always get a
     * non-null String.
     */
    var appId
        get() = prefs.getString("appId", "") ?: ""
        set(value) { prefs.edit().putString("appId", value).apply() }

    var didUseCloudSync
        get() = prefs.getBoolean("didUseCloudSync", false)
        set(value) { prefs.edit().putBoolean("didUseCloudSync", value).apply() }

    /**
     * Stored as a JSON object string that maps String to String. Reading parses every key and
     * casts each value to String. A value that is not a string throws ClassCastException, and
     * malformed text throws JSONException. A missing key gives a new empty map.
     */
    var activeCalendarSyncShiftCalendarIds
        get() = prefs.getString("activeCalendarSyncShiftCalendarIds", null)?.let { string ->
            val result = mutableMapOf<String, String>()
            val json = JSONObject(string)
            val keys = json.keys()

            while (keys.hasNext()) {
                val key = keys.next()
                val value = json.get(key)
                result[key] = value as String
            }

            result
        } ?: mutableMapOf()
        set(value) {
            // toMap copies the map before it goes to JSONObject. For example, a map of "a" to "b"
            // is stored as {"a":"b"}.
            val json = JSONObject(value.toMap()).toString()
            prefs.edit().putString("activeCalendarSyncShiftCalendarIds", json).apply()
        }

    var activeCalendarSyncEventCalendarId
        get() = prefs.getString("activeCalendarSyncEventCalendarId", null)
        set(value) { prefs.edit().putString("activeCalendarSyncEventCalendarId", value).apply() }

    var calendarSyncTimeZone
        get() = prefs.getString("calendarSyncTimeZone", null)
        set(value) { prefs.edit().putString("calendarSyncTimeZone", value).apply() }

    var calendarSkipZentalin
        get() = prefs.getBoolean("calendarSkipZentalin", false)
        set(value) {
            prefs.edit().putBoolean("calendarSkipZentalin", value).apply()
            // The broadcast goes out 10 ms later on the main looper. apply updates the in-memory
            // prefs at once, so a receiver that reads this key sees the new value.
            Handler(Looper.getMainLooper()).postDelayed({
                context.sendBroadcast(Intent(Constants.NOTIFICATION_ACTIVE_CALENDARS_CHANGED))
            }, 10)
        }

    var lastSyncLocalDate: Date?
        get() = prefs.getString("lastSyncLocalDate", null)?.let {
            CalUtil.get(context).deserializeDate(it)
        }
        set(value) {
            // A null date passes null to putString, which SharedPreferences treats as removing the
            // key, so the getter then returns null again.
            prefs.edit().putString("lastSyncLocalDate", value?.let { CalUtil.get(context).serializeDate(it) }).apply()
        }

    fun setResetSyncUpdateDate(value: Int) {
        prefs.edit().putInt("resetSyncUpdateDate", value).apply()
    }

    // Date of the last calendar sync run
    var calendarSyncLastRun: Date?
        get() = prefs.getString("calendarSyncLastRun", null)?.let {
            CalUtil.get(context).deserializeDate(it)
        }
        set(value) {
            prefs.edit().putString("calendarSyncLastRun", value?.let { CalUtil.get(context).serializeDate(it) }).apply()
        }

    /**
     * When no value has been stored, the default depends on the theme: 0.1 if darkTheme is 1 and
     * 0.2 otherwise. Once the key exists, the stored float wins over both.
     */
    var otherMonthAlpha
        get() = (if (darkTheme == 1) 0.1f else 0.2f).let {
            if (prefs.contains("otherMonthAlpha")) prefs.getFloat("otherMonthAlpha", 0.2f) else it
        }
        set(value) { prefs.edit().putFloat("otherMonthAlpha", value).apply() }

    fun isHolidayCopied(version: String) = prefs.getBoolean("pref_holiday_copied_$version", false)

    fun setHolidayBackgroundColor(value: Int) {
        prefs.edit().putInt("holidayBackgroundColor", value).apply()
    }

    /**
     * Indices 2 and 3 select the red attributes in getHolidayBackgroundColor, which is why the
     * test is greater than 1.
     */
    fun isHolidayBackgroundRed() = prefs.getInt("holidayBackgroundColor", 0) > 1

    /**
     * Each widget setting is keyed by widget id, so every placed widget keeps its own value. The
     * defaults are alpha 100, start day 0, dark mode -1 and image enabled true.
     */
    fun setWidgetAlpha(widgetId: Int, alpha: Int) {
        prefs.edit().putInt("widgetAlpha_$widgetId", alpha).apply()
    }

    fun getWidgetAlpha(widgetId: Int) = prefs.getInt("widgetAlpha_$widgetId", 100)

    fun setWidgetStartDay(widgetId: Int, startDay: Int) {
        prefs.edit().putInt("widgetStartDay_$widgetId", startDay).apply()
    }

    fun getWidgetStartDay(widgetId: Int) = prefs.getInt("widgetStartDay_$widgetId", 0)

    fun setWidgetDarkMode(widgetId: Int, darkMode: Int) {
        prefs.edit().putInt("widgetDarkMode_$widgetId", darkMode).apply()
    }

    fun getWidgetDarkMode(widgetId: Int) = prefs.getInt("widgetDarkMode_$widgetId", -1)

    fun setWidgetImageEnabled(widgetId: Int, enabled: Boolean) {
        prefs.edit().putBoolean("widgetImage_$widgetId", enabled).apply()
    }

    fun getWidgetImageEnabled(widgetId: Int) = prefs.getBoolean("widgetImage_$widgetId", true)

    fun setLatestWidgetRequestId(widgetId: Int, value: String) {
        prefs.edit().putString("latestWidgetRequestId_$widgetId", value).apply()
    }

    fun getLatestWidgetRequestId(widgetId: Int) = prefs.getString("latestWidgetRequestId_$widgetId", null)

    /**
     * Maps the stored index 0 to 3 to a themed color resolved from the given context. Any other
     * stored index falls through to Color.BLUE.
     */
    fun getHolidayBackgroundColor(context: Context) = when (prefs.getInt("holidayBackgroundColor", 0)) {
        0 -> ViewUtil.getStyledColor(R.attr.holidayBackgroundColor, context)
        1 -> ViewUtil.getStyledColor(R.attr.holidayBackgroundColorHard, context)
        2 -> ViewUtil.getStyledColor(R.attr.holidayBackgroundColorRed, context)
        3 -> ViewUtil.getStyledColor(R.attr.holidayBackgroundColorRedHard, context)
        else -> Color.BLUE
    }

    fun getHolidayBackgroundColorIndex() = prefs.getInt("holidayBackgroundColor", 0)

    fun setHolidayCopied(version: String) = prefs.edit().putBoolean("pref_holiday_copied_$version", true).apply()

    var calendarActiveIds
        get() = prefs.getStringSet("calendarActiveIds", null) ?: setOf()
        set(value) {
            // Same delayed broadcast as calendarSkipZentalin, so listeners reload the active
            // calendars after the new set is in memory.
            prefs.edit().putStringSet("calendarActiveIds", value).apply()
            Handler(Looper.getMainLooper()).postDelayed({
                context.sendBroadcast(Intent(Constants.NOTIFICATION_ACTIVE_CALENDARS_CHANGED))
            }, 10)
        }

    // delayBroadcast posts the ACTIVE_CALENDARS_CHANGED broadcast to the main looper after a short delay
    // instead of sending it right away
    fun addCalendarActiveIds(
        calendarIds: Set<String>,
        delayBroadcast: Boolean
    ) {
        // Works on a fresh copy, because SharedPreferences does not allow changes to the set that
        // getStringSet returns.
        val newSet = mutableSetOf<String>()
        newSet.addAll(calendarActiveIds)

        // Writes and broadcasts only when at least one id is new. If the current set is {a,b} and
        // the call adds {b,c}, then {a,b,c} is saved and one broadcast is sent. Adding {b}, or an
        // empty set, does nothing.
        if (!newSet.containsAll(calendarIds)) {
            newSet.addAll(calendarIds)
            prefs.edit().putStringSet("calendarActiveIds", newSet).apply()

            if (delayBroadcast) {
                Handler(Looper.getMainLooper()).postDelayed({
                    context.sendBroadcast(Intent(Constants.NOTIFICATION_ACTIVE_CALENDARS_CHANGED))
                }, 10)
            } else {
                context.sendBroadcast(Intent(Constants.NOTIFICATION_ACTIVE_CALENDARS_CHANGED))
            }
        }
    }

    var pdfSkipShifts
        get() = prefs.getStringSet("pdfSkipShifts", null) ?: setOf()
        set(value) { prefs.edit().putStringSet("pdfSkipShifts", value).apply() }

    var pdfHeader1
        get() = prefs.getString("pdfHeader1", "")!!
        set(value) { prefs.edit().putString("pdfHeader1", value).apply() }

    var pdfHeader2
        get() = prefs.getString("pdfHeader2", "")!!
        set(value) { prefs.edit().putString("pdfHeader2", value).apply() }

    var pdfHeader3
        get() = prefs.getString("pdfHeader3", "")!!
        set(value) { prefs.edit().putString("pdfHeader3", value).apply() }

    var pdfHeader4
        get() = prefs.getString("pdfHeader4", "")!!
        set(value) { prefs.edit().putString("pdfHeader4", value).apply() }

    var pdfDate
        get() = prefs.getBoolean("pdfDate", false)
        set(value) { prefs.edit().putBoolean("pdfDate", value).apply() }

    /**
     * The first call records today's date int as the install date. Later calls return that stored
     * value, so the date comes from the first call and not from the actual install.
     */
    fun getInstallDate(): Int {
        var date = prefs.getInt("installDate", 0)
        if (date == 0) {
            date = CalendarDay.fromDate(Date()).toDateInt()
            prefs.edit().putInt("installDate", date).apply()
        }
        return date
    }

    fun setSkipPdfColum(column: PDFColumn, enabled: Boolean) {
        prefs.edit().putBoolean("skip_pdf_column_${column.id}", enabled).apply()
    }

    fun getSkipPdfColum(column: PDFColumn): Boolean {
        // With no stored choice, only the duration, break and events columns are skipped by
        // default; all other columns are shown.
        val default = column == PDFColumn.ROW_DURATION || column == PDFColumn.ROW_BREAK || column == PDFColumn.ROW_EVENTS
        return prefs.getBoolean("skip_pdf_column_${column.id}", default)
    }

    fun getPdfLine4AndDate(): String {
        var line4 = pdfHeader4.toString()

        if (pdfDate) {
            if (line4.isNotBlank()) line4 += " "
            line4 += CalUtil.get(context).formatDayMonthYearShort(Date())
        }

        return line4
    }

    var pdfUseStartTimeTitleInYear
        get() = prefs.getBoolean("pdfUseTimeTitleInYear", false)
        set(value) { prefs.edit().putBoolean("pdfUseTimeTitleInYear", value).apply() }

    var pdfUseNoTitleInYear
        get() = prefs.getBoolean("pdfUseNoTitleInYear", false)
        set(value) { prefs.edit().putBoolean("pdfUseNoTitleInYear", value).apply() }

    fun getPdfHeaderFull(): String? {
        // The four lines are always joined with newlines. When all of them are empty the result is
        // "\n\n\n", which counts as blank, so the method returns null.
        val full = pdfHeader1 + "\n" + pdfHeader2 + "\n" + pdfHeader3 + "\n" + getPdfLine4AndDate()
        return if (full.isBlank()) null else full
    }

    /**
     * Stored as a string set, so duplicates and order are lost: writing ["a","a"] reads back as
     * ["a"], and the order of the list is not kept.
     */
    var holidayActiveDays: List<String>
        get() = prefs.getStringSet("holidayActiveDays", null)?.toList() ?: listOf()
        set(value) { prefs.edit().putStringSet("holidayActiveDays", value.toHashSet()).apply() }

    var skipTutorialVideo
        get() = prefs.getBoolean("skipTutorialVideo", false)
        set(value) { prefs.edit().putBoolean("skipTutorialVideo", value).apply() }

    var didAskForNotificationPermission
        get() = prefs.getBoolean("didAskForNotificationPermission", false)
        set(value) { prefs.edit().putBoolean("didAskForNotificationPermission", value).apply() }

    var didParseUserMigration
        get() = prefs.getBoolean("didParseUserMigration", false)
        set(value) { prefs.edit().putBoolean("didParseUserMigration", value).apply() }

    var parseTokenExchangeFinished
        get() = prefs.getBoolean("parseTokenExchangeFinished", false)
        set(value) { prefs.edit().putBoolean("parseTokenExchangeFinished", value).apply() }

    var pushToken: String
        get() = prefs.getString("pushToken", "")!!
        set(value) { prefs.edit().putString("pushToken", value).apply() }

    // Values the current screens, services and migrations keep.

    var pastelTheme
        get() = prefs.getBoolean("pastelTheme", false)
        set(value) { prefs.edit().putBoolean("pastelTheme", value).apply() }

    var userProfession: String
        get() = prefs.getString("userProfession", "")!!
        set(value) { prefs.edit().putString("userProfession", value).apply() }

    var userCustomProfession: String
        get() = prefs.getString("userCustomProfession", "")!!
        set(value) { prefs.edit().putString("userCustomProfession", value).apply() }

    var userSource: String
        get() = prefs.getString("userSource", "")!!
        set(value) { prefs.edit().putString("userSource", value).apply() }

    var analyticsInstallSent
        get() = prefs.getBoolean("analyticsInstallSent", false)
        set(value) { prefs.edit().putBoolean("analyticsInstallSent", value).apply() }

    var analyticsUsage7Sent
        get() = prefs.getBoolean("analyticsUsage7Sent", false)
        set(value) { prefs.edit().putBoolean("analyticsUsage7Sent", value).apply() }

    var analyticsUsage30Sent
        get() = prefs.getBoolean("analyticsUsage30Sent", false)
        set(value) { prefs.edit().putBoolean("analyticsUsage30Sent", value).apply() }

    var didShowAdConsent
        get() = prefs.getBoolean("didShowAdConsent", false)
        set(value) { prefs.edit().putBoolean("didShowAdConsent", value).apply() }

    var lastPurchasedProductId: String
        get() = prefs.getString("lastPurchasedProductId", "")!!
        set(value) { prefs.edit().putString("lastPurchasedProductId", value).apply() }

    var didRealmMigration
        get() = prefs.getBoolean("didRealmMigration", false)
        set(value) { prefs.edit().putBoolean("didRealmMigration", value).apply() }

    var skipZentalinNeedsMigration
        get() = prefs.getBoolean("skipZentalinNeedsMigration", false)
        set(value) { prefs.edit().putBoolean("skipZentalinNeedsMigration", value).apply() }

    /**
     * The calendarSkipZentalin setting of the versions before the calendars moved to the database.
     */
    val legacyCalendarSkipZentalin
        get() = prefs.getBoolean("calendarSkipZentalin", false)

    var didMergeOnLogin
        get() = prefs.getBoolean("didMergeOnLogin", false)
        set(value) { prefs.edit().putBoolean("didMergeOnLogin", value).apply() }

    var defaultZentalinEventCalendar
        get() = prefs.getString("defaultZentalinEventCalendar", null)
        set(value) { prefs.edit().putString("defaultZentalinEventCalendar", value).apply() }

    /**
     * The property above already generates a JVM setter named setDefaultZentalinEventCalendar with
     * a String parameter. Without this rename, the function would clash with it on the JVM; the
     * same applies to the Android variant below.
     */
    @JvmName("setDefaultZentalinEventCalendarId")
    fun setDefaultZentalinEventCalendar(calendarId: String?) {
        defaultZentalinEventCalendar = calendarId
    }

    @JvmName("setDefaultAndroidEventCalendarId")
    fun setDefaultAndroidEventCalendar(androidEventCalendarId: String?) {
        defaultAndroidEventCalendar = androidEventCalendarId
    }

    /**
     * Each call builds a new flow for the active calendar ids, with an empty set as the default.
     * proFeaturesActiveFlow also builds a new flow each time it is read.
     */
    fun observeCalendarActiveIds() = prefs.getStringSetFlowFor("calendarActiveIds", setOf())

    var didDenyNotificationsCreateInvite
        get() = prefs.getBoolean("didDenyNotificationsCreateInvite", false)
        set(value) { prefs.edit().putBoolean("didDenyNotificationsCreateInvite", value).apply() }

    var skipToCalendar
        get() = prefs.getBoolean("skipToCalendar", false)
        set(value) { prefs.edit().putBoolean("skipToCalendar", value).apply() }

    var sharingTooltipShown
        get() = prefs.getBoolean("sharingTooltipShown", false)
        set(value) { prefs.edit().putBoolean("sharingTooltipShown", value).apply() }

    var lastPopupShownAtUsageDay
        get() = prefs.getInt("lastPopupShownAtUsageDay", 0)
        set(value) { prefs.edit().putInt("lastPopupShownAtUsageDay", value).apply() }

    /**
     * Marks today's usage day as the one a popup was shown on.
     */
    fun trackPopupShown() {
        // Stores the usage day counter, such as 5, not a date int, so a popup's day is measured in
        // days of use.
        lastPopupShownAtUsageDay = usage
    }

    var searchIndexSignature: String
        get() = prefs.getString("searchIndexSignature", "")!!
        set(value) { prefs.edit().putString("searchIndexSignature", value).apply() }

    var searchIndexDirty
        get() = prefs.getBoolean("searchIndexDirty", false)
        set(value) { prefs.edit().putBoolean("searchIndexDirty", value).apply() }

    /**
     * Ids of the week widgets placed before the current widget; null until they were recorded.
     */
    var legacyWeekWidgetIds: Set<Int>?
        get() = prefs.getStringSet("legacyWeekWidgetIds", null)?.map { it.toInt() }?.toSet()
        set(value) { prefs.edit().putStringSet("legacyWeekWidgetIds", value?.map { it.toString() }?.toSet()).apply() }

    /**
     * Emits the preferences again after every change.
     */
    val valuesFlow = prefs.valuesFlow()
}
