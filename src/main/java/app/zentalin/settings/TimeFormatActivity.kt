/*
 * Shows a settings list with three selectable time-format rows: default, 12-hour and 24-hour.
 * rebuildList fills the base list with a fixed set of five cells, and onBindSettingsViewHolder
 * labels each choice row and marks the one matching the stored preference. A tap stores the new
 * format and calls notifyChange, which rebuilds and redraws the list and tells the rest of the app
 * about the change.
 */
package app.zentalin.settings

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.TimeFormat
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.WidgetUtil
import java.text.SimpleDateFormat
import java.util.Locale

class TimeFormatActivity : BaseSettingsActivity() {
    /**
     * These values are cell ids stored in each BaseTableCell and matched against
     * list[position].cellId; they are not adapter positions.
     */
    private var ROW_HEADER = 0
    private var ROW_DEFAULT = 1
    private var ROW_AM_PM = 2
    private var ROW_TWENTYFOUR = 3
    private var ROW_FOOTER = 4


    override fun onCreate(savedInstanceState: Bundle?) {
        // Rows are added before the base onCreate runs, so the list is already filled when the
        // base class starts.
        rebuildList()
        super.onCreate(savedInstanceState)
    }

    fun rebuildList() {
        list.clear()

        list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
        list.add(BaseTableCell(ROW_DEFAULT, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_AM_PM, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_TWENTYFOUR, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_FOOTER, BaseSettingsCellType.FOOTER.id))
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context

        if (holder is BaseSettingsCellHolder) {
            var text = ""
            var image = R.drawable.icon_select_off

            val cellId = list[position].cellId
            if (cellId == ROW_DEFAULT) {
                text = getString(R.string.Default)
                if (Preferences.get(context).timeFormat === TimeFormat.default_) {
                    image = R.drawable.icon_select_on
                }
            } else if (cellId == ROW_TWENTYFOUR) {
                // A fixed sample time of 14 hours 30 minutes is formatted so the row previews the
                // style, for example 14:30 under HH:mm.
                val time = TimeInterval().addHours(14).addMinutes(30).toDate()
                val df = SimpleDateFormat("HH:mm", Locale.getDefault())
                text = df.format(time)
                if (Preferences.get(context).timeFormat == TimeFormat.twentyFour) {
                    image = R.drawable.icon_select_on
                }
            } else if (cellId == ROW_AM_PM) {
                val time = TimeInterval().addHours(14).addMinutes(30).toDate()
                // The same sample under h:mm a previews the 12-hour style, for example 2:30 PM in
                // an English locale.
                val df = SimpleDateFormat("h:mm a", Locale.getDefault())
                text = df.format(time)
                if (Preferences.get(context).timeFormat === TimeFormat.amPm) {
                    image = R.drawable.icon_select_on
                }
            }

            (holder as BaseSettingsCellHolder).label!!.text = text
            // Choice rows have no value text; clearing it keeps a reused holder from showing an
            // old value.
            holder.value!!.text = ""

            holder.itemView.setOnClickListener {
                if (cellId == ROW_DEFAULT) {
                    Preferences.get(context).timeFormat = TimeFormat.default_
                    notifyChange()
                } else if (cellId == ROW_AM_PM) {
                    Preferences.get(context).timeFormat = TimeFormat.amPm
                    notifyChange()
                } else if (cellId == ROW_TWENTYFOUR) {
                    Preferences.get(context).timeFormat = TimeFormat.twentyFour
                    notifyChange()
                }
            }

            // The row matching the stored format gets icon_select_on, and the others keep
            // icon_select_off.
            ViewUtil.colorImageSecondary(holder.image, image, this)
        }
    }

    fun notifyChange() {
        // CalUtil is refreshed before the list is rebuilt and redrawn. A broadcast and the widget
        // dirty flag then let other screens and widgets pick up the new format.
        CalUtil.get(applicationContext).updateTimeFormat()

        rebuildList()
        adapter.notifyDataSetChanged()

        sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
        WidgetUtil.get(applicationContext).setWidgetDirty()
    }


    override fun headline(): String = applicationContext.getString(R.string.time_format)
}
