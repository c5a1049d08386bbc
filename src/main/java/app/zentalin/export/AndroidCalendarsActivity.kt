/*
 * Shows calendars passed in the launching intent as serialized strings, grouped under account
 * headers, and returns the one the user taps. onCreate deserializes them into accountList and
 * calendarMap and may append a "none" entry. rebuildList flattens those groups into table rows and
 * records which header or calendar sits at each row index. onBindSettingsViewHolder reads those
 * position maps back to fill each row, and a tap marks the calendar, redraws and finishes with the
 * selected id unless it equals the default.
 */
package app.zentalin.export

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.EventCalendarListParent
import app.zentalin.R
import app.zentalin.db.EventCalendar
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.ViewUtil

class AndroidCalendarsActivity : BaseSettingsActivity(), EventCalendarListParent {

    companion object {
        /**
         * Same key is read from the incoming intent and written into the result intent.
         */
        val SELECTED_CALENDAR_ID_EXTRA = "selectedCalendarId"
    }

    // this activity handles a list of calendars, grouped by account
    private var defaultCalendarId: String? = null
    private var selectedCalendar: EventCalendar? = null
    /**
     * Keyed by index into accountList, not by account name: input accounts A, A, B, A give
     * accountList [A, B, A] and groups 0→2, 1→1, 2→1 calendars.
     */
    private val calendarMap = mutableMapOf<Int, MutableList<EventCalendar>>()
    private val accountList: MutableList<String> = mutableListOf()
    private val accountPosition = mutableMapOf<Int, String>()
    private val calendarPosition = mutableMapOf<Int, EventCalendar>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val includeEmpty = intent.getBooleanExtra("includeEmpty", false)
        var selectedId = intent.getStringExtra(SELECTED_CALENDAR_ID_EXTRA)
        defaultCalendarId = intent.getStringExtra("defaultCalendarId")
        // A missing or empty selection falls back to the default id, so the default calendar is
        // shown as selected.
        if (selectedId.isNullOrEmpty()) {
            selectedId = defaultCalendarId
        }
        // read and store all the serialized calendars
        intent.getStringArrayExtra("calendars")!!.forEach {
            val calendar = EventCalendar.deserializerCalendar(it)
            // A new header starts only when the account differs from the previous calendar's
            // account.
            if (accountList.isEmpty() || accountList.last() != calendar.accountName) {
                accountList.add(calendar.accountName)
            }
            // Index of the group the current calendar joins.
            val index = accountList.size - 1
            val list = calendarMap[index] ?: mutableListOf()
            list.add(calendar)
            calendarMap[index] = list
            if (selectedId == calendar.id) {
                selectedCalendar = calendar
            }
        }
        // The "none" entry always forms its own group after all real accounts.
        if (includeEmpty) {
            val noneCalendar = EventCalendar.noneCalendar(applicationContext)
            accountList.add(noneCalendar.accountName)
            calendarMap[accountList.size - 1] = mutableListOf(noneCalendar)
            if (selectedId == noneCalendar.id) {
                selectedCalendar = noneCalendar
            }
        }
        rebuildList()
    }

    /**
     * For accounts A with 2 calendars and B with 1, rows are 0 header A, 1–2 calendars, 3 header
     * B, 4 calendar, 5 footer; each cell's id equals its row index.
     */
    override fun rebuildList() {
        list.clear()
        accountPosition.clear()
        calendarPosition.clear()
        accountList.forEachIndexed { accountIndex, accountName -> // iterate accounts
            // add account as a header
            accountPosition[list.size] = accountName
            list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_SMALL.id))
            // add its imported calendars as list items
            calendarMap[accountIndex]!!.forEach {
                calendarPosition[list.size] = it
                list.add(BaseTableCell(list.size, BaseSettingsCellType.IMAGE_TEXT.id))
            }
        }
        list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))
        adapter.notifyDataSetChanged()
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindSettingsViewHolder(holder, position)
        when (holder) {
            is BaseSettingsActivity.BaseSettingsHeaderSmallHolder -> {
                holder.label.text = accountPosition[position]!!.uppercase()
            }

            is BaseSettingsActivity.BaseSettingsCellHolder -> {
                val calendar = calendarPosition[position]!!
                holder.label.text = calendar.name
                if (defaultCalendarId == calendar.id) {
                    holder.label.text =
                        "${getString(R.string.Default)} (${holder.label.text})"
                }
                ViewUtil.colorImage(
                    holder.image,
                    if (selectedCalendar == calendar)
                        R.drawable.icon_select_on else R.drawable.icon_select_off,
                    calendar.color, holder.itemView.context
                )
                holder.value.visibility = View.GONE
                holder.itemView.setOnClickListener {
                    selectedCalendar = calendar
                    rebuildList() // re-render list
                    // Posting with a 50 ms delay lets the redrawn selection appear before the
                    // activity closes.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // finish with some delay:
                        val intent = Intent()
                        // Choosing the default calendar returns RESULT_OK with no id extra.
                        if (defaultCalendarId != selectedCalendar!!.id) {
                            // add event calendar as result if it's not the default calendar
                            intent.putExtra(SELECTED_CALENDAR_ID_EXTRA, selectedCalendar!!.id)
                        }
                        setResult(RESULT_OK, intent)
                        finish()
                        overridePendingTransition()
                    }, 50L)
                }
            }
        }
    }

    override fun headline(): String {
       return getString(R.string.Calendars)
    }
}
