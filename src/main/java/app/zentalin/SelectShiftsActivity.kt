/*
 * Shows a selectable list of shift templates, split into unarchived and archived sections, and
 * returns the chosen template uuids to the calling activity. Two database observers keep both
 * template lists current, and every change rebuilds the row list and records the row index of each
 * section header, so binding can map a position back to a template. Selection state lives in
 * selectedTemplates; in skip mode it holds the templates to leave out, so an unlisted uuid shows
 * as checked and an extra All row appears. The result is set on every tap or only when the done
 * button is pressed, and onDestroy releases the observers and database.
 */
package app.zentalin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.db.Database
import app.zentalin.db.DatabaseObserver
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Template
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.ViewUtil
import app.zentalin.view.LineView
import app.zentalin.view.PointView

class SelectShiftsActivity : BaseSettingsActivity() {

    /**
     * Chooses between a delete footer button and a plain footer when the list is rebuilt.
     */
    private var showDeleteButton: Boolean = false
    private var showDoneButton: Boolean = false // if false, the result is set on every selection

    /**
     * Row indexes of the fixed rows, -1 while a row is absent; binding uses the section header
     * indexes to turn a position into a template index.
     */
    private var rowAllHeaderId: Int = -1
    private var rowAllId: Int = -1
    private var rowUnarchivedHeaderId: Int = -1
    private var rowArchivedHeaderId: Int = -1

    lateinit var database: Database
    private var observerUnarchived: DatabaseObserver? = null
    private var observerArchived: DatabaseObserver? = null

    /**
     * Template uuids; in skip mode these are the excluded templates, otherwise the included ones.
     */
    private var selectedTemplates: MutableList<String> = mutableListOf()
    private var unarchivedTemplates: List<Template> = listOf()
    private var archivedTemplates: List<Template> = listOf()
    /**
     * Unarchived templates followed by archived ones, rebuilt whenever either observer fires; read
     * by the All row.
     */
    private var allTemplates: MutableList<Template> = mutableListOf()
    private var skipMode: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // pass templateIds here (uuid list)
        if (intent.hasExtra("selectedTemplates")) {
            // The !! throws if the extra exists but is not a string array.
            selectedTemplates = intent.getStringArrayExtra("selectedTemplates")!!.toMutableList()
        }

        // skip mode: all templates except for the selected ones
        skipMode = intent.getBooleanExtra("skipMode", false)

        showDoneButton = intent.getBooleanExtra("showDoneButton", false)

        database = RealmDatabase(applicationContext)
        // Both observers rebuild allTemplates from the latest copies of both lists, so whichever
        // one fires, the combined list and the rows reflect both sections.
        observerUnarchived = database.registerTemplatesObserver(false, true) { unarchivedTemplates ->
            this.unarchivedTemplates = unarchivedTemplates
            allTemplates.clear()
            allTemplates.addAll(this.unarchivedTemplates)
            allTemplates.addAll(this.archivedTemplates)
            rebuildList()
        }
        observerArchived = database.registerTemplatesObserver(true, true) { archivedTemplates ->
            this.archivedTemplates = archivedTemplates
            allTemplates.clear()
            allTemplates.addAll(this.unarchivedTemplates)
            allTemplates.addAll(this.archivedTemplates)
            rebuildList()
        }

        if (showDoneButton) {
            val recyclerView = recyclerView

            // The listener removes itself on the first pass with a non-zero size, so the footer is
            // set up once, after the recycler view has been laid out.
            if (recyclerView.viewTreeObserver.isAlive) {
                recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Check if layout is complete
                        if (recyclerView.measuredWidth > 0 && recyclerView.measuredHeight > 0) {
                            val vto = recyclerView.viewTreeObserver
                            vto.removeOnGlobalLayoutListener(this)

                            // Layout is complete, now the footer can be updated
                            showFooterPositive(false)
                            updateDoneButton()
                        }
                    }
                })

            }
        }
    }

    /**
     * Returns the current selection under the same "result" extra that the tap handlers use when
     * there is no done button.
     */
    override fun onDonePressed() {
        val resultIntent = Intent()
        resultIntent.putExtra("result", this.selectedTemplates.toTypedArray())
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
        overridePendingTransition()
    }

    /**
     * Disables the done button while nothing is selected and enables it otherwise, calling the
     * update only when the enabled state has to change.
     */
    fun updateDoneButton() {
        if (showDoneButton) {
            val button = footerDoneButton()

            if(this.selectedTemplates.isEmpty() && button.isEnabled) {
                updateFooterPositiveButtonEnabled(false)
            }
            else if(!this.selectedTemplates.isEmpty() && !button.isEnabled) {
                updateFooterPositiveButtonEnabled(true)
            }
        }
    }

    /**
     * Each row's id is its index in list, taken from list.count() just before it is added; e.g. in
     * skip mode with two unarchived and no archived templates the rows are All header 0, All 1,
     * unarchived header 2, templates 3 and 4, then the footer 5.
     */
    fun rebuildList() {
        list.clear()

        // Reset so a section that is now empty keeps its header id at -1, which gives it an empty
        // range when positions are mapped in binding.
        this.rowAllHeaderId = -1
        this.rowAllId = -1
        this.rowUnarchivedHeaderId = -1
        this.rowArchivedHeaderId = -1

        if(skipMode) {
            // all mode (if everything is selected)
            rowAllHeaderId = list.count()
            list.add(BaseTableCell(id = rowAllHeaderId, type = BaseSettingsCellType.HEADER_NO_TEXT.id))
            rowAllId = list.count()
            list.add(BaseTableCell(id = rowAllId, type = BaseSettingsCellType.TEXT.id))
        }

        if (!this.unarchivedTemplates.isEmpty()) {
            rowUnarchivedHeaderId = list.count()
            list.add(BaseTableCell(id = rowUnarchivedHeaderId, type = BaseSettingsCellType.HEADER_NO_TEXT.id))

            for (template in this.unarchivedTemplates) {
                list.add(BaseTableCell(id = list.count(), type = BaseSettingsCellType.CUSTOM_1.id))
            }
        }

        if (!this.archivedTemplates.isEmpty()) {
            rowArchivedHeaderId = list.count()
            list.add(BaseTableCell(id = rowArchivedHeaderId, type = BaseSettingsCellType.HEADER_NO_TEXT.id))

            for (template in this.archivedTemplates) {
                list.add(BaseTableCell(id = list.count(), type = BaseSettingsCellType.CUSTOM_1.id))
            }
        }

        if(showDeleteButton) {
            list.add(BaseTableCell(id = list.count(), type = BaseSettingsCellType.FOOTER_BUTTON.id))
        }
        else {
            list.add(BaseTableCell(id = list.count(), type = BaseSettingsCellType.FOOTER.id))
        }

        // Full refresh because the row count and types can change on each rebuild.
        adapter.notifyDataSetChanged()
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Shifts)
    }

    /**
     * Observers are removed before the database is closed.
     */
    override fun onDestroy() {
        super.onDestroy()

        observerUnarchived?.let {
            database.removeObserver(it)
        }
        observerArchived?.let {
            database.removeObserver(it)
        }
        database.close()
    }

    /**
     * Signals deletion to the caller with a "delete" flag instead of a selection.
     */
    fun onDeletePressed() {
        val resultIntent = Intent()
        resultIntent.putExtra("delete", true)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
        overridePendingTransition()
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is BaseSettingsFooterButtonHolder) {
            holder.button.setText(getString(R.string.Delete))
            // Deletion only happens after the user confirms in the dialog.
            holder.button.setOnClickListener {
                val alertDialog = ConfirmationDialog()
                alertDialog.setConfirmButtonText(applicationContext.resources.getString(R.string.Delete))
                alertDialog.setCallback(object : ConfirmationDialogCallback {

                    override fun onConfirmButtonClick() {
                        onDeletePressed()
                    }

                    override fun onCloseView() {
                    }
                })

                showCard(alertDialog)
            }
        }

        if(holder is BaseSettingsHeaderSmallHolder) {
        }
        else if (holder is SelectShiftsConfigHolder) {

            var selected = false
            var template: Template? = null

            // A position belongs to a section when it lies after that section's header and within
            // its template count; e.g. a header at 2 with three templates covers positions 3 to 5,
            // and position 4 maps to index 4 - 2 - 1 = 1.
            if (position > rowUnarchivedHeaderId && position < rowUnarchivedHeaderId + 1  + unarchivedTemplates.size) {
                template = unarchivedTemplates[position - rowUnarchivedHeaderId - 1]

                selected = selectedTemplates.contains(template.uuid())
            }
            else if (position > rowArchivedHeaderId && position < rowArchivedHeaderId + 1  + archivedTemplates.size) {
                template = archivedTemplates[position - rowArchivedHeaderId - 1]

                selected = selectedTemplates.contains(template.uuid())
            }

            if (template != null) {
                holder.label.text = template.title()
                holder.pointView.setColor(template.color())
                holder.pointView.setAbbreviation(template.abbreviation())

                // Toggles the template's uuid in the selection and refreshes this row and the All
                // row; without a done button the result is written at once, so it is already set
                // when the screen closes.
                holder.itemView.setOnClickListener {
                    if (selectedTemplates.contains(template!!.uuid())) {
                        selectedTemplates.remove(template!!.uuid())
                    } else {
                        selectedTemplates.add(template!!.uuid())
                    }

                    updateDoneButton()
                    adapter.notifyItemChanged(position)
                    adapter.notifyItemChanged(rowAllId)

                    if (!showDoneButton) {
                        val resultIntent = Intent()
                        resultIntent.putExtra("result", selectedTemplates.toTypedArray())
                        setResult(Activity.RESULT_OK, resultIntent)
                    }
                }
            }

            var imageId = R.drawable.icon_check_off

            // In skip mode the check is inverted: a template absent from the selection is
            // included, so it shows as checked.
            if (skipMode) {
                if(!selected) {
                    imageId = R.drawable.icon_check_on
                }
            } else if (selected) {
                imageId = R.drawable.icon_check_on
            }

            ViewUtil.colorImageSecondary(holder.image, imageId, this)
        }
        else if (holder is BaseSettingsCellHolder) {
            // Any other settings cell holder is drawn as the All row, which is dimmed unless every
            // template is included.
            val allSelected = hasAllTemplatesSelected()

            holder.label.text = getString(R.string.All)

            if(allSelected) {
                holder.label.alpha = 1.0f
            }
            else {
                holder.label.alpha = 0.3f
            }

            var imageId = R.drawable.icon_check_off

            if (allSelected) {
                imageId = R.drawable.icon_check_on
            }
                
            ViewUtil.colorImageSecondary(holder.image, imageId, this)

            // When every template is included, tapping adds all uuids so every template is
            // excluded; otherwise it clears the selection so all are included again. allSelected
            // is captured at bind time, and notifyDataSetChanged rebinds the row with the new
            // state.
            holder.itemView.setOnClickListener {
                if(allSelected) {
                    for (template in allTemplates) {
                        selectedTemplates.add(template.uuid())
                    }
                }
                else {
                    selectedTemplates.clear()
                }

                adapter.notifyDataSetChanged()

                if (!showDoneButton) {
                    val resultIntent = Intent()
                    resultIntent.putExtra("result", selectedTemplates.toTypedArray())
                    setResult(Activity.RESULT_OK, resultIntent)
                }
            }
        }
    }

    /**
     * Returns true only when no template's uuid appears in selectedTemplates, matching skip mode
     * where the list holds excluded templates; an empty template list also gives true.
     */
    fun hasAllTemplatesSelected(): Boolean {
        for (template in allTemplates) {
            if (selectedTemplates.contains(template.uuid())) {
                return false
            }
        }

        return true
    }

    /**
     * View holder for one template row; the root's click listener is cleared here and set again
     * when the row is bound.
     */
    class SelectShiftsConfigHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val line: LineView
        val label: TextView
        val pointView: PointView
        lateinit var image: ImageView

        init {
            view.setOnClickListener(null)
            line = view.findViewById(R.id.table_cell_line)
            label = view.findViewById(R.id.table_cell_label)
            pointView = view.findViewById(R.id.select_shifts_point_view)
            image = view.findViewById(R.id.settings_text_cell_image)

            // Placeholder text, replaced with the template title when the row is bound.
            label.text = "Template"
        }
    }

    /**
     * CUSTOM_1 rows, the template rows built in rebuildList, use their own layout; every other row
     * type comes from the base settings activity.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view = parent.inflate(R.layout.select_shifts_cell, false)

            return SelectShiftsConfigHolder(view as View)
        } else {
            return super.onCreateViewHolder(parent, viewType)
        }
    }
}
