/*
 * Shows and edits one shift template as a grouped table. onCreate either loads a stored template
 * named by the "uuid" extra or starts a new one, and changes go into the mutable TemplateDummy
 * held in edit. rebuildList turns the current edit state into an ordered list of row ids, and
 * EditTemplateAdapter maps each position to a view type and binds it; most rows open a keyboard
 * fragment, a dialog or a child activity whose result writes back into edit. After each change
 * inputChanged compares edit with the stored template, or with an empty one in create mode, to
 * show or hide the footer save button, and onDonePressed writes edit through TemplateRepository. A
 * MapView bound in the location row receives the activity's lifecycle calls.
 */
package app.zentalin.templates.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.alert.ui.AlertFragment
import app.zentalin.common.data.dummy.BreakDummy
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.LocationDummy
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.SuperId
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.LocationActivity
import app.zentalin.common.ui.keyboard.IconTextKeyboardActivity
import app.zentalin.common.ui.keyboard.TimeKeyboardFragment
import app.zentalin.common.ui.keyboard.TimeKeyboardMode
import app.zentalin.common.ui.theme.handleBackPresses
import app.zentalin.common.ui.view.GroupedTableRecyclerAdapter
import app.zentalin.common.ui.view.PointView
import app.zentalin.common.ui.view.TableMaxWidthMarginItemDecoration
import app.zentalin.common.ui.view.TableViewType
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.Location
import app.zentalin.event.domain.models.hasCoordinates
import app.zentalin.event.domain.models.locationText
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.domain.workingDuration
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil
import com.vdurmont.emoji.EmojiParser
import java.io.BufferedReader
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class EditTemplateActivity : BaseActivity() {
    /**
     * Set by inject, which onCreate calls before any repository access.
     */
    lateinit var templateRepository: TemplateRepository

    /**
     * View type of the expanded icon-and-color row: getItemViewType returns it and
     * onCreateViewHolder inflates edit_template_icon_cell for it.
     */
    var ICON_COLOR_ROW_VIEW_TYPE = 10
        private set
    /**
     * Stored template being edited; null means a new template is being created, which
     * isTemplateInitialMode reports and many branches depend on.
     */
    var databaseTemplate : Template? = null
        private set
    /**
     * Row ids recorded as changed when rows toggle or break rows are added; the code here only
     * ever adds entries.
     */
    val rowsChanged = mutableListOf<Int>()
    var edit = TemplateDummy()
        private set
    /**
     * The two request codes let onActivityResult tell the abbreviation keyboard result apart from
     * the location result.
     */
    private var ICON_TEXT_REQUEST_CODE = 98
    private var LOCATION_REQUEST_CODE = 97

    /**
     * True only for a new template, so onResume opens the title editor once;
     * onRestoreInstanceState clears it again after recreation.
     */
    private var showTitleKeyboard = false
    private var iconVisible = false
    /**
     * When true, rebuildList inserts the ICON_COLOR row directly under the icon row.
     */
    private var isIconExpanded = false
    /**
     * While true in create mode, each title change regenerates the abbreviation; picking an icon
     * or opening the abbreviation keyboard turns it off.
     */
    private var autoAbbreviation = false
    /**
     * Set once a save starts so onDonePressed does not write the template twice.
     */
    private var isSaving = false

    private lateinit var editTemplateList: RecyclerView
    var adapter: EditTemplateAdapter? = null
        private set
    /**
     * Row ids in display order, rebuilt from scratch by rebuildList; the adapter finds a row's
     * position with list.indexOf.
     */
    var list = arrayListOf<Int>()
        private set
    /**
     * Entries decoded from icons_en.json, matched against the title by updateAutoAbbreviation.
     */
    private var iconsData = arrayListOf<ShiftIcon>()
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Color for a new template: onCreate replaces it with the first entry of Constants.COLORS no
     * template uses, keeping this default only when all are taken; inputChanged also puts it into
     * the empty template it compares against.
     */
    private var initialIconColor : String = "616161"

    // Mark: - ROWS
    private enum class ROW(val id: Int) {
        /**
         * Each id is added to list at most once, so indexOf gives its position or -1 when the row
         * is hidden; break rows use the hash code of the break uuid instead of an id from here.
         */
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
        FOOTER(16);
    }

    /**
     * Pulls the repository out of the app module; must run before onCreate touches
     * templateRepository.
     */
    open fun inject(appModule: AppModule) {
        templateRepository = appModule.templateModule.templateRepository
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Shift)
    }

    /**
     * Subtitle is the all-day label, or the template's working duration in hours computed from the
     * domain copy of edit.
     */
    override fun subHeadline(): String {
        return when (edit.allDay) {
            true -> {
                applicationContext.resources.getString(R.string.all_day)
            }
            false -> {
                workingDuration(toDomain(edit)).formattedDurationHours(applicationContext)
            }
        }
    }

    /**
     * A new break starts 3600 after the template start, e.g. startTime 28800.0 gives 32400.0.
     */
    open fun newBreakstartTime(): Double {
        return this.edit.startTime + 3600
    }

    /**
     * Removes the decoration at index 0 before adding a new one, so repeated calls on
     * configuration changes keep exactly one TableMaxWidthMarginItemDecoration.
     */
    private fun updateListLayout() {
        if (editTemplateList.itemDecorationCount > 0) {
            editTemplateList.removeItemDecorationAt(0)
        }
        editTemplateList.addItemDecoration(TableMaxWidthMarginItemDecoration())
    }

    /**
     * Default entry point for change notifications; animates the footer button.
     */
    open fun inputChanged() {
        inputChanged(true)
    }

    /**
     * In create mode a change means edit differs from an empty template with the same uuid and the
     * preselected color, so the untouched new form counts as unchanged; in edit mode it means edit
     * no longer equals databaseTemplate.
     */
    fun inputChanged(animated: Boolean) {
        var changed = false
        if (isTemplateInitialMode() == true) {
            val emptyTemplate = TemplateDummy(this.edit.uuid)
            emptyTemplate.color = initialIconColor
            if (this.edit == emptyTemplate) {
                changed = false
            } else {
                changed = true
                iconVisible = true
            }
        } else {
            // Relies on databaseTemplate being non-null, which the else branch of
            // isTemplateInitialMode guarantees.
            changed = !this.edit.equals(this.databaseTemplate!!)
        }
        // The footer button enable state is refreshed on every call, but its visibility only flips
        // when it disagrees with changed.
        val wasVisible = isFooterPositiveButtonVisible()
        updateFooterPositiveButtonEnabled(isInputValid())
        // Example: button hidden and changed true shows it; button visible and changed false hides
        // it; visible and changed leaves it alone.
        if ((!wasVisible && changed) || (wasVisible && !changed)) {
            if (animated == true) {
                if (changed == false) {
                    // Visibility changes are posted 200 ms later on the main looper, the same
                    // delay in all four branches; only the animated flag differs.
                    Handler(Looper.getMainLooper()).postDelayed({
                        hideFooterPositive(true)
                        return@postDelayed
                    }, 200)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        showFooterPositive(true)
                        return@postDelayed
                    }, 200)
                }
            } else {
                if (changed == false) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        hideFooterPositive(false)
                        return@postDelayed
                    }, 200)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        showFooterPositive(false)
                        return@postDelayed
                    }, 200)
                }
            }
        }
        // Refreshed last because edits to times, breaks or all-day change the working duration
        // shown in the subtitle.
        updateSubHeadline()
    }


    /**
     * Takes the color of the tapped PointView, or an empty string when it has none, then rebinds
     * all rows so selection marks update.
     */
    fun colorButtonPressed(pointView: PointView) {
        this.edit.color = pointView.firstEventColor() ?: ""
        adapter?.notifyDataSetChanged()
        inputChanged()
    }

    /**
     * Choosing a grid icon ends automatic abbreviation, so later title edits keep this icon.
     */
    fun iconButtonPressed(poinView: PointView) {
        autoAbbreviation = false
        this.edit.abbreviation = poinView.firstEventAbbreviation() ?: ""
        adapter?.notifyDataSetChanged()
        inputChanged()
    }

    /**
     * Valid when the working duration is non-zero or the template is all day, and both trimmed
     * abbreviation and trimmed title are non-empty; e.g. title "Night" with abbreviation "  " is
     * invalid.
     */
    fun isInputValid() : Boolean {
        var isValid = workingDuration(toDomain(edit)).value != 0.0 || edit.allDay
        if (edit.abbreviation.trim().length == 0) { isValid = false }
        if (edit.title.trim().length == 0) { isValid = false }
        return isValid
    }

    /**
     * Create mode is defined only by the absence of a stored template.
     */
    fun isTemplateInitialMode() : Boolean {
        return (this.databaseTemplate == null)
    }

    /**
     * Reads the whole asset as text and decodes it into ShiftIcon entries for
     * updateAutoAbbreviation.
     */
    fun loadIconsData() {
        val json = this.application.assets.open("icons_en.json").bufferedReader().use(BufferedReader::readText)
        iconsData = Json.decodeFromString<ArrayList<ShiftIcon>>(json)
    }

    // Mark: - MANAGE OWN DATA
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must precede the repository calls below.
        inject(appModuleInstance)
        setContentView(R.layout.base_table_view)

        // Back handling: when the save button is visible, unsaved changes exist, so an open card
        // is closed first if more than one fragment is attached, otherwise a discard confirmation
        // is shown and the back press is not passed on.
        onBackPressedDispatcher.handleBackPresses(this, {
            this.overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_exit)
            return@handleBackPresses
        }, {
            if (this.isFooterPositiveButtonVisible()) {
                val fragments = supportFragmentManager.fragments
                if (fragments.size > 1) {
                    hideCard()
                } else {
                    val dialog = ConfirmationDialog()
                    dialog.confirmButtonText = applicationContext.getString(R.string.discard_changes)
                    dialog.callback = DiscardCallback(this)
                    showCard(dialog)
                }
                return@handleBackPresses false
            } else {
                return@handleBackPresses true
            }
        })

        this.editTemplateList = findViewById(R.id.editTemplateList)
        // The "uuid" extra selects the mode: absent creates a new template, present edits the
        // stored one.
        val extrasUuid: String? = intent.getStringExtra("uuid")
        if (extrasUuid == null) {
            showTitleKeyboard = true
            // New templates get a fresh base62 id right away; inputChanged reuses it for its empty
            // comparison template.
            val uuid64 = SuperId.uuidBase62()
            this.edit = TemplateDummy(uuid64)

            // preselect the first color not used by any template yet
            val usedColors = runBlocking { templateRepository.findTemplateColors() }
            // Example: if the first two entries of Constants.COLORS are already used by templates,
            // the third becomes the initial color.
            for (color in Constants.COLORS) {
                if (usedColors.contains(color) == false) {
                    initialIconColor = color
                    break
                }
            }
            edit.color = initialIconColor

        } else {
            // Blocks the calling thread until the lookup returns; a null result throws at the !!
            // because edit mode requires the template to exist.
            this.databaseTemplate = runBlocking { this@EditTemplateActivity.templateRepository.findTemplateByUuid(extrasUuid) }!!
            // Edits go into a copy built from the stored template, leaving databaseTemplate as the
            // reference for change detection.
            this.edit = TemplateDummy(this@EditTemplateActivity.databaseTemplate!!)
            iconVisible = true
        }

        this.linearLayoutManager = LinearLayoutManager(this)
        this.editTemplateList.layoutManager = this.linearLayoutManager

        // The decoration and the adapter are set up before the first submitList so the first
        // layout already has them.
        updateListLayout()
        this.adapter = EditTemplateAdapter()
        updateList()
        this.editTemplateList.adapter = this.adapter
        updateSubHeadline()
        // Icons are loaded after the list is built; they are only needed once a title arrives.
        loadIconsData()
        if (isTemplateInitialMode() == true) {
            autoAbbreviation = true
        }
    }

    /**
     * Saving runs in lifecycleScope; the activity finishes on the main dispatcher once the
     * repository call returns.
     */
    override fun onDonePressed() {
        lifecycleScope.launch {
            // Returns early if the activity is already finishing or a save is already running, so
            // the template is not saved a second time.
            if (isFinishing || isSaving) {
                return@launch
            }
            isSaving = true
            // New templates are created; existing ones are updated with both the stored and the
            // edited version passed to the repository.
            if (isTemplateInitialMode() == true) {
                templateRepository.createTemplate(toDomain(edit))
            } else {
                templateRepository.updateTemplate(databaseTemplate!!, toDomain(edit))
            }
            withContext(Dispatchers.Main){
                finishAfterSave(this@EditTemplateActivity)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing or empty "result" extra leaves the current abbreviation untouched.
        if (requestCode == ICON_TEXT_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                val abbreviation = data.getStringExtra("result")
                if (abbreviation == null || abbreviation.isEmpty()) {
                    return
                }
                this.edit.abbreviation = abbreviation

                editTemplateList.adapter?.notifyDataSetChanged()
                inputChanged()
            }
        } else if (requestCode == LOCATION_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // Three cases: a non-blank "add1" sets a new location, a blank one clears it, and
                // a result without "add1" keeps the current location.
                if (data.hasExtra("add1")) {
                    val add1 = data.getStringExtra("add1")
                    if (add1 != null && !add1.isBlank()) {
                        val loc = LocationDummy()
                        loc.address1 = data.getStringExtra("add1")!!
                        loc.address2 = data.getStringExtra("add2")
                        // Viewport and coordinates fall back to 0.0 when their extras are absent;
                        // a viewport of 0.0 later makes the map center without fitting bounds.
                        loc.viewport = data.getDoubleExtra("viewport", 0.0)
                        loc.latitude = data.getDoubleExtra("lat", 0.0)
                        loc.longitude = data.getDoubleExtra("lon", 0.0)
                        this.edit.location = loc
                    } else {
                        this.edit.location = null
                    }
                }
                // The location change can swap the MAP and MAP_SMALL rows, so the list is rebuilt
                // with animations off before rebinding and rechecking changes.
                updateListWithoutAnimation()
                editTemplateList.adapter?.notifyDataSetChanged()
                inputChanged(false)
            }
        }
    }

    open fun startTitleActivity() {
        startTitleActivity(this.edit.title, true, getString(R.string.title_day_night_vacation), null)
    }

    /**
     * Opening the abbreviation keyboard ends automatic abbreviation; it receives the current
     * abbreviation and color, and its answer returns under ICON_TEXT_REQUEST_CODE as the "result"
     * extra.
     */
    fun startIconTextActivity(context: Context) {
        autoAbbreviation = false
        val intent = Intent(context, IconTextKeyboardActivity::class.java)
        intent.putExtra("abbreviation", this.edit.abbreviation)
        intent.putExtra("statusBarColor", ViewUtil.getStyledColor(R.attr.backgroundHeaderFooter, this))
        intent.putExtra("color", this.edit.color)
        startActivityForResult(intent, ICON_TEXT_REQUEST_CODE)
        overridePendingTransition(0, 0)
    }

    /**
     * Passes the current location text to the location screen, or an empty string when there is no
     * location or no text for it.
     */
    fun startLocationActivity(context: Context) {
        val intent = Intent(context, LocationActivity::class.java)
        val location: Location? = toDomain(edit).location
        val text = if (location?.let { locationText(it) } != null) {
            toDomain(edit).location?.let { locationText(it) }!!
        } else {
            ""
        }
        intent.putExtra("text", text)
        intent.putExtra("statusBarColor", ViewUtil.getStyledColor(R.attr.backgroundHeaderFooter, this))
        startActivityForResult(intent, LOCATION_REQUEST_CODE)
        overridePendingTransition(0, 0)
    }

    /**
     * Stores the new title, regenerates the abbreviation if automatic mode still applies, then
     * rebinds all rows and rechecks for changes.
     */
    override fun onTitleActivityResult(title: String) {
        this.edit.title = title
        updateAutoAbbreviation()
        editTemplateList.adapter?.notifyDataSetChanged()
        inputChanged()
    }

    /**
     * Flips the expanded state and rebuilds the list so the ICON_COLOR row appears or disappears
     * below the icon row.
     */
    open fun toggleIconRow() {
        isIconExpanded = !isIconExpanded
        rowsChanged.add(ROW.ICON.id)
        updateList()
    }

    /**
     * Rebuilds the width decoration, whose margins depend on the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateListLayout()
    }

    /**
     * The map bound most recently by the location row; the lifecycle overrides below forward to it
     * when set.
     */
    var mapView : MapView? = null

    override fun onDestroy() {
        super.onDestroy()
        this.mapView?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        this.mapView?.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        this.mapView?.onPause()
    }

    /**
     * Runs after onCreate has set showTitleKeyboard again on recreation, so the title editor is
     * not reopened in the following onResume.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        this.showTitleKeyboard = false
    }

    override fun onResume() {
        super.onResume()
        this.mapView?.onResume()
        // The flag is cleared before posting, so the title editor opens at most once, 400 ms after
        // the first resume.
        if (showTitleKeyboard == true) {
            showTitleKeyboard = false
            Handler(Looper.getMainLooper()).postDelayed({
                startTitleActivity()
                return@postDelayed
            }, 400)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        this.mapView?.onSaveInstanceState(outState)
    }

    /**
     * Returns the first emoji EmojiParser finds anywhere in the text, or null when there is none.
     */
    private fun firstEmoji(text: String) : String? {
        val emojis = EmojiParser.extractEmojis(text)
        return if (emojis.size > 0) {
            emojis[0]
        } else {
            null
        }
    }

    /**
     * Only acts in create mode while automatic abbreviation is on and the title is non-empty; the
     * icon file is tried first and the title's own characters only when no entry matches.
     */
    fun updateAutoAbbreviation() {
        val title = this.edit.title
        if (isTemplateInitialMode() == true && autoAbbreviation == true) {
            if (title.isEmpty()) { return }

            var iconName = ""
            // Every entry is tested and a later match overwrites an earlier one, so the last
            // matching entry in the file wins.
            for (icon in iconsData) {
                var checkMatch = iconName
                val matchText = icon.text

                // "+" matches a title prefix, "*" any substring and "=" the whole title, all
                // compared in lower case with the default locale; other pattern values never
                // match.
                when (icon.pattern) {
                    "+" -> {
                        if (title.lowercase(Locale.getDefault()).startsWith(matchText.lowercase(Locale.getDefault()))) {
                            checkMatch = icon.icon
                        }
                    }
                    "*" -> {
                        if (title.lowercase(Locale.getDefault()).contains(matchText.lowercase(Locale.getDefault()))) {
                            checkMatch = icon.icon
                        }
                    }
                    "=" -> {
                        if (title.lowercase(Locale.getDefault()) == matchText.lowercase(Locale.getDefault())) {
                            checkMatch = icon.icon
                        }
                    }
                }
                iconName = checkMatch
            }

            // no icon from json found
            if (iconName.isEmpty()) {
                // use first emoji
                iconName = ""
                // Fallback example: "Night" yields "NI"; "A b" yields "A" because the space is
                // trimmed; a title starting with an emoji yields just that emoji.
                val foundEmoji = firstEmoji(title)
                var doBreak = false

                // The loop stops after the second character, or as soon as the emoji found earlier
                // starts at the current index, so an emoji counts only within the first two
                // characters, e.g. "X" followed by an emoji yields X plus the emoji.
                for ((index, char) in title.toCharArray().withIndex()) {
                    val stringChar = char.toString()

                    var checkedEmoji = false
                    foundEmoji?.let { emoji ->
                        val foundText = title.substring(index)
                        if (foundText.startsWith(emoji)) {
                            checkedEmoji = true
                            iconName += emoji
                            iconName = iconName.trim()
                            doBreak = true
                        }
                    }
                    if (checkedEmoji == false) {
                        if (iconName.isNotEmpty()) {
                            doBreak = true
                        }
                        iconName += stringChar.uppercase(Locale.getDefault())
                        iconName = iconName.trim()
                    }
                    if (doBreak == true) {
                        break
                    }
                }
            }

            // Overwrites any earlier abbreviation whenever the guard above passes.
            this.edit.abbreviation = iconName
        }
    }
    // Mark: - MANAGE THE LIST VIEW
    open fun rebuildList() {
        // Example: a new timed template with no breaks, collapsed icon row and no coordinates
        // gives the ids 1,2,3,5,6,7,8,9,10,11,12,13,15,16, fourteen rows.
        list = arrayListOf<Int>()
        list.add(ROW.TITLE_HEADER.id)
        list.add(ROW.TITLE.id)
        list.add(ROW.ICON.id)
        if (isIconExpanded == true) {
            list.add(ROW.ICON_COLOR.id)
        }
        list.add(ROW.TIMES_HEADER.id)
        list.add(ROW.ALL_DAY.id)
        // All-day templates hide start, end and the whole break section.
        if (this.edit.allDay == false) {
            list.add(ROW.START.id)
            list.add(ROW.END.id)
            list.add(ROW.BREAK_HEADER.id)
            // Each break gets a row between BREAK_HEADER and BREAK_ROW, in the order of
            // edit.breaks; the adapter relies on that order to find the break for a position.
            for (singleBreak in edit.breaks) {
                list.add(singleBreak.uuid.hashCode())
            }
            list.add(ROW.BREAK_ROW.id)
        }
        list.add(ROW.ALART_HEADER.id)
        list.add(ROW.ALART.id)
        list.add(ROW.MAP_HEADER.id)

        // The full map row needs coordinates; otherwise a plain text row shows the location text.
        if (hasCoordinates(toDomain(edit).location)) {
            list.add(ROW.MAP.id)
        } else {
            list.add(ROW.MAP_SMALL.id)
        }
        list.add(ROW.FOOTER.id)
    }

    /**
     * Recomputes the rows and hands the new list to the adapter's diffing.
     */
    fun updateList() {
        rebuildList()
        this.adapter?.submitList(list)
    }

    /**
     * Turns item animations off for this update and restores the previous animator 300 ms later,
     * after the diff has been applied.
     */
    fun updateListWithoutAnimation() {
        val animator = this.editTemplateList.itemAnimator
        this.editTemplateList.itemAnimator = null
        updateList()
        Handler(Looper.getMainLooper()).postDelayed({
            editTemplateList.itemAnimator = animator
        }, 300)
    }

    /**
     * Maps positions to view types by looking each row id up in list, creates the footer and
     * icon-color holders itself, and binds every row with text and click actions that write into
     * edit.
     */
    inner class EditTemplateAdapter: GroupedTableRecyclerAdapter(ViewUtil.idTableDiff()),
            View.OnClickListener {

        /**
         * Marks the add-break row and every existing break row as changed.
         */
        fun breakRowChanged() {
            rowsChanged.add(ROW.BREAK_ROW.id)
            for (singleBreak in edit.breaks) {
                rowsChanged.add(singleBreak.uuid.hashCode())
            }
        }

        /**
         * Rows missing from list give indexOf -1, which never equals a position; rows that match
         * no branch, such as title, start, end and alert, stay TEXT.
         */
        override fun getItemViewType(position: Int) : Int {
            var viewtype = TableViewType.TEXT.id
            if (arrayListOf(list.indexOf(ROW.TITLE_HEADER.id), list.indexOf(ROW.BREAK_HEADER.id), list.indexOf(ROW.MAP_HEADER.id), list.indexOf(ROW.ALART_HEADER.id)).contains(position)) {
                viewtype = TableViewType.HEADER.id
            } else if (position == list.indexOf(ROW.TIMES_HEADER.id)) {
                viewtype = TableViewType.HEADER_TEXT.id
            } else if (position == list.indexOf((ROW.ICON.id))) {
                viewtype = TableViewType.POINT_VIEW.id
            } else if (position == list.indexOf((ROW.ALL_DAY.id))) {
                viewtype = TableViewType.SWITCH.id
            } else if (position == list.indexOf((ROW.BREAK_ROW.id))) {
                viewtype =  TableViewType.IMAGE_TEXT.id
            } else if (position == list.indexOf((ROW.MAP.id))) {
                viewtype = TableViewType.TEXT_MAP.id
            } else if (position == list.indexOf((ROW.MAP_SMALL.id))) {
                viewtype = TableViewType.TEXT.id
            } else if (position == list.indexOf((ROW.FOOTER.id))) {
                viewtype = TableViewType.FOOTER.id
            } else if (position == list.indexOf((ROW.ICON_COLOR.id))) {
                viewtype = ICON_COLOR_ROW_VIEW_TYPE
            } else if (position > list.indexOf((ROW.BREAK_HEADER.id)) && position < list.indexOf((ROW.BREAK_ROW.id))) {
                viewtype = TableViewType.IMAGE_TEXT.id
            }
            return viewtype
        }

        /**
         * For footer and icon-color types the holder created by the base class is dropped and a
         * holder for this screen's own layout is returned.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)

            if (viewType == TableViewType.FOOTER.id) {
                // Create mode shows an explanatory footer text; edit mode shows archive, delete
                // and restore buttons.
                if (isTemplateInitialMode() == true) {
                    val layout = parent.inflate(R.layout.edit_template_footer_text_cell, false)
                    return FooterTextHolder(layout)
                } else {
                    val layout = parent.inflate(R.layout.edit_template_footer_button_cell, false)
                    return FooterButtonHolder(layout)
                }
            } else if (viewType == ICON_COLOR_ROW_VIEW_TYPE) {
                val layout = parent.inflate(R.layout.edit_template_icon_cell, false)
                layout.findViewById<TextView>(R.id.edit_template_icon_ok).setOnClickListener{ view: View ->
                    toggleIconRow()
                    return@setOnClickListener
                }
                return IconColorCellHolder(layout)
            }

            return holder
        }

        /**
         * Binding is keyed on holder type first and then on the row id found at the position,
         * because several rows share a holder type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)

            val ctx = context!!
            val util: ViewUtil = ViewUtil.get(ctx)
            if (holder is BaseHolder) {
                // The position is stored as the view tag and the adapter set as click listener;
                // specific rows replace that listener further down.
                holder.itemView.tag = position
                holder.itemView.setOnClickListener(this)
            }

            if (holder is HeaderTextHolder) {
                val text = holder.label
                val parent = text.parent
                // The asterisk in create mode refers to the footnote the create-mode footer prints
                // with the same leading asterisk.
                if (position == list.indexOf(ROW.TIMES_HEADER.id)) {
                    var txt = ctx.resources.getString(R.string.default_values)
                    if (isTemplateInitialMode() == true) {
                        txt += "*"
                    }
                    holder.label.text = txt
                    return
                }

                holder.label.text = null
            } else if (holder is HeaderHolder) {
            } else if (holder is FooterTextHolder) {
                holder.label.setLineSpacing(0f, 1f)
                holder.label.text = "*" + ctx.resources.getString(R.string.template_default_values_footer)
            } else if (holder is FooterButtonHolder) {
                // Archived templates offer delete and restore; active ones only offer archive,
                // with the second button and separator hidden.
                if (databaseTemplate!!.archived) {
                    holder.button.text = ctx.resources.getString(R.string.Delete)
                    holder.button2.text = ctx.resources.getString(R.string.Restore)
                } else {
                    holder.button.text = ctx.resources.getString(R.string.Archive)
                    holder.button2.visibility = View.GONE
                    holder.seperator.visibility = View.GONE
                }

                // The same confirmation is used for archive and delete; only for archived
                // templates is its button labeled Delete, and DeleteCallback receives the
                // activity.
                holder.button.setOnClickListener {
                    val dialog = ConfirmationDialog()
                    if (databaseTemplate!!.archived) {
                        dialog.confirmButtonText = context!!.resources.getString(R.string.Delete)
                    }
                    dialog.callback = DeleteCallback(this@EditTemplateActivity)
                    showCard(dialog)
                }

                holder.button2.setOnClickListener {
                    lifecycleScope.launch {
                        this@EditTemplateActivity.restoreTemplate()
                    }
                }
            } else if (holder is SwitchCellHolder) {
                // The all-day row reacts only to its switch, not to taps on the row.
                holder.itemView.setOnClickListener(null)

                holder.label.text = ctx.resources.getString(R.string.all_day)
                // The listener is removed before setting isChecked so rebinding a recycled row
                // does not fire the previous row's callback.
                holder.value.setOnCheckedChangeListener(null)
                (holder.value as Switch).isChecked = edit.allDay
                holder.value.setOnCheckedChangeListener { compoundButton, checked ->
                    if (edit.allDay != checked) {
                        edit.allDay = checked
                        rowsChanged.add(ROW.ALL_DAY.id)
                        updateList()
                        inputChanged(false)
                        // A second full rebuild and rebind 400 ms later, after the first diff
                        // animation, refreshes every row, including the row positions derived from
                        // indexOf.
                        Handler(Looper.getMainLooper()).postDelayed({
                            rebuildList()
                            adapter?.submitList(list)
                            adapter?.notifyDataSetChanged()
                        }, 400)
                    }
                }
            } else if (holder is ImageTextCellHolder) {
                // Holders are recycled, so the trash-icon click from a break row is cleared before
                // binding any image row.
                holder.image.setOnClickListener(null)
                holder.image.isClickable = false

                if (position == list.indexOf(ROW.BREAK_ROW.id)) {
                    holder.label.text = ctx.resources.getString(R.string.Break)
                    holder.value.text = ""
                    holder.label.setPadding(0,0,0,0)
                    holder.label2.visibility = View.GONE
                    ViewUtil.colorImageSecondary(holder.image, R.drawable.icon_plus_thin, ctx)

                    //add break action
                    holder.itemView.setOnClickListener {
                        val fragment = TimeKeyboardFragment()
                        fragment.mode = TimeKeyboardMode.MODE_BREAK
                        fragment.initalSection = 0
                        fragment.updateTemplate(toDomain(edit))
                        val singleBreak = BreakDummy()
                        singleBreak.startTime = newBreakstartTime()
                        singleBreak.duration = 0.0
                        singleBreak.isWorkTime = false
                        fragment.updateBreak(toDomain(singleBreak))

                        // Changed rows are recorded before the break is added, so they cover the
                        // existing breaks and the add row; the new break is already in edit.breaks
                        // while the keyboard is open, and BreakAddedCallback receives it.
                        breakRowChanged()
                        edit.breaks.add(singleBreak)

                        fragment.breakCallback = BreakAddedCallback(singleBreak, this, this@EditTemplateActivity)
                        showCard(fragment)

                        // The new row is shown 300 ms later without animation, and change
                        // detection runs without animating the footer.
                        Handler(Looper.getMainLooper()).postDelayed({
                            updateListWithoutAnimation()
                            inputChanged(false)
                            return@postDelayed
                        }, 300)
                    }
                } else if (position > list.indexOf(ROW.BREAK_HEADER.id) && position < list.indexOf(ROW.BREAK_ROW.id)) {
                    // Example: with BREAK_HEADER at position 7, position 9 gives 9 - 7 - 1 = 1,
                    // the second break in edit.breaks.
                    val localIndex = position - list.indexOf(ROW.BREAK_HEADER.id) - 1
                    val singleBreak = edit.breaks[localIndex]
                    val start = TimeInterval(singleBreak.startTime).formattedTime(ctx)
                    val duration = TimeInterval(singleBreak.duration).formattedDurationHours(ctx)

                    holder.label.text = "${ctx.resources.getString(R.string.Break)} ${start}"
                    holder.value.text = duration
                    // Work-time breaks get bottom padding and a second label; others reset both,
                    // since holders are reused.
                    if (singleBreak.isWorkTime) {
                        holder.label.setPadding(0,0,0, viewUtil().spToPx(15f))
                        holder.label2.visibility = View.VISIBLE
                    } else {
                        holder.label.setPadding(0,0,0,0)
                        holder.label2.visibility = View.GONE
                    }
                    holder.label2.setText(ctx.getString(R.string.break_is_work_time))
                    ViewUtil.colorImageSecondary(holder.image, R.drawable.garbage, ctx)

                    holder.itemView.setOnClickListener {
                        val fragment = TimeKeyboardFragment()
                        fragment.mode = TimeKeyboardMode.MODE_BREAK
                        // Editing an existing break opens the keyboard on section 1 instead of
                        // section 0 used when adding.
                        fragment.initalSection = 1
                        fragment.updateTemplate(toDomain(edit))
                        fragment.updateBreak(toDomain(singleBreak))
                        showCard(fragment)
                        fragment.breakCallback = BreakEditedCallback(singleBreak, this, this@EditTemplateActivity)
                    }

                    holder.image.isClickable = true
                    holder.image.setOnClickListener {
                        val dialog = ConfirmationDialog()
                        dialog.confirmButtonText = ctx.resources.getString(R.string.delete_break)
                        // The delete callback gets the index captured at bind time, so it refers
                        // to the break at that position when the row was bound.
                        dialog.callback = BreakDeletedCallback(this@EditTemplateActivity, localIndex, this)
                        this@EditTemplateActivity.showCard(dialog)
                    }
                }
            } else if (holder is TextMapCellHolder) {
                // Text falls back to an empty string when there is no location or no text for it.
                var loc = ""
                if (edit.location != null) {
                    val domainLocation = locationText(toDomain(edit.location!!))
                    if (domainLocation != null) {
                        loc = domainLocation
                    }
                }
                holder.label.text = ctx.resources.getString(R.string.Location)
                holder.value.text = loc
                holder.map.visibility = View.VISIBLE
                // Remembered so the activity's lifecycle methods reach this map; onResume is
                // called at once because the row may bind after the activity has resumed.
                this@EditTemplateActivity.mapView = holder.map as MapView
                this@EditTemplateActivity.mapView!!.onResume()
                this@EditTemplateActivity.mapView!!.getMapAsync {
                    it.clear()
                    if (ViewUtil.isDarkMode(holder.itemView.context)) {
                        it.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                                this@EditTemplateActivity.applicationContext, R.raw.mapstyle_night))
                    }

                    // This row only exists when the location has coordinates, so location is
                    // non-null here.
                    val loc = this@EditTemplateActivity.edit.location!!
                    val center = LatLng(loc.latitude, loc.longitude)
                    val viewport = loc.viewport
                    // A zero viewport only centers the camera; otherwise the camera fits bounds
                    // spanning the viewport distance around the center.
                    if (viewport == 0.0) {
                        val cameraUpdate = CameraUpdateFactory.newLatLng(center)
                        it.moveCamera(cameraUpdate)
                    } else {
                        // SphericalUtil.computeOffset moves the center by viewport meters at
                        // headings 0, 90, 180 and 270 degrees clockwise from north; the bounds
                        // include all four points.
                        val eastVertice = SphericalUtil.computeOffset(center, viewport, 0.0)
                        val northVertice = SphericalUtil.computeOffset(center, viewport, 90.0)
                        val westVertice = SphericalUtil.computeOffset(center, viewport, 180.0)
                        val southVertice = SphericalUtil.computeOffset(center, viewport, 270.0)
                        val bounds = LatLngBounds.Builder()
                                .include(eastVertice)
                                .include(northVertice)
                                .include(westVertice)
                                .include(southVertice)
                                .build()
                        // Zero padding lets the four offset points touch the map edges.
                        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0)
                        it.moveCamera(cameraUpdate)
                    }
                    val marker = MarkerOptions()
                    marker.position(center)
                    it.addMarker(marker)
                }
                holder.itemView.setOnClickListener {
                    startLocationActivity(this@EditTemplateActivity.applicationContext)
                }
            } else if (holder is TextCellHolder) {
                // Title, start, end, alert and the small location row share TextCellHolder and are
                // told apart by their row position.
                if (position == list.indexOf(ROW.TITLE.id)) {
                    holder.label.text = ctx.resources.getString(R.string.Title)
                    holder.value.text = edit.title
                    holder.itemView.setOnClickListener {
                        startTitleActivity()
                        return@setOnClickListener
                    }
                } else if (position == list.indexOf(ROW.START.id)) {
                    holder.label.text = ctx.resources.getString(R.string.Start)
                    holder.value.text = TimeInterval(edit.startTime).formattedTime(ctx)
                    holder.itemView.setOnClickListener {
                        val fragment = TimeKeyboardFragment()
                        fragment.updateTemplate(toDomain(edit))
                        fragment.startEndCallback = StartChangedCallback(this@EditTemplateActivity)
                        showCard(fragment)
                    }
                } else if (position == list.indexOf(ROW.END.id)) {
                    holder.label.text = ctx.resources.getString(R.string.End)
                    holder.value.text = TimeInterval(edit.endTime).formattedTime(ctx)
                    holder.itemView.setOnClickListener {
                        val fragment = TimeKeyboardFragment()
                        // The end row opens the same keyboard as start, but on section 1 and with
                        // EndChangedCallback.
                        fragment.initalSection = 1
                        fragment.updateTemplate(toDomain(edit))
                        fragment.startEndCallback = EndChangedCallback(this@EditTemplateActivity)
                        showCard(fragment)
                    }
                } else if (position == list.indexOf(ROW.ALART.id)) {
                    // Shows "None" without an alert; otherwise the alert is turned into a title by
                    // CalUtil, and the alert editor opens on the current value.
                    var alert = ctx.getString(R.string.None)
                    if (edit.alert != null) {
                        alert = CalUtil.get(ctx).titleForAlarm(edit.alert)
                    }
                    holder.label.text = ctx.resources.getString(R.string.Alert)
                    holder.value.text = alert
                    holder.itemView.setOnClickListener {
                        val fragment = AlertFragment()
                        if (edit.alert != null) {
                            fragment.valueSection = TimeInterval(edit.alert!!)
                        }
                        this@EditTemplateActivity.showCard(fragment)
                        fragment.onAlertChanged = AlertChangedCallback(this@EditTemplateActivity)
                    }
                } else if (position == list.indexOf(ROW.MAP_SMALL.id)) {
                    holder.label.text = ctx.resources.getString(R.string.Location)
                    // Location text or an empty string when there is none.
                    var locationText = toDomain(edit).location?.let { locationText(it) }
                    if (locationText == null) {
                        locationText = ""
                    }
                    holder.value.text = locationText
                    holder.itemView.setOnClickListener {
                        startLocationActivity(this@EditTemplateActivity.applicationContext)
                    }
                }
            } else if (holder is PointViewCellHolder) {
                // The point view is hidden while the abbreviation is empty.
                if (edit.abbreviation.length == 0) {
                    holder.value.visibility = View.GONE
                } else {
                    holder.value.visibility = View.VISIBLE
                    (holder.value as PointView).setup(toDomain(edit))
                }

                holder.label.text = ctx.resources.getString(R.string.Icon)
                holder.itemView.setOnClickListener{ view: View ->
                    toggleIconRow()
                    return@setOnClickListener
                }
            } else if (holder is IconColorCellHolder) {
                holder.itemView.setOnClickListener(null)

                // Joins the children of icon rows 1 to 4 into one sequence of grid cells in row
                // order.
                val gridRows = (holder.itemView.findViewById<View>(R.id.edit_template_icon_row_1) as ViewGroup).children +
                        (holder.itemView.findViewById<View>(R.id.edit_template_icon_row_2) as ViewGroup).children +
                        (holder.itemView.findViewById<View>(R.id.edit_template_icon_row_3) as ViewGroup).children +
                        (holder.itemView.findViewById<View>(R.id.edit_template_icon_row_4) as ViewGroup).children

                // The last cell holds the text button for a typed abbreviation; it is not an icon
                // cell.
                val lastCell = gridRows.last() as ViewGroup
                val ok = lastCell.children.first() as TextView

                // Every other cell is paired by its index with Constants.ICONS, so the cell count
                // minus one must not exceed that list; a cell is selected when its icon equals the
                // current abbreviation.
                gridRows.minus(gridRows.last()).forEachIndexed { index, viewGroup ->
                    val pointView = (viewGroup as ViewGroup).children.elementAt(0) as PointView
                    val icon = Constants.ICONS[index]
                    pointView.isSelected = (this@EditTemplateActivity.edit.abbreviation == icon)
                    (pointView.parent as ViewGroup).setOnClickListener { view: View ->
                        val poinView = (view as ViewGroup).children.first() as PointView
                        iconButtonPressed(poinView)
                    }
                    pointView.setup(toDomain(EventDummy(Constants.POINT_VIEW_DEFAULT_COLOR, icon)))
                }

                // The text button is selected for any non-empty abbreviation that does not start
                // with "i_".
                ok.isSelected = !(this@EditTemplateActivity.edit.abbreviation.startsWith("i_") ||
                        (this@EditTemplateActivity.edit.abbreviation.length == 0))
                ok.setBackgroundResource(R.drawable.template_abc_button)
                ok.setOnClickListener{
                    startIconTextActivity(applicationContext)
                }

                // Rows 5 and 6 work the same way for colors: cells pair with Constants.COLORS by
                // index and the last cell opens the custom color keyboard.
                val gridRows2 = (holder.itemView.findViewById<View>(R.id.edit_template_icon_row_5) as ViewGroup).children +
                        (holder.itemView.findViewById<View>(R.id.edit_template_icon_row_6) as ViewGroup).children
                val lastCell2 = gridRows2.last() as ViewGroup
                val selectColor = lastCell2.children.first() as View

                gridRows2.minus(gridRows2.last()).forEachIndexed { index, viewGroup ->
                    val pointView = (viewGroup as ViewGroup).children.elementAt(0) as PointView
                    val color = Constants.COLORS[index]
                    pointView.isSelected = (color == this@EditTemplateActivity.edit.color)
                    (pointView.parent as ViewGroup).setOnClickListener { view: View ->
                        val poinView = (view as ViewGroup).children.first() as PointView
                        colorButtonPressed(poinView)
                    }
                    pointView.setup(toDomain(EventDummy(color, "")))
                }

                // The custom color cell is selected exactly when the current color is not one of
                // the preset colors.
                selectColor.isSelected = !Constants.COLORS.contains(this@EditTemplateActivity.edit.color)
                selectColor.setOnClickListener {
                    val fragment = ColorKeyboardFragment()
                    fragment.color = this@EditTemplateActivity.edit.color
                    fragment.abbreviation = this@EditTemplateActivity.edit.abbreviation
                    fragment.onColorChanged = ColorChangedCallback(this@EditTemplateActivity)
                    this@EditTemplateActivity.showCard(fragment)
                }
            }
        }

        override fun onClick(view: View) {

        }
    }

    /**
     * Holder for the expanded icon-and-color cell; its grid cells set their own listeners when
     * bound.
     */
    class IconColorCellHolder : GroupedTableRecyclerAdapter.BaseHolder {
        companion object {
            private const val PHOTO_KEY = "PHOTO"
        }

        constructor(aView: View) : super(aView) {
            // The cell itself is not clickable; only its grid cells and the OK label react.
            aView.setOnClickListener(null)
        }
    }

    /**
     * Footer used in create mode, holding the footnote label.
     */
    class FooterTextHolder : RecyclerView.ViewHolder {
        val label : TextView

        constructor(aView: View) : super (aView) {
            label = aView.findViewById(R.id.edit_template_footer_text_label)
        }
    }

    /**
     * Footer used in edit mode, with the archive or delete button, the restore button and the
     * separator between them.
     */
    class FooterButtonHolder : RecyclerView.ViewHolder {
        val button : Button
        val button2 : Button
        val seperator : View

        constructor(aView: View) : super (aView) {
            button = aView.findViewById(R.id.edit_template_footer_button)
            button2 = aView.findViewById(R.id.edit_template_footer_button_2)
            seperator = aView.findViewById(R.id.edit_template_footer_button_seperator)
        }
    }
}
