/*
 * Lets the user set a custom wage for each shift template of one earnings report. onCreate loads
 * the report named by the "reportUUID" extra and registers three observers. Report changes
 * re-decode reportConfig, while the unarchived and archived template observers store their full
 * lists; every callback then filters through updateSkipTemplates and redraws through rebuildList.
 * Tapping a template row opens a currency keyboard whose result is written into reportConfig,
 * encoded and saved back on the report. Done returns an OK result with a "result" array, the
 * delete footer returns one with "delete" set, and onDestroy unregisters the observers before
 * closing the database.
 */
package app.zentalin.reports

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.CurrencyKeyboardFragment
import app.zentalin.R
import app.zentalin.WageCallback
import app.zentalin.inflate
import app.zentalin.db.Database
import app.zentalin.db.DatabaseObserver
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Report
import app.zentalin.db.Template
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.EarningsReportConfig
import app.zentalin.util.ViewUtil
import app.zentalin.util.Wage
import app.zentalin.util.WageType
import app.zentalin.view.LineView
import app.zentalin.view.PointView

class ShiftPaymentActivity : BaseSettingsActivity() {

    private var observerUnarchived: DatabaseObserver? = null
    private var observerArchived: DatabaseObserver? = null
    lateinit var database: Database
    private var observerReport: DatabaseObserver? = null
    private var showDeleteButton = false
    /**
     * Adapter position of the unarchived section header, or -1 when that section has no rows;
     * binding uses it to map positions back to templates.
     */
    private var rowUnarchivedHeaderId = -1
    /**
     * Same as rowUnarchivedHeaderId but for the archived section, which always follows the
     * unarchived one.
     */
    private var rowArchivedHeaderId = -1
    private var selectedTemplates: MutableList<String?> = ArrayList()
    lateinit var report: Report
    lateinit var reportConfig: EarningsReportConfig
    /**
     * Observed templates minus the report's skip list; only these get rows.
     */
    private var unarchivedTemplates: List<Template> = ArrayList()
    private var archivedTemplates: List<Template> = ArrayList()
    /**
     * Full lists as the template observers deliver them, kept so the skip filter can be rerun when
     * only the report changes.
     */
    private var allUnarchivedTemplates: List<Template> = ArrayList()
    private var allArchivedTemplates: List<Template> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        database = RealmDatabase(applicationContext)
        // Both the extra and the lookup are force-unwrapped, so opening this screen without a UUID
        // of an existing report throws.
        report = database.findReportByUuid(intent.getStringExtra("reportUUID")!!)!!
        observerReport = database.registerReportObserver(report) { reportNew: Report? ->
            if (reportNew != null) {
                report = reportNew
                // reportConfig is assigned only here; row binding and the keyboard callback read
                // it.
                reportConfig = reportUtil().decodeEarningsReportConfig(report.config())
                updateSkipTemplates()
                rebuildList()
            } else {
                finish()
                overridePendingTransition()
            }
            null
        }
        observerUnarchived = database.registerTemplatesObserver(false, true) { templates: List<Template> ->
            allUnarchivedTemplates = templates
            updateSkipTemplates()
            rebuildList()
            null
        }
        observerArchived = database.registerTemplatesObserver(true, true) { templates: List<Template> ->
            allArchivedTemplates = templates
            updateSkipTemplates()
            rebuildList()
            null
        }
    }

    /**
     * Drops templates whose uuid is in the report's skip list. It filters the full observed lists
     * into the shown lists, so it must run again after every template or report update.
     */
    fun updateSkipTemplates() {
        val skipTemplates = report.skipTemplates()
        val tempArchived: MutableList<Template> = ArrayList()
        for (t in allArchivedTemplates) {
            if (!skipTemplates.contains(t.uuid())) {
                tempArchived.add(t)
            }
        }
        archivedTemplates = tempArchived
        val tempUnarchived: MutableList<Template> = ArrayList()
        for (t in allUnarchivedTemplates) {
            if (!skipTemplates.contains(t.uuid())) {
                tempUnarchived.add(t)
            }
        }
        unarchivedTemplates = tempUnarchived
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Payment)
    }

    /**
     * Each cell's id equals its position in list. With 2 unarchived and 1 archived template the
     * rows are 0 header, 1–2 unarchived, 3 header, 4 archived, 5 footer, giving
     * rowUnarchivedHeaderId 0 and rowArchivedHeaderId 3. A section with no templates gets no
     * header and keeps -1.
     */
    fun rebuildList() {
        list!!.clear()
        rowUnarchivedHeaderId = -1
        rowArchivedHeaderId = -1
        if (unarchivedTemplates.isNotEmpty()) {
            rowUnarchivedHeaderId = list!!.size
            list!!.add(BaseTableCell(rowUnarchivedHeaderId, BaseSettingsCellType.HEADER_NO_TEXT.id))
            for (i in unarchivedTemplates) {
                list!!.add(BaseTableCell(list!!.size, BaseSettingsCellType.CUSTOM_1.id))
            }
        }
        if (archivedTemplates.isNotEmpty()) {
            rowArchivedHeaderId = list!!.size
            list!!.add(BaseTableCell(rowArchivedHeaderId, BaseSettingsCellType.HEADER_NO_TEXT.id))
            for (i in archivedTemplates) {
                list!!.add(BaseTableCell(list!!.size, BaseSettingsCellType.CUSTOM_1.id))
            }
        }
        if (showDeleteButton) {
            list!!.add(BaseTableCell(list!!.size, BaseSettingsCellType.FOOTER_BUTTON.id))
        } else {
            list!!.add(BaseTableCell(list!!.size, BaseSettingsCellType.FOOTER.id))
        }
        adapter!!.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (observerUnarchived != null) database.removeObserver(observerUnarchived!!)
        if (observerArchived != null) database.removeObserver(observerArchived!!)
        if (observerReport != null) database.removeObserver(observerReport!!)
        // Observers are removed first so that none is left registered on the closed database.
        database.close()
    }

    /**
     * Returns the selectedTemplates entries as a String array under "result" with RESULT_OK.
     */
    override fun onDonePressed() {
        val intent = Intent()
        intent.putExtra("result", selectedTemplates.toTypedArray())
        setResult(Activity.RESULT_OK, intent)
        finish()
        overridePendingTransition()
    }

    /**
     * Does not delete anything here; it only reports the request to the caller through the
     * "delete" extra.
     */
    fun onDeletePressed() {
        val intent = Intent()
        intent.putExtra("delete", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
        overridePendingTransition()
    }

    /**
     * Template rows (CUSTOM_1) use their own cell layout; headers and footers fall back to the
     * base class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val itemView = parent.inflate(R.layout.report_payment_per_shift_cell, false)
            return SelectShiftsConfigHolder(itemView)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Views of one template row: title, formatted wage and a point showing the template's color
     * and abbreviation.
     */
    class SelectShiftsConfigHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val line: LineView
        val label: TextView
        val pointView: PointView
        val value: TextView
        init {
            // Clears any click listener; binding installs the row's own handler each time.
            itemView.setOnClickListener(null)
            line = itemView.findViewById(R.id.table_cell_line)
            label = itemView.findViewById(R.id.table_cell_label)
            pointView = itemView.findViewById(R.id.select_shifts_point_view)
            value = itemView.findViewById(R.id.table_cell_value)
            label.text = "Template"
        }
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Delete asks for confirmation first; only the confirm button calls onDeletePressed, and
        // closing the dialog does nothing.
        if (holder is BaseSettingsFooterButtonHolder) {
            holder.button.text = getString(R.string.Delete)
            holder.button.setOnClickListener { v: View? ->
                val confirmation = ConfirmationDialog()
                confirmation.setConfirmButtonText(applicationContext.resources.getString(R.string.Delete))
                confirmation.setCallback(object : ConfirmationDialogCallback {
                    override fun onConfirmButtonClick() {
                        onDeletePressed()
                    }

                    override fun onCloseView() {}
                })
                showCard(confirmation)
            }
        } else if (holder !is BaseSettingsHeaderSmallHolder) if (holder is SelectShiftsConfigHolder) {
            // Map the row position to a template of the unarchived or the archived section
            val t = if (position > rowUnarchivedHeaderId && position < rowUnarchivedHeaderId + 1 + unarchivedTemplates.size) {
                // With rowUnarchivedHeaderId 0 and 2 unarchived templates, positions 1 and 2 map
                // to indexes 0 and 1; with rowArchivedHeaderId 3, position 4 maps to archived
                // index 0.
                unarchivedTemplates[position - rowUnarchivedHeaderId - 1]
            } else if (position > rowArchivedHeaderId && position < rowArchivedHeaderId + 1 + archivedTemplates.size) {
                archivedTemplates[position - rowArchivedHeaderId - 1]
            } else {
                null
            }
            // A position outside both sections leaves t null and this throws.
            val template = t!!
            // A template with no entry in the config shows an empty value.
            val wage = reportConfig.customPayment(template.uuid())
            val valueText: String = if (wage != null) formatWage(wage, reportConfig.currencySymbol) else ""
            holder.label.text = template.title()
            holder.value.text = valueText
            holder.pointView.setColor(template.color())
            holder.pointView.setAbbreviation(template.abbreviation())
            holder.itemView.setOnClickListener { v: View? ->
                val keyboard = CurrencyKeyboardFragment()
                keyboard.setCurrencySymbol(reportConfig.currencySymbol)
                // Without a stored wage the keyboard starts from 0 per hour.
                var wageNew = wage
                if (wageNew == null) wageNew = Wage("0", WageType.PER_HOUR.value)
                keyboard.setWageCallback(object : WageCallback {
                    // Writes the wage into reportConfig, encodes and saves the whole config on the
                    // report, then redraws so the row shows the new value.
                    override fun wageCallback(wageNew: Wage) {
                        updateTemplateValue(template.uuid(), wageNew)
                        database.updateReportConfig(report, reportUtil().encodeEarningsReportConfig(reportConfig))
                        rebuildList()
                    }
                })
                keyboard.initWage(wageNew, getString(R.string.Wage))
                showCard(keyboard)
            }
        }
    }

    /**
     * Per-hour wages get the per-hour currency format; every other wage type gets the plain
     * currency format.
     */
    fun formatWage(wage: Wage, currencySymbol: String?): String {
        return if (wage.typeValue() == WageType.PER_HOUR) {
            ViewUtil.get(applicationContext).formatCurrencyPerHour(wage.wageValue(), currencySymbol)
        } else {
            ViewUtil.get(applicationContext).formatCurrency(wage.wageValue(), currencySymbol)
        }
    }

    /**
     * Creates the map on first use. A wage of exactly 0.0 removes the template's entry, so
     * entering 0 clears the custom payment rather than storing a zero wage.
     */
    fun updateTemplateValue(uuid: String, wage: Wage) {
        if (reportConfig.customPaymentConfig == null) {
            reportConfig.customPaymentConfig = LinkedHashMap()
        }
        if (wage.wageValue() == 0.0) reportConfig.customPaymentConfig?.remove(uuid) else reportConfig.customPaymentConfig!![uuid] = wage
    }
}
