/*
 * Edits the earnings settings of one report as a list of rows: payment frequency, wage, extra
 * pays, hours format, all-day duration and currency symbol. addChildListItems builds the rows and
 * bindChildViewHolders fills them. Rows are found again by position through indexForCellId, using
 * the row ids below. Every edit follows the same path: decode the earnings config from
 * report.config(), change one value, encode it and write it back with database.updateReportConfig,
 * so no config object is kept between calls. Extra pays are added or edited in ExtraPayActivity
 * and deleted by swiping their row after a confirmation, while the currency symbol is chosen
 * through the title picker, guarded by a flag that tells its result apart from other picks.
 */
package app.zentalin.reports

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.CurrencyKeyboardFragment
import app.zentalin.DecimalCallback
import app.zentalin.R
import app.zentalin.inflate
import app.zentalin.setupSwipe
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.EarningsExtraPayConfig
import app.zentalin.util.EarningsReportConfig
import app.zentalin.util.ReportEarningsFrequency
import app.zentalin.util.ReportHoursResultFormat
import app.zentalin.util.ReportUtil
import app.zentalin.util.ViewUtil
import app.zentalin.view.LineView

import java.util.Locale

class EarningsReportConfigActivity : ReportBaseConfigActivity() {

    /**
     * Cell ids for this screen's rows; each is stored in a BaseTableCell and found again with
     * indexForCellId, and that lookup is by id, so each row kind needs its own value.
     */
    private var ROW_EARNINGS_HEADER = 100
    private var ROW_EARNINGS_SWITCH = 101
    private var ROW_EARNINGS_WAGE = 102
    /**
     * Every extra pay row gets this same id, so binding can't locate them with indexForCellId and
     * picks them out by holder type instead.
     */
    private var ROW_EARNINGS_EXTRA_PAY = 103
    private var ROW_EARNINGS_ADD_EXTRA_PAY = 104
    private var ROW_EARNINGS_EXTRA_PAY_HINT = 105
    private var ROW_CURRENCY_HEADER = 106
    private var ROW_CURRENCY_SYMBOL = 107

    /**
     * One request code serves both adding a new extra pay and editing an existing one in
     * ExtraPayActivity.
     */
    private var EXTRA_PAY_REQUEST_CODE = 900

    // ====================================================================================================
    // Lifecycle
    // ====================================================================================================

    override fun subHeadline(): String {
        return getString(R.string.Earnings)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reading itemTouchHelper here creates the lazy helper; attaching it after super.onCreate
        // lets the base setup run first, and from then on swipes on extra pay rows reach the
        // callback below.
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    // ====================================================================================================
    // List
    // ====================================================================================================

    override fun addChildListItems() {
        // Rows are added in display order; the extra pay rows must directly follow the wage row,
        // since binding derives each extra pay's index from its distance to that row.
        list.add(BaseTableCell(ROW_EARNINGS_HEADER, BaseSettingsCellType.HEADER_SMALL.id))
        list.add(BaseTableCell(ROW_EARNINGS_SWITCH, BaseSettingsCellType.CUSTOM_1.id))
        list.add(BaseTableCell(ROW_EARNINGS_WAGE, BaseSettingsCellType.TEXT.id))

        val reportCfg = ReportUtil.get(getApplicationContext()).decodeEarningsReportConfig(report.config())
        // One row per extra pay stored for the current payment frequency; pays kept for other
        // frequencies stay in the config but are not listed.
        reportCfg.extraPayConfigValue(reportCfg.paymentFrequencyValue()).forEach { xc ->
            list.add(BaseTableCell(ROW_EARNINGS_EXTRA_PAY, BaseSettingsCellType.CUSTOM_3.id))
        }
        // The hint footer sits after the last extra pay row and before the add button.
        if (showHint(reportCfg)) list.add(BaseTableCell(ROW_EARNINGS_EXTRA_PAY_HINT, BaseSettingsCellType.FOOTER.id))

        // Can't add extra pay for per-shift wage
        if (reportCfg.paymentFrequencyValue() != ReportEarningsFrequency.TYPE_PER_SHIFT) {
            // 'Add Extra Pay' button
            list.add(BaseTableCell(ROW_EARNINGS_ADD_EXTRA_PAY, BaseSettingsCellType.CUSTOM_2.id))
        }

        // The hours format and all-day duration rows are read and changed through the
        // durationFormatValue, allDayDurationValue, updateAllDayDuration and updateResultFormat
        // overrides further down.
        addHoursFormatListItem()

        addAllDayDurationListItem()

        list.add(BaseTableCell(ROW_CURRENCY_HEADER, BaseSettingsCellType.HEADER_SMALL.id))
        list.add(BaseTableCell(ROW_CURRENCY_SYMBOL, BaseSettingsCellType.TEXT.id))
    }

    /**
     * True only when the current frequency has at least two extra pays and none of them is marked
     * to be used independently. Example: two pays, neither independent, gives true; if either is
     * independent, or there is just one pay, the result is false.
     */
    fun showHint(config: EarningsReportConfig): Boolean {
        var showHint = false
        if (config.extraPayConfigValue(config.paymentFrequencyValue()).size > 1) {
            showHint = true
            config.extraPayConfigValue(config.paymentFrequencyValue()).forEach { xc ->
                if (xc.useIndependentlyValue()) showHint = false
            }
        }
        return showHint
    }

    // ====================================================================================================
    // Bindings
    // ====================================================================================================

    override fun bindChildViewHolders(holder: RecyclerView.ViewHolder, position: Int) {
        // Decoded once per bind; the click handlers and the wage callback below keep using this
        // copy.
        val reportCfg = ReportUtil.get(getApplicationContext()).decodeEarningsReportConfig(report.config())

        if (position == indexForCellId(ROW_EARNINGS_EXTRA_PAY_HINT)) {
            holder as BaseSettingsActivity.BaseSettingsFooterHolder
            holder.label.text = getString(R.string.multi_extra_pay_hint)
        }
        else if (position == indexForCellId(ROW_EARNINGS_SWITCH)) {
            holder as SwitchCellHolder

            // The listener is removed before check() so restoring the saved frequency on a
            // recycled row does not write it back to the database through updatePaymentFequency.
            holder.switch.setOnCheckedChangeListener(null)
            // Any frequency other than monthly or per shift is shown as hourly.
            if (reportCfg.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_MONTHLY) holder.switch.check(R.id.report_earnings_switch_monthly)
            else if (reportCfg.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_PER_SHIFT) holder.switch.check(R.id.report_earnings_switch_per_shift)
            else holder.switch.check(R.id.report_earnings_switch_hourly)

            // Each user tap stores the new frequency; the hourly branch also catches any id that
            // is not monthly or per shift.
            holder.switch.setOnCheckedChangeListener { v, id ->
                if (id == R.id.report_earnings_switch_monthly) updatePaymentFequency(ReportEarningsFrequency.TYPE_MONTHLY)
                else if (id == R.id.report_earnings_switch_per_shift) updatePaymentFequency(ReportEarningsFrequency.TYPE_PER_SHIFT)
                else updatePaymentFequency(ReportEarningsFrequency.TYPE_HOURLY)
                ViewUtil.updateRadioLines(holder.switch)
            }

            // setupSwipe is applied to each of the three radio buttons in turn, reusing one
            // variable for the lookups.
            var swp = holder.switch.findViewById<RadioButton>(R.id.report_earnings_switch_hourly)
            setupSwipe(swp)
            swp = holder.switch.findViewById(R.id.report_earnings_switch_monthly)
            setupSwipe(swp)
            swp = holder.switch.findViewById(R.id.report_earnings_switch_per_shift)
            setupSwipe(swp)

            // Called on bind as well as after each change, so the radio lines follow the checked
            // button from the start.
            ViewUtil.updateRadioLines(holder.switch)
        }

        else if (position == indexForCellId(ROW_EARNINGS_ADD_EXTRA_PAY)) {
            holder as AddExtraPayCellHolder

            // The hint view in this layout stays hidden; only the button is shown.
            holder.hint.setVisibility(View.GONE)
            holder.button.setVisibility(View.VISIBLE)
            holder.button.setOnClickListener {
                val i = Intent(getApplicationContext(), ExtraPayActivity::class.java)
                // Passes only the report UUID, unlike the edit path below, which also passes the
                // extra pay's UUID.
                i.putExtra("reportUUID", report.uuid())
                startModalActivityForResult(i, EXTRA_PAY_REQUEST_CODE)
            }
        }

        else if (holder is EarningsExtraPayHolder) {
            // Get position of extra pay & row to indicate which extra pay to show
            val extraPayPosition = position - indexForCellId(ROW_EARNINGS_WAGE) - 1
            // Extra pay rows start right after the wage row, so the list index is the position
            // minus the wage row's index minus one. Example: wage row at 2 and this row at 4 gives
            // index 1, the second pay of the current frequency.
            val xcfg = reportCfg.extraPayConfigValue(reportCfg.paymentFrequencyValue())[extraPayPosition]

            // Kept on the holder so the swipe callback can later tell which pay to delete.
            holder.extraPayUUID = xcfg.uuidValue()
            holder.setImageDrawable(null)
            holder.label.setText(xcfg.titleValue())
            holder.value.setText("+ " + xcfg.amountValueFormatted(this, reportCfg.currencySymbol))

            // Open ExtraPayActivity
            holder.itemView.setOnClickListener {
                val i = Intent(getApplicationContext(), ExtraPayActivity::class.java)
                i.putExtra("reportUUID", report.uuid())
                // The extra pay's UUID tells ExtraPayActivity which pay to open; the add button
                // leaves this extra out.
                i.putExtra("extraPayConfigUUID", xcfg.uuidValue())
                startModalActivityForResult(i, EXTRA_PAY_REQUEST_CODE)
            }
        }

        else if (holder is BaseSettingsActivity.BaseSettingsCellHolder) {
            if (position == indexForCellId(ROW_EARNINGS_WAGE)) {
                holder.setImageDrawable(null)

                if (reportCfg.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_MONTHLY) { // Monthly wage
                    holder.label.setText(getString(R.string.monthly_wage))
                    // Monthly uses the plain currency format and hourly the per-hour format; both
                    // show the wage stored for the current frequency.
                    holder.value.setText(viewUtil().formatCurrency(reportCfg.wage(reportCfg.paymentFrequencyValue()), reportCfg.currencySymbol))
                }
                else if (reportCfg.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_PER_SHIFT) { // Shift payment
                    val templates = database.loadTemplates()
                    // Counts configured shift templates, meaning keys of customPaymentConfig that
                    // the report does not skip; with no customPaymentConfig the count stays 0.
                    var tplCfgSelected = 0
                    reportCfg.customPaymentConfig?.let {
                        for (key in it.keys) {
                            if (!report.skipTemplates().contains(key)) tplCfgSelected++
                        }
                    }

                    // Counts loaded templates the report does not skip. Example: 3 templates with
                    // one skipped, and payments set for 1 of the other two, shows "1/2".
                    var tplSelected = 0
                    templates.forEach { tpl -> if (!report.skipTemplates().contains(tpl.uuid())) tplSelected++ }

                    holder.label.setText(getString(R.string.Shifts))
                    holder.value.setText("${tplCfgSelected}/${tplSelected}")
                    holder.image.setImageResource(R.drawable.icon_detail)

                    // A per-shift wage has no keyboard; the row opens ShiftPaymentActivity with a
                    // slide-in animation instead.
                    holder.itemView.setOnClickListener {
                        val i = Intent(getApplicationContext(), ShiftPaymentActivity::class.java)
                        i.putExtra("reportUUID", report.uuid())
                        startActivityForResult(i, SELECT_SHIFTS_REQUEST_CODE)
                        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
                    }
                }
                else { // Hourly wage
                    holder.label.setText(getString(R.string.hourly_wage))
                    holder.value.setText(viewUtil().formatCurrencyPerHour(reportCfg.wage(reportCfg.paymentFrequencyValue()), reportCfg.currencySymbol))
                }

                // Only monthly and hourly wages are edited on the currency keyboard, which starts
                // from the stored wage and takes the row label as its title.
                if (reportCfg.paymentFrequencyValue() != ReportEarningsFrequency.TYPE_PER_SHIFT) { // Open Wage dialog
                    holder.itemView.setOnClickListener {
                        val cF = CurrencyKeyboardFragment()
                        cF.setCurrencySymbol(reportCfg.currencySymbol)
                        cF.initDecimal(reportCfg.wage(reportCfg.paymentFrequencyValue()), holder.label.text.toString())
                        cF.setDecimalCallback(object : DecimalCallback {
                            override fun decimalCallback(d: Double) {
                                // Saves the new wage for the frequency that was current at bind
                                // time, re-sorts the extra pays and writes the whole config back.
                                reportCfg.updateWage(reportCfg.paymentFrequencyValue(), d)
                                reportUtil().sortExtraPays(reportCfg)
                                database.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(reportCfg))
                            }
                        })
                        showCard(cF)
                    }
                }
            }

            else if (position == indexForCellId(ROW_CURRENCY_SYMBOL)) {
                holder.setImageDrawable(null)
                holder.label.setText(getString(R.string.Symbol))

                // The shown symbol comes from ReportUtil.currencySymbol, not the raw config field,
                // and is handed to the picker as its starting value.
                val symbolForValue = ReportUtil.get(getApplicationContext()).currencySymbol(reportCfg)
                holder.value.setText(symbolForValue)

                holder.itemView.setOnClickListener {
                    // Opens the picker 400 ms after the tap; the flag is set just before, so
                    // onTitleActivityResult treats the result as a currency symbol.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            currencyChange = true
                            startTitleActivity(symbolForValue, false, getString(R.string.Symbol), getString(R.string.Currency))
                        }
                        , 400)
                }
            }
        }

        if (holder is BaseSettingsActivity.BaseSettingsHeaderSmallHolder) {
            if (position == indexForCellId(ROW_EARNINGS_HEADER)) {
                // Section headers are upper-cased with the device's default locale.
                holder.label.text = getString(R.string.Payment).uppercase(Locale.getDefault())
            }
            else if (position == indexForCellId(ROW_CURRENCY_HEADER)) {
                holder.label.text = getString(R.string.Currency).uppercase(Locale.getDefault())
            }
        }
    }

    // ====================================================================================================
    // Title Selection
    // ====================================================================================================

    private var currencyChange = false

    override fun startTitleActivity(title: String) {
        // This one-argument picker path is used for other titles, so it clears the flag, and its
        // result then goes to the base handling instead of the currency symbol.
        currencyChange = false
        super.startTitleActivity(title)
    }

    override fun onTitleActivityResult(title: String) {
        // With the flag set, the chosen title becomes the currency symbol; otherwise the base
        // class handles the result.
        if (currencyChange) {
            val cfg = ReportUtil.get(getApplicationContext()).decodeEarningsReportConfig(report.config())
            cfg.setCurrencySymbol(title)
            database.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(cfg))
        }
        else super.onTitleActivityResult(title)
    }

    override fun onTitleActivityClear() {
        val cfg = ReportUtil.get(getApplicationContext()).decodeEarningsReportConfig(report.config())
        // Clearing always sets the symbol to null, whatever currencyChange holds.
        cfg.setCurrencySymbol(null)
        database.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(cfg))
    }
    
    // ====================================================================================================
    // Helper
    // ====================================================================================================

    fun updatePaymentFequency(frequency: ReportEarningsFrequency) {
        var reportCfg = ReportUtil.get(getApplicationContext()).decodeEarningsReportConfig(report.config())
        // Only the frequency changes; wages and extra pays are kept per frequency, so the values
        // of the old frequency remain in the config.
        reportCfg.paymentFrequency = frequency.value
        database.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(reportCfg))
    }

    override fun durationFormatValue(): ReportHoursResultFormat {
        val reportCfg = ReportUtil.get(getApplicationContext()).decodeEarningsReportConfig(report.config())
        return reportCfg.durationFormatValue()
    }

    override fun allDayDurationValue(): Double {
        val reportCfg = ReportUtil.get(getApplicationContext()).decodeEarningsReportConfig(report.config())
        // The all-day duration is kept in the config as a string and converted to a Double here.
        return reportCfg.allDayDurationValue().toDouble()
    }

    override fun updateAllDayDuration(d: Double) {
        val reportCfg = ReportUtil.get(getApplicationContext()).decodeEarningsReportConfig(report.config())
        // Stored with Double.toString, so 8.0 becomes "8.0".
        reportCfg.updateAllDayDurationValue(d.toString())
        database.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(reportCfg))
    }

    override fun updateResultFormat(format: ReportHoursResultFormat) {
        var reportCfg = ReportUtil.get(getApplicationContext()).decodeEarningsReportConfig(report.config())

        // Convert decimal to sexagesimal and vice versa
        val old = reportCfg.durationFormatValue()
        // The new format is set first, while the direction of the conversion below comes from the
        // saved old value.
        reportCfg.setDurationFormat(format.value)
        // Conversion runs only when the format actually changes and the stored duration isn't the
        // string "0"; any old format other than decimal is treated as sexagesimal. Example: 7.5
        // decimal hours is 7 hours 30 minutes in sexagesimal form.
        if (format != old && reportCfg.allDayDurationValue() != "0") {
            if (old == ReportHoursResultFormat.TYPE_DECIMAL) {
                reportCfg.updateAllDayDurationValue(reportUtil().convertDecimalToSexagesimalStringRounded(reportCfg.allDayDurationValue()))
            } else {
                reportCfg.updateAllDayDurationValue(reportUtil().convertSexagesimalToDecimalStringRounded(reportCfg.allDayDurationValue()))
            }
        }

        database.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(reportCfg))
    }

    // ====================================================================================================
    // RecyclerView
    // ====================================================================================================

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The three custom cell types map to the switch, add button and extra pay holders; every
        // other type goes to the base class.
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) return SwitchCellHolder(parent.inflate(R.layout.report_earnings_switch_cell))
        else if (viewType == BaseSettingsCellType.CUSTOM_2.id) return AddExtraPayCellHolder(parent.inflate(R.layout.report_earnings_config_add_extra_pay_cell))
        else if (viewType == BaseSettingsCellType.CUSTOM_3.id) return EarningsExtraPayHolder(parent.inflate(R.layout.base_settings_text_cell))
        return super.onCreateViewHolder(parent, viewType)
    }

    // ====================================================================================================
    // Header / Footer rows
    // ====================================================================================================

    override fun isHeaderOrFooter(position: Int): Boolean {
        // Only the add-extra-pay row is reported as a header or footer to the base class.
        return indexForCellId(ROW_EARNINGS_ADD_EXTRA_PAY) == position
    }

    // ====================================================================================================
    // Extra Pay swiping
    // ====================================================================================================

    val itemTouchHelper by lazy {
        // One drawable is shared by every onChildDraw call; its color and bounds are reset on each
        // leftward swipe.
        val swipeBackground = ColorDrawable()
        // The swipe directions given here are narrowed per row by getMovementFlags.
        val callback: ItemTouchHelper.SimpleCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START or ItemTouchHelper.END) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Rows can't be dragged to reorder.
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The swipe only asks for confirmation; the deletion itself happens in
                // onConfirmButtonClick.
                val d = ConfirmationDialog()
                showCard(d)
                d.setConfirmButtonText(getString(R.string.Delete))
                d.callback = object : ConfirmationDialogCallback {
                    override fun onConfirmButtonClick() {
                        // The cast holds because getMovementFlags lets only extra pay rows swipe.
                        val extraPayUUID = (viewHolder as EarningsExtraPayHolder).extraPayUUID

                        val reportCfg = reportUtil().decodeEarningsReportConfig(report.config())
                        val pFreq = reportCfg.paymentFrequencyValue()
                        val xcfgs = reportCfg.extraPayConfigValue(pFreq)
                        var deleteTagXCfg: EarningsExtraPayConfig? = null

                        // Finds the pay by UUID in the current frequency's list; if none matches,
                        // the list is saved unchanged.
                        for (x in xcfgs) { if (x.uuidValue() == extraPayUUID) deleteTagXCfg = x }
                        if (deleteTagXCfg != null) xcfgs.remove(deleteTagXCfg)
                        reportCfg.updateExtraPayConfigValue(pFreq, xcfgs)

                        // Re-sorted and saved the same way as after a wage change.
                        reportUtil().sortExtraPays(reportCfg)
                        database.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(reportCfg))
                    }
                    override fun onCloseView() {
                        // Redraw the swiped item
                        rebuildList()
                    }
                }
            }

            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    val itemView = viewHolder.itemView
                    val itemHeight = itemView.bottom - itemView.top

                    // At rest with no offset, the area is cleared and the base drawing runs
                    // without the delete background or label.
                    if (dX == 0.0f && !isCurrentlyActive) { // Draw transparent background
                        val clearPaint = Paint()
                        clearPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
                        c.drawRect(itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat(), clearPaint) //paint background by ourselves

                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive) //go on with user behaviour
                        return
                    }

                    val text = getString(R.string.Delete)

                    if (dX < 0) { // Draw background on right to left swipe
                        // The background runs from the row's moved right edge, clamped to its left
                        // edge, up to its right edge. Example: a row spanning 0 to 1000 swiped by
                        // dX -300 gets a delete band from 700 to 1000.
                        val right: Int = itemView.right + dX.toInt()
                        val left: Int = if (itemView.left > right) itemView.left else right

                        swipeBackground.color = getColor(R.color.button_delete)
                        swipeBackground.setBounds(left, itemView.top, itemView.right, itemView.bottom)
                    }
                    // Drawn on every swipe frame with an offset, using the bounds from the latest
                    // leftward swipe.
                    swipeBackground.draw(c)
                    val paint = TextPaint().apply {
                        color = Color.WHITE
                        isAntiAlias = true
                        textSize = viewUtil().spToPx(15f)
                    }
                    val xPos = paint.measureText(text)
                    // Baseline that centers the label vertically: half the row height minus the
                    // average of descent and ascent, where ascent is negative.
                    val yPos = (itemView.height / 2) - ((paint.descent() + paint.ascent()) / 2)
                    if (dX < 0) {
                        // The label is right-aligned 15 dp in from the row's right edge; xPos
                        // holds the text width, not a position.
                        c.drawText(text, itemView.right - xPos - viewUtil().dpToPx(15f), itemView.top.toFloat() + yPos, paint)
                    } else {
                        c.drawText(text, itemView.left.toFloat() + viewUtil().dpToPx(15f), itemView.top.toFloat() + yPos, paint)
                    }
                }

                // The base drawing moves the row by dX after the background and label are drawn.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Only extra pay rows can be swiped, and only toward START; every other row
                // returns 0 and stays fixed.
                return makeMovementFlags(0, if (viewHolder is EarningsExtraPayHolder) ItemTouchHelper.START else 0)
            }
        }
        ItemTouchHelper(callback)
    }

    // ====================================================================================================
    // Holders
    // ====================================================================================================

    class EarningsExtraPayHolder(itemView: View) : BaseSettingsActivity.BaseSettingsCellHolder(itemView) {
        /**
         * Set in bindChildViewHolders before a row can be swiped; reading it before binding would
         * throw.
         */
        lateinit var extraPayUUID: String
    }

    class SwitchCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val line: LineView
        val switch: RadioGroup

        init {
            // Clears any click listener on the cell root, so taps go to the radio buttons.
            itemView.setOnClickListener(null)
            line = itemView.findViewById(R.id.table_cell_line)
            switch = itemView.findViewById(R.id.report_earnings_switch)
        }
    }

    class AddExtraPayCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val button: Button
        val hint: TextView

        init {
            // Clears any click listener on the cell root; only the button reacts to taps.
            itemView.setOnClickListener(null)
            button = itemView.findViewById(R.id.report_earnings_config_add_extra_pay_button)
            hint = itemView.findViewById(R.id.report_earnings_config_hint)
        }
    }
}
