/*
 * Lets the user pick, for each shift template, which device calendar it syncs to; templates
 * without a choice fall back to a default calendar. onCreate decodes the serialized calendars
 * passed in the launching intent into calendarMap, adds a "none" entry, and registers a templates
 * observer whose callback stores the templates and calls rebuildList. Tapping a template row
 * stores its uuid in selectedTemplateId and opens AndroidCalendarsActivity. onActivityResult
 * writes the picked calendar id into the template-to-calendar map held in preferences, clears the
 * selection and rebuilds the list. selectedTemplateId survives recreation through the saved
 * instance state.
 */
package app.zentalin.export

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.inflate
import app.zentalin.db.Database
import app.zentalin.db.DatabaseObserver
import app.zentalin.db.EventCalendar
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Template
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.ViewUtil
import app.zentalin.view.LineView
import app.zentalin.view.PointView

class ShiftCalendarActivity : BaseSettingsActivity() {

    private val SHIFT_CALENDAR_REQUEST_CODE = 201

    lateinit var database: Database

    private var selectedTemplateId: String? = null

    private var allTemplates = listOf<Template>()

    /**
     * Keyed by calendar id, in the order of the intent array with the none entry added last; a
     * repeated id overwrites the earlier entry.
     */
    private var calendarMap = linkedMapOf<String?, EventCalendar>()

    /**
     * Kept in serialized form so it can be passed unchanged to the picker activity.
     */
    private var calendars: Array<String> = arrayOf()

    private var defaultCalendarId: String? = null

    private var observerUnarchived: DatabaseObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        selectedTemplateId = savedInstanceState?.getString("selectedTemplateId")

        // The non-null assertion makes a launch without the "calendars" extra throw.
        calendars = intent.getStringArrayExtra("calendars")!!
        for (cal in calendars) {
            val calendar = EventCalendar.deserializerCalendar(cal)
            calendarMap[calendar.id] = calendar
        }

        // Added alongside the intent calendars so a picker result with this id is found in
        // calendarMap and shown like any other calendar.
        val calendar = EventCalendar.noneCalendar(applicationContext)
        calendarMap[calendar.id] = calendar


        defaultCalendarId = intent.getStringExtra("defaultCalendarId")

        database = RealmDatabase(applicationContext)

        // The handle is kept so onDestroy can unregister it.
        observerUnarchived = database.registerTemplatesObserver(null, true) { templates ->
            allTemplates = templates
            rebuildList()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun rebuildList() {
        // Rows are a header at position 0, one CUSTOM_1 row per template in allTemplates order,
        // then a footer; e.g. 3 templates give 5 rows, with positions 1 to 3 holding templates. No
        // templates gives no rows at all.
        list.clear()

        if (allTemplates.isNotEmpty()) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))

            for (template in allTemplates) {
                list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_1.id))
            }

            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))
        }

        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The observer is removed before the database is closed.
        observerUnarchived?.let { database.removeObserver(it) }

        database.close()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("selectedTemplateId", selectedTemplateId)
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.shift_calendars)
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BaseSettingsHeaderSmallHolder -> {
                // Nothing
            }

            is ShiftCalendarCellHolder -> {
                // Minus one skips the header row at position 0.
                val template = allTemplates[position - 1]
                val syncShiftCal = preferences().selectedCalendarSyncShiftCalendarIds
                // Null when no map is stored yet or this template has no entry.
                val androidCalendarId = syncShiftCal?.get(template.uuid())
                val defaultCal = calendarMap[defaultCalendarId]
                // Subtitle starts as the default calendar's name in the secondary color with the
                // regular typeface.
                val text = getString(R.string.Default) + " (" + defaultCal?.name + ')'
                var toDisplayText: String = text
                var toDisplayColor = ViewUtil.getStyledColor(
                    R.attr.textColorSecondary,
                    holder.itemView.context
                )
                var tf: Typeface? = viewUtil().regularTypeFace
                // Only a stored id that matches a known calendar overrides the default; an id not
                // among the intent calendars falls back to the default text.
                if (calendarMap.containsKey(androidCalendarId)) {
                    toDisplayText = calendarMap[androidCalendarId]!!.name
                    toDisplayColor = calendarMap[androidCalendarId]!!.color
                    tf = viewUtil().boldTypeFace
                }

                holder.label.text = template.title()
                holder.subtitle.text = toDisplayText
                holder.subtitle.typeface = tf
                holder.subtitle.setTextColor(toDisplayColor)
                holder.pointView.color = template.color()
                holder.pointView.abbreviation = template.abbreviation()
                holder.itemView.setOnClickListener {
                    // Remembered so onActivityResult knows which template the picked calendar
                    // belongs to.
                    selectedTemplateId = template.uuid()

                    val intent =
                        Intent(applicationContext, AndroidCalendarsActivity::class.java)
                    intent.putExtra("includeEmpty", true)
                    intent.putExtra("defaultCalendarId", defaultCalendarId)
                    intent.putExtra(
                        AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA,
                        syncShiftCal?.get(template.uuid())
                    )
                    intent.putExtra("calendars", calendars)

                    startSlideActivityForResult(intent, SHIFT_CALENDAR_REQUEST_CODE)
                }
                ViewUtil.colorImageSecondary(
                    holder.image,
                    R.drawable.icon_detail,
                    this
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view: View = parent.inflate(R.layout.templates_cell, false)
            return ShiftCalendarCellHolder(view)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled results and other request codes leave the mapping untouched.
        if (resultCode == RESULT_OK && requestCode == SHIFT_CALENDAR_REQUEST_CODE) {
            val androidCalendarId =
                data!!.getStringExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA)

            var syncShiftCal = preferences().selectedCalendarSyncShiftCalendarIds
            // A null result removes this template's entry; a non-null one adds or replaces it,
            // creating the map if none is stored. With both null, null is written back unchanged.
            if (androidCalendarId == null && syncShiftCal != null) {
                syncShiftCal.remove(selectedTemplateId!!)
            } else if (androidCalendarId != null) {
                if (syncShiftCal == null) {
                    syncShiftCal = linkedMapOf()
                }
                syncShiftCal[selectedTemplateId!!] = androidCalendarId
            }

            // The map is assigned back to the preference so the change is stored.
            preferences().selectedCalendarSyncShiftCalendarIds = syncShiftCal
            selectedTemplateId = null

            rebuildList()
        }
    }

    /**
     * Holder for templates_cell rows, created in onCreateViewHolder for the CUSTOM_1 view type.
     */
    class ShiftCalendarCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        val pointView: PointView = view.findViewById(R.id.templates_cell_point_view)
        val label: TextView = view.findViewById(R.id.templates_cell_text)
        val subtitle: TextView = view.findViewById(R.id.templates_cell_subtext)
        val image: ImageView = view.findViewById(R.id.templates_cell_detail)
        private val line: LineView = view.findViewById(R.id.templates_cell_line)
    }
}
