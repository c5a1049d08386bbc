/*
 * Lets the user set a custom wage for each template on one report, listing unarchived and then
 * archived templates. The report is loaded by UUID at creation, then the report and both template
 * lists are observed while the screen is started. Each emission filters the templates by the
 * report's skip list and rebuilds the rows. Tapping a template row opens a currency keyboard,
 * writes the wage into the decoded config and saves the re-encoded config through the repository.
 * The report observer then receives the saved report and redraws the rows. Done returns the
 * selected template UUIDs, and the delete path returns a delete flag.
 */
package app.zentalin.reports.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.keyboard.CurrencyKeyboardFragment
import app.zentalin.common.ui.keyboard.WageCallback
import app.zentalin.common.ui.view.LineView
import app.zentalin.common.ui.view.PointView
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.EarningsReportConfig
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.Wage
import app.zentalin.common.utils.WageType
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.reports.domain.Report
import app.zentalin.reports.domain.ReportRepository
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.collectLatest

@Deprecated(message = "Rewrite in compose with job groups")
class ShiftPaymentActivity : BaseSettingsActivity() {

    /**
     * Set by inject, which onCreate calls before anything here reads it.
     */
    lateinit var reportRepository: ReportRepository
    lateinit var templateRepository: TemplateRepository
    lateinit var report: Report
    lateinit var reportConfig: EarningsReportConfig

    /**
     * Row index of each section header, or -1 when that section is empty; onBindSettingsViewHolder
     * uses these to map a row position back to a template.
     */
    private var rowUnarchivedHeaderId = -1
    private var rowArchivedHeaderId = -1
    /**
     * Sent back as the "result" string array when Done is pressed.
     */
    private var selectedTemplates: List<String> = ArrayList()
    private var unarchivedTemplates: List<Template> = emptyList()
    private var archivedTemplates: List<Template> = emptyList()
    /**
     * Full observed lists, kept so updateSkipTemplates can re-filter them whenever the report or
     * either template list changes.
     */
    private var allUnarchivedTemplates: List<Template> = emptyList()
    private var allArchivedTemplates: List<Template> = emptyList()
    private val showDeleteButton: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so both repositories are assigned before any code below uses
        // them.
        inject(appModuleInstance)
        super.onCreate(savedInstanceState)

        // Blocks the main thread until the report loads, because the observers below and row
        // binding need report and reportConfig to be set. The double !! throws if the "reportUUID"
        // extra is missing or no report matches it.
        runBlocking {
            report = reportRepository.findReportByUuid(intent.getStringExtra("reportUUID")!!)!!
            reportConfig = reportUtil().decodeEarningsReportConfig(report.config)
        }

        // Each of the three collectors re-filters and rebuilds, so the rows stay correct whichever
        // source emits first.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                reportRepository.observeReport(report).collectLatest {
                    if (it != null) {
                        report = it
                        reportConfig = reportUtil().decodeEarningsReportConfig(report.config)
                        // A change to the report can change its skip list, so filtering must run
                        // before the rows are rebuilt.
                        updateSkipTemplates()
                        rebuildList()
                    } else {
                        // no report anymore, close this view
                        finish()
                        overridePendingTransition()
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The false flag gives the unarchived list; the collector below passes true for
                // the archived list.
                templateRepository.observeTemplatesNotDeleted(false).collectLatest {
                    setUnarchivedTemplates(it)
                    updateSkipTemplates()
                    rebuildList()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                templateRepository.observeTemplatesNotDeleted(true).collectLatest {
                    setArchivedTemplates(it)
                    updateSkipTemplates()
                    rebuildList()
                }
            }
        }
    }

    /**
     * Returns the selected template UUIDs as a String array under "result" and closes the screen.
     */
    override fun onDonePressed() {
        val intent = Intent()
        intent.putExtra("result", selectedTemplates.toTypedArray())
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition()
    }

    fun setUnarchivedTemplates(list: List<Template>) {
        allUnarchivedTemplates = list
    }

    fun setArchivedTemplates(list: List<Template>) {
        allArchivedTemplates = list
    }

    /**
     * The shown lists are filtered from the full observed lists, so a template taken off the skip
     * list shows again on the next report update.
     */
    fun updateSkipTemplates() {
        // A template is hidden when its uuid appears in the report's skipTemplates; both the
        // archived and unarchived lists use the same test.
        val skip = report.skipTemplates
        archivedTemplates = allArchivedTemplates.filter {
            !skip.contains(it.uuid)
        }
        unarchivedTemplates = allUnarchivedTemplates.filter {
            !skip.contains(it.uuid)
        }
    }

    /**
     * Row order is: an optional unarchived header and its rows, then an optional archived header
     * and its rows, then one footer. Each cell id equals its position in the list.
     */
    fun rebuildList() {
        list.clear()
        // Reset so an empty section keeps -1, which matches no positions when rows are bound.
        rowUnarchivedHeaderId = -1
        rowArchivedHeaderId = -1
        if (unarchivedTemplates.isNotEmpty()) {
            rowUnarchivedHeaderId = list.size
            list.add(
                BaseTableCell(
                    rowUnarchivedHeaderId,
                    BaseSettingsCellType.HEADER_NO_TEXT.id
                )
            )

            // Rows carry no template reference; binding finds the template from the row offset
            // after its section header.
            unarchivedTemplates.forEach { _ ->
                list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_1.id))
            }
        }
        if (archivedTemplates.isNotEmpty()) {
            rowArchivedHeaderId = list.size
            list.add(
                BaseTableCell(
                    rowArchivedHeaderId,
                    BaseSettingsCellType.HEADER_NO_TEXT.id
                )
            )

            archivedTemplates.forEach { _ ->
                list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_1.id))
            }
        }
        // With showDeleteButton false, the list ends with a plain footer instead of the delete
        // button.
        if (showDeleteButton) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER_BUTTON.id))
        } else {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))
        }

        // The whole list is replaced, so every row is redrawn.
        adapter.notifyDataSetChanged()
    }

    fun onDeletePressed() {
        val intent = Intent()
        intent.putExtra("delete", true)
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition()
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer button asks for confirmation before anything is returned.
        if (holder is BaseSettingsFooterButtonHolder) {
            holder.button.text = getString(R.string.Delete)
            holder.button.setOnClickListener { onDeletePressed(it) }
        }
        val settingsHolder = holder as? BaseSettingsHeaderSmallHolder
        if (settingsHolder != null) {
            // do nothing
        } else if (holder is SelectShiftsConfigHolder) {
            var template: Template? = null
            run {
                // Positions between the header and header+size+1, exclusive, are unarchived rows.
                // For example, with 2 unarchived and 1 archived: 0 is a header, 1–2 are
                // unarchived, 3 is a header, 4 is archived, 5 is the footer. Position 2 gives
                // index 2-0-1=1.
                if (position > rowUnarchivedHeaderId && position < (rowUnarchivedHeaderId + unarchivedTemplates.size + 1)) {
                    val arrayIndex: Int = position - rowUnarchivedHeaderId - 1
                    template = unarchivedTemplates[arrayIndex]
                    return@run
                }
                // For position 4 in that example: 4>3 and 4<3+1+1 holds, so the index is 4-3-1=0.
                // An empty section has header -1 and an upper bound of 0, so it never matches.
                if (position > rowArchivedHeaderId && position < (rowArchivedHeaderId + archivedTemplates.size + 1)) {
                    val arrayIndex: Int = position - rowArchivedHeaderId - 1
                    template = archivedTemplates[arrayIndex]
                }
            }
            // A template without a custom payment shows an empty value.
            val wage = reportConfig.customPayment(template!!.uuid)
            var wageFormatted = ""
            if (wage != null) {
                wageFormatted = formatWage(wage, reportConfig.currencySymbol)
            }

            holder.label.text = template!!.title
            holder.value.text = wageFormatted
            holder.pointView.setup(template!!)
            holder.itemView.setOnClickListener {
                val keyboardFragment = CurrencyKeyboardFragment()
                keyboardFragment.setCurrencySymbol(reportConfig.currencySymbol)
                // When no wage is stored, the keyboard starts at "0" per hour.
                val wageConfig = wage ?: Wage("0", WageType.PER_HOUR.value)
                keyboardFragment.setWageCallback(object : WageCallback {
                    override fun wageCallback(newWage: Wage) {
                        // Changes the in-memory config first; the launch below then persists it.
                        updateTemplateValue(template!!.uuid, newWage)
                        // persist the changed config
                        lifecycleScope.launch {
                            // Saving the report makes the report observer emit again, which
                            // redecodes the config and rebuilds the rows.
                            reportRepository.updateReportConfig(
                                report,
                                reportUtil().encodeEarningsReportConfig(reportConfig)
                            )
                        }
                    }
                })
                keyboardFragment.initWage(wageConfig, getString(R.string.Wage))
                showCard(keyboardFragment)
            }
        }
    }

    /**
     * A template row holding its title, the point view set from the template, and the formatted
     * wage.
     */
    class SelectShiftsConfigHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val line: LineView
        val label: TextView
        val pointView: PointView
        val value: TextView

        init {
            // Clears any click listener on the view; onBindSettingsViewHolder sets the row's click
            // handler.
            view.setOnClickListener(null)
            line = view.findViewById(R.id.table_cell_line)
            label = view.findViewById(R.id.table_cell_label)
            pointView = view.findViewById(R.id.select_shifts_point_view)
            value = view.findViewById(R.id.table_cell_value)
            label.text = "Template"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, typeId: Int): RecyclerView.ViewHolder? {
        // Only CUSTOM_1 rows use this layout; headers and footers come from the base class.
        if (typeId == BaseSettingsCellType.CUSTOM_1.id) {
            val layout = parent.inflate(R.layout.report_payment_per_shift_cell, false)
            return SelectShiftsConfigHolder(layout)
        }
        return super.onCreateViewHolder(parent, typeId)
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Payment)
    }

    /**
     * Shows a confirmation card, and only confirming returns the delete result.
     */
    private fun onDeletePressed(view: View) {
        val confirmationDialog = ConfirmationDialog()
        confirmationDialog.confirmButtonText = applicationContext.resources.getString(R.string.Delete)
        confirmationDialog.callback = (object : ConfirmationDialogCallback {
            override fun onCloseView() {}
            override fun onConfirmButtonClick() {
                onDeletePressed()
            }
        })
        showCard(confirmationDialog)
    }

    /**
     * Per-hour wages use the per-hour currency format; every other WageType uses the plain
     * currency format.
     */
    fun formatWage(wage: Wage, currencySymbol: String?): String {
        if (wage.typeValue() == WageType.PER_HOUR) {
            return ViewUtil.get(applicationContext).formatCurrencyPerHour(wage.wageValue(), currencySymbol)
        }
        return ViewUtil.get(applicationContext).formatCurrency(wage.wageValue(), currencySymbol)
    }

    /**
     * Creates the map on first use, keeping insertion order.
     */
    fun updateTemplateValue(uuid: String, wage: Wage) {
        if (reportConfig.customPaymentConfig == null) {
            reportConfig.customPaymentConfig = LinkedHashMap<String, Wage>()
        }
        // Setting a wage of 0.0 removes the template's entry, so the row shows blank again rather
        // than a zero amount.
        if (wage.wageValue() == 0.0) {
            // remove
            reportConfig.customPaymentConfig?.remove(uuid)
        } else {
            // update
            reportConfig.customPaymentConfig?.set(uuid, wage)
        }

    }

    /**
     * Takes both repositories from the app module.
     */
    fun inject(appModule: AppModule) {
        templateRepository = appModule.templateModule.templateRepository
        reportRepository = appModule.reportModule.reportRepository
    }
}
