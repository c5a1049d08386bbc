/*
 * Guides the user through a choice of country, then region, then an optional city for holidays.
 * One instance of this activity runs per level, and the "mode" extra chooses the level. Each level
 * builds its rows in onCreate and binds them by position. A pick either opens the next level with
 * request code 99 or ends in regionSelectionFinished, which returns the region title as the
 * "region" extra and activates that region's default holidays. Parent levels pass a successful
 * child result up through onActivityResult, so the whole stack closes and the first caller
 * receives the title.
 */
package app.zentalin.settings

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.HolidayCountry
import app.zentalin.common.utils.HolidayRegion
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.ViewUtil

class HolidayRegionActivity: BaseSettingsActivity() {

    /**
     * The MODE_* values travel as the "mode" intent extra, and 0 (country) is the default when
     * that extra is missing.
     */
    private var MODE_COUNTRY = 0
    private val MODE_REGION = 1
    private val MODE_CITY = 2

    private var mode = 0
    private var country: String? = null
    private var defaultCountry: HolidayCountry? = null
    private var regionId: String? = null
    private var regionTitle: String? = null

    private var countries = mutableListOf<HolidayCountry>()
    private var regions = listOf<HolidayRegion>()

    override fun onCreate(savedInstanceState: Bundle?) {

        // mode is read before super.onCreate, so every later call, headline() included, sees the
        // right level.
        mode = intent.getIntExtra("mode", MODE_COUNTRY)

        super.onCreate(savedInstanceState)

        if (mode == MODE_COUNTRY) {

            // The first locale of the configuration picks the default country. That country is
            // taken out of the general list and shown on its own near the top.
            val locale = this.resources.configuration.locales[0]

            for (item in HolidayUtil.get(applicationContext).allCountries()) {
                if (locale.country == item.countryCode) {
                    defaultCountry = item
                } else {
                    countries.add(item)
                }
            }


            list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))

            // With a default country the order is header, default row, second header, then the
            // other countries. That gives the offset of 3 (or 1 without a default) which the
            // binder subtracts.
            if (defaultCountry != null) {
                list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
                list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))
            }

            for (item in countries) {
                list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
            }

            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))

        } else if (mode == MODE_REGION) {
            country = intent.getStringExtra("country")

            // The "country" extra is required at this level, and !! throws if it is absent.
            regions = holidayUtil().regionsForCountry(country!!)

            list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))

            for (item in regions) {
                list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
            }

            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))
        } else {
            country = intent.getStringExtra("country")
            regionId = intent.getStringExtra("region")

            // The parent region is found by id among the country's regions, and its sub-regions
            // become the rows. If no id matches, regions stays empty and only the header, the
            // "Other" row and the footer appear.
            for (item in holidayUtil().regionsForCountry(country!!)) {
                if (item.id == regionId) {
                    regionTitle = item.title
                    regions = item.regions!!
                }
            }

            list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))

            for (item in regions) {
                list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
            }

            // This extra text row after the cities is the "Other" row, bound at position
            // regions.size + 1.
            list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))

        }
    }



    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder !is BaseSettingsCellHolder) return

        if (mode == MODE_COUNTRY) {

            var country: HolidayCountry? = null
            val defaultCountry = this.defaultCountry

            // Example with a default country and 5 others: position 1 is the default, position 2
            // is the second header, and positions 3..7 map to countries[0..4]. The range check
            // leaves the remaining positions with country null, so they get no text or click
            // handler.
            if (position == 1 && defaultCountry != null) {
                country = defaultCountry

            } else {
                val index = position - if (defaultCountry != null) 3 else 1
                if (index > -1 && index < countries.size) {
                    country = countries[index]
                }
            }
            
            if (country != null) {

                holder.image.setImageDrawable(getDrawable(R.drawable.icon_detail))
                holder.label.text = country.title
                // The value column shows the flag emoji built from the country code.
                holder.value.text = countryCodeToEmoji(country.countryCode)
                holder.setImageDrawable(null)

                holder.itemView.setOnClickListener {

                    preferences().holidayCountry = country.countryCode
                    // The country is saved and holidayUtil is re-initialised before the same
                    // country's regions are queried.
                    holidayUtil().initme()

                    // A country with no regions finishes here with the key "*" and the country
                    // title. Otherwise a region-level instance opens for that country.
                    if (holidayUtil().regionsForCountry(country.countryCode).size == 0) {
                        regionSelectionFinished("*", country.title)

                    } else {
                        val intent = Intent(this, HolidayRegionActivity::class.java)
                        intent.putExtra("country", country.countryCode)
                        intent.putExtra("mode", MODE_REGION)
                        this.startActivityForResult(intent, 99)
                        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
                    }
                }
            }
        } else if (mode == MODE_REGION || mode == MODE_CITY) {

            // In city mode the row after the last city is "Other", which finishes with the parent
            // region's id and title. For example, 4 cities put it at position 5.
            if (mode == MODE_CITY && position == regions.size + 1) {
                holder.image.setImageDrawable(getDrawable(R.drawable.icon_detail))
                holder.label.text = getString(R.string.Other)
                holder.value.text = ""

                holder.itemView.setOnClickListener {
                    regionSelectionFinished(regionId!!, regionTitle!!)
                }
            }

            // Rows 1..regions.size map to regions[position - 1]. A region with its own sub-regions
            // opens the city level; any other region finishes right away.
            if (position > 0 && position < regions.size + 1) {
                val region = regions[position - 1]

                holder.image.setImageDrawable(getDrawable(R.drawable.icon_detail))
                holder.label.text = region.title
                holder.value.text = ""

                holder.itemView.setOnClickListener {

                    if (!region.regions.isNullOrEmpty()) {
                        val intent = Intent(this, HolidayRegionActivity::class.java)
                        // Here country is the field read from the intent, passed on so the city
                        // level can look up the same region list.
                        intent.putExtra("country", country)
                        intent.putExtra("region", region.id)
                        intent.putExtra("mode", MODE_CITY)
                        this.startActivityForResult(intent, 99)
                        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
                    } else {
                        regionSelectionFinished(region.id, region.title)
                    }
                }

            }
        }
        
        ViewUtil.colorImageSecondary(holder.image, holder.itemView.context)
    }

    override fun headline(): String {
        if (mode == MODE_COUNTRY) {
            return applicationContext.getString(R.string.Country)
        }
        if (mode == MODE_REGION) {
            return applicationContext.getString(R.string.Region)
        }

        return applicationContext.getString(R.string.City)
    }


    // Turns a two-letter country code into its flag emoji via regional indicator symbols.
    fun countryCodeToEmoji(code: String?): String {
        // Anything but exactly two characters, null included, gives an empty string, which leaves
        // the value column blank.
        if (code == null || code.length != 2) {
            return ""
        }

        var countryCode = code
        // "uk" is matched regardless of case and replaced by "gb", the ISO code whose
        // regional-indicator pair forms that flag.
        if (countryCode.equals("uk", true)) {
            countryCode = "gb"
        }
        countryCode = countryCode.uppercase()

        // Adding the offset to an uppercase letter's code gives its regional indicator. For
        // example, 'D' (0x44) becomes 0x1F1E9 and 'E' (0x45) becomes 0x1F1EA, and the two together
        // render as one flag.
        val CountryCodeOffset = 0x1F1A5
        return buildString {
            countryCode.forEach { appendCodePoint(CountryCodeOffset + it.code) }
        }
    }

    /**
     * The result carries the region title under "region", which HolidayActivity shows in its hint;
     * regionKey goes only to activateDefaultHolidaysForRegion. finish() only schedules the close,
     * so the activation after it still runs.
     */
    fun regionSelectionFinished(regionKey: String, regionTitle: String) {
        val intent = Intent()
        intent.putExtra("region", regionTitle)
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.activity_open_enter, R.anim.slide_down)
        holidayUtil().activateDefaultHolidaysForRegion(regionKey, regionTitle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful pick from a deeper level is passed on with the same title and this level
        // closes too. A cancelled child leaves this level open so the user can choose again.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            val intent = Intent()
            intent.putExtra("region", data?.getStringExtra("region"))
            setResult(RESULT_OK, intent)
            finish()
            return
        }
    }
}
