/*
 * Loads and queries holiday data for the country stored in preferences, read from JSON files
 * extracted out of a bundled raw resource into the app's data directory. On construction the
 * archive is re-extracted when the holiday folder is missing or the stored version flag differs
 * from the app's version code; then the country's holiday names, the current decade's dates and
 * the user's active holiday keys are loaded. Day lookups load further decade files on demand into
 * a shared map keyed by yyyymmdd integers and filter them by the active keys. Changes to the
 * active set are saved to preferences, broadcast, and flag widgets for redraw.
 */
package app.zentalin.common.utils

import android.content.Context
import android.content.Intent
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.text.Collator
import java.time.LocalDate
import java.util.Locale
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import unnamed.UnzipUtils

/**
 * The context is stored before the two init calls because both dereference it.
 */
class HolidayUtil private constructor(andoirdContext: Context) {

    private val FOLDER = ".tmp"
    private var country: String? = null
    var activeHolidays: MutableList<String> = mutableListOf()
        private set
    /**
     * Day key from dayKeyFor mapped to the holiday keys falling on that day, merged from every
     * decade file loaded so far.
     */
    private var holidays: HashMap<Int, MutableList<String>> = HashMap<Int, MutableList<String>>()
    var holidayNames: MutableList<HolidayName> = mutableListOf<HolidayName>()
        private set
    /**
     * Holds decade start years from fileForYear, not calendar years.
     */
    private var yearsLoaded: MutableList<Int> = mutableListOf()
    private var context: Context? = null
    /**
     * Holiday key mapped to one day key from the current year, used for ordering names and for the
     * example date text.
     */
    private var holidaySampleDates: MutableMap<String, Int> = mutableMapOf()


    init {
        context = andoirdContext
        checkHolidayFiles()
        initme()
    }


    fun allCountries(): List<HolidayCountry> {
        var slist: MutableList<HolidayCountry> = mutableListOf()
        var f = holidayFolder().list()
        for (country in f) {
            // Entries starting with a dot are skipped; every other entry name is used as a country
            // code to get a display name.
            if (!country.startsWith("."))
                slist.add(HolidayCountry(country, Locale("", country).displayCountry))
        }
        val collator = Collator.getInstance(Locale.getDefault())
        return slist.sortedWith(Comparator { o1, o2 -> collator.compare(o1.title, o2.title) })
    }


    fun checkHolidayFiles() {
        var currentVersion = context!!.packageManager.getPackageInfo(
            context!!.packageName, 0
        ).longVersionCode.toString()

        // Extraction runs when the folder is missing or the preference does not record the current
        // version code as copied, so an app update re-extracts the data.
        if (!holidayFolder().exists() || !Preferences.get(context!!).isHolidayCopied(currentVersion)) {
            // go and extract new files
            context!!.resources.openRawResource(R.raw.data).use { input ->
                FileOutputStream(holidayZip()).use { output -> input.copyTo(out = output) }
            }

            // This is the same file holidayZip() just wrote.
            var file = File(documentsFolder(), "data.nib")
            UnzipUtils.unzip(file, documentsFolder().absolutePath)
            Preferences.get(context!!).setHolidayCopied(currentVersion)
        }
    }


    /**
     * The companion extends SingletonHolder with the private constructor as its factory, so
     * callers obtain instances through the companion.
     */
    companion object : SingletonHolder<HolidayUtil, Context>(::HolidayUtil)


    fun dayKeyFor(year: Int, month: Int, day: Int): Int {
        /**
         * Packs a date into one integer, e.g. 2024, 12, 25 gives 20241225.
         */
        return year * 10000 + month * 100 + day
    }


    fun documentsFolder(): File {
        return context!!.dataDir
    }


    fun fileForYear(year: Int): Int {
        // Maps a year to the first year of its decade, e.g. 2024 gives 2020, which names the data
        // file covering it.
        return (year / 10) * 10
    }


    fun getHolidayName(holidayKey: String): String {
        // Linear search over the loaded names; an unknown key yields "?".
        for (hn in holidayNames)
            if (hn.key == holidayKey)
                return hn.title

        return "?"
    }


    fun getHolidays(day: CalendarDay): List<String> {
        val date = day.toDateInt()

        // Lookup only finds entries if toDateInt uses the same encoding as dayKeyFor.
        if (!yearsLoaded.contains(fileForYear(day.year)))
            loadYear(day.year)

        val allDays = holidays[date]
        val rdays: MutableList<String> = mutableListOf()

        if (allDays != null) {
            for (hd in allDays) {
                // check if it is an observed holiday and skip it, if original holiday exists
                if (activeHolidays.contains(hd) &&
                        !(hd.contains("_OBSERVED") && allDays.contains(hd.subSequence(0, hd.indexOf("_OBSERVED")).toString())))
                    rdays.add(hd)
            }
        }
        return rdays
    }


    fun getHolidaysString(day: CalendarDay): String {
        var rv = ""

        for (hn in getHolidays(day)) {
            // Titles are joined with ", "; a day without active holidays gives an empty string.
            if (rv.length > 0) rv += ", "
            rv += getHolidayName(hn)
        }
        return rv
    }


    fun hasHoliday(day: CalendarDay): Boolean {
        return getHolidays(day).size != 0
    }


    fun holidayFolder(): File {
        return File(documentsFolder(), FOLDER)
    }


    fun holidayZip(): File {
        return File(documentsFolder(), "data.nib")
    }


    fun holidaysIn(days: List<Number>, include: List<String>): List<Int> {
        var inDays: MutableList<Int> = mutableListOf()

        for (d in days) {
            val day = CalendarDay(d.toInt())

            var inRange = false
            val hlist = getHolidays(day);

            if (hlist.size > 0) {
                // "*" in include accepts a day with any active holiday; otherwise at least one of
                // its active holiday keys must be listed, and matching days keep their input
                // order.
                if (include.contains("*"))
                    inRange = true
                else {
                    for (hd in hlist) {
                        if (include.contains(hd))
                            inRange = true
                    }
                }
            }

            if (inRange)
                inDays.add(d.toInt())
        }

        return inDays
    }


    fun initme() {
        country = Preferences.get(context!!).holidayCountry
        // Caches are cleared before the country check, so with no country set the names and dates
        // stay empty.
        holidays.clear()
        yearsLoaded.clear()
        holidayNames.clear()

        if (country != null) {
            loadHolidayNames()


            val currentYear = LocalDate.now().year;
            loadYear(currentYear)

            // load preferences, which holidays to show
            val activeDays = Preferences.get(context!!).holidayActiveDays
            activeHolidays = if (activeDays == null) mutableListOf() else activeDays.toMutableList()

            // build up sample time list
            holidaySampleDates.clear()
            for (date in holidays.keys) {
                // Matches day keys whose decimal text starts with the current year; if a key
                // occurs on several such days, the last one visited in the map's iteration wins.
                if (date.toString().startsWith(currentYear.toString())) {
                    for (holidayKey in holidays[date]!!) {
                        holidaySampleDates[holidayKey] = date
                    }
                }
            }

            // Holidays without a sample date get 0 and sort first; this assigns a new list, so
            // references taken earlier keep the old order.
            holidayNames = holidayNames.sortedWith (compareBy { sampleDateForHoliday(it.key) }).toMutableList()
        }
    }


    fun loadHolidayNames() {
        holidayNames.clear()

        val file = File(holidayFolder(), "${country!!}/h_regions.vu")
        // Local value shadows the holidays field; it holds only the file text.
        val holidays = BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8)).use { it.readText() }
        var regions = Json.decodeFromString<List<HolidayRegionMapping>>(holidays)

        for (mapping in regions)
            // One name per mapping entry, in file order.
            holidayNames.add(HolidayName(mapping.holiday, mapping.title))
    }


    public fun loadYear(year: Int) {
        if (country != null) {
            val y = fileForYear(year)
            val file = File(holidayFolder(), "${country}/${y}.vu")
            // A missing decade file still marks the decade loaded below, so it is not retried.
            if (file.exists()) {
                var list = HashMap<Int, MutableList<String>>()

                val content = BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8)).use { it.readText() }
                var hdays = Json.decodeFromString<List<HolidayYearFileEntry>>(content)

                for (hd in hdays) {
                    val dk = hd.d
                    // Reads fixed positions of the "d" text; for "2024-12-25" this gives 20241225,
                    // ignoring the characters at index 4 and 7.
                    var key = dayKeyFor(
                        dk.substring(0, 4).toInt(),
                        dk.substring(5, 7).toInt(),
                        dk.substring(8, 10).toInt()
                    )

                    var hkey = hd.k
                    var dayHolidays = list[key]
                    if (dayHolidays == null) dayHolidays = mutableListOf()
                    dayHolidays.add(hkey)
                    list[key] = dayHolidays
                }

                for (k in list.keys) {
                    var dayList = list[k]
                    // Replaces any existing list for that day key rather than appending.
                    holidays[k] = dayList!!
                }
            }

            yearsLoaded.add(y)

        }
    }


    fun regionsForCountry(countryCode: String): List<HolidayRegion> {
        // Reads any country's regions, not only the selected one.
        var f = File(holidayFolder(), "${countryCode}/regions.vu")
        val holidays = BufferedReader(InputStreamReader(FileInputStream(f), Charsets.UTF_8)).use { it.readText() }
        return Json.decodeFromString<List<HolidayRegion>>(holidays)
    }


    fun activateDefaultHolidaysForRegion(regionKey: String, regionTitle: String) {

        var base = "_no_base_";
        if (regionKey.contains("_"))
            // Base is the text before the first underscore, e.g. "US_CA" gives "US"; without an
            // underscore the placeholder base is used.
            base = regionKey.split("_")[0]

        activeHolidays.clear()

        if (country != null) {

            try {
                val file = File(holidayFolder(), "${country!!}/h_regions.vu")
                val content = BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8)).use { it.readText() }
                val hdays = Json.decodeFromString<List<HolidayRegionMapping>>(content)

                for (hd in hdays) {
                    val key = hd.holiday
                    // check if region is contained
                    var inRegion = hd.regions.contains(regionKey)
                    if (!inRegion) inRegion = hd.regions.contains(base)
                    if (!inRegion) inRegion = hd.regions.contains("*")
                    // An exact match in skipRegions overrides a match via the region, base or "*".
                    if (hd.skipRegions != null && hd.skipRegions!!.contains(regionKey)) inRegion = false
                    if (inRegion) activeHolidays.add(key)
                }
            }
            catch (e: Exception) {
                // On failure the active list keeps whatever was added before the error and is
                // still saved below.
                Log.d(e.message.toString());
            }

        }

        // Saving, broadcasting and marking widgets dirty follow every change to the active set, as
        // in toggleActive.
        Preferences.get(context!!).holidayActiveDays = activeHolidays

        context!!.sendBroadcast(Intent(Constants.HOLIDAY_ACTIVE_DAYS_CHANGED));
        WidgetUtil.get(context!!).setWidgetDirty()
    }


    fun reset() {
        Preferences.get(context!!).holidayCountry = null
        // With the country cleared, initme empties the cached data, and the following call saves
        // an empty active list because country is null.
        initme()
        activateDefaultHolidaysForRegion("*", "")
    }


    fun sampleDateForHoliday(key: String): Int {
        return holidaySampleDates[key] ?: 0
    }


    fun sampleDateText(holidayKey: String): String {
        var sampleDateAsInt = sampleDateForHoliday(holidayKey)
        // 0 means no sample date in the current year, giving an empty string.
        if (sampleDateAsInt != 0) {
            var sampleDate = CalendarDay(sampleDateAsInt)
            return "(" + context!!.getString(R.string.e_g_) + " " + CalUtil.get(context!!).formatDayMonthYearLong(sampleDate.toDate()) + ")"
        }
        return ""
    }


    fun toggleActive(holidayKey: String) {
        // Flips membership of the key in the active set.
        var selected = activeHolidays.contains(holidayKey)
        if (selected)
            activeHolidays.remove(holidayKey)
        else
            activeHolidays.add(holidayKey)

        Preferences.get(context!!).holidayActiveDays = activeHolidays

        context!!.sendBroadcast(Intent(Constants.HOLIDAY_ACTIVE_DAYS_CHANGED));
        WidgetUtil.get(context!!).setWidgetDirty()
    }


}
