/*
 * Loads and queries holiday data for one country from JSON files that are unpacked from a bundled
 * zip into the app's data directory. On construction the files are unpacked if needed; then initme
 * reads the country preference, loads holiday names and the current decade's dates, and sorts the
 * names by their date in the current year. Day lookups load further decades on demand and keep
 * only holidays in the active list. The active list is saved to preferences, and each change made
 * here sends a broadcast and marks widgets dirty. initme must run again after the country
 * preference changes.
 */
package app.zentalin.util

import android.content.Context
import android.content.Intent

import app.zentalin.Constants
import app.zentalin.R
import app.zentalin.model.CalendarDay

import java.io.File
import java.text.Collator
import java.time.LocalDate
import java.util.Locale

import kotlin.io.copyTo

import kotlinx.serialization.json.Json

import unnamed.UnzipUtils

class HolidayUtil private constructor(private val context: Context) {

    companion object : SingletonHolder<HolidayUtil, Context>({ HolidayUtil(it) })

    private var country: String? = null
    private val FOLDER = ".tmp"

    /**
     * Maps a day key from dayKeyFor (2024-12-25 gives 20241225) to the holiday keys on that day,
     * across every decade loaded so far.
     */
    private val holidays = HashMap<Int, List<String>>()
    var holidayNames: MutableList<HolidayName> = mutableListOf()
        private set
    var activeHolidays: MutableList<String> = mutableListOf()
        private set
    /**
     * Holds decade start years from fileForYear, not calendar years.
     */
    private val yearsLoaded = mutableListOf<Int>()

    /**
     * Maps a holiday key to a day key in the current year; if a holiday occurs twice in the year,
     * whichever day is iterated last wins.
     */
    private val holidaySampleDates: MutableMap<String, Int> = mutableMapOf()

    /**
     * Files must be unpacked before initme reads them.
     */
    init {
        checkHolidayFiles()
        initme()
    }

    fun initme() {
        country = Preferences.get(context).holidayCountry
        holidays.clear()
        yearsLoaded.clear()
        holidayNames.clear()

        if(country != null) {
            //Load holiday names
            loadHolidayNames()

            //Load dates of the current year and the active holidays
            val year = LocalDate.now().year
            loadYear(year)
            // With no country set, this line is skipped and the previous active list stays.
            activeHolidays = Preferences.get(context).holidayActiveDays?.toMutableList() ?: mutableListOf()

            //Set sample date for current year for each holiday
            holidaySampleDates.clear()
            val currentYear = year.toString()
            for(dayKey in holidays.keys) {
                // This is a prefix test on the yyyymmdd form, so "2024" matches 20240101 through
                // 20241231.
                if(dayKey.toString().startsWith(currentYear)) {
                    for(key in holidays[dayKey]!!) {
                        holidaySampleDates[key] = dayKey
                    }
                }
            }

            //Sort holiday names by their sample date in the current year
            val sortedNames = holidayNames.sortedBy {
                // Holidays with no date in the current year get 0 and sort first.
                sampleDateForHoliday(it.key)
            }.toMutableList()
            holidayNames = sortedNames
        }
    }

    /**
     * Replaces the active list with the holidays whose mapping lists "*", the exact region key, or
     * its base; skipRegions can still exclude one. If reading or parsing fails, the list stays
     * empty but is still saved and broadcast.
     */
    fun activateDefaultHolidaysForRegion(regionKey: String, regionTitle: String) {
        //Set defaults to active
        activeHolidays.clear()

        if(country != null) {
            try {
                //Load default regions from file
                val regionsFile = File(holidayFolder(), "${country!!}/h_regions.vu")
                val regionsFileData =
                    regionsFile.inputStream().bufferedReader().use { it.readText() }

                //Check each region
                val mappings =
                    Json.decodeFromString<List<HolidayRegionMapping>>(regionsFileData)
                for (mapping in mappings) {
                    val holiday = mapping.holiday
                    val regions = mapping.regions
                    val skipRegions = mapping.skipRegions

                    //Base region is the part of the region key before the first _
                    var regionBase = "_no_base_"
                    if (regionKey.contains("_")) {
                        regionBase = regionKey.split("_")[0]
                    }

                    //Look for holidays to activate
                    if (regions.contains("*") || regions.contains(regionKey) || regions.contains(regionBase)) {
                        // skipRegions is checked against the full region key only, not the base.
                        if (skipRegions == null || !skipRegions.contains(regionKey)) {
                            //regions include this region or asterisk and the skip regions are either not specified or don't include this region
                            //Activate this holiday
                            activeHolidays.add(holiday)
                        }
                    }
                }
            } catch(e: Exception) {
                Log.d(e.message.toString())
            }
        }

        Preferences.get(context).holidayActiveDays = activeHolidays

        context.sendBroadcast(Intent(Constants.HOLIDAY_ACTIVE_DAYS_CHANGED))
        context.let {
            WidgetUtil.get(it).setWidgetDirty()
        }
    }


    /**
     * Requires a country, since the !! throws on null; it reads the same h_regions.vu file as the
     * defaults and takes the key and title from each mapping.
     */
    fun loadHolidayNames() {
        //Load holidays (names and keys)
        holidayNames.clear()
        val namesFile = File(holidayFolder(), "${country!!}/h_regions.vu")
        val namesFileData = namesFile.inputStream().bufferedReader().use { it.readText() }
        val mappings = Json.decodeFromString<List<HolidayRegionMapping>>(namesFileData)
        for(mapping in mappings) {
            holidayNames.add(HolidayName(mapping.holiday, mapping.title))
        }
    }

    /**
     * Loads the decade file that holds the year, so 2027 reads "<country>/2020.vu", and merges its
     * days into holidays, replacing lists for day keys already present.
     */
    fun loadYear(year: Int) {
        if(country != null) {
            //Load file for correct decade if exists
            val fileYear = fileForYear(year)
            val countryFileName = "${country!!}/$fileYear.vu"
            val datesFile = File(holidayFolder(), countryFileName)
            if (datesFile.exists()) {
                //Load holiday dates
                val yearHolidays = HashMap<Int, MutableList<String>>()
                val datesFileData =
                    datesFile.inputStream().bufferedReader().use { it.readText() }
                for (entry in Json.decodeFromString<List<HolidayYearFileEntry>>(datesFileData)) {
                    // Reads fixed positions 0–3, 5–6 and 8–9, so d must start like "2024-12-25".
                    val year =
                        entry.d.substring(0, 4).toInt() //GMT year to avoid local timezone issues
                    val month =
                        entry.d.substring(5, 7).toInt() //GMT month
                    val day = entry.d.substring(8, 10).toInt() //GMT day
                    val dayKey = dayKeyFor(year, month, day)
                    val key = entry.k
                    if (yearHolidays[dayKey] == null) {
                        yearHolidays[dayKey] = mutableListOf()
                    }
                    yearHolidays[dayKey]!!.add(key)
                }

                //Add to holidays object
                for (dayKey in yearHolidays.keys) {
                    holidays[dayKey] = yearHolidays[dayKey]!!
                }
            }
            // The decade is recorded even when its file is missing, so it is not tried again; with
            // no country nothing is recorded.
            yearsLoaded.add(fileYear)
        }
    }

    //Returns a list of HolidayRegion
    fun regionsForCountry(countryCode: String): List<HolidayRegion> {
        val file = File(holidayFolder(), "$countryCode/regions.vu")
        val fileData =
            file.inputStream().bufferedReader().use { it.readText() }
        return Json.decodeFromString<List<HolidayRegion>>(fileData)
    }

    /**
     * Because getHolidays already drops inactive holidays, "*" matches any day with at least one
     * active holiday, and inactive keys in include never match.
     */
    fun holidaysIn(days: List<Int>, include: List<String>): List<Int> {
        //Return a list of dayKeys where the key is included in include
        val matches = mutableListOf<Int>()
        for(dayKey in days) {
            val day = CalendarDay(dayKey)
            val dayHolidays = getHolidays(day)
            var match = false
            if(dayHolidays.isNotEmpty()) {
                if(include.contains("*")) {
                    match = true
                } else {
                    dayHolidays.forEach{
                        if(include.contains(it)) {
                            match = true
                        }
                    }
                }
            }
            if(match) {
                matches.add(dayKey)
            }
        }

        return matches
    }

    /**
     * 0 means the holiday has no date in the current year.
     */
    fun sampleDateForHoliday(key: String): Int {
        return holidaySampleDates[key] ?: 0
    }

    fun sampleDateText(holidayKey: String): String {
        val sampleDate = sampleDateForHoliday(holidayKey)
        return if (sampleDate != 0) {
            val sampleCalendarDay = CalendarDay(sampleDate)
            "(" + context.getString(R.string.e_g_) + " " + CalUtil.get(context)
                .formatDayMonthYearLong(sampleCalendarDay.toDate()) + ")"
        } else {
            ""
        }
    }

    /**
     * With the country cleared, initme empties names and dates, and the defaults call saves an
     * empty active list.
     */
    fun reset() {
        Preferences.get(context).holidayCountry = null
        initme()
        activateDefaultHolidaysForRegion("*", "")
    }

    /**
     * For example, 2027 / 10 * 10 = 2020.
     */
    fun fileForYear(year: Int): Int {
        //Returns the start year for the ten year range in which the year falls
        return year / 10 * 10
    }

    fun toggleActive(holidayKey: String) {
        if (activeHolidays.contains(holidayKey)) {
            activeHolidays.remove(holidayKey)
        } else {
            activeHolidays.add(holidayKey)
        }

        // Saves the whole list and then notifies, as activateDefaultHolidaysForRegion does.
        Preferences.get(context).holidayActiveDays = activeHolidays

        context.sendBroadcast(Intent(Constants.HOLIDAY_ACTIVE_DAYS_CHANGED))
        context.let {
            WidgetUtil.get(context).setWidgetDirty()
        }
    }

    fun hasHoliday(day: CalendarDay): Boolean {
        return getHolidays(day).isNotEmpty()
    }

    /**
     * Loads the day's decade first if needed, then returns only active keys, in file order.
     */
    fun getHolidays(day: CalendarDay): List<String> {
        val dayKey = day.toDateInt()

        val year = day.year
        val fileYear = fileForYear(year)

        if(!yearsLoaded.contains(fileYear)) {
            loadYear(day.year)
        }

        val holidaysForDay = holidays[dayKey]
        val filteredHolidaysForDay: MutableList<String> = mutableListOf<String>()
        if(holidaysForDay != null) {
            for(holidayKey in holidaysForDay) {
                if(activeHolidays.contains(holidayKey)) {
                    if(holidayKey.contains("_OBSERVED")) {
                        //Observed holiday
                        val nonObservedHoliday = holidayKey.substring(0, holidayKey.indexOf("_OBSERVED"))
                        // This checks the unfiltered day list, so "X_OBSERVED" is dropped whenever
                        // "X" falls on the same day, even if "X" is inactive.
                        if(holidaysForDay.contains(nonObservedHoliday)) {
                            //The observed date is on the real date
                            //Skip this observed date or else it will appear twice
                            //If only the observed holiday exists on this day it is still included
                            continue
                        }
                    }
                    filteredHolidaysForDay += holidayKey
                }
            }
        }
        return filteredHolidaysForDay
    }

    fun getHolidaysString(day: CalendarDay): String {
        var string = ""
        // Joins titles with ", ", and unknown keys show as "?".
        for(holidayStr in getHolidays(day)) {
            if(string.isNotEmpty()) {
                string += ", "
            }
            string += getHolidayName(holidayStr)
        }
        return string
    }

    /**
     * Linear search over holidayNames.
     */
    fun getHolidayName(holidayKey: String): String {
        for(holidayName in holidayNames) {
            if(holidayName.key == holidayKey) {
                return holidayName.title
            }
        }
        return "?"
    }

    fun dayKeyFor(year: Int, month: Int, day: Int): Int {
        // For example, 2024, 12, 25 gives 20240000 + 1200 + 25 = 20241225.
        return ((year * 10_000) + (month * 100) + day)
    }

    fun documentsFolder(): File {
        return context.dataDir
    }

    fun holidayZip(): File {
        return File(documentsFolder(), "data.nib")
    }

    fun holidayFolder(): File {
        return File(documentsFolder(), FOLDER)
    }

    /**
     * Unpacks again when the folder is missing or the current version code has not been recorded,
     * so each new app version refreshes the data.
     */
    fun checkHolidayFiles() {
        //Check holidays and potentially unpack holiday files from zip
        val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString()
        // The raw resource is first copied to data.nib and then unzipped into the data directory.
        val notCopied = !Preferences.get(context).isHolidayCopied(versionCode.toString())

        //Check if holidays folder is there
        val hFolderExists = holidayFolder().exists()

        if(!hFolderExists || notCopied) {
            //Copy zip file to storage
            context.resources.openRawResource(R.raw.data).use { input ->
                holidayZip().outputStream().use { input.copyTo(it) }
            }

            //Extract zip file
            val zip = File(documentsFolder(), "data.nib")
            UnzipUtils.unzip(zip, documentsFolder().absolutePath)

            //Record app version for holidays copy
            Preferences.get(context).setHolidayCopied(versionCode.toString())
        }
    }

    /**
     * Treats each non-hidden entry in the holiday folder as a country code, names it through
     * Locale, and sorts by the default locale's collator; the !! throws if the folder cannot be
     * listed.
     */
    fun allCountries(): List<HolidayCountry> {
        val countries = mutableListOf<HolidayCountry>()
        for(countryCode in holidayFolder().list()!!) {
            if(!countryCode.startsWith(".")) {
                //Valid country folder
                val countryName = Locale("", countryCode).displayCountry
                countries += HolidayCountry(countryCode, countryName)
            }
        }

        val collator: Collator = Collator.getInstance(Locale.getDefault())
        return countries.sortedWith{ country, other ->
            collator.compare(country.title, other.title)
        }
    }

}
