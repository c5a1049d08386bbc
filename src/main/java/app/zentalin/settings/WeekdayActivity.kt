/*
 * Lists the seven weekdays, Sunday first, and lets the user choose which one starts the week. The
 * rows are header, seven text rows and footer, and each row's cell id equals its ROW_ constant and
 * its position. Binding maps that id to a CalUtil weekday, sets the label and shows the selected
 * icon only on the current first weekday. A tap stores the choice through calUtil, refreshes the
 * list, broadcasts a preference change, marks widgets dirty and leaves through back navigation.
 */
package app.zentalin.settings

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.calUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.WidgetUtil

class WeekdayActivity : BaseSettingsActivity() {
    private var ROW_HEADER = 0
    private var ROW_SUN = 1
    private var ROW_MON = 2
    private var ROW_TUE = 3
    private var ROW_WED = 4
    private var ROW_THU = 5
    private var ROW_FRI = 6
    private var ROW_SAT = 7
    private var ROW_FOOTER = 8

    override fun onCreate(savedInstanceState: Bundle?) {
        list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))

        val type = BaseSettingsCellType.TEXT
        list.add(BaseTableCell(ROW_SUN, type.id))
        list.add(BaseTableCell(ROW_MON, type.id))
        list.add(BaseTableCell(ROW_TUE, type.id))
        list.add(BaseTableCell(ROW_WED, type.id))
        list.add(BaseTableCell(ROW_THU, type.id))
        list.add(BaseTableCell(ROW_FRI, type.id))
        list.add(BaseTableCell(ROW_SAT, type.id))

        list.add(BaseTableCell(ROW_FOOTER, BaseSettingsCellType.FOOTER.id))
        // The rows are added before super.onCreate, so they already exist when the base setup
        // runs.
        super.onCreate(savedInstanceState)
    }

    /**
     * Only ROW_SUN through ROW_SAT are keys, so the header or footer id (0 or 8) makes the !!
     * throw; callers must pass a weekday row.
     */
    fun weekdayForCell(cell: Int): Int {
        return linkedMapOf(
            ROW_SUN to CalUtil.SUNDAY,
            ROW_MON to CalUtil.MONDAY,
            ROW_TUE to CalUtil.TUESDAY,
            ROW_WED to CalUtil.WEDNESDAY,
            ROW_THU to CalUtil.THURSDAY,
            ROW_FRI to CalUtil.FRIDAY,
            ROW_SAT to CalUtil.SATURDAY,
        )[cell]!!
    }

    fun setupCell(position: Int, holder: BaseSettingsCellHolder) {
        // The first weekday is read again on every bind, so after a tap and notifyDataSetChanged
        // the selected icon moves to the new day.
        val firstDay = calUtil().firstWeeday()
        // The cell id is the ROW_ value, so position 2 holds ROW_MON and gives CalUtil.MONDAY.
        val thisdayCal: Int = weekdayForCell(list[position].cellId)

        val unselected = R.drawable.icon_select_off
        val selected = R.drawable.icon_select_on

        holder.label.text = calUtil().stringForWeekDay(thisdayCal)
        holder.itemView.setOnClickListener {
            // Store the chosen first weekday, notify listeners and close the screen
            calUtil().updateFirstWeekday(thisdayCal)
            adapter.notifyDataSetChanged()
            sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
            WidgetUtil.get(applicationContext).setWidgetDirty()
            onBackPressedDispatcher.onBackPressed()
        }

        // The selected icon goes on one row only: the row whose weekday equals the stored first
        // weekday.
        ViewUtil.colorImageSecondary(
            holder.image,
            if (firstDay == thisdayCal) selected else unselected, this
        )
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingsCellHolder) {
            setupCell(position, holder)
        }
    }


    override fun headline(): String {
        return applicationContext.getString(R.string.start_week_on)
    }

}
