/*
 * Builds the screen that creates a new shift template or edits a stored one, depending on whether
 * the launching intent carries a "uuid" extra. All edits go into the working copy `edit`. After
 * each change, the row-id list is rebuilt from that copy's state (icon picker open, all-day,
 * breaks, coordinates) and submitted to the inner adapter, which maps positions to view types and
 * binds each row. Results from the title, icon-text and location screens, and from the cards
 * handed `this` activity, lead back into inputChanged. inputChanged compares the copy with a
 * default or stored template to show, hide and enable the save footer. onDonePressed then writes
 * the copy to the database.
 */
package app.zentalin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.db.BreakDummy
import app.zentalin.db.Database
import app.zentalin.db.LocationDummy
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Template
import app.zentalin.db.TemplateDummy
import app.zentalin.db.hasCoordinates
import app.zentalin.db.locationText
import app.zentalin.db.templateEquals
import app.zentalin.db.workingDuration
import app.zentalin.util.CalUtil
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.view.GroupedTableRecyclerAdapter
import app.zentalin.view.PointView
import app.zentalin.view.TableMaxWidthMarginItemDecoration
import app.zentalin.view.TableViewType

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil
import com.vdurmont.emoji.EmojiParser

import java.util.Locale

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class EditTemplateActivity : BaseActivity() {

    /**
     * View type that getItemViewType returns for the ICON_COLOR row. onCreateViewHolder checks for
     * it to inflate the icon/colour picker cell.
     */
    val ICON_COLOR_ROW_VIEW_TYPE: Int = 10
    private lateinit var editTemplateList: RecyclerView
    /**
     * Null until onCreate creates it, so updateList called before that only rebuilds the list.
     */
    var adapter: EditTemplateAdapter? = null
        private set
    lateinit var database: Database
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Ids of rows whose content or neighbours changed. toggleIconRow, the all-day switch and
     * breakRowChanged append to it; nothing in this class removes entries.
     */
    val rowsChanged: MutableList<Int> = ArrayList()
    /**
     * Working copy that every row reads and every editor writes. It is a fresh TemplateDummy in
     * create mode, or a copy of databaseTemplate in edit mode.
     */
    var edit = TemplateDummy()
        private set
    /**
     * Null means a new template is being created. Otherwise it is the stored template:
     * inputChanged compares against it, onDonePressed updates it, and the footer buttons archive
     * or restore it.
     */
    var databaseTemplate: Template? = null
        private set
    /**
     * Set to true in edit mode, and in create mode once the copy first differs from the default
     * template.
     */
    private var iconVisible = false
    /**
     * True only for a new template, so that the first onResume opens title entry. It is cleared
     * once used, and also on state restore.
     */
    private var showTitleKeyboard = false

    /**
     * Request codes that tell the icon-text and location results apart in onActivityResult.
     */
    private var ICON_TEXT_REQUEST_CODE = 98
    private var LOCATION_REQUEST_CODE = 97

    /**
     * Ids stored in `list` for the fixed rows. Break rows use their uuid hash instead of an id
     * from here. Positions are always found with list.indexOf, so the order comes only from
     * rebuildList.
     */
    private enum class ROW(val id: Int) {
        TITLE_HEADER(1),
        TITLE(2),
        ICON(3),
        ICON_COLOR(4),
        TIMES_HEADER(5),
        ALL_DAY(6),
        START(7),
        END(8),
        BREAK_HEADER(9),
        BREAK_ROW(10),
        ALART_HEADER(11),
        ALART(12),
        MAP_HEADER(13),
        MAP(14),
        MAP_SMALL(15),
        FOOTER(16)
    }

    /**
     * Ordered row ids handed to the adapter. rebuildList replaces it with a new ArrayList each
     * time instead of mutating it.
     */
    var list: ArrayList<Int> = ArrayList()
        private set
    /**
     * Whether the ICON_COLOR picker row follows the ICON row; toggleIconRow flips it.
     */
    private var isIconExpanded: Boolean = false
    /**
     * Turned on at the end of onCreate only in create mode. It is turned off for good once the
     * user picks an icon or opens the icon-text screen, so later title changes stop overwriting
     * the abbreviation.
     */
    private var autoAbbreviation = false
    private var iconsData: ArrayList<ShiftIcon> = ArrayList()
    var mapView: MapView? = null
    /**
     * Colour preset for a new template. inputChanged also uses it to build the default template,
     * so a new template that differs only by this preset colour still counts as unchanged.
     */
    private var initialIconColor = "616161"

    /**
     * Reads the whole asset into a string and decodes it as a JSON array of ShiftIcon. A missing
     * asset or malformed JSON throws out of onCreate.
     */
    fun loadIconsData() {
        // Icon suggestions used for the automatic abbreviation
        val stream = application.assets.open("icons_en.json")
        val jsonString = stream.bufferedReader().use { it.readText() }
        iconsData = Json.decodeFromString<ArrayList<ShiftIcon>>(jsonString)
    }

    fun isTemplateInitialMode(): Boolean {
        return databaseTemplate == null
    }

    /**
     * Rebuilds the row order from the current state of `edit`. Example: a timed template with one
     * break, no coordinates and the picker closed gives 15 rows: TITLE_HEADER, TITLE, ICON,
     * TIMES_HEADER, ALL_DAY, START, END, BREAK_HEADER, the break's hash, BREAK_ROW, ALART_HEADER,
     * ALART, MAP_HEADER, MAP_SMALL, FOOTER.
     */
    fun rebuildList() {
        list = ArrayList()
        list.add(ROW.TITLE_HEADER.id)
        list.add(ROW.TITLE.id)
        list.add(ROW.ICON.id)
        if (isIconExpanded) {
            list.add(ROW.ICON_COLOR.id)
        }
        list.add(ROW.TIMES_HEADER.id)
        list.add(ROW.ALL_DAY.id)
        // An all-day template has no start, end or breaks, so those rows are left out entirely.
        if (!edit.allDay()) {
            list.add(ROW.START.id)
            list.add(ROW.END.id)
            list.add(ROW.BREAK_HEADER.id)
            // One row per break, in edit.breaks() order, keyed by the uuid hash so the same break
            // keeps its id across rebuilds. onBindViewHolder relies on this order to turn a
            // position back into a break index.
            for (b in edit.breaks()) {
                list.add(b.uuid().hashCode())
            }
            list.add(ROW.BREAK_ROW.id)
        }
        list.add(ROW.ALART_HEADER.id)
        list.add(ROW.ALART.id)
        list.add(ROW.MAP_HEADER.id)
        // The full map cell is only used when the location has coordinates, because the map
        // binding dereferences edit.location() unconditionally.
        if (hasCoordinates(edit)) {
            list.add(ROW.MAP.id)
        } else {
            list.add(ROW.MAP_SMALL.id)
        }
        list.add(ROW.FOOTER.id)
    }

    /**
     * Detaches the item animator, submits the new list, and puts the same animator back after 300
     * ms, so row changes inside that window appear without animation.
     */
    fun updateListWithoutAnimation() {
        val itemAnimator: RecyclerView.ItemAnimator? = editTemplateList.itemAnimator
        editTemplateList.itemAnimator = null
        updateList()
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            editTemplateList.itemAnimator = itemAnimator
        }, 300)
    }

    fun updateList() {
        rebuildList()
        adapter?.submitList(list)
    }

    /**
     * Does nothing unless this is a new template, auto-abbreviation is still on and the title is
     * non-empty. A title of only spaces still passes this check.
     */
    fun updateAutoAbbreviation() {
        val title = edit.titleDummy
        if (isTemplateInitialMode() && autoAbbreviation && title.length != 0) {
            // the last matching icon wins
            var abbreviation = ""
            // Every entry is tested and the loop never breaks. If a "+" entry and a later "*"
            // entry both match, the later one's icon is used. Patterns other than "=", "+" and "*"
            // never match. All comparisons are case-insensitive in the default locale.
            for (icon in iconsData) {
                val abbreviationTmp = icon.icon
                val text = icon.text
                when (icon.pattern) {
                    "=" -> if (title.lowercase(Locale.getDefault()) == text.lowercase(Locale.getDefault())) abbreviation =
                        abbreviationTmp

                    "+" -> if (title.lowercase(Locale.getDefault()).startsWith(text.lowercase(Locale.getDefault()))) abbreviation =
                        abbreviationTmp

                    "*" -> if (title.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))) abbreviation =
                        abbreviationTmp
                }
            }
            // no icon matched: take the first two characters of the title, stopping at its first emoji
            if (abbreviation.isEmpty()) {
                // Walks the title one UTF-16 char at a time. Blanks are trimmed away, so "  x"
                // gives "X". After one character has been kept, the next character is appended and
                // the loop stops: "ab cd" gives "AB", while "a b" gives just "A" because the
                // appended space is trimmed. An emoji reached at index i is appended whole and
                // stops the loop: "😀x" gives "😀", and "a😀b" gives "A😀".
                val emoji = firstEmoji(title)
                for (i in title.indices) {
                    val c = title.toCharArray()[i].toString()
                    if (emoji != null) {
                        if (title.substring(i).startsWith(emoji)) {
                            abbreviation = abbreviation.plus(emoji).trim()
                            break
                        }
                    }
                    val lastLetter = abbreviation.length > 0
                    abbreviation = abbreviation.plus(c.uppercase(Locale.getDefault())).trim()
                    if (lastLetter) {
                        break
                    }
                }
            }
            // Assigned even when empty, for example for a title of only spaces, which then fails
            // isInputValid.
            edit.abbreviationDummy = abbreviation
        }
    }

    /**
     * Returns the first emoji EmojiParser finds in the text, or null when there is none.
     */
    private fun firstEmoji(message: String): String? {
        val emojis: List<String> = EmojiParser.extractEmojis(message)
        if (emojis.size > 0) {
            return emojis[0]
        }
        return null
    }

    /**
     * The database is opened first because both branches query it. The layout manager and
     * decoration are set before the adapter is attached, and the initial list is submitted before
     * attachment. If "uuid" is present but no template matches it, the !! throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        database = RealmDatabase(applicationContext)
        setContentView(R.layout.base_table_view)
        editTemplateList = findViewById(R.id.editTemplateList)

        val stringUuid: String? = intent.getStringExtra("uuid")

        if (stringUuid == null) {
            showTitleKeyboard = true
            edit = TemplateDummy();
            edit.uuidDummy = SuperId.uuidToBase62(edit.uuidDummy)
            // find first color that is not used yet
            val colorsUsed = database.findTemplateColors()
            for (color in Constants.COLORS) {
                if (!colorsUsed.contains(color)) {
                    initialIconColor = color
                    break
                }
            }
            edit.colorDummy = initialIconColor
        } else {
            databaseTemplate = database.findTemplateByUuid(stringUuid)!!
            edit = TemplateDummy(databaseTemplate!!)
            iconVisible = true
        }

        linearLayoutManager = LinearLayoutManager(this)
        editTemplateList.setLayoutManager(linearLayoutManager)
        updateListLayout()

        adapter = EditTemplateAdapter()

        updateList()
        editTemplateList.adapter = adapter

        updateSubHeadline()
        loadIconsData()
        if (isTemplateInitialMode()) {
            autoAbbreviation = true
        }
    }

    /**
     * Removes the decoration at index 0 before adding a new one, so repeated calls keep one
     * TableMaxWidthMarginItemDecoration rather than stacking margins. This assumes that decoration
     * is the only one on the list.
     */
    private fun updateListLayout() {
        if (editTemplateList.itemDecorationCount > 0) {
            editTemplateList.removeItemDecorationAt(0)
        }
        editTemplateList.addItemDecoration(TableMaxWidthMarginItemDecoration())
    }

    /**
     * When the activity handles a configuration change itself instead of being recreated, the
     * width-based decoration is rebuilt for the new screen size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateListLayout()
    }

    /**
     * This and the following lifecycle overrides forward to the MapView. mapView stays null until
     * a full map row has been bound, so these calls do nothing for templates without coordinates.
     */
    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
        database.close()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    /**
     * The title screen opens once, 400 ms after the first resume of a new-template screen. The
     * flag is cleared before posting, so later resumes do not reopen it.
     */
    override fun onResume() {
        super.onResume()
        mapView?.onResume()

        if (showTitleKeyboard) {
            showTitleKeyboard = false
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                startTitleActivity()
            }, 400)
        }
    }

    /**
     * onCreate sets the flag again on recreation because the intent still has no uuid. Clearing it
     * here, before onResume runs, stops the title screen from reopening over restored state.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        showTitleKeyboard = false
    }

    /**
     * Opens title entry with the current title and a hint string. The chosen title comes back
     * through onTitleActivityResult.
     */
    fun startTitleActivity() {
        startTitleActivity(
            edit.title(),
            true,
            getString(R.string.title_day_night_vacation),
            null
        )
    }

    /**
     * A visible save button means unsaved changes, so back does not simply leave. If more than one
     * fragment is attached, only the top card is hidden. Otherwise a discard confirmation is
     * shown, and confirming it finishes with the slide-out transition.
     */
    override fun onBackPressed() {
        if (isFooterPositiveButtonVisible()) {
            val cards = supportFragmentManager.fragments
            if (cards.size > 1) {
                hideCard()
            } else {
                val confirmationDialog = ConfirmationDialog().apply {
                    confirmButtonText = applicationContext.getString(R.string.discard_changes)
                    callback = object : ConfirmationDialogCallback {
                        override fun onConfirmButtonClick() {
                            finish()
                            overridePendingTransition(
                                R.anim.activity_slide_out_enter,
                                R.anim.activity_slide_out_exit
                            )
                        }

                        override fun onCloseView() {}
                    }
                }
                showCard(confirmationDialog)
            }
        } else {
            super.onBackPressed()
            overridePendingTransition(
                R.anim.activity_slide_out_enter,
                R.anim.activity_slide_out_exit
            )
        }
    }

    /**
     * The isFinishing check means a second press after finish() has been requested writes nothing.
     * Create mode inserts `edit` as a new template; edit mode writes it over databaseTemplate.
     */
    override fun onDonePressed() {
        if (!isFinishing) {
            if (isTemplateInitialMode()) {
                database.createTemplate(edit)
            } else {
                database.updateTemplate(databaseTemplate!!, edit)
            }
            finish()
            overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_exit)
        }
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Shift)
    }

    /**
     * Shows the all-day label, or the working duration of `edit` formatted in hours. onCreate and
     * each inputChanged call refresh it through updateSubHeadline.
     */
    override fun subHeadline(): String {
        if (edit.allDay()) {
            return applicationContext.resources.getString(R.string.all_day)
        } else {
            return workingDuration(edit).formattedDurationHours(applicationContext)
        }
    }

    /**
     * Picking a preset icon disables auto-abbreviation, so a later title change keeps this icon.
     * All rows are redrawn because the preview and the selection marks both depend on the
     * abbreviation.
     */
    fun iconButtonPressed(poinView: PointView) {
        autoAbbreviation = false
        edit.abbreviationDummy = poinView.abbreviation
        adapter?.notifyDataSetChanged()
        inputChanged()
    }

    /**
     * Redraws every row, since the icon preview and the colour selection marks both depend on the
     * colour.
     */
    fun colorButtonPressed(pointView: PointView) {
        edit.colorDummy = pointView.color
        adapter?.notifyDataSetChanged()
        inputChanged()
    }

    fun inputChanged() {
        inputChanged(true)
    }

    /**
     * Input is invalid in three cases: a timed template whose working duration is exactly 0.0, a
     * blank abbreviation, or a blank title. All-day templates skip the duration rule.
     */
    fun isInputValid(): Boolean {
        var valid = true
        if (workingDuration(edit).value == 0.0 && !edit.allDay()) {
            valid = false
        }
        if (edit.abbreviation().trim().length == 0) {
            valid = false
        }
        if (edit.title().trim().length == 0) {
            valid = false
        }
        return valid
    }

    /**
     * The footer's enabled state is refreshed on every call. Its visibility only changes when it
     * is out of step with templateChanged: hidden and changed shows it, visible and unchanged
     * hides it, and any other combination leaves it alone. The change is posted 200 ms later, with
     * or without animation as requested.
     */
    fun inputChanged(animated: Boolean) {
        var templateChanged = true
        if (isTemplateInitialMode()) {
            // The default template is a fresh TemplateDummy with the preset colour, matching what
            // onCreate built. So the initial state of a new template counts as unchanged.
            val templateDefault = TemplateDummy()
            templateDefault.colorDummy = initialIconColor
            if (templateEquals(edit, templateDefault)) {
                templateChanged = false
            } else {
                iconVisible = true
            }
        } else {
            if (templateEquals(edit, databaseTemplate!!)) {
                templateChanged = false
            }
        }

        val footerAlreadyVisible = isFooterPositiveButtonVisible()
        updateFooterPositiveButtonEnabled(isInputValid())

        if (!footerAlreadyVisible && templateChanged || footerAlreadyVisible && !templateChanged) {
            if (animated) {
                if (!templateChanged) {
                    Handler(Looper.getMainLooper()).postDelayed(Runnable {
                        hideFooterPositive(true)
                    }, 200)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed(Runnable {
                        showFooterPositive(true)
                    }, 200)
                }
            } else {
                if (!templateChanged) {
                    Handler(Looper.getMainLooper()).postDelayed(Runnable {
                        hideFooterPositive(false)
                    }, 200)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed(Runnable {
                        showFooterPositive(false)
                    }, 200)
                }
            }
        }

        updateSubHeadline()
    }

    // a new break starts one hour after the shift start
    fun newBreakstartTime(): Double {
        return edit.startTime() + 3600
    }

    /**
     * Recording the ICON id marks that the row next to the picker changed. Rebuilding inserts or
     * removes ICON_COLOR right after ICON.
     */
    fun toggleIconRow() {
        isIconExpanded = !isIconExpanded
        rowsChanged.add(ROW.ICON.id)
        updateList()
    }

    /**
     * Passes the current location text, or "" when there is none, plus the header colour. The
     * result is handled under LOCATION_REQUEST_CODE, and overridePendingTransition(0, 0)
     * suppresses the transition animation.
     */
    fun startLocationActivity(context: Context) {
        val intent = Intent(context, LocationActivity::class.java)
        val locationText: String = locationText(edit)?:""
        intent.putExtra("text", locationText)
        intent.putExtra(
            "statusBarColor",
            ViewUtil.getStyledColor(R.attr.backgroundHeaderFooter, this)
        )
        startActivityForResult(intent, LOCATION_REQUEST_CODE)
        overridePendingTransition(0, 0)
    }

    /**
     * Auto-abbreviation is switched off even if the user later cancels the icon-text screen. That
     * screen receives the current abbreviation and colour.
     */
    fun startIconTextActivity(context: Context) {
        autoAbbreviation = false
        val intent = Intent(context, IconTextKeyboardActivity::class.java)
        intent.putExtra("abbreviation", edit.abbreviation())
        intent.putExtra(
            "statusBarColor",
            ViewUtil.getStyledColor(R.attr.backgroundHeaderFooter, this)
        )
        intent.putExtra("color", edit.color());
        startActivityForResult(intent, ICON_TEXT_REQUEST_CODE)
        overridePendingTransition(0, 0)
    }

    /**
     * The abbreviation is recomputed before the redraw so the icon row shows it. inputChanged then
     * judges validity using the new title and abbreviation together.
     */
    override fun onTitleActivityResult(title: String) {
        edit.titleDummy = title
        updateAutoAbbreviation()
        editTemplateList.adapter?.notifyDataSetChanged()
        inputChanged()
    }

    /**
     * For icon text, only a non-empty result replaces the abbreviation; a cancel or an empty
     * result leaves it unchanged. For location, a missing "add1" extra leaves the location
     * unchanged but the list is still refreshed. A blank or null "add1" clears the location.
     * Otherwise a new LocationDummy is built in which any missing coordinate or viewport becomes
     * 0.0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ICON_TEXT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = data.getStringExtra("result")
                if (result != null && result.isNotEmpty()) {
                    edit.abbreviationDummy = result
                    editTemplateList.adapter?.notifyDataSetChanged()
                    inputChanged()
                }
            }
        } else if (requestCode == LOCATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.hasExtra("add1")) {
                    val add1 = data.getStringExtra("add1")
                    if (add1 != null && !add1.isBlank()) {
                        val locationDummy = LocationDummy()
                        locationDummy.address1Dummy = add1
                        locationDummy.address2Dummy = data.getStringExtra("add2")
                        locationDummy.viewportDummy = data.getDoubleExtra("viewport", 0.0)
                        locationDummy.latitudeDummy = data.getDoubleExtra("lat", 0.0)
                        locationDummy.longitudeDummy = data.getDoubleExtra("lon", 0.0)
                        edit.locationDummy = locationDummy
                    } else {
                        edit.locationDummy = null
                    }
                }
                // The rebuild may swap MAP and MAP_SMALL, so it runs without animation.
                // notifyDataSetChanged then rebinds rows whose ids did not change, such as the
                // location text.
                updateListWithoutAnimation()
                editTemplateList.adapter?.notifyDataSetChanged()
                inputChanged(false)
            }
        }
    }

    /**
     * An inner class, so it reads the activity's list, edit and databaseTemplate directly.
     * getItemViewType picks each row's type from its position in `list`; onBindViewHolder
     * dispatches on holder type, then on position. onClick is empty, so a row whose branch sets no
     * listener of its own does nothing when tapped.
     */
    inner class EditTemplateAdapter : GroupedTableRecyclerAdapter(ViewUtil.idTableDiff()),
        View.OnClickListener {
        override fun onClick(v: View?) {
        }

        /**
         * The footer layout depends on the mode: a text note when creating, action buttons when
         * editing. The picker row has its own view type; every other row comes from the base
         * adapter.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            var holder: ViewHolder = super.onCreateViewHolder(parent, viewType)
            if (viewType == TableViewType.FOOTER.id) {
                if (isTemplateInitialMode()) {
                    val view: View =
                        inflate(parent, R.layout.edit_template_footer_text_cell, false)
                    holder = FooterTextHolder(view)
                } else {
                    val view: View =
                        inflate(parent, R.layout.edit_template_footer_button_cell, false)
                    holder = FooterButtonHolder(view)
                }
            } else if (viewType == ICON_COLOR_ROW_VIEW_TYPE) {
                val view: View = inflate(parent, R.layout.edit_template_icon_cell, false)
                val view1: TextView = view.findViewById(R.id.edit_template_icon_ok)
                // The picker's OK label closes the picker by toggling the row back out.
                view1.setOnClickListener { v: View -> toggleIconRow() }
                holder = IconColorCellHolder(view)
            }
            return holder
        }

        /**
         * The base class binds first. Listeners set in the branches below replace the generic one.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val util: ViewUtil = ViewUtil.get(context!!)

            if (holder is BaseHolder) {
                // Every BaseHolder is tagged with its position and gets the adapter's empty click
                // listener. This resets any listener left over from the holder's previous use
                // before a branch sets its own.
                holder.itemView.tag = position
                holder.itemView.setOnClickListener(this)
            }

            if (holder is HeaderTextHolder) {
                val headerHolder: HeaderTextHolder = holder
                val headerView = headerHolder.label!!.parent

                // show default template info if applicable
                if (position == list.indexOf(ROW.TIMES_HEADER.id)) {
                    var text: String = context!!.resources.getString(R.string.default_values)
                    text = text.uppercase(Locale.getDefault())
                    if (isTemplateInitialMode()) {
                        text = "$text*"
                    }
                    headerHolder.label!!.text = text
                } else {
                    headerHolder.label!!.text = null
                }
            } else if (holder is HeaderHolder) {
            } else if (holder is FooterTextHolder) {
                // The leading "*" matches the one added to the times header.
                val footerHolder: FooterTextHolder = holder
                footerHolder.label!!.setLineSpacing(0f, 1f)
                footerHolder.label!!.text =
                    "*" + context!!.resources.getString(R.string.template_default_values_footer)
            } else if (holder is FooterButtonHolder) {
                // An archived template offers Delete and Restore. Otherwise only Archive is shown,
                // and the second button and separator are hidden.
                if (databaseTemplate!!.archived()) {
                    holder.button!!.text = context!!.resources.getString(R.string.Delete)
                    holder.button2!!.text = context!!.resources.getString(R.string.Restore)
                } else {
                    holder.button!!.text = context!!.resources.getString(R.string.Archive)
                    holder.button2!!.visibility = View.GONE
                    holder.seperator!!.visibility = View.GONE
                }
                // Asks for confirmation first. The confirm label becomes Delete only for archived
                // templates, and ArchiveCallback receives this activity.
                holder.button!!.setOnClickListener { v: View ->
                    val confirmationDialog: ConfirmationDialog = ConfirmationDialog()
                    if (databaseTemplate!!.archived()) {
                        confirmationDialog.confirmButtonText =
                            context!!.resources.getString(R.string.Delete)
                    }
                    confirmationDialog.callback = ArchiveCallback(this@EditTemplateActivity)
                    showCard(confirmationDialog)
                }
                // Restoring writes the archived flag straight to the database, then goes back.
                // That shows the discard dialog if unsaved edits remain.
                holder.button2!!.setOnClickListener { v: View? ->
                    database.updateTemplateArchived(databaseTemplate!!, false)
                    onBackPressed()
                }
            } else if (holder is SwitchCellHolder) {
                // The row itself is not clickable; only the switch reacts.
                holder.itemView.setOnClickListener(null)
                holder.label!!.text = context!!.resources.getString(R.string.all_day)
                // The listener is removed before isChecked is set, so the programmatic update on
                // rebind does not fire the change handler. The equality check inside the handler
                // also skips rebuilding when nothing changed.
                holder.value!!.setOnCheckedChangeListener(null)
                holder.value!!.isChecked = edit.allDay()
                holder.value!!.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (edit.allDayDummy != isChecked) {
                        edit.allDayDummy = isChecked
                        rowsChanged.add(ROW.ALL_DAY.id)
                        updateList()
                        inputChanged(false)
                    }
                }
            } else if (holder is ImageTextCellHolder) {
                // Clicks on the image are reset first. A reused holder may still carry a break's
                // delete listener.
                holder.image!!.setOnClickListener(null)
                holder.image!!.isClickable = false
                if (position == list.indexOf(ROW.BREAK_ROW.id)) {
                    holder.label!!.text = context!!.resources.getString(R.string.Break)
                    holder.value!!.text = ""
                    holder.label!!.setPadding(0, 0, 0, 0)
                    holder.label2!!.visibility = View.GONE
                    ViewUtil.colorImageSecondary(
                        holder.image!!,
                        R.drawable.icon_plus,
                        context!!
                    )

                    // The new break starts an hour after the shift start, with zero duration, and
                    // is not work time. breakRowChanged runs before the break is appended, so it
                    // records only the existing breaks and BREAK_ROW. Appending to
                    // edit.breaksDummy right away puts the break into the template before the card
                    // reports back. 300 ms later the list is rebuilt without animation and the
                    // footer is re-evaluated.
                    holder.itemView.setOnClickListener {
                        val fragment: TimeKeyboardFragment = TimeKeyboardFragment()
                        fragment.mode = TimeKeyboardMode.MODE_BREAK
                        fragment.initalSection = 0
                        fragment.updateTemplate(edit)
                        val breakDummy = BreakDummy()
                        breakDummy.startTimeDummy = newBreakstartTime()
                        breakDummy.durationDummy = 0.0
                        breakDummy.workTimeDummy = false
                        fragment.updateBreak(breakDummy)
                        breakRowChanged()
                        (edit.breaksDummy as ArrayList<BreakDummy>).add(breakDummy)
                        fragment.breakCallback = NewBreakCallback(breakDummy, this, this@EditTemplateActivity)
                        this@EditTemplateActivity.showCard(fragment)
                        Handler(Looper.getMainLooper()).postDelayed(Runnable {
                            updateListWithoutAnimation()
                            inputChanged(false)
                        }, 300)
                    }
                } else if (position > list.indexOf(ROW.BREAK_HEADER.id) && position < list.indexOf(
                        ROW.BREAK_ROW.id
                    )
                ) {
                    // Break rows lie strictly between BREAK_HEADER and BREAK_ROW, in edit.breaks()
                    // order. Example: with BREAK_HEADER at 7, position 9 maps to index 1.
                    val breakPosition = position - list.indexOf(ROW.BREAK_HEADER.id) - 1
                    val breakDummy = edit.breaks()[breakPosition] as BreakDummy
                    val startTimeFormatted: String =
                        TimeInterval(breakDummy.startTime()).formattedTime(context!!)
                    val durationFormatted: String =
                        TimeInterval(breakDummy.duration()).formattedDurationHours(context!!)
                    holder.label!!.text = context!!.resources.getString(
                        R.string.Break
                    ) + " " + startTimeFormatted
                    holder.value!!.text = durationFormatted
                    // Work-time breaks show the second label, with 15 sp of bottom padding
                    // converted to pixels. Other breaks hide it and drop the padding.
                    if (breakDummy.isWorkTime()) {
                        holder.label!!.setPadding(
                            0,
                            0,
                            0,
                            viewUtil().spToPx(15f)
                        )
                        holder.label2!!.visibility = View.VISIBLE
                    } else {
                        holder.label!!.setPadding(0, 0, 0, 0)
                        holder.label2!!.visibility = View.GONE
                    }
                    holder.label2!!.text = context!!.getString(R.string.break_is_work_time)
                    ViewUtil.colorImageSecondary(
                        holder.image!!,
                        R.drawable.garbage,
                        context!!
                    )

                    // The time keyboard opens on section 1 for this break. Its callback is
                    // assigned after showCard.
                    holder.itemView.setOnClickListener {
                        val fragment: TimeKeyboardFragment = TimeKeyboardFragment()
                        fragment.mode = TimeKeyboardMode.MODE_BREAK
                        fragment.initalSection = 1
                        fragment.updateTemplate(edit)
                        fragment.updateBreak(breakDummy)
                        this@EditTemplateActivity.showCard(fragment)
                        fragment.breakCallback = BreakChangeCallback(breakDummy, this, this@EditTemplateActivity)
                    }

                    holder.image!!.isClickable = true
                    // The delete callback receives the break index captured when this row was
                    // bound.
                    holder.image!!.setOnClickListener {
                        val confirmationDialog: ConfirmationDialog = ConfirmationDialog()
                        confirmationDialog.confirmButtonText =
                            context!!.resources.getString(R.string.delete_break)
                        confirmationDialog.callback =
                            BreakDeleteCallback(this@EditTemplateActivity, breakPosition, this)
                        this@EditTemplateActivity.showCard(confirmationDialog)
                    }
                }
            } else if (holder is TextMapCellHolder) {
                // This branch binds the full map row, which rebuildList only includes when the
                // location has coordinates. mapView is pointed at this holder's map so the
                // lifecycle overrides reach it. onResume is called here because the row can be
                // bound after the activity has already resumed.
                val locationString: String? = (if (edit.location() != null) locationText(edit) else null)
                holder.label!!.text = context!!.resources.getString(R.string.Location)
                holder.value!!.text = locationString
                holder.map!!.visibility = View.VISIBLE
                mapView = holder.map!!

                mapView!!.onResume()
                // The map is cleared before a new marker is added, so rebinding does not stack
                // markers. The night style is applied only in dark mode. location!! relies on
                // hasCoordinates having selected this row.
                mapView!!.getMapAsync { googleMap ->
                    googleMap.clear()
                    val nightMode = ViewUtil.isDarkMode(holder.itemView.context)
                    if (nightMode) {
                        val styleOptions: MapStyleOptions =
                            MapStyleOptions.loadRawResourceStyle(
                                applicationContext,
                                R.raw.mapstyle_night
                            )
                        googleMap.setMapStyle(styleOptions)
                    }
                    val location = edit.location()
                    val locationLatLng = LatLng(location!!.latitude(), location.longitude())
                    val viewport: Double = location.viewport()
                    // A viewport of 0.0 only centres the camera and keeps the current zoom.
                    // Otherwise the bounds take in the points at that distance in metres to the
                    // north, east, south and west. A viewport of 500 frames a box about 1 km
                    // across.
                    if (viewport == 0.0) {
                        val cameraUpdate =
                            CameraUpdateFactory.newLatLng(locationLatLng)
                        googleMap.moveCamera(cameraUpdate)
                    } else {
                        val builder = LatLngBounds.builder()
                        builder.include(SphericalUtil.computeOffset(locationLatLng, viewport, 0.0))
                        builder.include(
                            SphericalUtil.computeOffset(
                                locationLatLng,
                                viewport,
                                90.0
                            )
                        )
                        builder.include(
                            SphericalUtil.computeOffset(
                                locationLatLng,
                                viewport,
                                180.0
                            )
                        )
                        builder.include(
                            SphericalUtil.computeOffset(
                                locationLatLng,
                                viewport,
                                270.0
                            )
                        )
                        val bounds: LatLngBounds = builder.build()
                        val cameraUpdate =
                            CameraUpdateFactory.newLatLngBounds(bounds, 0)
                        googleMap.moveCamera(cameraUpdate)
                    }
                    val marker = MarkerOptions()
                    marker.position(locationLatLng)
                    googleMap.addMarker(marker)
                }

                // Tapping the map row reopens the location screen.
                holder.itemView.setOnClickListener {
                    startLocationActivity(applicationContext)
                }
            } else if (holder is TextCellHolder) {
                // TEXT rows are told apart by position: TITLE, START, END, ALART and MAP_SMALL
                // each get their own label, value and tap action.
                if (position == list.indexOf(ROW.TITLE.id)) {
                    holder.label!!.text = context!!.resources.getString(R.string.Title)
                    holder.value!!.text = edit.title()
                    holder.itemView.setOnClickListener { v: View? -> startTitleActivity() }
                } else if (position == list.indexOf(ROW.START.id)) {
                    holder.label!!.text = context!!.resources.getString(R.string.Start)
                    holder.value!!.text = TimeInterval(edit.startTime()).formattedTime(context!!)
                    // The start editor opens on its default section. The end editor below uses
                    // section 1, and each reports through its own callback.
                    holder.itemView.setOnClickListener {
                        val fragment: TimeKeyboardFragment = TimeKeyboardFragment()
                        fragment.updateTemplate(edit)
                        fragment.startEndCallback = StartTimeCallback(this@EditTemplateActivity)
                        this@EditTemplateActivity.showCard(fragment)
                    }
                } else if (position == list.indexOf(ROW.END.id)) {
                    holder.label!!.text = context!!.resources.getString(R.string.End)
                    holder.value!!.text = TimeInterval(edit.endTime()).formattedTime(context!!)
                    holder.itemView.setOnClickListener {
                        val fragment: TimeKeyboardFragment = TimeKeyboardFragment()
                        fragment.initalSection = 1
                        fragment.updateTemplate(edit)
                        fragment.startEndCallback = EndTimeCallback(this@EditTemplateActivity)
                        this@EditTemplateActivity.showCard(fragment)
                    }
                } else if (position == list.indexOf(ROW.ALART.id)) {
                    // Shows "None" when no alert is set. Otherwise CalUtil supplies the alarm
                    // title. The alert card is preset with the current alert when there is one.
                    var alertString: String = context!!.getString(R.string.None)
                    if (edit.alert() != null) {
                        alertString = CalUtil.get(context!!).titleForAlarm(
                            edit.alert()
                        )
                    }
                    holder.label!!.text = context!!.resources.getString(R.string.Alert)
                    holder.value!!.text = alertString
                    holder.itemView.setOnClickListener {
                        val fragment: AlertFragment = AlertFragment()
                        if (edit.alert() != null) {
                            fragment.valueSection = TimeInterval(edit.alert()!!)
                        }
                        this@EditTemplateActivity.showCard(fragment)
                        fragment.onAlertChanged = AlertChangedCallback(this@EditTemplateActivity)
                    }
                } else if (position == list.indexOf(ROW.MAP_SMALL.id)) {
                    holder.label!!.text = context!!.resources.getString(R.string.Location)
                    // A null location text leaves the value empty.
                    holder.value!!.text = locationText(edit)
                    holder.itemView.setOnClickListener {
                        startLocationActivity(applicationContext)
                    }
                }
            } else if (holder is PointViewCellHolder) {
                // An empty abbreviation hides the preview. Tapping the row opens or closes the
                // picker.
                if (edit.abbreviationDummy.length == 0) {
                    holder.value!!.visibility = View.GONE
                } else {
                    holder.value!!.visibility = View.VISIBLE
                    holder.value!!.color = edit.color()
                    holder.value!!.abbreviation = edit.abbreviation()
                }
                holder.label!!.text = context!!.resources.getString(R.string.Icon)
                holder.itemView.setOnClickListener { v: View -> toggleIconRow() }
            } else if (holder is IconColorCellHolder) {
                holder.itemView.setOnClickListener(null)

                // The cells of the four icon rows are concatenated. The last cell is the "more"
                // text button. Each other cell's first child is a PointView that gets
                // Constants.ICONS in order, so ICONS needs at least one entry per preset cell.
                val rows: Sequence<View> = holder.itemView.findViewById<ViewGroup>(R.id.edit_template_icon_row_1)
                    .children + holder.itemView.findViewById<ViewGroup>(R.id.edit_template_icon_row_2)
                    .children + holder.itemView.findViewById<ViewGroup>(R.id.edit_template_icon_row_3)
                    .children + holder.itemView.findViewById<ViewGroup>(R.id.edit_template_icon_row_4)
                    .children
                val morePointViewParent: ViewGroup = rows.last() as ViewGroup
                val morePointView: TextView = morePointViewParent.children.first() as TextView
                rows.minus(rows.last())
                    .forEachIndexed { index, it ->
                        val pointViewParent: ViewGroup = it as ViewGroup
                        val pointView: PointView = pointViewParent.children.elementAt(0) as PointView
                        pointView.abbreviation = Constants.ICONS[index]
                        // A preset is marked selected when it equals the current abbreviation.
                        // Tapping a cell passes its PointView to iconButtonPressed.
                        pointView.isSelected = (edit.abbreviation() == pointView.abbreviation)

                        val parent: ViewGroup = pointView.parent as ViewGroup
                        parent.setOnClickListener {
                            val pointView: PointView =
                                (it as ViewGroup).children.first() as PointView
                            this@EditTemplateActivity.iconButtonPressed(pointView)
                        }
                        pointView.setup()
                    }

                // The "more" button is marked for any non-empty abbreviation that lacks the "i_"
                // prefix. Tapping it opens the icon-text screen.
                val morePointViewSelected: Boolean =
                    !edit.abbreviation().startsWith("i_") && (edit.abbreviation().length != 0)
                morePointView.isSelected = morePointViewSelected

                morePointView.setBackgroundResource(R.drawable.template_abc_button)
                morePointView.setOnClickListener {
                    startIconTextActivity(
                        applicationContext
                    )
                }

                // The two colour rows follow the same layout: preset cells take Constants.COLORS
                // in order, with an empty abbreviation. The last cell opens the colour keyboard
                // and is marked when the current colour is not one of the presets.
                val colorRows: Sequence<View> = holder.itemView.findViewById<ViewGroup>(R.id.edit_template_icon_row_5)
                    .children + holder.itemView.findViewById<ViewGroup>(R.id.edit_template_icon_row_6)
                    .children
                val moreColorViewParent: ViewGroup = colorRows.last() as ViewGroup
                val moreColorView: View = moreColorViewParent.children.first() as View
                colorRows.minus(colorRows.last())
                    .forEachIndexed { index, it ->
                        val colorViewParent: ViewGroup = it as ViewGroup
                        val colorView: PointView = colorViewParent.children.elementAt(0) as PointView
                        colorView.abbreviation = ""
                        colorView.color = Constants.COLORS[index]

                        colorView.isSelected = colorView.color == edit.color()
                        val parent: ViewGroup = colorView.parent as ViewGroup
                        parent.setOnClickListener {
                            val pointView: PointView =
                                (it as ViewGroup).children.first() as PointView
                            colorButtonPressed(pointView)
                        }
                        colorView.setup()
                    }
                moreColorView.isSelected = !Constants.COLORS.contains(edit.color())
                moreColorView.setOnClickListener {
                    // The colour card gets the current colour and abbreviation.
                    // ColorChangedCallback receives this activity.
                    val fragment: ColorKeyboardFragment = ColorKeyboardFragment()
                    fragment.color = edit.color()
                    fragment.abbreviation = edit.abbreviation()
                    fragment.onColorChanged = ColorChangedCallback(this@EditTemplateActivity)
                    this@EditTemplateActivity.showCard(fragment)
                }
            }
        }

        /**
         * Marks BREAK_ROW and every break currently in the template as changed. The add-break
         * handler calls it before appending the new break.
         */
        fun breakRowChanged() {
            rowsChanged.add(ROW.BREAK_ROW.id)
            for (breakDummy in edit.breaksDummy) {
                rowsChanged.add(breakDummy.uuid().hashCode())
            }
        }

        /**
         * Positions are looked up with indexOf on each call. A row absent from the list gives -1,
         * which never matches, so, for example, ICON_COLOR never matches while the picker is
         * closed. Headers are checked first, break rows fall between BREAK_HEADER and BREAK_ROW,
         * and TITLE, START, END and ALART fall through to TEXT.
         */
        override fun getItemViewType(position: Int): Int {
            val headers: List<Int> = arrayListOf(
                list.indexOf(ROW.TITLE_HEADER.id),
                list.indexOf(ROW.BREAK_HEADER.id),
                list.indexOf(ROW.MAP_HEADER.id),
                list.indexOf(ROW.ALART_HEADER.id)
            )
            return if (headers.contains(position)) {
                TableViewType.HEADER.id
            } else if (position == list.indexOf(ROW.TIMES_HEADER.id)) {
                TableViewType.HEADER_TEXT.id
            } else if (position == list.indexOf(ROW.ICON.id)) {
                TableViewType.POINT_VIEW.id
            } else if (position == list.indexOf(ROW.ALL_DAY.id)) {
                TableViewType.SWITCH.id
            } else if (position == list.indexOf(ROW.BREAK_ROW.id)) {
                TableViewType.IMAGE_TEXT.id
            } else if (position == list.indexOf(ROW.MAP.id)) {
                TableViewType.TEXT_MAP.id
            } else if (position == list.indexOf(ROW.MAP_SMALL.id)) {
                TableViewType.TEXT.id
            } else if (position == list.indexOf(ROW.FOOTER.id)) {
                TableViewType.FOOTER.id
            } else if (position == list.indexOf(ROW.ICON_COLOR.id)) {
                ICON_COLOR_ROW_VIEW_TYPE
            } else if ((position > list.indexOf(ROW.BREAK_HEADER.id) && (position < list.indexOf(
                    ROW.BREAK_ROW.id
                )))
            ) {
                TableViewType.IMAGE_TEXT.id
            } else {
                TableViewType.TEXT.id
            }
        }
    }

    /**
     * A plain RecyclerView.ViewHolder rather than a BaseHolder, so onBindViewHolder neither tags
     * it nor sets the adapter's click listener on it.
     */
    class FooterTextHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val label: TextView? = view.findViewById(R.id.edit_template_footer_text_label)
    }

    /**
     * Also not a BaseHolder, so its only click handling comes from the button listeners set in
     * onBindViewHolder.
     */
    class FooterButtonHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val button: Button? = view.findViewById(R.id.edit_template_footer_button)
        val button2: Button? = view.findViewById(R.id.edit_template_footer_button_2)
        val seperator: View? = view.findViewById(R.id.edit_template_footer_button_seperator)
    }

    /**
     * A BaseHolder, so binding first sets the adapter's listener on it. Both this init block and
     * the bind branch then clear the row-level listener again, so only the individual cells
     * respond.
     */
    class IconColorCellHolder
        (view: View) : GroupedTableRecyclerAdapter.BaseHolder(view) {
        companion object {
            private val PHOTO_KEY = "PHOTO"
        }

        init {
            view.setOnClickListener(null)
        }
    }
}
