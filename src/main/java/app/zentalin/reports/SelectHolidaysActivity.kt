/*
 * Lets the user choose which holidays apply, either the wildcard "*" meaning any holiday or an
 * explicit set of holiday keys, and returns that choice to the caller. onCreate loads the active
 * holidays sorted by sample date and reads any preselection from the "holidays" extra. rebuildList
 * lays out rows whose positions onBindSettingsViewHolder maps back to allHolidays. Tapping rows
 * edits selectedHolidays and rebuilds the list, which also re-sorts the selection and disables
 * Done while it is empty. Done returns the selection under "result"; the optional delete row
 * returns "delete" = true after confirmation.
 */
package app.zentalin.reports

import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.R
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell

class SelectHolidaysActivity : BaseSettingsActivity() {
    /**
     * Defaults to the wildcard alone, which hasAllTemplatesSelected treats as any holiday;
     * otherwise it holds keys taken from allHolidays.
     */
    private var selectedHolidays = mutableListOf<String>("*")
    private var allHolidays = mutableListOf<String>()
    private var showDeleteButton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        allHolidays.addAll(holidayUtil().getActiveHolidays())
        // Ordered by each holiday's sample date so rows appear in calendar order; the same
        // comparator re-sorts selectedHolidays in rebuildList.
        allHolidays = allHolidays.sortedWith { c1, c2 ->
            holidayUtil().sampleDateForHoliday(c1).compareTo(holidayUtil().sampleDateForHoliday(c2))
        }.toMutableList()

        if (intent.hasExtra("holidays")) {
            // A present extra replaces the wildcard default entirely, and the !! throws if the key
            // holds no string array.
            selectedHolidays = intent.getStringArrayExtra("holidays")!!.toMutableList()
        }

        this.showDeleteButton = intent.getBooleanExtra("showDeleteButton", false)

        val recyclerView = this.getRecyclerView()
        val vto = recyclerView.viewTreeObserver
        if (vto.isAlive) {
            // wait until the list has been laid out before configuring the footer
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (recyclerView.measuredWidth > 0 && recyclerView.measuredHeight > 0) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        showFooterPositive(false)
                        updateFooterPositiveButtonEnabled(true)
                    }
                }
            })
        }

        rebuildList()
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Holidays)
    }

    /**
     * Sends the sorted selection as is, so the array is either ["*"] or a list of holiday keys.
     */
    override fun onDonePressed() {
        val intent = Intent()
        intent.putExtra("result", selectedHolidays.toTypedArray())
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition()
    }

    /**
     * Row layout: 0 header, 1 any holiday, 2 header, then one large row per holiday from position
     * 3, so row p shows allHolidays[p - 3], followed by the footer.
     */
    fun rebuildList() {
        getList().clear()

        getList().add(BaseTableCell(getList().size, BaseSettingsCellType.HEADER_NO_TEXT.id))
        getList().add(BaseTableCell(getList().size, BaseSettingsCellType.TEXT.id)) // 'Any holiday'
        getList().add(BaseTableCell(getList().size, BaseSettingsCellType.HEADER_NO_TEXT.id))
        for (t in allHolidays) {
            getList().add(BaseTableCell(getList().size, BaseSettingsCellType.TEXT_LARGE.id))
        }

        if (showDeleteButton) {
            getList().add(BaseTableCell(getList().size, BaseSettingsCellType.FOOTER_BUTTON.id))
        } else {
            getList().add(BaseTableCell(getList().size, BaseSettingsCellType.FOOTER.id))
        }

        adapter.notifyDataSetChanged()

        // An empty selection disables the Done button. Otherwise the selection is re-sorted by
        // sample date, so the returned array follows calendar order.
        if (selectedHolidays.isEmpty()) {
            updateFooterPositiveButtonEnabled(false)
        } else {
            selectedHolidays = selectedHolidays.sortedWith { c1, c2 ->
                holidayUtil().sampleDateForHoliday(c1).compareTo(holidayUtil().sampleDateForHoliday(c2))
            }.toMutableList()

            updateFooterPositiveButtonEnabled(true)
        }
    }

    fun onDeletePressed() {
        val intent = Intent()
        intent.putExtra("delete", true)
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition()
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingsFooterButtonHolder) {
            holder.button.text = getString(R.string.Delete)
            holder.button.setOnClickListener {
                val d = ConfirmationDialog()
                d.setConfirmButtonText(applicationContext.resources.getString(R.string.Delete))
                d.setCallback(object : ConfirmationDialogCallback {
                    override fun onConfirmButtonClick() {
                        onDeletePressed()
                    }

                    override fun onCloseView() {
                    }
                })
                showCard(d)
            }
        }

        if (holder is BaseSettingsCellHolder) {
            // Computed once per bind; the wildcard overrides individual checks, so while it is set
            // every holiday row shows checked but dimmed to 0.5.
            val isAllHolidaysSelected = hasAllTemplatesSelected()

            if (position == 1) {
                var image = R.drawable.icon_check_off
                if (isAllHolidaysSelected) {
                    holder.label.alpha = 1.0f
                    image = R.drawable.icon_check_on
                } else {
                    holder.label.alpha = 0.5f
                }

                holder.label.text = getString(R.string.any_holiday)
                holder.value.text = null
                holder.setImageDrawable(getDrawable(image))
                // Toggles the wildcard: if it was set, the selection becomes empty and Done is
                // disabled; otherwise any individual picks are discarded and replaced by "*"
                // alone.
                holder.itemView.setOnClickListener {
                    val wasAllSelected = hasAllTemplatesSelected()
                    selectedHolidays.clear()
                    if (!wasAllSelected) {
                        selectedHolidays.add("*")
                    }
                    rebuildList()
                }

            } else {
                // Relies on rebuildList placing TEXT_LARGE rows from position 3 on; any other cell
                // holder past position 1 would fail this cast.
                val holder = holder as BaseSettingsLargeCellHolder

                val t = allHolidays.get(position - 3)

                var image = R.drawable.icon_check_off
                if (isAllHolidaysSelected) {
                    holder.label.alpha = 0.5f
                    image = R.drawable.icon_check_on
                } else if (selectedHolidays.contains(t)) {
                    holder.label.alpha = 1.0f
                    image = R.drawable.icon_check_on
                } else {
                    holder.label.alpha = 0.5f
                }

                // The sublabel and icon copy the label's alpha, so the whole row dims together.
                holder.sublabel.setAlpha(holder.label.getAlpha())
                holder.image.setAlpha(holder.label.getAlpha())

                holder.label.text = holidayUtil().getHolidayName(t)
                holder.sublabel.text = holidayUtil().sampleDateText(t)
                holder.setImageDrawable(getDrawable(image))
                // Dropping the wildcard first means that tapping a holiday while any holiday is
                // active leaves only that one selected, since ["*"] becomes [] and then [t].
                // Tapping an already selected holiday removes it.
                holder.itemView.setOnClickListener {
                    selectedHolidays.remove("*")
                    if (selectedHolidays.contains(t)) {
                        selectedHolidays.remove(t)
                    } else {
                        selectedHolidays.add(t)
                    }
                    rebuildList()
                }
            }
        }
    }

    /**
     * True only when the selection is exactly the single wildcard; a list that mixes "*" with keys
     * counts as not all selected.
     */
    fun hasAllTemplatesSelected(): Boolean {
        return if (selectedHolidays.size == 1) selectedHolidays.get(0) == "*" else false
    }
}
