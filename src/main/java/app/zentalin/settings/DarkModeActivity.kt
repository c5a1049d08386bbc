/*
 * Lets the user choose the dark-theme setting from a short list of selectable rows, stored in
 * Preferences.darkTheme as -1 (automatic), 1 (on) or 0 (off). onCreate fills the inherited list
 * with cell descriptors before calling super. The binder marks the row whose value matches the
 * stored setting. Tapping a row goes through updateDarkMode, which saves the value, applies it,
 * redraws the rows and sends a broadcast.
 */
package app.zentalin.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.setNightMode

class DarkModeActivity: BaseSettingsActivity() {

    /**
     * Each row id is stored as the cell's cellId, and binding matches on these ids rather than on
     * positions, because positions shift when the automatic row is left out.
     */
    private var ROW_HEADER = 0
    private var ROW_AUTO = 1
    private var ROW_ON = 2
    private var ROW_OFF = 3
    private var ROW_FOOTER = 4


    override fun onCreate(savedInstanceState: Bundle?) {
        list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
        // The automatic row exists only on Android 10 (Q) and later, so on older versions the on
        // and off rows each sit one position higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            list.add(BaseTableCell(ROW_AUTO, BaseSettingsCellType.TEXT.id))
        }
        list.add(BaseTableCell(ROW_ON, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_OFF, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_FOOTER, BaseSettingsCellType.FOOTER.id))

        super.onCreate(savedInstanceState)
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is BaseSettingsCellHolder) return

        // The setting is read on every bind, so after updateDarkMode calls notifyDataSetChanged
        // each row shows the new value.
        val darkTheme = Preferences.get(applicationContext).darkTheme

        // Every row starts with the unselected icon and only the row whose code equals darkTheme
        // switches to the selected one.
        var icon = R.drawable.icon_select_off
        when {
            list[position].cellId == ROW_AUTO -> {
                if (darkTheme == -1) {
                    icon = R.drawable.icon_select_on
                }
                holder.label.text = applicationContext.getString(R.string.Automatic)
                holder.itemView.setOnClickListener {

                    updateDarkMode(-1)
                }
            }
            list[position].cellId == ROW_ON -> {
                if (darkTheme == 1) {
                    icon = R.drawable.icon_select_on
                }
                holder.label.text = applicationContext.getString(R.string.On)
                holder.itemView.setOnClickListener {

                    updateDarkMode(1)
                }
            }
            list[position].cellId == ROW_OFF -> {
                if (darkTheme == 0) {
                    icon = R.drawable.icon_select_on
                }
                holder.label.text = applicationContext.getString(R.string.Off_switch)
                holder.itemView.setOnClickListener {

                    updateDarkMode(0)
                }
            }

        }

        ViewUtil.colorImageSecondary(holder.image, icon, this)
    }

    /**
     * The steps run in this order: the value is saved first, so the rebind from
     * notifyDataSetChanged and any receiver of the broadcast read the new setting. setNightMode
     * gets the same raw -1/0/1 code.
     */
    fun updateDarkMode(setting: Int) {
        Preferences.get(applicationContext).darkTheme = setting
        setNightMode(setting)
        recyclerView.adapter?.notifyDataSetChanged()
        // The broadcast goes out only after the preference is written, so a receiver that reads
        // darkTheme sees the new value.
        sendBroadcast(Intent(Constants.NOTIFICATION_THEME_CHANGED))
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.dark_mode)
    }


}
