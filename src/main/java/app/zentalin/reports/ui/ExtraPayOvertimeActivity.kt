/*
 * Edits an overtime extra-pay rule: whether overtime is counted per shift or weekly, how many
 * regular hours come before it, and (weekly only) whether a blended rate is used. The starting
 * values come from the launching Intent. They live in fields that the list callbacks change, and
 * rebuildList regenerates the rows after each change. Done returns "range", "hours", "blendedRate"
 * and an empty "result" array. The optional delete row instead returns "delete" = true after a
 * confirmation dialog.
 */
package app.zentalin.reports.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.extensions.setupSwipe
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.keyboard.DecimalCallback
import app.zentalin.common.ui.keyboard.DurationKeyboardFragment
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.OvertimePayRange
import app.zentalin.common.utils.ReportHoursResultFormat
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType

class ExtraPayOvertimeActivity : BaseSettingsActivity() {
    /**
     * Current edit state. It is seeded from Intent extras in onCreate and written back as result
     * extras in onDonePressed.
     */
    private var blendedRate = false
    private var regularHours: Double = 40.0
    private var range = 0
    private var showDeleteButton = false

    /**
     * Cell ids for the rows. The switch row uses the CUSTOM_1 view type so that onCreateViewHolder
     * can give it the radio-group layout.
     */
    private var ROW_HEADER = 99
    private var ROW_SWITCH: Int = 100
    private var ROW_HOURS: Int = 101
    private var ROW_BLENDED_RATE_HEADER = 102
    private var ROW_BLENDED_RATE: Int = 103
    private var ROW_DELETE: Int = 104
    private var ROW_FOOTER = 105

    fun setRegularHours(value: Double) {
        this.regularHours = value
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Overtime)
    }

    /**
     * Returns the edited values. The empty "result" array keeps ExtraPayConditionActivity's read
     * of "result" into "config" working for this screen.
     */
    override fun onDonePressed() {
        val intent = Intent()
        intent.putExtra("blendedRate", blendedRate)
        intent.putExtra("hours", regularHours)
        intent.putExtra("range", range)
        intent.putExtra("result", arrayOf<String>())

        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition()
    }

    /**
     * The extras are read after super.onCreate and before rebuildList, so the first list already
     * reflects the caller's values. A missing extra falls back to per-shift (range 0), 40 hours,
     * no blended rate and no delete row.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        blendedRate = intent.getBooleanExtra("blendedRate", false)
        regularHours = intent.getDoubleExtra("hours", 40.0)
        range = intent.getIntExtra("range", 0)
        showDeleteButton = intent.getBooleanExtra("showDeleteButton", false)

        this.recyclerView.apply {
            if (viewTreeObserver.isAlive) {
                // Refresh once the list has been laid out for the first time
                viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        // The listener removes itself first, so the refresh runs only after the
                        // first layout pass and not on later ones.
                        override fun onGlobalLayout() {
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                            this@ExtraPayOvertimeActivity.adapter.notifyDataSetChanged()
                        }
                    }
                )
            }
        }

        rebuildList()
    }

    /**
     * Header, switch and hours always come first, which keeps the hours row at position 2. For
     * example, weekly with delete gives 7 rows: header, switch, hours, blended header, blended
     * switch, footer, delete. Per-shift without delete gives only the first 3.
     */
    fun rebuildList() {
        list.clear()

        list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
        list.add(BaseTableCell(ROW_SWITCH, BaseSettingsCellType.CUSTOM_1.id))
        list.add(BaseTableCell(ROW_HOURS, BaseSettingsCellType.TEXT.id))

        if (range == OvertimePayRange.WEEKLY.value) {
            list.add(BaseTableCell(ROW_BLENDED_RATE_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
            list.add(BaseTableCell(ROW_BLENDED_RATE, BaseSettingsCellType.SWITCH.id))
        }

        if (range == OvertimePayRange.WEEKLY.value) {
            list.add(BaseTableCell(ROW_FOOTER, BaseSettingsCellType.FOOTER.id))
        }

        if (showDeleteButton) {
            list.add(BaseTableCell(ROW_DELETE, BaseSettingsCellType.FOOTER_BUTTON.id))
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * Only the range switch needs its own layout. All other view types use the base activity's
     * holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view = parent.inflate(R.layout.report_earnings_overtime_switch_cell, false)
            return SwitchHolder(view)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Sends only "delete" = true, without the range or hours extras.
     */
    fun onDeletePressed() {
        val intent = Intent()
        intent.putExtra("delete", true)
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition()
    }

    /**
     * Holders are told apart by type. The plain text cell is also matched on position 2, because
     * rebuildList always puts the hours row there.
     */
    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SwitchHolder) {

            if (range == OvertimePayRange.WEEKLY.value) {
                holder.switchGroup.check(R.id.report_earnings_overtime_switch_weekly)
            } else {
                holder.switchGroup.check(R.id.report_earnings_overtime_switch_per_shift)
            }

            holder.switchPerShift.apply {
                setupSwipe()
            }
            holder.switchSwitchWeekly.apply {
                setupSwipe()
            }
            holder.switchGroup.apply {
                ViewUtil.updateRadioLines(this)
            }
            // Changing the range resets regular hours to 40 for weekly or 8 for per shift, so any
            // custom hours value is lost. The rebuild then adds or removes the blended-rate and
            // footer rows.
            holder.switchGroup.setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == R.id.report_earnings_overtime_switch_weekly) {
                    range = OvertimePayRange.WEEKLY.value
                    regularHours = 40.0
                } else {
                    range = OvertimePayRange.PER_SHIFT.value
                    regularHours = 8.0
                }

                rebuildList()
            }
        } else if (holder is BaseSettingsSwitchCellHolder) {
            holder.label.text = getString(R.string.report_overtime_blended_rate) + "*"

            // jumpDrawablesToCurrentState skips the toggle animation when a recycled switch is
            // rebound. The listener only updates the field and does not rebuild the list.
            holder.`switch`.apply {
                isChecked = blendedRate
                jumpDrawablesToCurrentState()
                setOnCheckedChangeListener { _, b ->
                    blendedRate = b
                }
            }

        } else if (holder is BaseSettingsFooterButtonHolder) {
            holder.button.text = getString(R.string.Delete)
            // Deletion needs confirmation. Only the confirm button calls onDeletePressed, and
            // closing the dialog does nothing.
            holder.button.setOnClickListener {
                val dialog = ConfirmationDialog()
                dialog.confirmButtonText = (
                    applicationContext.resources.getString(
                        R.string.Delete
                    )
                )
                dialog.callback = (object : ConfirmationDialogCallback {
                    override fun onConfirmButtonClick() {
                        onDeletePressed()
                    }

                    override fun onCloseView() {}
                })
                showCard(dialog)
            }

        } else if (holder is BaseSettingsFooterHolder) {
            holder.label.text = ""
            // The leading asterisk links this footer text to the starred blended-rate label above.
            holder.label.text = "*" + getString(R.string.report_overtime_blended_rate_desc)
        } else if (holder is BaseSettingsCellHolder && position == 2) {
            // Shows regular hours as a decimal duration. A tap opens a decimal keyboard limited to
            // 999 hours, and the chosen value is stored before the list is rebuilt.
            val text = viewUtil().formatDuration(ReportHoursResultFormat.TYPE_DECIMAL, regularHours)

            holder.label.text = getString(R.string.regular_hours)
            holder.value.text = text

            holder.itemView.setOnClickListener {
                val fragment = DurationKeyboardFragment()

                fragment.maxHours = TimeInterval().addHours(999).value
                fragment.initDecimal(regularHours, getString(R.string.regular_hours))
                fragment.decimalCallback = (object : DecimalCallback {
                    override fun decimalCallback(time: Double) {
                        setRegularHours(time)
                        rebuildList()
                    }
                })

                showCard(fragment)
            }
        }
    }

    /**
     * Holds the range radio group and its two buttons. Their ids are the same ones
     * onBindSettingsViewHolder checks and compares against.
     */
    class SwitchHolder(view: View) : RecyclerView.ViewHolder(view) {
        val switchGroup: RadioGroup = view.findViewById(R.id.report_earnings_overtime_switch)
        val switchSwitchWeekly: RadioButton =
            view.findViewById(R.id.report_earnings_overtime_switch_weekly)
        val switchPerShift: RadioButton =
            view.findViewById(R.id.report_earnings_overtime_switch_per_shift)
    }
}
