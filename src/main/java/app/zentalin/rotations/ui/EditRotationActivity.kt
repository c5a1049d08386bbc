/*
 * Provides the screen for creating, editing or deleting a rotation: a repeating run of days, each
 * holding zero or more template ids. A horizontal template list lets the user pick a template or
 * "Empty", and each tap on a day button in the 52-week grid applies that choice to
 * rotationTemplates while moving rotationDays. inputChanged compares this state with the loaded
 * rotation to show or hide the footer's save button, and onDonePressed writes it through
 * RotationRepository. Both adapters are attached only after the template list's first global
 * layout, and the template adapter keeps a lifecycle-bound template collector until it is
 * detached.
 */
package app.zentalin.rotations.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.RotationDayDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.components.TitleSheet
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.interop.showComposeDialog
import app.zentalin.common.ui.theme.handleBackPresses
import app.zentalin.common.ui.view.DetailsImage
import app.zentalin.common.ui.view.GroupedTableRecyclerAdapter
import app.zentalin.common.ui.view.PointView
import app.zentalin.common.ui.view.RotaionRowBackgroundView
import app.zentalin.common.ui.view.TableMaxWidthMarginItemDecoration
import app.zentalin.common.ui.view.TableViewType
import app.zentalin.common.ui.view.ViewMode1
import app.zentalin.common.ui.view.ViewMode2
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.viewUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.rotations.domain.RotationRepository
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.ui.edit.EditTemplateActivity
import java.util.Objects
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * Activity state is held in plain fields (editTitle, rotationDays, rotationTemplates) that the
 * grid adapter reads on every bind and that setupButton's click handler mutates directly.
 */
class EditRotationActivity : BaseActivity() {

    lateinit var editRotationList: RecyclerView
    /**
     * Null while a new rotation is being created; otherwise the rotation loaded in onCreate, which
     * inputChanged compares against and which update and delete calls receive.
     */
    var editRotation: Rotation? = null
        private set
    private lateinit var prefs: Preferences
    /**
     * Length of the rotation in days; valid day indices run from 0 to rotationDays - 1, so a value
     * of 10 covers days 0 through 9.
     */
    var rotationDays: Int = 0

    lateinit var templateList: RecyclerView

    /**
     * Custom view types built in EditRotationAdapter.onCreateViewHolder; every other type is
     * created by the base GroupedTableRecyclerAdapter.
     */
    val ROTATION_ROW_TYPE = 99
    val ROTATION_FOOTER_BUTTON_TYPE = 98

    /**
     * Day indices are zero-based and may be sparse: days without templates have no key, and
     * rotationDays may reach past the highest key.
     */
    val rotationTemplates = mutableMapOf<Int, MutableList<String>>() // Key: Day-index, value template-uuids
    var editTitle = ""

    private lateinit var rotationRepository: RotationRepository
    private lateinit var templateRepository: TemplateRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inject(appModuleInstance)

        setContentView(R.layout.edit_rotation_view)

        // The second lambda decides whether back may proceed: while the footer save button is
        // visible it shows a discard confirmation and returns false, and the activity finishes
        // only from the dialog's confirm button.
        onBackPressedDispatcher.handleBackPresses(this,
            {
                overridePendingTransition(
                    R.anim.activity_slide_out_enter,
                    R.anim.activity_slide_out_exit
                )
            },
            {
                if (isFooterPositiveButtonVisible()) {
                    val dialog = ConfirmationDialog()
                    dialog.confirmButtonText = applicationContext.getString(R.string.discard_changes)
                    dialog.callback = object : ConfirmationDialogCallback {
                        override fun onConfirmButtonClick() {
                            finish()
                            overridePendingTransition(
                                R.anim.activity_slide_out_enter,
                                R.anim.activity_slide_out_exit
                            )
                        }

                        override fun onCloseView() {}
                    }
                    showCard(dialog)

                    // Prevent dismiss before user has confirmed
                    return@handleBackPresses false
                }
                return@handleBackPresses true
            }
        )

        // An "uuid" extra selects edit mode; without it the screen starts a new rotation.
        val uuid = intent.getStringExtra("uuid")

        // Blocks the main thread until the names are loaded; they are needed both to pick an
        // unused default title and to decide whether to show the tutorial.
        val rotationNames = runBlocking { rotationRepository.findRotationNames() }
        if (uuid != null) {
            editRotation = runBlocking { rotationRepository.findRotationByUuid(uuid) }
            editTitle = editRotation!!.title
            rotationDays = editRotation!!.days
            // Each day's ids are copied into a fresh ArrayList, so grid edits do not mutate the
            // loaded rotation and inputChanged can still detect differences.
            editRotation!!.templateDays.forEach {
                rotationTemplates.put(it.day, it.templateIds.toCollection(ArrayList()))
            }

            updateHeadline()
        } else {
            // Picks the first index whose formatted title is not taken: if the titles for 1 and 2
            // already exist, the loop stops with idx 3.
            var idx = 0
            var nextTitle: String
            do {
                idx++
                nextTitle = applicationContext.getString(R.string.rota_i, idx)
            } while (rotationNames.contains(nextTitle))
            editTitle = nextTitle
        }
        editRotationList = findViewById(R.id.edit_rotaiton_list)
        editRotationList.addItemDecoration(TableMaxWidthMarginItemDecoration())
        editRotationList.layoutManager = LinearLayoutManager(this@EditRotationActivity)

        templateList = findViewById(R.id.edit_rotaiton_templates)
        templateList.addItemDecoration(RotationTemplateItemDecoration())
        templateList.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        // Attach the adapters once the list has been measured

        if(templateList.viewTreeObserver.isAlive) {
            // The template adapter reads parent.width in onCreateViewHolder to size its cells, so
            // it must not be attached until the list has a measured width; the listener removes
            // itself so this happens once.
            templateList.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    templateList.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    templateList.adapter = RotationTemplateViewAdapter(this@EditRotationActivity)
                    editRotationList.adapter = EditRotationAdapter()
                }
            })
        }

        updateSubHeadline()

        // Runs without animation so the footer starts in the right state; in edit mode with
        // unchanged data the save button is hidden.
        inputChanged(animated = false) // Update footer button visibility

        // The empty click listener keeps taps on the frame from reaching views behind it.
        val tutorialFrame = findViewById<View>(R.id.edit_rotaiton_tutorial_frame)
        tutorialFrame.setOnClickListener {
            // Do nothing. Consume the event.
        }
        findViewById<ViewGroup>(R.id.edit_rotaiton_tutorial_button).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://help.example/rotation-tutorial.mp4")
            startActivity(intent)
        }
        findViewById<ImageButton>(R.id.edit_rotaiton_tutorial_close).apply {
            setOnClickListener {
                // Sets translationY to +44dp, an absolute value, not an offset from the current
                // position.
                val translationDistance = viewUtil().dpToPx(44)
                ObjectAnimator.ofFloat(tutorialFrame, "translationY", translationDistance.toFloat()).apply {
                    duration = 450
                    interpolator = AccelerateInterpolator()
                    start()
                }
            }
        }

        // The tutorial slides to -44dp after 800 ms only when no rotation exists yet and the skip
        // preference is off.
        if (rotationNames.isEmpty()) {
            if (!prefs.skipTutorialVideo) {
                ObjectAnimator.ofFloat(tutorialFrame, "translationY", viewUtil().dpToPx(-44).toFloat()).apply {
                    duration = 450
                    this.startDelay = 800
                    interpolator = DecelerateInterpolator()
                    start()
                }
            }
        }
    }

    /**
     * Rebinds every grid cell, so the day images are rebuilt with the current configuration's
     * styled colors.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        editRotationList.adapter?.notifyDataSetChanged()
    }

    /**
     * Clearing the adapter triggers RotationTemplateViewAdapter.onDetachedFromRecyclerView, which
     * cancels its template collector.
     */
    override fun onDestroy() {
        super.onDestroy()
        templateList.adapter = null
    }

    /**
     * Shows the loaded rotation's stored title, not the title being edited.
     */
    override fun headline(): String {
        if (editRotation == null) {
            return applicationContext.getString(R.string.new_rotation)
        } else {
            return editRotation!!.title
        }
    }

    /**
     * For example, 10 days gives "10 " followed by the localized Days string.
     */
    override fun subHeadline(): String {
        return rotationDays.toString() + " " + applicationContext.getString(R.string.Days)
    }

    /**
     * True when there is no loaded rotation, meaning a save creates rather than updates and the
     * grid shows a plain footer instead of Delete.
     */
    fun isInitialMode(): Boolean = editRotation == null

    /**
     * Used after title or day edits; unlike the overload, it also rebinds the grid.
     */
    fun inputChanged() {
        inputChanged(animated = true)
        // Refresh the rotation grid
        editRotationList.adapter?.notifyDataSetChanged()
    }

    /**
     * Saving needs a non-blank title and at least one day; the footer button is disabled
     * otherwise.
     */
    fun isInputValid(): Boolean {
        return !editTitle.isBlank() && rotationDays > 0
    }
    fun hasValidTitle(): Boolean {
        return !editTitle.isBlank()
    }

    /**
     * Recomputes whether there are unsaved changes, enables or disables the save button, toggles
     * its visibility only when that state flips, and refreshes the day count subheadline.
     */
    fun inputChanged(animated: Boolean) {
        // For a new rotation, any non-blank title or a positive day count counts as a change.
        val hasInputChanges = if (editRotation == null) {
            hasValidTitle() || rotationDays > 0
        } else {
            var updated = editTitle != editRotation!!.title
            updated = updated || rotationDays != editRotation!!.days
            // A differing number of configured days already marks a change; the loop below catches
            // a day that moved or whose template list differs.
            updated = updated || editRotation!!.templateDays.size != rotationTemplates.size
            // A stored day missing from rotationTemplates, or whose list is not equal to the
            // stored ids, marks the rotation as changed.
            editRotation!!.templateDays.forEach {
                val day = it.day
                val rotationTemplateIds = it.templateIds
                if (rotationTemplates.get(day) != null) {
                    val slotTemplates = rotationTemplates.get(day)
                    if (slotTemplates != rotationTemplateIds) {
                        updated = true
                    }
                } else {
                    updated = true
                }
            }
            updated
        }

        // Captured before any change so that show or hide runs only on a transition, not on every
        // call.
        val oldPositiveVisible = isFooterPositiveButtonVisible()

        // If required data is missing, disable the positive button
        if (!isInputValid()) {
            updateFooterPositiveButtonEnabled(false)
        } else {
            updateFooterPositiveButtonEnabled(true)
        }

        // Hide positive button if no changes has been made
        if (!oldPositiveVisible && hasInputChanges || oldPositiveVisible && !hasInputChanges) {
            // Both branches post the change 200 ms later on the main looper; animated only chooses
            // whether the footer moves with animation.
            if (animated) {
                if (!hasInputChanges) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        hideFooterPositive(animated = true)
                    }, 200)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        showFooterPositive(animated = true)
                    }, 200)
                }
            } else {
                if (!hasInputChanges) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        hideFooterPositive(animated = false)
                    }, 200)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        showFooterPositive(animated = false)
                    }, 200)
                }
            }
        }

        updateSubHeadline()
    }

    /**
     * Saves the rotation, creating it in initial mode or updating the loaded one, then closes the
     * screen.
     */
    override fun onDonePressed() {
        // An alpha of 0 means the save button has been hidden, so there is nothing to save.
        if (footerDoneButton().alpha == 0f) {
            // Button hidden. Abort.
            return
        }

        // isFinishing guards against a second tap while a save is already closing the activity.
        if (isFinishing || !isInputValid()) {
            return
        }

        // Each configured day becomes a RotationDayDummy with a copied id list; days without
        // templates are not saved, and the length is passed separately as rotationDays.
        val rotationDayDummies = mutableListOf<RotationDayDummy>()
        rotationTemplates.keys.forEach {
            val dayDummy = RotationDayDummy()
            dayDummy.day = it
            dayDummy.templateIds = rotationTemplates.get(it)!!.toCollection(ArrayList())

            rotationDayDummies.add(dayDummy)
        }

        // The repository call runs in the activity's lifecycle scope, so the work is cancelled if
        // the activity is destroyed before it completes.
        lifecycleScope.launch {
            if (isInitialMode()) {
                rotationRepository.createRotation(
                    editTitle,
                    rotationDayDummies.map { it.toDomain() },
                    rotationDays
                )
            } else {
                rotationRepository.updateRotation(
                    editRotation!!,
                    editTitle,
                    rotationDayDummies.map { it.toDomain() },
                    rotationDays
                )
            }

            // finish and the transition run on the main dispatcher after the write has returned.
            withContext(Dispatchers.Main) {
                finish()
                overridePendingTransition(
                    R.anim.activity_slide_out_enter,
                    R.anim.activity_slide_out_exit
                )
            }
        }
    }

    /**
     * Must run before any repository or preference access; onCreate calls it right after
     * super.onCreate.
     */
    fun inject(appModule: AppModule) {
        rotationRepository = appModule.rotationModule.rotationRepository
        templateRepository = appModule.templateModule.templateRepository
        prefs = appModule.preferences
    }

    /**
     * Grid rows start at adapter position 3, and each row holds one week, so position 3 starts at
     * day 0, position 4 at day 7 and position 54 at day 357.
     */
    fun dayIndexStartForPosition(position: Int): Int {
        val adjustedRowPosition = position - 3
        return adjustedRowPosition * 7
    }

    /**
     * Lays out 56 positions: a header at 0, the title cell at 1, a header at 2, week rows from 3
     * to 54 and a footer at 55, which is a Delete button when editing.
     */
    inner class EditRotationAdapter : GroupedTableRecyclerAdapter(
        ViewUtil.idTableDiff()
    ), View.OnClickListener {

        /**
         * Every position from 3 on, week rows and footer alike, is reported as a header or footer
         * to the base adapter; positions 0 to 2 follow its own rule.
         */
        override fun isHeaderOrFooter(position: Int): Boolean {
            return if (position > 2) {
                true
            } else {
                super.isHeaderOrFooter(position)
            }
        }

        /**
         * The last position is checked before the else branch, so position 55 is never given the
         * week row type.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> TableViewType.HEADER.id
                1 -> TableViewType.TEXT.id
                2 -> TableViewType.HEADER.id
                itemCount - 1 -> {
                    if (isInitialMode()) {
                        TableViewType.FOOTER.id
                    } else {
                        ROTATION_FOOTER_BUTTON_TYPE
                    }
                }
                else -> ROTATION_ROW_TYPE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder
            if (viewType == ROTATION_ROW_TYPE) {
                val v = parent.inflate(R.layout.edit_rotation_row_cell, false)
                viewHolder = RotationCellHolder(v)
            } else if (viewType == ROTATION_FOOTER_BUTTON_TYPE) {
                val v = parent.inflate(R.layout.edit_rotation_footer_button_cell, false)
                viewHolder = RotationFooterButtonHolder(v)
            } else {
                viewHolder = super.onCreateViewHolder(parent, viewType)
            }
            return viewHolder
        }

        /**
         * The base adapter binds first, then each holder type gets its own text, click handler or
         * day images.
         */
        override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(genericHolder, position)

            val context = genericHolder.itemView.context

            // The tag records the position for the adapter's own onClick, which does nothing.
            if (genericHolder is GroupedTableRecyclerAdapter.BaseHolder) {
                genericHolder.itemView.tag = position
                genericHolder.itemView.setOnClickListener(this)
            }

            // The title cell opens a sheet; on done it stores the new title and calls
            // inputChanged, which also rebinds the grid.
            if (genericHolder is GroupedTableRecyclerAdapter.TextCellHolder) {
                genericHolder.apply {
                    label?.text = context.getString(R.string.Title)
                    value?.text = editTitle
                }
                genericHolder.itemView.setOnClickListener {
                    this@EditRotationActivity.showComposeDialog { dismiss ->
                        TitleSheet(
                            initialTitle = editTitle,
                            onDone = { newTitle ->
                                editTitle = newTitle
                                this@EditRotationActivity.inputChanged()
                            },
                            closeSheet = dismiss,
                        )
                    }
                }
            }
            // This holder only exists in edit mode, so editRotation is set whenever the Delete
            // button can be tapped.
            if (genericHolder is RotationFooterButtonHolder) {
                genericHolder.button!!.text = applicationContext.resources.getString(R.string.Delete)
                genericHolder.button!!.setOnClickListener {
                    val dialog = ConfirmationDialog()
                    dialog.confirmButtonText =
                        applicationContext.resources.getString(R.string.Delete)
                    dialog.callback = object : ConfirmationDialogCallback {
                        override fun onConfirmButtonClick() {
                            // The delete completes before finish is called.
                            runBlocking {
                                rotationRepository.deleteRotation(editRotation!!)
                            }

                            finish()
                            overridePendingTransition(
                                R.anim.activity_slide_out_enter,
                                R.anim.activity_slide_out_exit
                            )
                        }

                        override fun onCloseView() {}
                    }
                    showCard(dialog)
                }
            }
            // Binds one week: seven day buttons plus the row background's border flags, week
            // number and selection index.
            if (genericHolder is RotationCellHolder) {
                // Calculate day in the rotation
                val dayStart = dayIndexStartForPosition(position)

                // Examine each button in the row
                val buttons = arrayOf(
                    genericHolder.button0,
                    genericHolder.button1,
                    genericHolder.button2,
                    genericHolder.button3,
                    genericHolder.button4,
                    genericHolder.button5,
                    genericHolder.button6
                )
                // Button index 0..6 maps to consecutive days, so on position 4 the buttons show
                // days 7 to 13.
                buttons.forEachIndexed { index, button ->
                    val day = dayStart + index
                    setupButton(button, rotationTemplates.get(day), day)
                }

                // Only the first week row draws a top border, and only the last week row at
                // position 54 draws a bottom border.
                if (position == 3) {
                    genericHolder.background.topBorder = true
                } else {
                    genericHolder.background.topBorder = false
                }
                if (position == itemCount - 2) {
                    genericHolder.background.bottomBorder = true
                } else {
                    genericHolder.background.bottomBorder = false
                }
                // Weeks are numbered from 1, since position 3 gives week 1.
                genericHolder.background.weekNumber = position - 2

                // Relative to this row's first day: with rotationDays 10, row 3 gets 9, row 4 gets
                // 2 and later rows go negative.
                val selectionIndex = rotationDays - dayStart - 1

                genericHolder.background.selectionIndex = selectionIndex
            }
        }

        /**
         * Draws a 48dp image of the day's templates onto the button and installs the click handler
         * that applies the selected template or Empty to that day.
         */
        fun setupButton(button: ImageButton, templateIds: List<String>?, day: Int) {
            // Blocks during binding while the templates for the day are fetched; a day without an
            // entry draws an empty image.
            val templates = if (templateIds != null) {
                runBlocking { templateRepository.findTemplatesByUuids(templateIds) }
            } else {
                emptyList()
            }
            // Each template is turned into an event domain object so that DetailsImage can draw it
            // like an entry.
            val templateEvents = ArrayList(templates.map {
                EventDummy(EventDummy().toDomain(), it).toDomain()
            })
            val shiftImageStartContext =
                DetailsImage(Objects.requireNonNull<Context>(button.context))
            shiftImageStartContext.shiftMode1 = ViewMode1.symbol
            shiftImageStartContext.shiftMode2 = ViewMode2.none
            shiftImageStartContext.entries = templateEvents
            shiftImageStartContext.showNoteIndicator = false
            shiftImageStartContext.backgroundOnly = false
            shiftImageStartContext.editMode = true
            shiftImageStartContext.outlineColor =
                ViewUtil.getStyledColor(
                    R.attr.lineColorSymbolOutline,
                    context!!
                )
            // The image is 48dp square and centered without scaling; the button background is
            // cleared so only the image shows.
            val sizeDefault = button.context.viewUtil().dpToPx(48)
            val startImage = shiftImageStartContext.createImage(Size(sizeDefault, sizeDefault))
            button.scaleType = ImageView.ScaleType.CENTER
            button.setImageDrawable(BitmapDrawable(button.context.resources, startImage))
            button.background = null
            // Acts only when something is selected in the template list: indices below
            // allTemplates.size pick a template, and the index equal to it is Empty.
            button.setOnClickListener {
                // Which template is selected?

                val templateListAdapter: RotationTemplateViewAdapter =
                    templateList.adapter as RotationTemplateViewAdapter
                var selectedIndex = templateListAdapter.templateItemSelectedIndex
                // With nothing selected (-1), the tap changes no state and only rebinds the grid.
                if (selectedIndex > -1) {
                    // Add or update the existing day

                    // Adjust the rotationDays based on the selected button
                    // Add days if change is beyond the last day
                    // Remove days if change is before or at the last day. And if
                    // the change removed all template events, iterate until we find the new last day

                    val isLastButton: Boolean = rotationTemplates[rotationDays - 1] == null

                    // For an existing day this is the same list instance stored in the map, so the
                    // add, clear and remove calls below edit rotationTemplates in place.
                    val buttonTemplateIds: MutableList<String> =
                        rotationTemplates[day] ?: mutableListOf()

                    run {
                        // The run block lets the multi-template case return@run early and skip the
                        // day count adjustments below.
                        if (selectedIndex < templateListAdapter.allTemplates.size) {
                            // Shift is selected from the list. Store the ID in the rotation
                            val templateUpdate: Template = templateListAdapter.allTemplates[selectedIndex]

                            // This day may already have shifts configured

                            if (buttonTemplateIds.contains(templateUpdate.uuid)) {
                                // Has event. Replace or delete

                                if (rotationTemplates[day] != null && rotationTemplates[day]!!.size > 1) {
                                    // There are more than one event. Delete the event
                                    // in this button and don't touch the number of shift days

                                    // Clear the list and add only the selected event
                                    buttonTemplateIds.clear()
                                    // Tapping a template that a multi-template day already holds
                                    // collapses the day to that single template; rotationDays is
                                    // unchanged.
                                    buttonTemplateIds.add(templateUpdate.uuid)
                                    rotationTemplates[day] = buttonTemplateIds

                                    return@run
                                }

                                // The day's only template was tapped again, so the day is removed.
                                // If the former last day held templates, rotationDays shrinks to
                                // the highest remaining day + 1: with days {2, 9} and rotationDays
                                // 10, tapping day 9 leaves rotationDays 3.
                                buttonTemplateIds.remove(templateUpdate.uuid)
                                rotationTemplates.remove(day)

                                if (!isLastButton) {
                                    if (rotationTemplates.keys.isEmpty()) {
                                        rotationDays = 0
                                    } else {
                                        rotationDays = rotationTemplates.keys.sorted().last() + 1
                                    }
                                }
                            } else {
                                // Does not have event. Add one

                                // Event is not there. Add
                                buttonTemplateIds.add(templateUpdate.uuid)
                                // Adds the template to the day, creating its entry if needed;
                                // tapping day 9 when rotationDays is 0 extends it to 10, while a
                                // tap inside the range leaves the length alone.
                                rotationTemplates[day] = buttonTemplateIds

                                // Update the rotation count, if necessary
                                if (rotationDays <= day + 1) {
                                    rotationDays = day + 1
                                }
                            }
                        } else {
                            // Empty is selected from the list. Remove the event

                            if (rotationDays < day + 1) {
                                // Empty beyond the end extends the rotation with blank days:
                                // rotationDays 3 and a tap on day 6 give 7.
                                rotationDays = day + 1
                            } else {
                                // -1 when no day has templates, so lastContentDay + 1 yields a
                                // length of 0.
                                var lastContentDay = -1
                                if (rotationTemplates.keys.size > 0) {
                                    lastContentDay = rotationTemplates.keys.sorted().last()
                                }

                                // A configured day inside the range is cleared, and the length is
                                // trimmed the same way as when a template is toggled off.
                                if (rotationTemplates[day] != null) {
                                    buttonTemplateIds.clear()

                                    rotationTemplates.remove(day)
                                    if (!isLastButton) {
                                        if (rotationTemplates.keys.isEmpty()) {
                                            rotationDays = 0
                                        } else {
                                            rotationDays =
                                                rotationTemplates.keys.sorted().last() + 1
                                        }
                                    }
                                } else {
                                    // Empty on an already blank day trims the length: on the last
                                    // day it shrinks to just past the last configured day, and
                                    // past all configured days it ends at this day, so
                                    // rotationDays 10 with content only on day 2 becomes 6 after a
                                    // tap on day 5.
                                    if (rotationDays == day + 1) {
                                        rotationDays = lastContentDay + 1
                                    } else if (lastContentDay < day) {
                                        rotationDays = day + 1
                                    }
                                }
                            }
                            // Remove all entries for this day
                            rotationTemplates.remove(day)
                        }
                    }
                    // Updates the save button and subheadline; the grid is then rebound below so
                    // every row reflects the new rotationDays.
                    inputChanged(animated = true)
                    // Mark input as changed and invalid/valid
                }

                editRotationList.adapter?.notifyDataSetChanged()
            }
        }

        /**
         * Fixed at 56 positions: 3 leading cells, 52 week rows and 1 footer, covering days 0 to
         * 363.
         */
        override fun getItemCount(): Int {
            return 7 * 8
        }

        override fun onClick(v: View) {

        }
    }

    /**
     * The button is nullable because it is looked up by id; binding dereferences it with !!.
     */
    class RotationFooterButtonHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val button: Button? = view.findViewById(R.id.edit_rotation_footer_button)
    }

    /**
     * One week row: seven day buttons in order plus the background view that draws borders, week
     * number and selection.
     */
    class RotationCellHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val button0: ImageButton = view.findViewById(R.id.edit_rotation_row_button_0)
        val button1: ImageButton = view.findViewById(R.id.edit_rotation_row_button_1)
        val button2: ImageButton = view.findViewById(R.id.edit_rotation_row_button_2)
        val button3: ImageButton = view.findViewById(R.id.edit_rotation_row_button_3)
        val button4: ImageButton = view.findViewById(R.id.edit_rotation_row_button_4)
        val button5: ImageButton = view.findViewById(R.id.edit_rotation_row_button_5)
        val button6: ImageButton = view.findViewById(R.id.edit_rotation_row_button_6)
        val background: RotaionRowBackgroundView =
            view.findViewById(R.id.edit_rotation_row_background)
    }

    /**
     * Shows every non-deleted template followed by an "Empty" cell and a "New shift" cell, and
     * tracks which one is selected for the grid's day buttons.
     */
    inner class RotationTemplateViewAdapter(context: Context) :
        RecyclerView.Adapter<RotationTemplateViewHolder>() {
        /**
         * Captured from the RecyclerView in onCreateViewHolder and used to spread the cells across
         * its width.
         */
        private var parentWidth = 0
        /**
         * Set before EditTemplateActivity opens, so that the next template emission selects the
         * last item instead of just redrawing.
         */
        var scrollToNewItem = false
        var allTemplates: List<Template> = emptyList()

        /**
         * -1 for none, 0 until allTemplates.size for a template, and allTemplates.size for Empty.
         */
        var templateItemSelectedIndex: Int = -1 // Nothing is selected
            private set

        var scrollToFirst: Boolean = true
        private var templateObserverJob: Job? = null

        /**
         * Collects templates while the activity is at least STARTED. The first emission selects
         * index 0 if any template exists, a pending new-shift return selects the last index, and
         * any other emission only redraws.
         */
        init {
            // Listen for template updates
            templateObserverJob = lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    templateRepository.observeTemplatesNotDeleted(false)
                        .collectLatest {
                            allTemplates = it
                            if (scrollToFirst) {
                                // Select the first
                                if (allTemplates.count() > 0) {
                                    // updateTemplateSelection toggles, so this selects index 0
                                    // only because nothing has been selected before the first
                                    // emission.
                                    updateTemplateSelection(0)
                                }
                                scrollToFirst = false
                            } else if (scrollToNewItem) {
                                // Select the item
                                updateTemplateSelection(allTemplates.count() - 1)
                                // Restore default behavior
                                scrollToNewItem = false
                            } else {
                                notifyDataSetChanged()
                            }
                        }
                }
            }
        }

        /**
         * Cancels the collector and drops the templates; onDestroy triggers this by clearing the
         * adapter.
         */
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)

            // Stop Job when adapter is detached
            templateObserverJob?.cancel()
            templateObserverJob = null
            allTemplates = emptyList()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): RotationTemplateViewHolder {
            parentWidth = parent.width
            val v = parent.inflate(R.layout.edit_rotation_template_cell, false)
            return RotationTemplateViewHolder(v)
        }

        /**
         * Two extra cells follow the templates: position allTemplates.size is Empty and the one
         * after it is New shift.
         */
        override fun getItemCount(): Int {
            return allTemplates.count() + 2
        }

        /**
         * Toggles the selection and redraws every cell so the old and new selection styles both
         * update.
         */
        fun updateTemplateSelection(index: Int) {
            updateTemplateSelectionIndex(index)
            notifyDataSetChanged()
        }

        /**
         * Choosing the selected index again clears the selection to -1.
         */
        fun updateTemplateSelectionIndex(index: Int) {
            if (templateItemSelectedIndex == index) {
                // Unselected
                templateItemSelectedIndex = -1
            } else {
                // Selected
                templateItemSelectedIndex = index
            }
        }

        /**
         * Resets the label font and color first, because recycled holders may still carry the
         * selected style.
         */
        override fun onBindViewHolder(holder: RotationTemplateViewHolder, position: Int) {
            val context = holder.label.context

            var allPadding = context.resources.getDimension(R.dimen.edit_view_list_padding).toInt()
            allPadding = allPadding * 2

            // Cells fill the padded width evenly but never shrink below 80dp: with a width of
            // 1080, a padding of 24 (48 in total) and 5 cells, each is at least 206 pixels.
            holder.itemView.minimumWidth = max(
                a = context.viewUtil().dpToPx(80f),
                b = (parentWidth - allPadding) / itemCount
            )

            holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
            holder.label.setTextColor(
                ViewUtil.getStyledColor(
                    R.attr.textColorSecondary,
                    context
                )
            )

            // Positions are checked against allTemplates.size before indexing, so the two trailing
            // cells never read from allTemplates.
            val isNewShift = position == allTemplates.size + 1
            val isEmpty = position == allTemplates.size

            if (isNewShift || isEmpty) {
                // Paint the "Add" / "Empty" cells
                var drawColorId = R.attr.textColorSecondary
                // Placeholder only; one of the branches below always replaces it.
                var drawable: Drawable = ColorDrawable()
                var labelText = ""

                // The drawable is tinted with drawColorId below, which is the selection color only
                // when Empty is the current selection.
                if (isNewShift) {
                    drawable = context.getDrawable(R.drawable.icon_add_small_gray)!!

                    labelText = context.getString(R.string.new_shift)
                } else if (isEmpty) {
                    drawable = context.getDrawable(R.drawable.edit_empty)!!
                    labelText = context.getString(R.string.Empty)

                    // Handle click
                    holder.itemView.setOnClickListener { }
                    if (templateItemSelectedIndex == allTemplates.size) {
                        holder.label.setTextColor(
                            ViewUtil.getStyledColor(
                                R.attr.selectionColor,
                                context
                            )
                        )
                        holder.image.setImageDrawable(
                            context.getDrawable(R.drawable.edit_selected_background)
                        )
                        holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)

                        // Change draw color
                        drawColorId = R.attr.selectionColor
                    }
                }

                val drawColor = ViewUtil.getStyledColor(drawColorId, context)
                drawable.setColorFilter(drawColor, PorterDuff.Mode.SRC_IN) // Set color

                holder.label.text = labelText
                holder.image.setImageDrawable(drawable)
                // The separator line is hidden on the first cell only.
                holder.line.visibility = if (position == 0) View.GONE else View.VISIBLE
                holder.pointView.visibility = View.GONE

                // Handle click
                holder.itemView.setOnClickListener {
                    // New shift opens the template editor; when it returns, the collector selects
                    // the last template because scrollToNewItem is set.
                    if (isNewShift) {
                        scrollToNewItem = true
                        val intent = Intent(
                            applicationContext, EditTemplateActivity::class.java
                        )
                        this@EditRotationActivity.startActivity(intent)
                        this@EditRotationActivity.overridePendingTransition(
                            R.anim.activity_slide_in_enter,
                            R.anim.activity_slide_in_exit
                        )
                    } else if (isEmpty) {
                        // Update empty template selection
                        updateTemplateSelection(allTemplates.size)
                    }
                }
                return
            }
            // Template cells show the title and a point view of the template, and are highlighted
            // when they are the current selection.
            val eventAtIndex = allTemplates[position]

            holder.label.text = eventAtIndex.title
            holder.pointView.setup(eventAtIndex)
            holder.line.visibility = if (position == 0) View.GONE else View.VISIBLE
            holder.pointView.visibility = View.VISIBLE

            // Only the selected cell gets the selection background and medium font; the others
            // have their image cleared.
            if (templateItemSelectedIndex == position) {
                holder.label.setTextColor(
                    ViewUtil.getStyledColor(
                        R.attr.selectionColor,
                        context
                    )
                )
                holder.image.setImageDrawable(
                    context.getDrawable(R.drawable.edit_selected_background)
                )
                holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
            } else {
                holder.label.setTextColor(
                    ViewUtil.getStyledColor(
                        R.attr.textColorSecondary,
                        context
                    )
                )
                holder.image.setImageDrawable(null)
            }

            // Handle click
            holder.itemView.setOnClickListener { updateTemplateSelection(position) }
        }
    }

    /**
     * Looks up the label, point view, selection image and separator line of one template cell.
     */
    open class RotationTemplateViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.edit_rotation_template_label)
        val pointView: PointView = view.findViewById(R.id.edit_rotation_template_point)
        val image: ImageView = view.findViewById(R.id.edit_rotation_template_image)
        val line: View = view.findViewById(R.id.edit_rotation_template_line)
    }

    // Adds padding to only start and end of list
    class RotationTemplateItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * The offsets apply at whatever time the decoration runs, so the first cell gets start
         * padding and the last cell, currently New shift, gets end padding.
         */
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            val context = view.context
            val itemPosition = parent.getChildAdapterPosition(view)

            val padding = context.resources.getDimension(R.dimen.edit_view_list_padding).toInt()

            if (itemPosition == 0) {
                outRect.left = padding
            }

            val adapter = parent.adapter
            // Throws IllegalStateException if the list has no adapter when offsets are computed.
            checkNotNull(adapter)

            if (itemPosition == adapter.itemCount - 1) {
                outRect.right = padding
            }
        }
    }
}
