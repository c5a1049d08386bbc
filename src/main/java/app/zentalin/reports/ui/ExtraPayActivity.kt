/*
 * Edits one extra-pay entry of an earnings report: its title, its amount, its list of conditions
 * and whether it is used independently. onCreate loads the report, then either builds a new entry
 * (when the "extraPayConfigUUID" extra is absent) or picks the entry with that uuid from the
 * config for the current payment frequency. Table rows, the currency keyboard, the title sheet and
 * child selector activities all change the in-memory extraPayConfig, mark configChanged and call
 * rebuildList. rebuildList recreates every cell and decides whether the done button is enabled.
 * onDonePressed and onDeletePressed decode the stored config again, replace or remove the entry by
 * uuid, sort, encode and write it back, then close the screen.
 */
package app.zentalin.reports.ui

import android.app.Activity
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
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.keyboard.CurrencyKeyboardFragment
import app.zentalin.common.ui.keyboard.ExtraPayCallback
import app.zentalin.R
import app.zentalin.common.ui.components.TitleSheet
import app.zentalin.common.ui.interop.showComposeDialog
import app.zentalin.common.ui.theme.startSlideActivityForResult
import app.zentalin.common.extensions.inflate
import app.zentalin.templates.ui.selection.SelectShiftsActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.zentalin.main.di.appModuleInstance
import app.zentalin.reports.domain.Report
import app.zentalin.reports.domain.ReportRepository
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.timeIntervalSince1970
import app.zentalin.common.utils.EarningsExtraPayConditionConfig
import app.zentalin.common.utils.EarningsExtraPayConfig
import app.zentalin.common.utils.EarningsExtraPayOvertimeConfig
import app.zentalin.common.utils.ExtraPayCondition
import app.zentalin.common.utils.ReportEarningsFrequency
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.WageType
import app.zentalin.common.ui.view.LineView

import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * A settings table whose rows are BaseTableCell ids. The base class resolves those ids to
 * positions through indexForCellId, and the bind methods below branch on those positions.
 */
class ExtraPayActivity : BaseSettingsActivity() {

    /**
     * Assigned at the start of onCreate, before any lookup. It is used to read the report, to
     * observe it and to write the encoded config back.
     */
    lateinit var reportRepository: ReportRepository
    // Templates named by shift conditions, for the condition descriptions.
    private var allTemplates: List<Template> = emptyList()
    /**
     * Replaced on every emission from observeReport, so each decodeEarningsReportConfig call below
     * reads the latest stored config.
     */
    lateinit var report : Report
    /**
     * The working entry. Edits change only this object; the stored report changes when
     * onDonePressed inserts it into a freshly decoded config.
     */
    lateinit var extraPayConfig : EarningsExtraPayConfig
    /**
     * True when no uuid extra was passed. It decides whether onDonePressed removes an old entry
     * first, whether the last row is a delete button, and whether the done button is enabled
     * without edits.
     */
    private var createMode = false
    /**
     * Set by every edit and by tapping a condition row. In edit mode, the done button stays
     * disabled until this flag is true.
     */
    private var configChanged = false

    // TABLE CONTENT / CELL IDS
    private var ROW_HEADER = 99
    /**
     * Fixed ids for rows found through indexForCellId. Condition and "and" rows instead take
     * list.size as their id, so their id equals their position, for example 4, 5, 6.
     */
    private var ROW_TITLE = 100
    private var ROW_VALUE = 101
    private var ROW_CONDITION_HEADER = 102
    private var ROW_CONDITION_HINT = 103
    private var ROW_CONDITION_BUTTON = 104
    private var ROW_INDEPENDENT_HEADER = 105
    private var ROW_CONDITION_FOOTER = 106
    private var ROW_INDEPENDENT_CELL = 107
    private var ROW_INDEPENDENT_FOOTER = 108
    private var ROW_FOOTER = 109

    /**
     * onActivityResult maps each SELECT code back to a condition type. REQUEST_CODE_CONDITION
     * instead appends a new condition.
     */
    private var REQUEST_CODE_CONDITION = 2001
    private var REQUEST_CODE_SELECT_SHIFTS = 2002
    private var REQUEST_CODE_SELECT_DATES = 2003
    private var REQUEST_CODE_SELECT_TIMES= 2004
    private var REQUEST_CODE_SELECT_HOLIDAY= 2005
    private var REQUEST_CODE_SELECT_WEEKDAY= 2006


    // MARK: - SUPERCLASS OVERRIDES


    override fun onDonePressed() {
        // Starts from the stored config rather than a kept copy, so the write holds the current
        // stored state plus this entry. Extra pays are stored per payment frequency, so the same
        // frequency key is used to read and to write back.
        val config = reportUtil().decodeEarningsReportConfig(report.config)
        val frequency = config.paymentFrequencyValue()!!
        var extraPays = config.extraPayConfigValue(frequency)

        if(!createMode) {
            // In edit mode, the stored entry with the same uuid is taken out so that the add below
            // does not duplicate it. If several entries match, the last one found is removed.
            var found : EarningsExtraPayConfig? = null
            for(extra in extraPays) {
                if(extra.uuidValue() == extraPayConfig.uuidValue()) {
                    found = extra
                }
            }
            found?.let {
                extraPays.remove(found)
            }
        }

        // The entry is appended, and sortExtraPays then decides its final place in the list.
        extraPays.add(extraPayConfig)
        config.updateExtraPayConfigValue(frequency, extraPays)

        reportUtil().sortExtraPays(config)

        // runBlocking waits for the write to finish, so finish only runs once the new config is
        // stored.
        runBlocking { reportRepository.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(config)) }
        finish()
        overridePendingTransition()
    }

    fun onDeletePressed() {
        // Runs the same decode and uuid search as onDonePressed but does not add the entry back.
        // If no stored entry matches, the config is written back with its list unchanged. It is
        // reached only from the delete footer, which exists only in edit mode.
        val config = reportUtil().decodeEarningsReportConfig(report.config)
        val frequency = config.paymentFrequencyValue()!!
        var extraPays = config.extraPayConfigValue(frequency)

        var found : EarningsExtraPayConfig? = null
        for(extra in extraPays) {
            if(extra.uuidValue() == extraPayConfig.uuidValue()) {
                found = extra
            }
        }

        found?.let {
            extraPays.remove(found)
        }

        config.updateExtraPayConfigValue(frequency, extraPays)
        reportUtil().sortExtraPays(config)
        runBlocking { reportRepository.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(config)) }
        finish()
        overridePendingTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportRepository = appModuleInstance.reportModule.reportRepository

        // The report uuid extra is required, and the report must exist. Both use !!, so a missing
        // extra or report throws here.
        val reportUUID = intent.getStringExtra("reportUUID")!!
        report = runBlocking { reportRepository.findReportByUuid(reportUUID) }!!
        // Templates are loaded once and passed to the condition descriptions for shift conditions.
        allTemplates = runBlocking { appModuleInstance.templateModule.templateRepository.findAllTemplates() }
        val extraPayUUID = intent.getStringExtra("extraPayConfigUUID")

        // No uuid extra means a new entry: a unique default title, amount "0", a fixed (not
        // percentage, not per-shift) amount, no conditions, a random uuid and the current time as
        // its creation value.
        if(extraPayUUID == null) {
            extraPayConfig = EarningsExtraPayConfig(title = defaultName(), amount = "0", isPercentageAmount = false, isPerShiftAmount = false, uuid = UUID.randomUUID().toString(), conditions = null, created = Date().timeIntervalSince1970().value, useIndependently = false)
            createMode = true
        } else {
            // Edit mode looks only in the list for the current payment frequency. If several
            // entries share the uuid, the last one wins.
            val config = reportUtil().decodeEarningsReportConfig(report.config)
            val extras = config.extraPayConfigValue(config.paymentFrequencyValue()!!)
            for(extra in extras) {
                if(extra.uuidValue() == extraPayUUID) {
                    extraPayConfig = extra
                }
            }
            extraPayConfig
        }

        // The collector runs only while the activity is at least STARTED. A null report closes the
        // screen. Otherwise the report is refreshed and the table rebuilt, so the table is filled
        // from here as well as after each edit.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                reportRepository.observeReport(report).collectLatest {
                    if(it == null) {
                        finish()
                        overridePendingTransition()
                    } else {
                        report = it
                        rebuildList()
                    }
                }
            }
        }

        val list = recyclerView
        // The listener waits for the first layout with a non-zero size and then removes itself, so
        // it runs once. It then hides the footer's positive button and disables it.
        if(list.viewTreeObserver.isAlive()) {
            list.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if(list.measuredWidth > 0 && list.measuredHeight > 0) {
                        list.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        showFooterPositive(false)
                        updateFooterPositiveButtonEnabled(false)
                    }
                }
            })
        }

        // Enables swipe-to-delete on condition rows; the callback is defined in itemTouchHelper
        // below.
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Rebuilds every cell from extraPayConfig. With two conditions the positions are: 0 header, 1
     * title, 2 amount, 3 condition header, 4 condition, 5 "and", 6 condition, 7 add button, 8
     * condition footer, 9 independent header, 10 switch, 11 footer, 12 footer, 13 final footer or
     * delete button.
     */
    fun rebuildList() {
        list.clear()

        // HEADER
        list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))

        // NAME + AMOUNT
        list.add(BaseTableCell(ROW_TITLE, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_VALUE, BaseSettingsCellType.TEXT.id))


        // CRITERIA
        list.add(BaseTableCell(ROW_CONDITION_HEADER, BaseSettingsCellType.HEADER_SMALL.id))

        // With no conditions, a hint row takes the place of the condition rows.
        if(extraPayConfig.conditions.isNullOrEmpty()) {
            list.add(BaseTableCell(ROW_CONDITION_HINT, BaseSettingsCellType.CUSTOM_1.id))
        } else {
            var i = 0
            for(c in extraPayConfig.conditions!!) {

                // An "and" row goes between consecutive conditions, so n conditions take 2n-1
                // rows. The index formula in onBindSettingsViewHolder relies on this layout.
                if(i > 0) {
                    list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_4.id))
                }

                // The id is list.size before the add, which equals the cell's own position.
                list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_3.id))
                i++
            }
        }
        list.add(BaseTableCell(ROW_CONDITION_BUTTON, BaseSettingsCellType.CUSTOM_2.id))
        list.add(BaseTableCell(ROW_CONDITION_FOOTER, BaseSettingsCellType.FOOTER.id))


        // INDEPENDENT
        list.add(BaseTableCell(ROW_INDEPENDENT_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
        list.add(BaseTableCell(ROW_INDEPENDENT_CELL, BaseSettingsCellType.SWITCH.id))
        list.add(BaseTableCell(ROW_INDEPENDENT_FOOTER, BaseSettingsCellType.FOOTER.id))


        // FOOTER + BUTTON
        list.add(BaseTableCell(ROW_FOOTER, BaseSettingsCellType.FOOTER.id))
        // Only existing entries get a delete button as the last row.
        if(createMode) {
            list.add(BaseTableCell(ROW_FOOTER, BaseSettingsCellType.FOOTER.id))
        } else {
            list.add(BaseTableCell(ROW_FOOTER, BaseSettingsCellType.FOOTER_BUTTON.id))
        }

        // Every row is rebound, because ids and positions can all shift when a condition is added
        // or removed.
        adapter.notifyDataSetChanged()

        // Rules for the done button: it is disabled without conditions or without a title;
        // otherwise it is enabled for a new entry, and for an existing entry only after a change.
        // For example, after removing the last condition it is disabled even in create mode.
        if(extraPayConfig.conditions.isNullOrEmpty()||extraPayConfig.titleValue().isNullOrEmpty()) {
            updateFooterPositiveButtonEnabled(false)
            return
        }

        if(createMode) {
            updateFooterPositiveButtonEnabled(true)
            return
        }

        if(configChanged) {
            updateFooterPositiveButtonEnabled(true)
            return
        }

        updateFooterPositiveButtonEnabled(false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Shows the divider line only under the last condition. With three conditions, only the holder
     * with conditionIndex 2 shows it. The !! holds because condition cells exist only when
     * conditions is non-empty.
     */
    override fun onDecoSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onDecoSettingsViewHolder(holder, position)

        when(holder) {
            is ConditionCellHolder -> {
                if(holder.conditionIndex == (extraPayConfig.conditions!!.size - 1)) {
                    holder.line.visibility = View.VISIBLE
                } else {
                    holder.line.visibility = View.GONE
                }
            }
            is AndCellHolder -> {
                ViewUtil.setButtonBackground(holder.itemView, -1, -1, this)
            }
        }
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if(holder is BaseSettingsHeaderSmallHolder) {
            // The small header style is used only for the condition header; its label is shown in
            // upper case for the current locale.
            if(position == indexForCellId(ROW_CONDITION_HEADER)) {
                holder.label.text = getString(R.string.Condition).uppercase(Locale.getDefault())
            }
        }

        if(holder is BaseSettingsFooterButtonHolder) {
            // The delete footer asks for confirmation first. Confirming calls onDeletePressed, and
            // closing the dialog does nothing.
            holder.button.text = getString(R.string.Delete)
            holder.button.setOnClickListener {
                val card = ConfirmationDialog()
                card.confirmButtonText = applicationContext.resources.getString(R.string.Delete)
                card.callback = (object: ConfirmationDialogCallback {
                    override fun onConfirmButtonClick() {
                        onDeletePressed()
                    }
                    override fun onCloseView() {

                    }
                })
                showCard(card)
            }
        } else if(holder is BaseSettingsFooterHolder) {
            // The label is cleared because holders are reused between footer rows. Only the
            // independent footer gets text, which starts with the asterisk that matches the switch
            // label.
            holder.label.text = ""
            if(position == indexForCellId(ROW_INDEPENDENT_FOOTER)) {
                holder.label.text = "*" + getString(R.string.use_independently_hint)
            }
        }

        if(holder is ConditionCellHolder) {
            // Worked case with the header at 3: condition rows sit at 4, 6 and 8, giving
            // (4-3)/2=0, (6-3)/2=1 and (8-3)/2=2 with integer division. "and" rows at odd offsets
            // never reach here because they are not ConditionCellHolder.
            val index = (position - indexForCellId(ROW_CONDITION_HEADER)) / 2 // conditions are separated by "and" cells

            val condition = extraPayConfig.conditions!![index]
            // The stored type string must map to a known ExtraPayCondition, or !! throws during
            // bind.
            val type = ExtraPayCondition.fromString(condition.typeValue())!!
            holder.conditionIndex = index

            holder.line.visibility = View.GONE

            holder.label.text = reportUtil().extraPayConditionTitle(type)
            holder.sublabel.text = reportUtil().extraPayConditionDescription(type, condition.configValue(), condition.overtimeConfig, allTemplates)
            ViewUtil.colorImageSecondary(holder.image, R.drawable.icon_detail, this)

            // Opens the selector for this condition's type, pre-filled with its config; the result
            // comes back in onActivityResult by request code. configChanged is set on tap, before
            // any result, so even a cancelled selector enables done in edit mode. Types without a
            // branch here start no activity.
            holder.itemView.setOnClickListener  {
                configChanged = true
                if(type == ExtraPayCondition.SHIFT) {
                    val intent = Intent(applicationContext, SelectShiftsActivity::class.java)
                    intent.putExtra("selectedTemplates", condition.configValue().toTypedArray())
                    intent.putExtra("showDoneButton", true)
                    intent.putExtra("showDeleteButton", true)
                    startActivityForResult(intent, REQUEST_CODE_SELECT_SHIFTS)
                } else if(type == ExtraPayCondition.DATE) {
                    val intent = Intent(applicationContext, SelectDatesActivity::class.java)
                    val conditions = condition.configValue()
                    // Date conditions keep start and end as the first two config strings, parsed
                    // as Int. Time conditions keep them parsed as Double.
                    intent.putExtra("start", conditions[0].toInt())
                    intent.putExtra("end", conditions[1].toInt())
                    intent.putExtra("showDeleteButton", true)
                    startActivityForResult(intent, REQUEST_CODE_SELECT_DATES)
                } else if(type == ExtraPayCondition.TIME) {
                    val intent = Intent(applicationContext, SelectTimesActivity::class.java)
                    val conditions = condition.configValue()
                    intent.putExtra("start", conditions[0].toDouble())
                    intent.putExtra("end", conditions[1].toDouble())
                    intent.putExtra("showDeleteButton", true)
                    startActivityForResult(intent, REQUEST_CODE_SELECT_TIMES)
                } else if(type == ExtraPayCondition.WEEKDAYS) {
                    val intent = Intent(applicationContext, SelectWeekdaysActivity::class.java)
                    intent.putExtra("weekdays", condition.configValue().toTypedArray())
                    intent.putExtra("showDeleteButton", true)
                    startActivityForResult(intent, REQUEST_CODE_SELECT_WEEKDAY)
                } else if(type == ExtraPayCondition.HOLIDAYS) {
                    val intent = Intent(applicationContext, SelectHolidaysActivity::class.java)
                    intent.putExtra("holidays", condition.configValue().toTypedArray())
                    intent.putExtra("showDeleteButton", true)
                    startActivityForResult(intent, REQUEST_CODE_SELECT_HOLIDAY)
                }

                overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
            }

        } else if(holder is BaseSettingsSwitchCellHolder) {
            // The listener is removed before isChecked is set, so that binding a reused holder
            // does not fire an old listener.
            holder.label.text = getString(R.string.use_independently) + "*"
            holder.switch.setOnCheckedChangeListener(null)
            holder.switch.isChecked = extraPayConfig.useIndependentlyValue()
            holder.switch.setOnCheckedChangeListener { buttonView, isChecked ->
                recyclerView.post {
                    extraPayConfig.useIndependently = isChecked
                    configChanged = true
                    rebuildList()
                }
            }
        } else if(holder is ConditionButtonHolder) {
            // The button reads "Condition" when none exist and "add condition" otherwise.
            if(extraPayConfig.conditions.isNullOrEmpty()) {
                (holder as ConditionButtonHolder).button.text = getString(R.string.Condition)
            } else {
                (holder as ConditionButtonHolder).button.text = getString(R.string.add_condition)
            }

            (holder as ConditionButtonHolder).button.setOnClickListener  {
                configChanged = true
                // Collects the names of the condition types already present and passes them as
                // "hiddenTypes" to the condition picker. Type strings that do not map to a known
                // type are skipped.
                val conditions = ArrayList<String>()
                if(! extraPayConfig.conditions.isNullOrEmpty()) {
                    for(condition in extraPayConfig.conditions!!) {
                        if(condition.type != null) {
                            ExtraPayCondition.fromString(condition.typeValue())?.let {
                                conditions.add(it.name)
                            }
                        }
                    }
                }

                val intent = Intent(this@ExtraPayActivity, ExtraPayConditionActivity::class.java)
                intent.putExtra("hiddenTypes", conditions.toTypedArray())
                startSlideActivityForResult(intent, REQUEST_CODE_CONDITION)
            }
        } else if(holder is BaseSettingsCellHolder) {
            // The image is cleared because this holder type is reused for rows that set one.
            holder.setImageDrawable(null)

            if(position == indexForCellId(ROW_TITLE)) {
                holder.label.text = getString(R.string.Title)
                holder.value.text = extraPayConfig.titleValue()

                // The new title comes back through onTitleActivityResult rather than through
                // onActivityResult.
                holder.itemView.setOnClickListener  {
                    // The title is edited in the title sheet, as on the other report screens.
                    showComposeDialog { dismiss ->
                        TitleSheet(
                            initialTitle = extraPayConfig.titleValue(),
                            onDone = { onTitleActivityResult(it) },
                            closeSheet = dismiss,
                        )
                    }
                }
            } else if(position == indexForCellId(ROW_VALUE)) {
                // The report config supplies the currency symbol and payment frequency used to
                // format and edit the amount.
                val config = reportUtil().decodeEarningsReportConfig(report.config)
                var wage = "0".toDouble()

                val frequency = config.paymentFrequencyValue()!!
                if(frequency == ReportEarningsFrequency.TYPE_HOURLY) {
                    wage = config.wage(ReportEarningsFrequency.TYPE_HOURLY)
                }

                holder.label.text = getString(R.string.Amount)
                holder.value.text = extraPayConfig.amountValueFormatted(applicationContext, config.currencySymbol)

                // The keyboard opens with the current amount and wage type. Its last init flag is
                // true for every frequency except monthly.
                holder.itemView.setOnClickListener {
                    val card = CurrencyKeyboardFragment()
                    card.setCurrencySymbol(config.currencySymbol)
                    card.initDecimal(extraPayConfig.amountValue(), holder.label.text.toString())
                    card.setExtraPayCallback(object: ExtraPayCallback {
                        override fun extraPayCallback(value: Double, type: WageType) {
                            // The amount is stored as the Double's string form, for example 12.5
                            // becomes "12.5". PERCENT and PER_SHIFT each set their own flag, and
                            // any other WageType clears both flags.
                            extraPayConfig.amount = value.toString()
                            extraPayConfig.isPercentageAmount = (type == WageType.PERCENT)
                            extraPayConfig.isPerShiftAmount = (type == WageType.PER_SHIFT)
                            configChanged = true
                            rebuildList()
                        }
                    })
                    card.initExtraPay(extraPayConfig.amountValue(), getString(R.string.Amount), extraPayConfig.wageType(), config.paymentFrequencyValue() != ReportEarningsFrequency.TYPE_MONTHLY)
                    showCard(card)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        // Maps the four custom cell types to this screen's holders; all other types are left to
        // the base class.
        if(viewType == BaseSettingsCellType.CUSTOM_1.id) {

            val view = parent.inflate(R.layout.report_earnings_extra_pay_condition_hint, false)
            return ConditionHintHolder(view)

        } else if(viewType == BaseSettingsCellType.CUSTOM_2.id) {

            val view = parent.inflate(R.layout.report_earnings_extra_pay_condition_button, false)
            return ConditionButtonHolder(view)

        } else if(viewType == BaseSettingsCellType.CUSTOM_3.id) {

            val view = parent.inflate(R.layout.base_settings_text_large_cell, false)
            return ConditionCellHolder(view)

        } else if(viewType == BaseSettingsCellType.CUSTOM_4.id) {

            val view = parent.inflate(R.layout.report_earnings_extra_pay_condition_and, false)
            return AndCellHolder(view)

        }

        return super.onCreateViewHolder(parent, viewType)
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.extra_pay)
    }

    /**
     * Tries the base name first, then adds " 2", " 3" and so on. Because i is incremented before
     * the suffix is built, " 1" is never used. With "Extra Pay" and "Extra Pay 2" taken, the
     * result is "Extra Pay 3".
     */
    fun defaultName() : String {
        val baseName = getString(R.string.extra_pay)
        // Report "Extra Pay"
        // Report "Extra Pay 2"
        // Report "Extra Pay 3"
        var suffix = ""

        var i = 1
        while(isNameTaken(baseName + suffix)) {
            i++
            suffix = " " + i
        }

        return baseName + suffix
    }

    /**
     * An exact title match counts only within the extra pays for the current payment frequency;
     * entries under other frequencies are not checked.
     */
    fun isNameTaken(name : String) : Boolean {
        val config = reportUtil().decodeEarningsReportConfig(report.config)
        val frequency = config.paymentFrequencyValue()!!
        var extraPays = config.extraPayConfigValue(frequency)

        for(extra in extraPays) {
            if(extra.titleValue() == name) {
                return true
            }
        }

        return false
    }

    /**
     * An empty title disables done through the check in rebuildList.
     */
    fun onTitleActivityResult(title: String) {
        extraPayConfig.title = title
        configChanged = true
        rebuildList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results change nothing. Titles come from the title sheet through
        // onTitleActivityResult.
        if(resultCode != Activity.RESULT_OK) {
            return
        }

        // A new condition needs the "type" and "config" extras. For overtime, missing extras
        // default to range 0, 40.0 hours and no blended rate. The list is created on first use,
        // and the new condition is appended at the end.
        if(requestCode == REQUEST_CODE_CONDITION) {

            if(data!!.hasExtra("type")) {
                val conditionType = data.getStringExtra("type")!!
                val conditionConfig = data.getStringArrayExtra("config")!!
                // An overtime condition comes with its range, regular hours and blended rate (ExtraPayConditionActivity).
                val overtimeConfig = if (conditionType == ExtraPayCondition.OVERTIME.value) EarningsExtraPayOvertimeConfig(
                    data.getIntExtra("range", 0), data.getDoubleExtra("hours", 40.0).toString(), data.getBooleanExtra("blendedRate", false)) else null
                val extraPayCondition = EarningsExtraPayConditionConfig(conditionType, conditionConfig.toMutableList(), overtimeConfig)
                if(extraPayConfig.conditions == null){
                    extraPayConfig.conditions = ArrayList()
                }
                extraPayConfig.conditions!!.add(extraPayCondition)

                System.out.print("add condtion type '" + conditionType + "' with config " + conditionConfig)
                rebuildList()
            }
        } else {
            // Maps the request code back to its condition type; any other code falls through as
            // DATE.
            var condition = ExtraPayCondition.DATE

            if(requestCode == REQUEST_CODE_SELECT_SHIFTS) {
                condition = ExtraPayCondition.SHIFT
            } else if(requestCode == REQUEST_CODE_SELECT_DATES) {
                condition = ExtraPayCondition.DATE
            } else if(requestCode == REQUEST_CODE_SELECT_TIMES) {
                condition = ExtraPayCondition.TIME
            } else if(requestCode == REQUEST_CODE_SELECT_HOLIDAY) {
                condition = ExtraPayCondition.HOLIDAYS
            } else if(requestCode == REQUEST_CODE_SELECT_WEEKDAY) {
                condition = ExtraPayCondition.WEEKDAYS
            }

            if(condition == ExtraPayCondition.SHIFT) {
                // SelectShiftsActivity answers through its contract (selected templates), not "result".
                SelectShiftsActivity.Contract().parseResult(resultCode, data)?.let { updateCondtionConfig(condition, it.selectedTemplates) }
            } else if(data!!.hasExtra("result")) {
                // A "result" array replaces the config of the condition with that type, while a
                // "delete" extra removes that condition.
                val result = data.getStringArrayExtra("result")!!
                updateCondtionConfig(condition, result.toMutableList())
            } else if(data!!.hasExtra("delete")) {
                deleteCondtionConfig(condition)
            }
        }
    }

    /**
     * Changes every condition whose type string matches, and still rebuilds the list when none
     * matches. It does not set configChanged, which was already set when the row was tapped.
     */
    fun updateCondtionConfig(type: ExtraPayCondition, config: List<String>) {
        extraPayConfig.conditions?.let { conditions ->
            for(condition in conditions) {
                if(condition.type == type.value) {
                    condition.config = config
                }
            }
        }
        rebuildList()
    }

    /**
     * Removes only the last condition with a matching type. The list is rebuilt only when one was
     * found.
     */
    fun deleteCondtionConfig(type: ExtraPayCondition) {
        extraPayConfig.conditions?.let { conditions ->
            var i = 0
            var foundIndex = -1
            for(condition in conditions) {
                if(condition.type == type.value) {
                    foundIndex = i
                }
                i++
            }

            if(foundIndex > -1) {
                extraPayConfig.conditions!!.removeAt(foundIndex)
                rebuildList()
            }
        }
    }


    // MARK: - DRAG AND DELETE CELL


    val itemTouchHelper by lazy {
        // Created on first access, which is the attach call in onCreate. The ColorDrawable is
        // shared by every swipe drawing and only has its bounds and colour changed.
        val background = ColorDrawable()
        // The constructor allows both directions, but getMovementFlags narrows this to START for
        // condition rows and to nothing for every other row.
        val simpleItemTouchCallback = object: ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START or ItemTouchHelper.END) {

            // Dragging is never allowed, so rows cannot be reordered.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val dragFlags = 0
                val swipeFlags = if(viewHolder is ConditionCellHolder) ItemTouchHelper.START else 0
                return makeMovementFlags(dragFlags, swipeFlags)
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return true
            }

            // Confirming removes the condition at the holder's stored conditionIndex. Closing the
            // dialog rebuilds the list, which draws the swiped-away row again.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val card = ConfirmationDialog()
                showCard(card)
                card.confirmButtonText = getString(R.string.Delete)
                card.callback = (object: ConfirmationDialogCallback {
                    override fun onConfirmButtonClick() {
                        val position = (viewHolder as ConditionCellHolder).conditionIndex
                        extraPayConfig.conditions!!.removeAt(position)
                        configChanged = true
                        rebuildList()
                    }

                    override fun onCloseView() {
                        rebuildList()
                    }
                })
            }

            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                // Custom drawing applies only to swipes; other actions use the default drawing.
                if(actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    return
                }

                val itemView = viewHolder.itemView
                val height = itemView.bottom - itemView.top
                // A swipe that has returned to zero offset and is no longer touched is treated as
                // cancelled. The strip it drew is erased instead of redrawn.
                val isCanceled = dX == 0f && isCurrentlyActive == false

                if(isCanceled) {
                    clearCanvas(c, itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat())
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    return
                }

                val title = getString(R.string.Delete)

                // For a left swipe, the delete colour fills from the dragged edge to the right
                // edge, clamped so it never starts left of the row.
                if(dX < 0) {
                    var left = itemView.right + dX.toInt()

                    if(itemView.left > left) {
                        left = itemView.left
                    }

                    background.color = getColor(R.color.button_delete)
                    background.setBounds(left, itemView.top, itemView.right, itemView.bottom)
                }

                background.draw(c)

                val textPaint = TextPaint()
                textPaint.color = Color.WHITE
                textPaint.isAntiAlias = true
                textPaint.textSize = viewUtil().spToPx(15f).toFloat()
                val textWidth = textPaint.measureText(title)
                // Centres the text vertically. With a height of 100, ascent -14 and descent 4,
                // textY is 50 - (4 - 14)/2 = 55.
                val textY = (height / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)

                if(dX < 0) {
                    // On a left swipe, the label ends 15dp from the right edge; otherwise it
                    // starts 15dp from the left edge.
                    c.drawText(title, itemView.right - textWidth - viewUtil().dpToPx(15f), itemView.top + textY, textPaint)
                } else {
                    c.drawText(title, itemView.left + viewUtil().dpToPx(15f).toFloat(), itemView.top + textY, textPaint)
                }

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

            // clean canvas and remove background of canceled item
            private fun clearCanvas(c: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
                // CLEAR mode erases the pixels inside the rectangle rather than painting over
                // them.
                val clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
                c.drawRect(left, top, right, bottom, clearPaint)
            }
        }

        ItemTouchHelper(simpleItemTouchCallback)
    }

    
    // MARK: - VIEW HOLDER


    class ConditionCellHolder(view: View) : BaseSettingsLargeCellHolder(view) {
        /**
         * Set when the row is bound. It is read by the divider logic and by the swipe delete,
         * which both need the condition's place in extraPayConfig.conditions.
         */
        var conditionIndex = 0
    }

    /**
     * Hint row shown when there are no conditions; binding gives it no data.
     */
    class ConditionHintHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val label = view.findViewById<TextView>(R.id.table_cell_label)
        init {
            view.setOnClickListener(null)
        }
    }

    /**
     * Its text and click action are set in onBindSettingsViewHolder according to whether
     * conditions exist.
     */
    class ConditionButtonHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button = view.findViewById<Button>(R.id.report_earnings_extra_pay_condition_button)
        init {
            view.setOnClickListener(null)
        }
    }

    /**
     * Separator row between two conditions; it carries no data and only gets its button background
     * in onDecoSettingsViewHolder.
     */
    open class AndCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val line = view.findViewById<LineView>(R.id.table_cell_line)
        private val label = view.findViewById<TextView>(R.id.table_cell_label)
        init {
            view.setOnClickListener(null)
        }
    }

}
