/*
 * Lists the holiday sets that holidayUtil offers so the user can switch each one on or off, or
 * start over. When there are none, a choose button opens HolidayRegionActivity. The region title
 * that comes back is shown as a hint in the list header. Tapping a row toggles that holiday's key
 * and hides the hint. The footer button asks for confirmation before resetting holidayUtil. The
 * list is always rebuilt from holidayUtil().holidayNames, so row positions map straight onto that
 * list.
 */
package app.zentalin.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.updateMarginTop

class HolidayActivity: BaseSettingsActivity() {

    override fun contentViewLayout(): Int {
        return R.layout.holiday_view
    }

    /**
     * Builds a header, one large row per holiday name, then a footer button, with each cellId
     * equal to its position. For example, 3 names give header 0, names 1–3 and footer 4. With no
     * names the list stays empty and only the choose button is visible.
     */
    fun rebuildList() {
        list.clear()

        if (holidayUtil().holidayNames.size > 0) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))

            for (h in holidayUtil().holidayNames) {
                list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT_LARGE.id))
            }

            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER_BUTTON.id))

            findViewById<View>(R.id.holiday_view_choose_button).visibility = View.GONE

        } else {
            findViewById<View>(R.id.holiday_view_choose_button).visibility = View.VISIBLE
        }

        // The adapter is notified in both branches, so an emptied list also clears the rows on
        // screen.
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        rebuildList()

        findViewById<View>(R.id.holiday_view_choose_button).setOnClickListener {
            val intent = Intent(this, HolidayRegionActivity::class.java)
            // onActivityResult checks neither this request code nor the result code. A cancelled
            // pick therefore also rebuilds the list, and the hint is cleared because the region
            // extra is then null.
            startModalActivityForResult(intent, 99)
        }

    }


    /**
     * addedHintRegion holds the region title from the last pick and decides whether the header
     * shows a hint. hideHintRegion makes that hint invisible, keeping its space, once the user
     * toggles a row.
     */
    private var addedHintRegion: String? = null
    private var hideHintRegion: Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        addedHintRegion = data?.getStringExtra("region")
        rebuildList()
    }


    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingsHeaderHolder)  {

            // The header's FrameLayout is emptied on every bind, so rebinding never stacks a
            // second hint view.
            val header =  (holder.itemView as FrameLayout)

            if (addedHintRegion == null) {
                header.removeAllViews()
            } else {

                header.removeAllViews()

                // inflate with a root attaches the hint layout to it and returns that root, so
                // cell is the header FrameLayout itself and its visibility hides or shows the
                // whole header content.
                val cell = LayoutInflater.from(this).inflate(R.layout.holiday_hint_cell, header)

                val label = cell.findViewById<TextView>(R.id.holiday_hint_text)

                label.setLineSpacing(0.0f, 1.0f)

                label.text = getString(R.string.holidays_for_have_been_activated, addedHintRegion)

                if (hideHintRegion) {
                    cell.visibility = View.INVISIBLE
                } else {
                    cell.visibility = View.VISIBLE
                }
            }
            
        }

        if (holder is BaseSettingsFooterButtonHolder) {
            holder.button.setOnClickListener {
                resetPressed()
            }
        }

        if (holder is BaseSettingsLargeCellHolder) {

            // Position 0 is the header, so large rows 1..n map to holidayNames[position - 1]. For
            // example, position 3 shows the third name.
            val region = holidayUtil().holidayNames[position - 1]

            var icon = R.drawable.icon_check_off

            holder.label.text = region.title
            holder.sublabel.text = holidayUtil().sampleDateText(region.key)

            val sublabelText = holder.sublabel.text

            // The label gets a 20dp top margin when there is no sample date and 11.5dp when a
            // sublabel sits below it.
            if (sublabelText.isEmpty()) {
                holder.label.updateMarginTop(viewUtil().dpToPx(20f))
            } else {
                holder.label.updateMarginTop(viewUtil().dpToPx(11.5f))
            }

            if (holidayUtil().activeHolidays.contains(region.key)) {
                icon = R.drawable.icon_check_on
            }

            // hideHintRegion is set before the toggle, so the rebind triggered by
            // notifyDataSetChanged hides the hint.
            holder.itemView.setOnClickListener {
                hideHintRegion = true
                holidayUtil().toggleActive(region.key)
                adapter.notifyDataSetChanged()
            }

            ViewUtil.colorImageSecondary(holder.image, icon, this)
        }
    }

    fun resetPressed() {

        // The hint state is cleared as soon as the dialog opens, before the user confirms, so even
        // a cancelled reset drops the hint on the next bind.
        addedHintRegion = null
        hideHintRegion = false

        val confirmation = ConfirmationDialog()
        confirmation.confirmButtonText = applicationContext.resources.getString(R.string.Reset)
        confirmation.callback = object: ConfirmationDialogCallback {
            override fun onConfirmButtonClick() {
                holidayUtil().reset()
                rebuildList()
                // rebuildList already shows the choose button when no names remain; this line
                // shows it whatever the reset leaves behind.
                findViewById<View>(R.id.holiday_view_choose_button).visibility = View.VISIBLE
            }

            override fun onCloseView() {
            }
        }

        showCard(confirmation)
    }


    override fun headline(): String {
        return applicationContext.getString(R.string.Holidays)
    }

}
