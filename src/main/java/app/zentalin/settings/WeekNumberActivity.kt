/*
 * Lets the user turn week numbers off, use the default numbering, or define custom numbering with
 * a start date and a week count. Two preference flags, weekNumbers and customWeekNumbers, encode
 * the three choices, and rebuildList adds the start and weeks rows only while custom is on. Taps
 * on the choice rows set both flags and call notifyChange. The start row opens a DatePickerDialog
 * that writes the date directly. The weeks row launches WeekNumberWeeksActivity, whose result
 * comes back through onActivityResult.
 */
package app.zentalin.settings

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.WidgetUtil

class WeekNumberActivity : BaseSettingsActivity() {
    private var ROW_HEADER = 0
    private var ROW_OFF = 1
    private var ROW_DEFAULT = 2
    private var ROW_CUSTOM = 3
    private var ROW_HEADER_2 = 4
    private var ROW_START = 5
    private var ROW_WEEKS = 6
    private var ROW_FOOTER = 7

    /**
     * Identifies the WeekNumberWeeksActivity result in onActivityResult.
     */
    private var WEEKS_REQUEST_CODE = 99

    override fun onCreate(savedInstanceState: Bundle?) {
        rebuildList()
        super.onCreate(savedInstanceState)
    }

    fun rebuildList() {
        list.clear()

        list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
        list.add(BaseTableCell(ROW_OFF, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_DEFAULT, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_CUSTOM, BaseSettingsCellType.TEXT.id))

        // The custom section appears only while customWeekNumbers is true, so the footer's
        // position shifts; binding therefore looks rows up by cell id.
        if (Preferences.get(applicationContext).customWeekNumbers) {
            list.add(BaseTableCell(ROW_HEADER_2, BaseSettingsCellType.HEADER_SMALL.id))
            list.add(BaseTableCell(ROW_START, BaseSettingsCellType.TEXT.id))
            list.add(BaseTableCell(ROW_WEEKS, BaseSettingsCellType.TEXT.id))
        }

        list.add(BaseTableCell(ROW_FOOTER, BaseSettingsCellType.FOOTER.id))
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context

        if (holder is BaseSettingsHeaderSmallHolder) {
            // indexForCellId finds the current position of the custom header. No other small
            // header is labelled here, and the return skips the cell logic below.
            if (position == indexForCellId(ROW_HEADER_2)) {
                holder.label!!.text = getString(R.string.Custom)
            }
            return
        } else if (holder is BaseSettingsCellHolder) {
            var text = ""
            var value = ""
            var image = R.drawable.icon_select_off

            val cellId = list[position].cellId
            if (cellId == ROW_OFF) {
                text = getString(R.string.Off_switch)
                // Off is marked whenever weekNumbers is false, whatever customWeekNumbers holds;
                // Default and Custom each need weekNumbers true and differ only by
                // customWeekNumbers.
                if (!Preferences.get(context).weekNumbers) {
                    image = R.drawable.icon_select_on
                }
            } else if (cellId == ROW_DEFAULT) {
                text = getString(R.string.Default)
                if (Preferences.get(context).weekNumbers && !Preferences.get(context).customWeekNumbers) {
                    image = R.drawable.icon_select_on
                }
            } else if (cellId == ROW_CUSTOM) {
                text = getString(R.string.Custom)
                if (Preferences.get(context).weekNumbers && Preferences.get(context).customWeekNumbers) {
                    image = R.drawable.icon_select_on
                }
            } else if (cellId == ROW_START) {
                image = R.drawable.icon_detail
                text = getString(R.string.Start)
                // customWeekNumberStart is a stored date int; it is turned into a CalendarDay and
                // shown as weekday, day, month and year.
                val cal = CalendarDay(
                    Preferences.get(
                        applicationContext
                    ).customWeekNumberStart
                )
                value = CalUtil.get(applicationContext)
                    .formatWeekdayDayMonthYear(cal.toDate())
            } else if (cellId == ROW_WEEKS) {
                image = R.drawable.icon_detail
                text = getString(R.string.number_of_weeks)
                value =
                    Preferences.get(applicationContext).customWeekNumberWeeks
                        .toString()
            }

            (holder as BaseSettingsCellHolder).label!!.text = text
            holder.value!!.text = value

            holder.itemView.setOnClickListener {
                // The three choice rows always write both flags together: Off is false/false,
                // Default is true/false and Custom is true/true.
                if (cellId == ROW_OFF) {
                    Preferences.get(context).weekNumbers = false
                    Preferences.get(context).customWeekNumbers = false
                    notifyChange()
                } else if (cellId == ROW_DEFAULT) {
                    Preferences.get(context).weekNumbers = true
                    Preferences.get(context).customWeekNumbers = false
                    notifyChange()
                } else if (cellId == ROW_CUSTOM) {
                    Preferences.get(context).weekNumbers = true
                    Preferences.get(context).customWeekNumbers = true
                    notifyChange()
                } else if (cellId == ROW_START) {
                    showStartDateDialog()
                } else if (cellId == ROW_WEEKS) {
                    // The current count goes out under the "weeks" key, and the same key is read
                    // back from the result.
                    val intent = Intent(applicationContext, WeekNumberWeeksActivity::class.java)
                    intent.putExtra(
                        "weeks",
                        Preferences.get(applicationContext).customWeekNumberWeeks
                    )
                    startActivityForResult(intent, WEEKS_REQUEST_CODE)
                    overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
                }
            }

            // The drawable is set first, then tinted with the secondary color.
            holder.setImageDrawable(getDrawable(image))

            ViewUtil.colorImageSecondary(holder.image, image, this)
        }
    }

    fun notifyChange() {
        // Rebuilding is needed here because switching to or from Custom adds or removes the start
        // and weeks rows.
        rebuildList()
        adapter.notifyDataSetChanged()

        sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
        WidgetUtil.get(applicationContext).setWidgetDirty()
    }


    override fun headline(): String = applicationContext.getString(R.string.week_numbers)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == WEEKS_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // If the result lacks the "weeks" extra, 2 is stored.
            val weeks = data.getIntExtra("weeks", 2)
            Preferences.get(applicationContext).customWeekNumberWeeks = weeks
            notifyChange()
        }
    }

    fun showStartDateDialog() {
        val cal = CalendarDay(Preferences.get(applicationContext).customWeekNumberStart)

        val darkMode = ViewUtil.isDarkMode(this)
        val theme = if (darkMode) R.style.Calendar_Dark else R.style.Calendar

        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            val newDate = CalendarDay(dayOfMonth, monthOfYear + 1, year).toDateInt()
            Preferences.get(applicationContext).customWeekNumberStart = newDate

            // Only a redraw is needed, since changing the start date does not change which rows
            // exist.
            adapter.notifyDataSetChanged()

            sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
            WidgetUtil.get(applicationContext).setWidgetDirty()
        }

        // The stored month is lowered by 1 for the dialog, and number is passed as the day of
        // month.
        DatePickerDialog(
            this, theme,
            dateSetListener,
            cal.year, cal.month - 1, cal.number
        ).show()
    }
}
