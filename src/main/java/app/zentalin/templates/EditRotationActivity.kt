/*
 * Edits a template rotation, which maps zero-based day indices to lists of template uuids and has
 * a day count, or creates a new one. onCreate either copies an existing rotation named by the
 * "uuid" extra into rotationTemplates, rotationDays and editTitle, or picks an unused default
 * title. Once the horizontal template list has been laid out, it attaches both adapters. The user
 * selects a template (or Empty) in RotationTemplateViewAdapter, and tapping a day button in
 * EditRotationAdapter applies that selection to the working map and day count. inputChanged then
 * compares the working state with the stored rotation to show or hide the done button, and
 * onDonePressed writes the map back through the database.
 */
package app.zentalin.templates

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.BaseActivity
import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.EditTemplateActivity
import app.zentalin.R
import app.zentalin.inflate
import app.zentalin.db.Database
import app.zentalin.db.EventDummy
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Template
import app.zentalin.db.TemplateRotation
import app.zentalin.db.TemplateRotationDayDummy
import app.zentalin.util.Preferences
import app.zentalin.util.ViewUtil
import app.zentalin.util.viewUtil
import app.zentalin.view.DetailsImage
import app.zentalin.view.GroupedTableRecyclerAdapter
import app.zentalin.view.PointView
import app.zentalin.view.RotaionRowBackgroundView
import app.zentalin.view.TableMaxWidthMarginItemDecoration
import app.zentalin.view.TableViewType
import app.zentalin.view.ViewMode1
import app.zentalin.view.ViewMode2

class EditRotationActivity : BaseActivity() {

    /**
     * View type ids for week rows and the delete footer. If either equaled a TableViewType id,
     * onCreateViewHolder would claim that type before the base adapter sees it.
     */
    val ROTATION_ROW_TYPE = 99
    val ROTATION_FOOTER_BUTTON_TYPE = 98

    lateinit var database: Database
    lateinit var templateList: RecyclerView

    lateinit var editRotationList: RecyclerView

    /**
     * Null means a new rotation (see isInitialMode). It is only assigned in onCreate.
     */
    var editTemplateRotation : TemplateRotation? = null
        private set
    /**
     * Working copy keyed by zero-based day index. The tap handler in setupButton removes a day's
     * key rather than leaving an empty list, so inputChanged can compare sizes against the stored
     * days.
     */
    val rotationTemplates = mutableMapOf<Int, MutableList<String>>()
    /**
     * Length of the rotation in days. Taps past the end extend it, and clearing the last filled
     * day can shrink it to the highest remaining key + 1.
     */
    var rotationDays = 0
    var editTitle : String = ""
        private set

    override fun onDonePressed() {
        // An alpha of 0 means the footer button is hidden, so a done event then does nothing.
        // isFinishing stops a second save after finish() was already called.
        if (footerDoneButton().alpha == 0f)
            return

        if (isFinishing)
            return

        // A blank title or a day count of 0 leaves the activity open without saving.
        if (isInputValid()) {
            val updatededRotationTemplates = ArrayList<TemplateRotationDayDummy>()

            // Each day's list is copied into a new ArrayList for the dummy. The order follows the
            // map's insertion order (mutableMapOf keeps it), not day order.
            rotationTemplates.keys.forEach {
                val templateRotationDayDummy = TemplateRotationDayDummy()
                templateRotationDayDummy.setDayDummy(it)
                templateRotationDayDummy.setTemplateIdsDummy(rotationTemplates[it]!!.toTypedArray().toCollection(ArrayList()))
                updatededRotationTemplates.add(templateRotationDayDummy)
            }

            // With no stored rotation this creates one; otherwise it overwrites the stored one.
            if (isInitialMode()) {
                database.createTemplateRotation(editTitle, updatededRotationTemplates, rotationDays)
            } else {
                database.updateTemplateRotation(editTemplateRotation!!, editTitle, updatededRotationTemplates, rotationDays)
            }

            finish()
            overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_exit)
        }
    }

    fun isInitialMode(): Boolean {
        return editTemplateRotation == null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        database = RealmDatabase(applicationContext)

        setContentView(R.layout.edit_rotation_view)

        // The presence of this extra is what selects edit mode.
        val rotationUuid = intent.getStringExtra("uuid")

        if (rotationUuid != null) {
            // The uuid must name a rotation with a title and a day count, since each of these is
            // unwrapped with !!.
            editTemplateRotation = database.findTemplateRotationByUuid(rotationUuid, false)
            editTitle = editTemplateRotation!!.title()!!
            rotationDays = editTemplateRotation!!.days()!!

            // Each day's ids are copied into a fresh list, so tap edits never touch the stored
            // rotation that inputChanged compares against.
            editTemplateRotation!!.templateDays().forEach { templateRotationDay ->
                rotationTemplates[templateRotationDay.day()!!] =
                    templateRotationDay.templateIds().toCollection(ArrayList())
            }
        } else {
            // generate a default title that no other rotation uses yet

            val rotationNames = database.findRotationNames()

            // Example: if "rota_i" formatted with 1 and with 2 already exists as a name, index
            // reaches 3 and that formatted string becomes the title.
            var index = 0
            do {
                editTitle = applicationContext.getString(R.string.rota_i, ++index)
            } while (rotationNames.firstOrNull { it == editTitle } != null)
        }

        editRotationList = findViewById(R.id.edit_rotaiton_list)
        editRotationList.addItemDecoration(TableMaxWidthMarginItemDecoration())
        editRotationList.layoutManager = LinearLayoutManager(this)

        templateList = findViewById(R.id.edit_rotaiton_templates)
        templateList.addItemDecoration(RotationTemplateItemDecoration())
        templateList.layoutManager =
            LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)

        val view = templateList

        // The adapters are attached only after templateList has a nonzero measured size, because
        // RotationTemplateViewAdapter reads parent.width when it creates cells. The listener
        // removes itself first, so each adapter is created once.
        if (view.viewTreeObserver.isAlive) {
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        templateList.adapter = RotationTemplateViewAdapter(applicationContext)
                        editRotationList.adapter = EditRotationAdapter()
                    }
                }
            })
        }

        // For a new rotation the default title is non-blank, so this initial check already counts
        // as a change and posts showing the done button.
        updateSubHeadline()
        inputChanged(false)

        // setup tutorial video
        val tutorialFrame = findViewById<View>(R.id.edit_rotaiton_tutorial_frame)
        // The empty listener keeps taps on the tutorial frame from reaching the views behind it.
        tutorialFrame.setOnClickListener { }

        val tutorialVideoButton = findViewById<ViewGroup>(R.id.edit_rotaiton_tutorial_button)
        tutorialVideoButton.setOnClickListener {
            // This hands the URL to whatever app handles ACTION_VIEW.
            val url = "https://help.example/rotation-tutorial.mp4"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }

        val tutorialCloseButton = findViewById<ImageButton>(R.id.edit_rotaiton_tutorial_close)
        tutorialCloseButton.setOnClickListener {

            // Moves the frame back down by 44dp, reversing the -44dp slide-in below.
            val anim = ObjectAnimator.ofFloat(tutorialFrame, "translationY", viewUtil().dpToPx(44).toFloat())
            anim.duration = 450
            anim.interpolator = AccelerateInterpolator()
            anim.start()
        }

        // The tutorial slides in after an 800ms delay only when no rotation exists yet and the
        // skip preference is false.
        if (database.findRotationNames().size == 0 && Preferences.get(applicationContext).skipTutorialVideo == false) {
            val anim = ObjectAnimator.ofFloat(tutorialFrame, "translationY", viewUtil().dpToPx(-44).toFloat())
            anim.duration = 450
            anim.startDelay = 800
            anim.interpolator = DecelerateInterpolator()
            anim.start()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Rebinds all rows so the day images and borders are rebuilt for the new configuration.
        editRotationList.adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching the adapter runs its onDetachedFromRecyclerView, which releases the adapter's
        // own database. The activity's database is closed separately right after.
        templateList.adapter = null

        database.close()
    }

    override fun onBackPressed() {

        // A visible done button means there are unsaved changes. If no card is open, the user is
        // asked to confirm discarding; if a card is open, back only closes that card.
        if (isFooterPositiveButtonVisible()) {
            if (cardStack.isEmpty()) {
                val confirmation = ConfirmationDialog()
                confirmation.setConfirmButtonText(applicationContext.getString(R.string.discard_changes))
                confirmation.callback = object : ConfirmationDialogCallback {
                    override fun onConfirmButtonClick() {
                        finish()
                        overridePendingTransition(
                            R.anim.activity_slide_out_enter,
                            R.anim.activity_slide_out_exit
                        )
                    }

                    override fun onCloseView() {
                    }
                }
                showCard(confirmation)
            } else {
                hideCard()
            }
        } else {
            super.onBackPressed()

            overridePendingTransition(
                R.anim.activity_slide_out_enter,
                R.anim.activity_slide_out_exit
            )
        }
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.new_rotation)
    }

    override fun subHeadline(): String {
        // Example: with rotationDays 14 this gives "14" followed by the Days string.
        return "$rotationDays ${applicationContext.getString(R.string.Days)}"
    }

    /**
     * Besides the animated footer update, this rebinds the list so the title row and day rows show
     * the new state.
     */
    fun inputChanged() {
        inputChanged(true)

        editRotationList.adapter?.notifyDataSetChanged()
    }

    fun isInputValid() : Boolean {
        return !editTitle.isBlank() && rotationDays> 0
    }

    fun hasValidTitle() : Boolean {
        return !editTitle.isBlank()
    }

    /**
     * Decides whether the working state differs from the stored rotation (or, for a new rotation,
     * whether anything was entered). It then sets the done button's enabled state from
     * isInputValid and shows or hides the button only when its visibility must flip.
     */
    fun inputChanged(animated : Boolean) {
        var inputChanges : Boolean

        val rotation = editTemplateRotation

        if (rotation == null) {
            // For a new rotation, any non-blank title or nonzero day count counts as a change.
            inputChanges = hasValidTitle() || rotationDays > 0
        } else {
            inputChanges = editTitle != rotation.title()
            inputChanges = inputChanges || rotationDays != rotation.days()

            val days = rotation.templateDays()
            // A different number of filled days is a change. Otherwise each stored day's ids are
            // compared with equals against the working list, and a day whose key is missing from
            // rotationTemplates compares null against the stored ids.
            if (days.size != rotationTemplates.size) {
                inputChanges = true
            } else {
                for (day in days) {
                    val dayIndex = day.day()!!
                    val templateIds = day.templateIds()

                    if (rotationTemplates[dayIndex] != templateIds)
                        inputChanges = true
                }
            }
        }

        val buttonVisible = isFooterPositiveButtonVisible()

        if (isInputValid())
            updateFooterPositiveButtonEnabled(true)
        else
            updateFooterPositiveButtonEnabled(false)

        // The button is shown when hidden with changes and hidden when visible without them. Both
        // paths act after 200ms, and the animated flag only chooses whether the show or hide
        // animates.
        if ((!buttonVisible && inputChanges) || (buttonVisible && !inputChanges)) {
            if (animated) {
                if (!inputChanges) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        hideFooterPositive(true)
                    }, 200)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        showFooterPositive(true)
                    }, 200)
                }
            }
            else {
                if (!inputChanges) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        hideFooterPositive(false)
                    }, 200)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        showFooterPositive(false)
                    }, 200)
                }
            }
        }

        updateSubHeadline()
    }

    /**
     * Receives the edited title. The no-argument inputChanged also rebinds the title row.
     */
    override fun onTitleActivityResult(title : String) {
        editTitle = title

        inputChanged()
    }

    /**
     * Positions 0–2 are header, title and header, so position 3 is the first week. Example:
     * position 5 gives (5-3)*7 = 14, so that row's buttons cover days 14–20.
     */
    fun dayIndexStartForPosition(position: Int) : Int {
        return (position - 3) * 7
    }

    inner class EditRotationAdapter : GroupedTableRecyclerAdapter(ViewUtil.idTableDiff()), View.OnClickListener {

        override fun isHeaderOrFooter(i: Int): Boolean {
            // Every position after the title section is reported to the base class as header or
            // footer. The base class still decides for positions 0–2.
            if (i > 2)
                return true
            return super.isHeaderOrFooter(i)
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
            if (i == ROTATION_ROW_TYPE) {
                val view = parent.inflate(R.layout.edit_rotation_row_cell, false)
                return RotationCellHolder(view)
            } else if (i == ROTATION_FOOTER_BUTTON_TYPE) {
                val view = parent.inflate(R.layout.edit_rotation_footer_button_cell, false)
                return RotationFooterButtonHolder(view)
            }

            return super.onCreateViewHolder(parent, i)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)

            val context = holder.itemView.context

            if (holder is BaseHolder) {
                holder.itemView.tag = position
                holder.itemView.setOnClickListener(this)
            }

            // The title row replaces the generic click listener set just above and opens the title
            // editor with the current title.
            if (holder is TextCellHolder) {
                holder.label?.text = context.getString(R.string.Title)
                holder.value?.text = this@EditRotationActivity.editTitle

                holder.itemView.setOnClickListener {
                    startTitleActivity(this@EditRotationActivity.editTitle)
                }
            }

            // This row type only exists outside initial mode (see getItemViewType), so
            // editTemplateRotation is non-null when delete is confirmed.
            if (holder is RotationFooterButtonHolder) {

                holder.button.setText(applicationContext.resources.getString(R.string.Delete))

                holder.button.setOnClickListener {
                    val confirmation = ConfirmationDialog()
                    confirmation.setConfirmButtonText(applicationContext.resources.getString(R.string.Delete))
                    confirmation.callback = object : ConfirmationDialogCallback {
                        override fun onConfirmButtonClick() {
                            database.deleteTemplateRotation(editTemplateRotation!!)
                            finish()
                            overridePendingTransition(
                                R.anim.activity_slide_out_enter,
                                R.anim.activity_slide_out_exit
                            )
                        }

                        override fun onCloseView() {
                        }
                    }
                    showCard(confirmation)
                }
            }

            if (holder is RotationCellHolder) {

                val dayIndex = dayIndexStartForPosition(position)
                // The seven buttons show days dayIndex to dayIndex+6. A day without a key passes
                // null and renders with no entries.
                val weekRowButtons = arrayOf(holder.button0, holder.button1, holder.button2, holder.button3, holder.button4, holder.button5, holder.button6)
                weekRowButtons.forEachIndexed { index, button ->
                    setupButton(button, this@EditRotationActivity.rotationTemplates[index + dayIndex], index + dayIndex)
                }

                // Only the first week row gets a top border, and only the row just before the
                // footer (itemCount-2) gets a bottom border.
                if (position == 3)
                    holder.background.setTopBorder(true)
                else
                    holder.background.setTopBorder(false)

                if (position == this.getItemCount() - 2)
                    holder.background.setBottomBorder(true)
                else
                    holder.background.setBottomBorder(false)

                // Week numbers start at 1 for position 3.
                holder.background.setWeekNumber(position - 2)

                // Selections
                val selectedElement = this@EditRotationActivity.rotationDays - ((position - 3)*7) - 1

                holder.background.setSelectionIndex(selectedElement)
            }
        }

        /**
         * Renders the day's templates into a 48dp bitmap for the button and installs the tap
         * handler. The handler applies the selected template, or the Empty choice, to that day and
         * adjusts rotationDays.
         */
        fun setupButton(button: ImageButton, dayTemplates : MutableList<String>?, day : Int) {

            val outlineColor = ViewUtil.getStyledColor(R.attr.lineColorSymbolOutline, context!!)

            val daySetup = ArrayList<EventDummy>()

            // sample entry, not added to the rendered entries
            val abbr = "i_moon"
            val color = "#ff0000"

            val title = "Morning"
            val eventDummy = EventDummy()
            eventDummy.setAbbreviationDummy(abbr)
            eventDummy.setColorDummy(color)
            eventDummy.setTitleDummy(title)

            if (dayTemplates != null) {
                // The uuids are resolved to templates through the database, and entries are
                // rendered in the order they are returned.
                val templates = database.findTemplatesByUuid(dayTemplates)

                templates.forEach { template ->
                    val eventDummy = EventDummy()
                    daySetup.add(EventDummy(eventDummy, template))
                }
            }

            val viewRenderer = DetailsImage(button.context)
            viewRenderer.setShiftMode1(ViewMode1.symbol)
            viewRenderer.setShiftMode2(ViewMode2.none)

            viewRenderer.setEntries(daySetup)
            viewRenderer.setShowNoteIndicator(false)
            viewRenderer.setBackgroundOnly(false)
            viewRenderer.setEditMode(true)
            viewRenderer.setOutlineColor(outlineColor)

            // The bitmap is a 48dp square, and CENTER scale type draws it without scaling.
            val imageSize = viewUtil(button.context).dpToPx(48)
            val imageSizePx = Size(imageSize, imageSize)
            val bitmap = viewRenderer.createImage(imageSizePx)

            button.scaleType = ImageView.ScaleType.CENTER
            button.setImageDrawable(BitmapDrawable(button.context.resources, bitmap))
            button.background = null

            button.setOnClickListener {
                val templateAdapter = templateList.adapter as RotationTemplateViewAdapter

                val selectedIndex = templateAdapter.getTemplateItemSelectedIndex()

                // With nothing selected (-1) the tap changes no data, though the list is still
                // rebound below.
                if (selectedIndex > -1) {

                    // True when the current last day (rotationDays-1) has no entry, meaning the
                    // rotation already ends in empty days. Removing an entry then keeps
                    // rotationDays. Example: rotationDays 10 with no key 9 stays 10.
                    var preventReduceDayCount = false

                    if (rotationTemplates[rotationDays - 1] == null)
                        preventReduceDayCount = true

                    val days = rotationTemplates[day] ?: mutableListOf()

                    // An index below allTemplates.size is a real template; index == size is the
                    // Empty item.
                    if (templateAdapter.getTemplateItemSelectedIndex() < templateAdapter.getAllTemplates().size) {
                        val template = templateAdapter.getAllTemplates()[templateAdapter.getTemplateItemSelectedIndex()]

                        // Tapping a template that is already on the day reduces a multi-template
                        // day to just that template. If it was the only one, the day is cleared
                        // and, unless prevented, rotationDays becomes the highest remaining key +
                        // 1 or 0. Example: keys {0,3,6} with rotationDays 7, clearing day 6 gives
                        // 4.
                        if (days.contains(template.uuid())) {
                            if (rotationTemplates[day] != null && rotationTemplates[day]!!.size > 1) {
                                days.clear()
                                days.add(template.uuid())
                                rotationTemplates[day] = days
                            } else {
                                days.remove(template.uuid())
                                rotationTemplates.remove(day)

                                if (preventReduceDayCount == false) {
                                    if (rotationTemplates.keys.isEmpty())
                                        rotationDays = 0
                                    else
                                        rotationDays = rotationTemplates.keys.sorted().last() + 1
                                }
                            }
                        } else {
                            // The template is appended to the day, and the rotation grows to cover
                            // the day if needed. Example: rotationDays 5, tapping day 12 gives 13.
                            days.add(template.uuid())
                            rotationTemplates[day] = days

                            if (rotationDays <= day + 1) {
                                rotationDays = day + 1
                            }
                        }
                    } else {
                        // With Empty selected, tapping past the end extends the rotation with
                        // empty trailing days. Example: rotationDays 7, tapping day 9 gives 10.
                        if (rotationDays < day + 1) {
                            rotationDays = day + 1
                        } else {
                            // This is the highest filled day, or -1 when none is filled.
                            var sortedDays = -1
                            if (rotationTemplates.keys.isNotEmpty())
                                sortedDays = rotationTemplates.keys.sorted().last()

                            // A filled day inside the range is cleared, and the count is
                            // recomputed as in the template case.
                            if (rotationTemplates[day] != null) {
                                days.clear()
                                rotationTemplates.remove(day)

                                if (preventReduceDayCount == false) {
                                    if (rotationTemplates.keys.isEmpty())
                                        rotationDays = 0
                                    else
                                        rotationDays = rotationTemplates.keys.sorted().last() + 1
                                }
                            } else {
                                // Tapping the empty current last day shrinks the rotation to the
                                // highest filled day + 1. Example: keys {2} with rotationDays 6,
                                // tapping day 5 gives 3; with no keys it gives 0.
                                if (rotationDays == day+1) {
                                    rotationDays = sortedDays+1
                                } else {
                                    // Here day+1 is below rotationDays, so this shortens the
                                    // rotation to end at the tapped empty day when no later day is
                                    // filled. Example: keys {1} with rotationDays 8, tapping day 4
                                    // gives 5.
                                    if (sortedDays < day)
                                        rotationDays = day+1
                                }
                            }
                        }

                        // The Empty choice always leaves the tapped day without a key.
                        rotationTemplates.remove(day)
                    }

                    inputChanged(true)
                }

                editRotationList.adapter?.notifyDataSetChanged()
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount(): Int {
            // 56 positions: 3 title-section rows, 52 week rows (positions 3–54, days 0–363) and 1
            // footer at position 55.
            return 8 * 7
        }

        override fun getItemViewType(position: Int): Int {
            var viewType = ROTATION_ROW_TYPE

            if (position == 0)
                viewType = TableViewType.HEADER.id
            else if (position == 1)
                viewType = TableViewType.TEXT.id
            else if (position == 2)
                viewType = TableViewType.HEADER.id
            else if (position == itemCount - 1) {
                // New rotations end with a plain footer; existing ones end with the delete button
                // row.
                viewType = if (isInitialMode()) {
                    TableViewType.FOOTER.id
                } else {
                    ROTATION_FOOTER_BUTTON_TYPE
                }
            }

            return viewType
        }

        override fun onClick(view: View?) {
        }
    }

    open class RotationTemplateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.edit_rotation_template_label)
        val pointView: PointView = view.findViewById(R.id.edit_rotation_template_point)
        val image: ImageView = view.findViewById(R.id.edit_rotation_template_image)
        val line: View = view.findViewById(R.id.edit_rotation_template_line)
    }

    /**
     * Lists all templates, then an Empty item at index allTemplates.size and an add item at
     * size+1. The selection index is -1 for none, 0 to size-1 for a template, and size for Empty.
     * It uses its own database instance and observer, released on detach.
     */
    inner class RotationTemplateViewAdapter(context: Context) :
        RecyclerView.Adapter<RotationTemplateViewHolder>() {

        private var parentWidth = 0

        private var allTemplates = listOf<Template>()
        private var templateItemSelectedIndex = -1
        /**
         * The first observer delivery selects template 0 if any exist. scrollToNewItem is set when
         * the add item is tapped, so the next delivery selects the last template in the list.
         */
        private var scrollToFirst = true
        private var scrollToNewItem = false

        private val database = RealmDatabase(context)

        fun getAllTemplates() : List<Template> {
            return allTemplates
        }
        fun getTemplateItemSelectedIndex() : Int {
            return templateItemSelectedIndex
        }

        /**
         * Every delivery replaces allTemplates. updateTemplateSelection toggles, so if the last
         * index was already selected, returning from a new template clears the selection instead.
         */
        private val templateObserver = database.registerTemplatesObserver(false, true) {

            allTemplates = it

            // on first load -> select the first template
            if (scrollToFirst) {
                if (it.isNotEmpty())
                    updateTemplateSelection(0)

                scrollToFirst = false
            } else {
                if (scrollToNewItem) {
                    updateTemplateSelection(it.size-1)

                    scrollToNewItem = false
                } else {
                    this.notifyDataSetChanged()
                }
            }
        }

        /**
         * This removes the observer from this adapter's own database and closes that database. It
         * runs when onDestroy sets the adapter to null.
         */
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)

            database.removeObserver(templateObserver)
            database.close()

            allTemplates = listOf()
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): RotationTemplateViewHolder {
            // The width is read here, which is why the adapter is attached only after templateList
            // has a nonzero size.
            parentWidth = parent.width
            val view = parent.inflate(R.layout.edit_rotation_template_cell, false)

            return RotationTemplateViewHolder(view)
        }

        override fun getItemCount(): Int {
            return allTemplates.size + 2
        }

        override fun onBindViewHolder(holder: RotationTemplateViewHolder, position: Int) {
            val context = holder.label.context!!

            val padding = context.resources.getDimension(R.dimen.edit_view_list_padding).toInt() * 2
            // Cells share the width evenly but never go below 80dp. Example: parent 1080px with
            // 2×40px padding and 5 items gives 1000/5 = 200px, unless 80dp is larger.
            holder.itemView.minimumWidth = maxOf(viewUtil(context).dpToPx(80f), ( this.parentWidth - padding)/itemCount)

            // The font and color are reset on every bind, because recycled views may still carry
            // the medium font and selection color of a selected item.
            holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
            holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorSecondary, context))

            // The two trailing positions are Empty (size) and add (size+1).
            val isAddItem = position == allTemplates.size + 1
            val isEmptyItem = position == allTemplates.size

            if (isAddItem || isEmptyItem) {
                var selectColor = ViewUtil.getStyledColor(R.attr.textColorSecondary, context)
                var drawableElement : Drawable = ColorDrawable()

                var title = ""

                if (isEmptyItem) {

                    holder.itemView.setOnClickListener {
                    }

                    drawableElement = context.getDrawable(R.drawable.edit_empty)!!
                    title = context.getString(R.string.Empty)

                    // The Empty item is highlighted when it is the selection, and its icon is
                    // tinted with the selection color.
                    if (templateItemSelectedIndex == allTemplates.size) {
                        holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.selectionColor, context))
                        holder.image.setImageDrawable(context.getDrawable(R.drawable.edit_selected_background))
                        holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
                        selectColor = ViewUtil.getStyledColor(R.attr.selectionColor, context)
                    }

                } else if (isAddItem) {
                    drawableElement = context.getDrawable(R.drawable.edit_add)!!
                    title = context.getString(R.string.new_shift)
                }

                // SRC_IN tints the icon's shape in selectColor.
                drawableElement.setColorFilter(selectColor, PorterDuff.Mode.SRC_IN)

                holder.label.text = title
                holder.image.setImageDrawable(drawableElement)
                
                // The divider line is hidden only for the first cell, which is the Empty item when
                // there are no templates.
                holder.line.visibility = if (position==0) View.GONE else View.VISIBLE
                holder.pointView.visibility = View.GONE

                holder.itemView.setOnClickListener {
                    if (isAddItem) {
                        scrollToNewItem = true
                        startActivity(Intent(applicationContext, EditTemplateActivity::class.java))
                        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
                    } else if (isEmptyItem) {
                        updateTemplateSelection(allTemplates.size)
                    }
                }

            } else {
                val templateItem = allTemplates[position]

                holder.label.text = templateItem.title()
                holder.pointView.setColor(templateItem.color())
                holder.pointView.setAbbreviation(templateItem.abbreviation())

                holder.line.visibility = if (position == 0) View.GONE else View.VISIBLE

                holder.pointView.visibility = View.VISIBLE

                // Only the selected template gets the selection background. The others have their
                // image cleared, since recycled views may still show it.
                if (templateItemSelectedIndex == position) {
                    holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.selectionColor, context))
                    holder.image.setImageDrawable(context.getDrawable(R.drawable.edit_selected_background))
                    holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
                } else {
                    holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorSecondary, context))
                    holder.image.setImageDrawable(null)
                }

                holder.itemView.setOnClickListener {
                    updateTemplateSelection(position)
                }
            }
        }

        /**
         * Selecting the already selected index clears the selection to -1. Every cell is then
         * rebound, so the old and new highlights both update.
         */
        fun updateTemplateSelection(newSelectedIndex: Int) {
            updateTemplateSelectionIndex(newSelectedIndex)
            this.notifyDataSetChanged()
        }

        fun updateTemplateSelectionIndex(newSelectedIndex: Int) {
            if (this.templateItemSelectedIndex == newSelectedIndex)
                this.templateItemSelectedIndex = -1
            else
                this.templateItemSelectedIndex = newSelectedIndex
        }

    }
    class RotationCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button0: ImageButton = view.findViewById(R.id.edit_rotation_row_button_0)
        val button1: ImageButton = view.findViewById(R.id.edit_rotation_row_button_1)
        val button2: ImageButton = view.findViewById(R.id.edit_rotation_row_button_2)
        val button3: ImageButton = view.findViewById(R.id.edit_rotation_row_button_3)
        val button4: ImageButton = view.findViewById(R.id.edit_rotation_row_button_4)
        val button5: ImageButton = view.findViewById(R.id.edit_rotation_row_button_5)
        val button6: ImageButton = view.findViewById(R.id.edit_rotation_row_button_6)
        val background: RotaionRowBackgroundView = view.findViewById(R.id.edit_rotation_row_background)
    }

    class RotationFooterButtonHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button: Button = view.findViewById(R.id.edit_rotation_footer_button)
    }

    /**
     * Adds the list padding before the first cell and after the last one. It reads the adapter's
     * item count, so it only applies while an adapter is attached.
     */
    class RotationTemplateItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val paddingDimension =
                view.context.resources.getDimension(R.dimen.edit_view_list_padding).toInt()

            val position = parent.getChildAdapterPosition(view)
            val itemCount = parent.adapter!!.itemCount

            if (position == 0) {
                outRect.left = paddingDimension
            }

            if (position == itemCount - 1) {
                outRect.right = paddingDimension
            }
        }
    }
}
