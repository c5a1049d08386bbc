/*
 * Lets the user pick one calendar from a list grouped by account and returns its id to the caller.
 * Contract builds the launching intent from Params and turns the activity result back into an id.
 * onCreate deserializes the calendars into account groups, and rebuildList flattens those groups
 * into header, calendar and footer rows keyed by row position. onBindSettingsViewHolder fills each
 * row from those position maps; a tap stores the selection, redraws the list, then finishes with
 * the result after a short delay.
 */
package app.zentalin.export.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.ui.EventCalendarListParent
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType

class AndroidCalendarsActivity: BaseSettingsActivity(), EventCalendarListParent {
    companion object {
        val SELECTED_CALENDAR_ID_EXTRA = "selectedCalendarId"
    }
    private var defaultCalendarId: String? = null
    private var selectedCalendar: EventCalendar? = null
    /**
     * Maps an index into accountList to the calendars shown under that account header; onCreate
     * gives every index in accountList an entry, which rebuildList relies on.
     */
    private val calendarMap = mutableMapOf<Int,MutableList<EventCalendar>>()
    private val accountList = mutableListOf<String>()
    /**
     * Both position maps are rebuilt by rebuildList and read by onBindSettingsViewHolder to find
     * which account name or calendar belongs to a row.
     */
    private val accountPosition = mutableMapOf<Int, String>()
    private val calendarPosition = mutableMapOf<Int, EventCalendar>()

    class Contract : ActivityResultContract<Params, String?>() {
        override fun createIntent(context: Context, input: Params): Intent {
            return Intent(context, AndroidCalendarsActivity::class.java).apply {
                // The launched activity is always asked to append the none entry as its own
                // account group.
                putExtra("includeEmpty", true)
                putExtra("defaultCalendarId", input.defaultCalendarId)
                putExtra(SELECTED_CALENDAR_ID_EXTRA, input.selectedCalendarId)
                putExtra("calendars", input.calendars)
            }
        }

        // Yields null both on cancel and when the chosen calendar is the default, because the
        // click handler leaves the id out of the result in that case.
        override fun parseResult(resultCode: Int, intent: Intent?): String? {
            return if (resultCode == Activity.RESULT_OK) {
                intent?.getStringExtra(SELECTED_CALENDAR_ID_EXTRA)
            } else {
                null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val includeEmpty = intent.getBooleanExtra("includeEmpty", false)
        var saveCalendarId: String? = intent.getStringExtra(SELECTED_CALENDAR_ID_EXTRA)
        defaultCalendarId = intent.getStringExtra("defaultCalendarId")
        // if selected calendar is null or empty use default calendar
        if(saveCalendarId.isNullOrEmpty()) {
            saveCalendarId = defaultCalendarId
        }
        // The calendars extra must be present; without it the non-null assertion throws.
        val calendars = intent.getStringArrayExtra("calendars")!!
        calendars.forEach {
            val calendar = EventCalendar.deserializerCalendar(it)
            // Only a change of accountName from the previous calendar opens a new group, so input
            // order matters: accounts A, A, B, A give accountList [A, B, A] and account indexes 0,
            // 0, 1, 2.
            if(accountList.isEmpty() || accountList.last() != calendar.accountName) {
                accountList += calendar.accountName
            }
            val accountNum = accountList.size - 1
            val list = calendarMap[accountNum] ?: mutableListOf()
            list += calendar
            calendarMap[accountNum] = list
            if(saveCalendarId == calendar.id) {
                selectedCalendar = calendar
            }
        }

        // The none calendar gets its own group after all others, so it shows as the last group.
        if(includeEmpty) {
            val calendar = EventCalendar.noneCalendar(applicationContext)
            // add calendar account
            accountList += calendar.accountName
            val accountNum = accountList.size - 1
            calendarMap[accountNum] = mutableListOf(calendar)
            if(saveCalendarId == calendar.id) {
                selectedCalendar = calendar
            }
        }

        rebuildList()
    }

    override fun headline(): String {
        return getString(R.string.Calendars)
    }

    /**
     * Row positions count up across groups: account A with two calendars plus the none group give
     * header 0, calendars 1 and 2, header 3, calendar 4, footer 5.
     */
    fun rebuildList() {
        var i = 0
        list.clear()
        accountPosition.clear()
        calendarPosition.clear()

        accountList.forEach {
            accountPosition[list.size] = it
            list += BaseTableCell(list.size , BaseSettingsCellType.HEADER_SMALL.id)

            // The index i follows accountList order, matching the indexes onCreate used as
            // calendarMap keys.
            calendarMap[i]!!.forEach {calendar ->
                calendarPosition[list.size] = calendar
                list += BaseTableCell(list.size, BaseSettingsCellType.IMAGE_TEXT.id)
            }
            i += 1
        }

        list += BaseTableCell(list.size , BaseSettingsCellType.FOOTER.id)

        adapter.notifyDataSetChanged()
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindSettingsViewHolder(holder, position)
        val self = this
        if(holder is BaseSettingsHeaderSmallHolder) {
            holder.label.text = accountPosition[position]
        } else if(holder is BaseSettingsCellHolder) {
            val calendar = calendarPosition[position]!!
            holder.label.text = calendar.name
            // The default calendar's row reads as the Default label followed by its name in
            // parentheses.
            if (defaultCalendarId == calendar.id) {
                holder.label.text = "${getString(R.string.Default)} (${holder.label.text})"
            }
            ViewUtil.colorImage(  holder.image, if(selectedCalendar == calendar) R.drawable.icon_select_on else R.drawable.icon_select_off, calendar.color, holder.itemView.context)
            holder.value.visibility = View.GONE
            // Rebuilding first moves the check mark to the tapped row; the result is only sent
            // after the 50 ms post.
            holder.itemView.setOnClickListener {
                self.selectedCalendar = calendar
                self.rebuildList()

                // close with result with short delay
                Handler(Looper.getMainLooper()).postDelayed({
                    val intent = Intent()
                    // Choosing the default calendar returns RESULT_OK with no id, which
                    // Contract.parseResult turns into null.
                    if(self.defaultCalendarId != self.selectedCalendar!!.id) {
                        intent.putExtra(SELECTED_CALENDAR_ID_EXTRA, self.selectedCalendar!!.id)
                    }
                    self.setResult(Activity.RESULT_OK, intent)
                    self.finish()
                    self.overridePendingTransition()
                }, 50)
            }
        }
    }

    /** PARAMS **********************************************************************************************************************/

    data class Params(private val includeEmpty: Boolean, val defaultCalendarId: String?, val selectedCalendarId: String?, val calendars: Array<String>)
}
