/*
 * Builds and edits the settings screen for an earnings report: payment frequency, wage or
 * per-shift payments, extra pays, hours format, all-day duration and currency symbol. Every edit
 * follows the same path: decode a fresh config from report.config, change it, encode it again and
 * save it through reportRepository.updateReportConfig in lifecycleScope. addChildListItems fixes
 * the row order, onCreateViewHolder picks the holder for each custom cell type, and
 * bindChildViewHolders fills each row by looking up its position with indexForCellId. Extra pay
 * rows can be swiped to delete them through a lazily built ItemTouchHelper, which onCreate
 * attaches.
 */
package app.zentalin.reports.ui

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.ui.keyboard.DecimalCallback
import app.zentalin.common.extensions.inflate
import app.zentalin.common.extensions.setupSwipe
import app.zentalin.common.ui.components.TitleSheet
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.interop.showComposeDialog
import app.zentalin.common.ui.keyboard.CurrencyKeyboardFragment
import app.zentalin.common.ui.theme.startSlideActivity
import app.zentalin.common.ui.view.LineView
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.EarningsExtraPayConfig
import app.zentalin.common.utils.EarningsReportConfig
import app.zentalin.common.utils.ReportEarningsFrequency
import app.zentalin.common.utils.ReportHoursResultFormat
import app.zentalin.common.utils.ReportUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import kotlinx.coroutines.launch

class EarningsReportConfigActivity : ReportBaseConfigActivity() {
    /**
     * Cell ids for the rows this screen adds. They go into BaseTableCell in addChildListItems and
     * are looked up again with indexForCellId when binding.
     */
    private var ROW_EARNINGS_HEADER: Int = 100
    private var ROW_EARNINGS_SWITCH: Int = 101
    private var ROW_EARNINGS_WAGE: Int = 102
    private var ROW_EARNINGS_EXTRA_PAY: Int = 103
    private var ROW_EARNINGS_ADD_EXTRA_PAY: Int = 104
    private var ROW_EARNINGS_EXTRA_PAY_HINT: Int = 105
    private var ROW_CURRENCY_HEADER: Int = 106
    private var ROW_CURRENCY_SYMBOL: Int = 107
    /**
     * One request code serves both adding and editing an extra pay in ExtraPayActivity.
     */
    private var EXTRA_PAY_REQUEST_CODE: Int = 900

    /**
     * Built on first access, which is the attach call in onCreate. The ColorDrawable is shared by
     * every draw pass and only gets new bounds and a colour on left swipes.
     */
    val itemTouchHelper by lazy {
        val background = ColorDrawable()
        // The directions given here are overridden by getMovementFlags, which allows only START
        // swipes and only on extra pay rows.
        val swipeGesture =
            object : ItemTouchHelper.SimpleCallback(
                0,
                ItemTouchHelper.START or ItemTouchHelper.END,
            ) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder,
                ): Boolean {
                    // Rows are never reordered; getMovementFlags also sets the drag flags to 0.
                    return false
                }

                override fun onSwiped(
                    viewHolder: RecyclerView.ViewHolder,
                    direction: Int,
                ) {
                    // Deletion waits for confirmation. The swiped row stays off screen until the
                    // dialog closes and onCloseView rebuilds the list.
                    val dialog = ConfirmationDialog()
                    showCard(dialog)
                    dialog.confirmButtonText = getString(R.string.Delete)
                    dialog.callback = (
                        object : ConfirmationDialogCallback {
                            override fun onConfirmButtonClick() {
                                // The cast holds because getMovementFlags gives swipe flags only
                                // to EarningsExtraPayHolder.
                                val extraPayUUID =
                                    (viewHolder as EarningsExtraPayHolder).extraPayUUID

                                // The config is decoded again from report.config, so the deletion
                                // applies to the stored state. Extra pays are kept per frequency,
                                // so only the list for the current frequency is changed.
                                val config =
                                    reportUtil().decodeEarningsReportConfig(report.config)
                                val frequency =
                                    config.paymentFrequencyValue()
                                val list =
                                    config.extraPayConfigValue(
                                        frequency,
                                    )
                                // The whole list is scanned and the last item with a matching uuid
                                // wins. If nothing matches, the list is written back unchanged.
                                var toDelete: EarningsExtraPayConfig? = null
                                for (item in list) {
                                    if (item.uuidValue() ==
                                        extraPayUUID
                                    ) {
                                        toDelete = item
                                    }
                                }
                                if (toDelete != null) {
                                    list.remove(
                                        toDelete,
                                    )
                                }
                                // The list is written back for the same frequency it was read from
                                // before sorting and saving.
                                config.updateExtraPayConfigValue(
                                    frequency,
                                    list,
                                )

                                reportUtil().sortExtraPays(config)

                                // Saving runs asynchronously in the activity's lifecycle scope.
                                lifecycleScope.launch {
                                    reportRepository.updateReportConfig(
                                        report,
                                        reportUtil().encodeEarningsReportConfig(
                                            config,
                                        ),
                                    )
                                }
                            }

                            override fun onCloseView() {
                                // Rebuilding the list when the dialog closes redraws the swiped
                                // row.
                                rebuildList()
                            }
                        }
                    )
                }

                // Paints a delete-coloured background and a "Delete" label in the gap the swiped
                // row leaves, then lets the superclass draw the moved row on top.
                override fun onChildDraw(
                    c: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean,
                ) {
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        val itemView = viewHolder.itemView
                        val itemHeight = itemView.bottom - itemView.top
                        // A swipe counts as cancelled once the row is back at dX 0 and the finger
                        // is up. The background area is then cleared instead of painted.
                        val isCanceled = dX == 0f && !isCurrentlyActive

                        if (isCanceled) {
                            // CLEAR mode erases the pixels inside the rectangle instead of
                            // painting over them.
                            val clearPaint = Paint()
                            clearPaint.xfermode =
                                PorterDuffXfermode(
                                    PorterDuff.Mode.CLEAR,
                                )
                            c.drawRect(
                                itemView.right + dX,
                                itemView.top.toFloat(),
                                itemView.right.toFloat(),
                                itemView.bottom.toFloat(),
                                clearPaint,
                            )
                            super.onChildDraw(
                                c,
                                recyclerView,
                                viewHolder,
                                dX,
                                dY,
                                actionState,
                                isCurrentlyActive,
                            )
                            // Returning here skips the label drawing and the second super call
                            // below.
                            return
                        }

                        val label = getString(R.string.Delete)

                        // A negative dX means the row is moving left. The coloured area runs from
                        // the row's shifted right edge back to its original right edge.
                        if (dX < 0) {
                            var xPos: Int = dX.toInt() + itemView.right
                            // The left edge is clamped to the row. For example, right = 1080 and
                            // dX = -1200 give xPos = -120, which becomes itemView.left.
                            if (itemView.left > xPos) {
                                xPos = itemView.left
                            }
                            background.color = getColor(R.color.button_delete)
                            background.setBounds(
                                xPos,
                                itemView.top,
                                itemView.right,
                                itemView.bottom,
                            )
                        }

                        background.draw(c)

                        val textPaint =
                            TextPaint()
                        textPaint.color = Color.WHITE
                        textPaint.isAntiAlias = true
                        // Text size is 15sp converted to pixels, so it follows the user's font
                        // scale.
                        textPaint.textSize = viewUtil().spToPx(15f).toFloat()

                        val textWidth = textPaint.measureText(label)
                        // This centres the baseline vertically, because ascent is negative. For
                        // example, a height of 100 with ascent -14 and descent 4 gives 50 -
                        // (-10)/2 = 55.
                        val textY =
                            (
                                itemHeight / 2 -
                                    (textPaint.descent() + textPaint.ascent()) / 2
                            ).toFloat()

                        // On a left swipe the label sits 15dp in from the right edge, inside the
                        // revealed area. Otherwise it sits 15dp in from the left edge.
                        if (dX < 0) {
                            c.drawText(
                                label,
                                itemView.right -
                                    textWidth -
                                    viewUtil().dpToPx(15f),
                                itemView.top + textY,
                                textPaint,
                            )
                        } else {
                            c.drawText(
                                label,
                                itemView.left + viewUtil().dpToPx(15f).toFloat(),
                                itemView.top + textY,
                                textPaint,
                            )
                        }
                    }
                    // The superclass applies the translation that moves the row with the finger.
                    super.onChildDraw(
                        c,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive,
                    )
                }

                // Only allow swipe to delete for extra pay elements
                override fun getMovementFlags(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                ): Int {
                    val dragFlags = 0
                    // START maps to left or right depending on layout direction. Every other
                    // holder type returns 0 and cannot be swiped.
                    val swipeFlags =
                        if (viewHolder is EarningsExtraPayHolder) {
                            ItemTouchHelper.START
                        } else {
                            0
                        }
                    return makeMovementFlags(
                        dragFlags,
                        swipeFlags,
                    )
                }
            }
        ItemTouchHelper(swipeGesture)
    }

    override fun subHeadline() = getString(R.string.Earnings)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The helper is attached after super.onCreate, so the base class setup has run before
        // recyclerView is used.
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Row order matters here: bindChildViewHolders finds the first extra pay by counting from the
     * wage row, so extra pay rows must follow the wage row directly.
     */
    override fun addChildListItems() {
        list.add(BaseTableCell(ROW_EARNINGS_HEADER, BaseSettingsCellType.HEADER_SMALL.id))
        list.add(BaseTableCell(ROW_EARNINGS_SWITCH, BaseSettingsCellType.CUSTOM_1.id))
        list.add(BaseTableCell(ROW_EARNINGS_WAGE, BaseSettingsCellType.TEXT.id))

        val config = ReportUtil.get(applicationContext).decodeEarningsReportConfig(report.config)
        for (item in config.extraPayConfigValue(
            config.paymentFrequencyValue(),
        )) {
            // One row is added per extra pay of the current frequency. They all share one cell id
            // and are later told apart by their position.
            list.add(
                BaseTableCell(ROW_EARNINGS_EXTRA_PAY, BaseSettingsCellType.CUSTOM_3.id),
            )
        }
        // The hint footer comes after the extra pays and appears only under the rule in showHint.
        if (showHint(config)) {
            list.add(
                BaseTableCell(
                    ROW_EARNINGS_EXTRA_PAY_HINT,
                    BaseSettingsCellType.FOOTER.id,
                ),
            )
        }
        // Per-shift reports get no add button, but extra pays already stored for that frequency
        // are still listed above.
        if (config.paymentFrequencyValue() !=
            ReportEarningsFrequency.TYPE_PER_SHIFT
        ) {
            list.add(
                BaseTableCell(
                    ROW_EARNINGS_ADD_EXTRA_PAY,
                    BaseSettingsCellType.CUSTOM_2.id,
                ),
            )
        }

        // These rows are added by the base class and filled through the durationFormatValue,
        // allDayDurationValue and update overrides below.
        addHoursFormatListItem()
        addAllDayDurationListItem()

        list.add(BaseTableCell(ROW_CURRENCY_HEADER, BaseSettingsCellType.HEADER_SMALL.id))
        list.add(BaseTableCell(ROW_CURRENCY_SYMBOL, BaseSettingsCellType.TEXT.id))
    }

    /**
     * Returns true only when the current frequency has at least two extra pays and none of them is
     * used independently. For example, two items with false give true, one item with true gives
     * false, and a single item always gives false.
     */
    fun showHint(config: EarningsReportConfig): Boolean {
        if (config.extraPayConfigValue(
                config.paymentFrequencyValue(),
            ).size >
            1
        ) {
            var result = true
            for (item in config.extraPayConfigValue(
                config.paymentFrequencyValue(),
            )) {
                if (item.useIndependentlyValue()) {
                    result = false
                }
            }
            return result
        }
        return false
    }

    /**
     * The config is decoded again on every bind. Rows are matched by position, except extra pay
     * rows, which are matched by holder type. The header check at the end runs separately for
     * every holder.
     */
    override fun bindChildViewHolders(
        holder: RecyclerView.ViewHolder,
        index: Int,
    ) {
        val config = ReportUtil.get(applicationContext).decodeEarningsReportConfig(report.config)
        if (index == indexForCellId(ROW_EARNINGS_EXTRA_PAY_HINT)) {
            val cellHolder = holder as BaseSettingsActivity.BaseSettingsFooterHolder
            cellHolder.label.setText(getString(R.string.multi_extra_pay_hint))
        } else if (index == indexForCellId(ROW_EARNINGS_SWITCH)) {
            val cellHolder = holder as SwitchCellHolder
            // The listener is removed before check() so that setting the stored selection does not
            // fire updatePaymentFequency and save the config again. Any frequency other than
            // monthly or per shift shows as hourly.
            cellHolder.switch.setOnCheckedChangeListener(null)
            // set initial selected based on config
            if (config.paymentFrequencyValue() ==
                ReportEarningsFrequency.TYPE_MONTHLY
            ) {
                cellHolder.switch.check(R.id.report_earnings_switch_monthly)
            } else if (config.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_PER_SHIFT) {
                cellHolder.switch.check(R.id.report_earnings_switch_per_shift)
            } else {
                cellHolder.switch.check(R.id.report_earnings_switch_hourly)
            }
            // The checked id is mapped back to a frequency, and any id other than monthly or per
            // shift saves hourly. The radio lines are redrawn afterwards to match the new
            // selection.
            cellHolder.switch.setOnCheckedChangeListener { group, checkedId ->
                // persist new selection
                if (checkedId == R.id.report_earnings_switch_monthly) {
                    updatePaymentFequency(ReportEarningsFrequency.TYPE_MONTHLY)
                } else if (checkedId == R.id.report_earnings_switch_per_shift) {
                    updatePaymentFequency(ReportEarningsFrequency.TYPE_PER_SHIFT)
                } else {
                    updatePaymentFequency(ReportEarningsFrequency.TYPE_HOURLY)
                }
                ViewUtil.updateRadioLines(cellHolder.switch)
            }

            val hourly =
                cellHolder.switch.findViewById<View>(
                    R.id.report_earnings_switch_hourly,
                ) as RadioButton
            hourly.setupSwipe()

            val monthly =
                cellHolder.switch.findViewById<View>(
                    R.id.report_earnings_switch_monthly,
                ) as RadioButton
            monthly.setupSwipe()

            val per_shift =
                cellHolder.switch.findViewById<View>(
                    R.id.report_earnings_switch_per_shift,
                ) as RadioButton
            per_shift.setupSwipe()

            // The radio lines are also redrawn once after the stored selection is applied during
            // binding.
            ViewUtil.updateRadioLines(cellHolder.switch)
        } else if (index == indexForCellId(ROW_EARNINGS_ADD_EXTRA_PAY)) {
            val cellHolder = holder as AddExtraPayCellHolder
            // In this row the hint view is always hidden and only the button is used.
            cellHolder.hint.visibility = View.GONE
            cellHolder.button.visibility = View.VISIBLE
            cellHolder.button.setOnClickListener {
                // Passing only reportUUID opens ExtraPayActivity for a new extra pay. The row
                // click below also passes extraPayConfigUUID to edit an existing one.
                val intent = Intent(applicationContext, ExtraPayActivity::class.java)
                intent.putExtra("reportUUID", report.uuid)
                @Suppress("DEPRECATION")
                startModalActivityForResult(intent, EXTRA_PAY_REQUEST_CODE)
            }
        } else if (holder is EarningsExtraPayHolder) {
            // Extra pay rows start right after the wage row. With the wage row at index 2, index 3
            // maps to item 0 and index 4 to item 1.
            val extraPayIndex =
                index - indexForCellId(ROW_EARNINGS_WAGE) - 1
            val extraPayConfig =
                config.extraPayConfigValue(
                    config.paymentFrequencyValue(),
                ).get(extraPayIndex)

            val cellHolder = holder as EarningsExtraPayHolder
            // The uuid is stored on the holder so that onSwiped can find the item to delete.
            cellHolder.extraPayUUID = extraPayConfig.uuidValue()
            cellHolder.setImageDrawable(null)
            cellHolder.label.setText(extraPayConfig.titleValue())
            cellHolder.value.setText(
                extraPayConfig.amountValueFormatted(this, config.currencySymbol),
            )
            cellHolder.itemView.setOnClickListener {
                val intent = Intent(applicationContext, ExtraPayActivity::class.java)
                intent.putExtra("reportUUID", report.uuid)
                intent.putExtra("extraPayConfigUUID", extraPayConfig.uuidValue())
                @Suppress("DEPRECATION")
                startModalActivityForResult(intent, EXTRA_PAY_REQUEST_CODE)
            }
        } else if (holder is BaseSettingsActivity.BaseSettingsCellHolder) {
            val cellHolder = holder as BaseSettingsActivity.BaseSettingsCellHolder
            if (index == indexForCellId(ROW_EARNINGS_WAGE)) {
                cellHolder.setImageDrawable(null)
                if (config.paymentFrequencyValue() ==
                    ReportEarningsFrequency.TYPE_MONTHLY
                ) {
                    cellHolder.label.setText(getString(R.string.monthly_wage))
                    cellHolder.value.setText(
                        viewUtil().formatCurrency(
                            config.wage(config.paymentFrequencyValue()),
                            config.currencySymbol,
                        ),
                    )
                } else if (config.paymentFrequencyValue() == ReportEarningsFrequency.TYPE_PER_SHIFT) {
                    // selectedCount counts customPaymentConfig keys whose uuid is not in
                    // skipTemplates. totalCount counts non-deleted templates that are not skipped.
                    // For example, keys A, B, C and templates A, B, C, D with C skipped show
                    // "2/3".
                    var selectedCount = 0
                    var totalCount = 0

                    config.customPaymentConfig?.let { customPaymentConfig ->
                        for (uuid in customPaymentConfig.keys) {
                            if (!report.skipTemplates.contains(uuid)) {
                                selectedCount++
                            }
                        }
                    }

                    for (template in nonDeletedTemplates) {
                        if (!report.skipTemplates.contains(
                                template.uuid,
                            )
                        ) {
                            totalCount++
                        }
                    }
                    cellHolder.label.setText(getString(R.string.Shifts))

                    cellHolder.value.setText("$selectedCount/$totalCount")
                    cellHolder.image.setImageResource(R.drawable.icon_detail)
                    // In per-shift mode the wage row opens ShiftPaymentActivity instead of the
                    // keyboard.
                    cellHolder.itemView.setOnClickListener {
                        Intent(this, ShiftPaymentActivity::class.java).also {
                            it.putExtra("reportUUID", report.uuid)
                            this.startSlideActivity(it)
                        }
                    }
                } else {
                    cellHolder.label.setText(getString(R.string.hourly_wage))
                    cellHolder.value.setText(
                        viewUtil().formatCurrencyPerHour(
                            config.wage(config.paymentFrequencyValue()),
                            config.currencySymbol,
                        ),
                    )
                }
                if (config.paymentFrequencyValue() !=
                    ReportEarningsFrequency.TYPE_PER_SHIFT
                ) {
                    // For monthly and hourly pay, tapping the row opens a currency keyboard. It
                    // starts from the wage stored for the current frequency and uses the row label
                    // as its title.
                    cellHolder.itemView.setOnClickListener {
                        val keyboard = CurrencyKeyboardFragment()
                        keyboard.setCurrencySymbol(config.currencySymbol)
                        keyboard.initDecimal(
                            config.wage(config.paymentFrequencyValue()),
                            cellHolder.label.text.toString(),
                        )
                        keyboard.setDecimalCallback(
                            object : DecimalCallback {
                                // The entered value is stored as the wage of the current
                                // frequency. Extra pays are re-sorted before the config is encoded
                                // and saved.
                                override fun decimalCallback(time: Double) {
                                    config.updateWage(config.paymentFrequencyValue(), time)
                                    reportUtil().sortExtraPays(config)
                                    lifecycleScope.launch {
                                        reportRepository.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(config))
                                    }
                                }
                            },
                        )
                        showCard(keyboard)
                    }
                }
            } else if (index == indexForCellId(ROW_CURRENCY_SYMBOL)) {
                cellHolder.setImageDrawable(null)
                cellHolder.label.setText(getString(R.string.Symbol))

                // The displayed symbol comes from ReportUtil.currencySymbol(config), not directly
                // from config.currencySymbol, and it also seeds the edit sheet.
                val currencySymbol =
                    ReportUtil.get(applicationContext)
                        .currencySymbol(
                            config,
                        )
                cellHolder.value.setText(currencySymbol)
                cellHolder.itemView.setOnClickListener {
                    showComposeDialog {
                        TitleSheet(
                            initialTitle = currencySymbol,
                            headerTitle = getString(R.string.Currency),
                            fieldTitle = getString(R.string.Symbol),
                            onDone = {
                                val config =
                                    ReportUtil.get(
                                        applicationContext,
                                    )
                                        .decodeEarningsReportConfig(
                                            report.config,
                                        )
                                config.currencySymbol =
                                    if (it.isEmpty()) {
                                        // An empty entry clears the symbol by storing null instead
                                        // of an empty string.
                                        null
                                    } else {
                                        it
                                    }
                                lifecycleScope.launch {
                                    reportRepository.updateReportConfig(
                                        report,
                                        reportUtil().encodeEarningsReportConfig(
                                            config,
                                        ),
                                    )
                                }
                            },
                            closeSheet = it,
                        )
                    }
                }
            }
        }
        // This check runs after the chain above for every holder and sets the two section header
        // titles.
        if (holder is BaseSettingsActivity.BaseSettingsHeaderSmallHolder) {
            val headerHolder = holder as BaseSettingsActivity.BaseSettingsHeaderSmallHolder
            if (index == indexForCellId(ROW_EARNINGS_HEADER)) {
                headerHolder.label.setText(getString(R.string.Payment))
            } else if (index == indexForCellId(ROW_CURRENCY_HEADER)) {
                headerHolder.label.setText(getString(R.string.Currency))
            }
        }
    }

    /**
     * Only the frequency changes. Wage and extra pays are read per frequency, so after switching
     * the screen shows the values stored for the new frequency.
     */
    fun updatePaymentFequency(frequency: ReportEarningsFrequency) {
        val config = ReportUtil.get(applicationContext).decodeEarningsReportConfig(report.config)
        config.paymentFrequency = frequency.value
        lifecycleScope.launch {
            reportRepository.updateReportConfig(
                report,
                reportUtil().encodeEarningsReportConfig(config),
            )
        }
    }

    override fun durationFormatValue(): ReportHoursResultFormat =
        ReportUtil.get(applicationContext)
            .decodeEarningsReportConfig(report.config)
            .durationFormatValue()

    /**
     * The all-day duration is stored as a string in the config and is parsed to a Double here.
     */
    override fun allDayDurationValue(): Double =
        ReportUtil.get(applicationContext)
            .decodeEarningsReportConfig(report.config)
            .allDayDurationValue()
            .toDouble()

    /**
     * The duration is stored with Double.toString, so 8.5 becomes "8.5".
     */
    override fun updateAllDayDuration(duration: Double) {
        val config = ReportUtil.get(applicationContext).decodeEarningsReportConfig(report.config)
        config.updateAllDayDurationValue(duration.toString())
        lifecycleScope.launch {
            reportRepository.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(config))
        }
    }

    /**
     * When the format really changes, the stored all-day duration is converted to the new notation
     * before saving. The conversion is skipped when the format is unchanged or the value is "0".
     */
    override fun updateResultFormat(format: ReportHoursResultFormat) {
        val config = ReportUtil.get(applicationContext).decodeEarningsReportConfig(report.config)
        val previous = config.durationFormatValue()
        config.durationFormat = format.value

        if (format != previous && config.allDayDurationValue() != "0") {
            // The direction depends only on the previous format: from decimal it converts to
            // sexagesimal, and from any other format it converts to decimal.
            if (previous == ReportHoursResultFormat.TYPE_DECIMAL) {
                val value = reportUtil().convertDecimalToSexagesimalStringRounded(config.allDayDurationValue())
                config.updateAllDayDurationValue(value)
            } else {
                val value = reportUtil().convertSexagesimalToDecimalStringRounded(config.allDayDurationValue())
                config.updateAllDayDurationValue(value)
            }
        }
        lifecycleScope.launch {
            reportRepository.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(config))
        }
    }

    //
    // Custom Earnings Config
    //
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder? {
        // Custom cell types map to this screen's holders. CUSTOM_1 is the frequency switch,
        // CUSTOM_2 the add button and CUSTOM_3 an extra pay row built on the plain text cell
        // layout. All other types fall back to the base class.
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view = parent.inflate(R.layout.report_earnings_switch_cell, false)
            return SwitchCellHolder(view)
        } else if (viewType == BaseSettingsCellType.CUSTOM_2.id) {
            val view = parent.inflate(R.layout.report_earnings_config_add_extra_pay_cell, false)
            return AddExtraPayCellHolder(view)
        } else if (viewType == BaseSettingsCellType.CUSTOM_3.id) {
            val view = parent.inflate(R.layout.base_settings_text_cell, false)
            return EarningsExtraPayHolder(view)
        } else {
            return super.onCreateViewHolder(
                parent,
                viewType,
            )
        }
    }

    /**
     * Only the add-extra-pay row's position is reported to the base class as a header or footer.
     */
    override fun isHeaderOrFooter(position: Int): Boolean = indexForCellId(ROW_EARNINGS_ADD_EXTRA_PAY) == position

    /**
     * Holds the radio group for choosing the payment frequency. The cell's own click listener is
     * cleared so that only the radio buttons react.
     */
    class SwitchCellHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view) {
        private val line: LineView
        val switch: RadioGroup

        init {
            view.setOnClickListener(null)
            line = view.findViewById(R.id.table_cell_line) as LineView
            switch = view.findViewById(R.id.report_earnings_switch) as RadioGroup
        }
    }

    /**
     * Holds the add-extra-pay button and a hint view. Binding hides the hint and shows the button.
     */
    class AddExtraPayCellHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view) {
        val button: Button
        val hint: TextView

        init {
            view.setOnClickListener(null)
            button =
                view.findViewById(R.id.report_earnings_config_add_extra_pay_button) as
                    Button
            hint = view.findViewById(R.id.report_earnings_config_hint) as TextView
        }
    }

    /**
     * A text cell that also carries the uuid of the extra pay it shows. Reading extraPayUUID
     * before bindChildViewHolders sets it throws UninitializedPropertyAccessException.
     */
    class EarningsExtraPayHolder(
        view: View,
    ) : BaseSettingsActivity.BaseSettingsCellHolder(view) {
        lateinit var extraPayUUID: String
    }
}
