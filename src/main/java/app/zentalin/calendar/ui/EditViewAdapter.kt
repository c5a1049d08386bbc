/*
 * Shows a horizontal edit strip in one of two layouts, chosen by mulitEditMode: shift templates
 * followed by "new shift" and "rotations" cells, or rotations followed by new, copy, optional
 * paste, delete and back cells. Two coroutines started in init collect the template and rotation
 * repositories, replace the lists and rebind every cell, and stop when the adapter is detached.
 * onBindViewHolder maps each position to its cell kind from the list size and whether a paste item
 * exists, so getItemCount, the position arithmetic and updatePasteItem must agree. Clicks move a
 * selection index for the active mode, rebind the old and new cells, and report the chosen
 * template, times or rotation to the EditViewItemListener.
 */
package app.zentalin.calendar.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.calendar.domain.models.Rotation
import app.zentalin.calendar.domain.models.iconTemplateIds
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.PasteItem
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.keyboard.OnStartEndCallback
import app.zentalin.common.ui.keyboard.TimeKeyboardFragment
import app.zentalin.common.ui.view.CalendarPointEntry
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.viewUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.rotations.domain.RotationRepository
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.endTimeFormatted
import app.zentalin.templates.domain.startTimeFormatted
import app.zentalin.templates.domain.TemplateRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.max

class EditViewAdapter(
    context: Context,
    itemSelectedListener: EditViewItemListener,
    parentScope: CoroutineScope,
) : RecyclerView.Adapter<EditViewHolder>() {
    /**
     * Assigned by inject, which init calls before the collectors start; reading either repository
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var templateRepository: TemplateRepository
    private lateinit var rotationRepository: RotationRepository
    /**
     * Replaced on each repository emission and emptied on detach; positions below its size are
     * template cells in single-edit mode.
     */
    var availableTemplates: List<Template> = emptyList()
    var availableRotations: List<Rotation> = emptyList()
    /**
     * Picks which layout getItemCount and onBindViewHolder produce; the adapter does not call
     * notify when this is assigned, so the caller has to refresh the list.
     */
    var mulitEditMode: Boolean = false
    // index for NOT multiEdit mode
    private var selectedTemplateItemIndex = -1
    // index for multiEdit mode
    private var selectedMultiItemIndex = -1
    /**
     * Set when "new shift" or "new rotation" is clicked. The next emission from the repositories
     * selects the last item of the new list and clears it.
     */
    var scrollToNewItem = false
        private set
    /**
     * Assigned only through updatePasteItem; once it is non-null the multi-edit layout gains a
     * paste cell at availableRotations.size + 2.
     */
    var pasteItem: PasteItem? = null
        private set

    /**
     * Nullable copy of the constructor argument; every callback in this class goes through it with
     * a safe call.
     */
    val listener: EditViewItemListener? = itemSelectedListener

    /**
     * Both jobs are launched only in init, so once onDetachedFromRecyclerView cancels them this
     * instance stops receiving repository updates.
     */
    private val templateObserverJob: Job
    private val rotationObserverJob: Job

    /**
     * Kept from onAttachedToRecyclerView so onBindViewHolder can size cells from the list's width;
     * null until the adapter is attached.
     */
    private var recyclerView: RecyclerView? = null

    init {
        // Must run before the launches below, because the collectors read the lateinit
        // repositories.
        inject(appModuleInstance)

        templateObserverJob = parentScope.launch {
            // collectLatest cancels the handling of an older list when a newer one arrives; the
            // false argument is passed through unchanged.
            templateRepository.observeTemplatesNotDeleted(false).collectLatest { templates: List<Template> ->
                availableTemplates = templates
                // scrollToNewItem is shared by both collectors, so whichever of them emits first
                // after a "new" click clears it and selects its own last item.
                if (scrollToNewItem) {
                    scrollToNewItem = false
                    // The newly created template is assumed to be the last element, so size - 1
                    // selects it; with an empty list this passes -1, which leaves nothing
                    // selected.
                    updateTemplateSelection(context, availableTemplates.size - 1)
                }
                this@EditViewAdapter.notifyDataSetChanged()
            }
        }
        rotationObserverJob = parentScope.launch {
            rotationRepository.observeRotationsNotDeleted().collectLatest { rotations: List<Rotation> ->
                availableRotations = rotations
                if (scrollToNewItem) {
                    scrollToNewItem = false
                    updateMultiSelection(context, availableRotations.size - 1)
                }
                this@EditViewAdapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Cancels both collectors and drops the lists, so a detached adapter reports only its fixed
     * cells.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        templateObserverJob.cancel()
        rotationObserverJob.cancel()
        availableTemplates = emptyList()
        availableRotations = emptyList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditViewHolder {
        val view = parent.inflate(R.layout.edit_view_cell, false)
        return EditViewHolder(view)
    }

    /**
     * Multi-edit: rotations plus new, copy, delete and back, plus paste when set; with 3 rotations
     * that is 7 cells, or 8 with paste. Single-edit: templates plus "new shift" and "rotations",
     * so 3 templates give 5.
     */
    override fun getItemCount(): Int {
        return if (mulitEditMode) {
            availableRotations.size + 4 + if (pasteItem != null) 1 else 0
        } else {
            availableTemplates.size + 2
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: EditViewHolder, position: Int) {
        val context = holder.label.context

        // Horizontal padding on both sides, subtracted so the cells share only the inner width.
        val containerPadding = context.resources.getDimension(R.dimen.edit_view_list_padding).toInt() * 2
        val expectedWidth = recyclerView?.width ?: 0
        // Each cell gets an equal share of the width but at least 80dp; e.g. a 1080px list, 32px
        // of padding and 5 cells give 1048 / 5 = 209px. Before attachment the width is 0, so the
        // 80dp floor applies.
        holder.templateFrame.minimumWidth = max(viewUtil(context).dpToPx(80f),(expectedWidth - containerPadding)/(itemCount))

        if(!mulitEditMode && itemCount > 2 ) {
            // With templates present in single-edit mode, another 80dp is taken off before
            // dividing, which narrows each share.
            holder.templateFrame.minimumWidth = max(viewUtil(context).dpToPx(80f), (expectedWidth - containerPadding - viewUtil(context).dpToPx(80))/(itemCount))
        }
        // Holders are recycled, so times, font, point view and image from an earlier binding are
        // cleared before this position is drawn.
        holder.timesFrame.visibility = View.GONE

        holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
        holder.pointView.setRotation(null)
        holder.pointView.setAbbreviation("")
        holder.pointView.setColor("")
        holder.image.setImageDrawable(null)
        holder.image.clearColorFilter()

        if (mulitEditMode) {
            // multi edit cells
            val addId = availableRotations.size + 0
            // Positions of the action cells after the rotations; when there is no paste item,
            // pasteId is -1 and delete and back move up by one. E.g. 3 rotations with paste: add
            // 3, copy 4, paste 5, delete 6, back 7.
            val copyId = availableRotations.size + 1
            val pasteId = if (pasteItem != null) availableRotations.size + 2 else -1
            val deleteId = availableRotations.size + 2 + if(pasteItem != null) 1 else 0
            val backId = availableRotations.size + 3 + if(pasteItem != null) 1 else 0

            val addTitle = context.getString(R.string.new_rotation)
            val backTitle = context.getString(R.string.Back)
            val deleteTitle = context.getString(R.string.Delete)
            val copyTitle = context.getString(R.string.Copy)

            val rotTitle: String

            val itemIsNewRotationItem = position == addId
            val itemIsCopyItem = position == copyId
            val itemIsDeleteItem = position == deleteId
            val itemIsBackItem = position == backId
            val itemIsPasteItem = position == pasteId

            // Blank placeholder so the colour filter further down always has a drawable, even for
            // cells that set no icon.
            var image: Drawable = ColorDrawable()

            if (position < availableRotations.size) {
                // rotation cell

                val rotation = availableRotations[position]

                // look up template type
                val iconPointEntries = mutableListOf<CalendarPointEntry>()

                // Loads the templates for this rotation's icon ids synchronously, so the point
                // entries are complete before the cell is drawn.
                val templates = runBlocking {
                    templateRepository.findTemplatesByUuids(rotation.iconTemplateIds())
                }

                // map the icon template ids to point entries
                for (type in rotation.iconTemplateIds()) {
                    val calendarPointEntry = CalendarPointEntry()
                    // An empty id, or one with no matching template, becomes an "empty" entry
                    // drawn in white, so the rotation keeps one entry per id in its original
                    // order.
                    val templateType = if (type.isNotEmpty()) {
                        templates.firstOrNull { it.uuid == type }
                    } else {
                        null
                    }
                    if (templateType != null) {
                        calendarPointEntry.abbreviation = templateType.abbreviation
                        calendarPointEntry.color = templateType.color
                    } else {
                        calendarPointEntry.abbreviation = "empty"
                        calendarPointEntry.color = "#ffffff"
                    }
                    iconPointEntries.add(calendarPointEntry)
                }

                holder.label.text = rotation.title
                holder.pointView.setRotation(iconPointEntries)
                // The leading separator line is hidden only for the first cell.
                holder.line.visibility = if (position == 0) View.GONE else View.VISIBLE
                holder.pointView.visibility = View.VISIBLE

                holder.pointView.setup()

                // The selected rotation gets the selection colour, the selected background and a
                // medium font; other rotations get the plain colour and no background.
                if (selectedMultiItemIndex == position) {
                    holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.selectionColor, holder.itemView.context))
                    holder.image.setImageDrawable(context.getDrawable(R.drawable.edit_multi_selected_background))
                    holder.timesFrame.visibility = View.GONE
                    holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
                } else {
                    holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorEdit, holder.itemView.context))
                    holder.image.setImageDrawable(null)
                }

                holder.itemView.setOnClickListener {
                    // Selects this rotation and tells the listener its uuid; updateMultiSelection
                    // also reports the uuid for positions inside the rotation list.
                    updateMultiSelection(context, position)
                    listener?.editViewSelectedRotationTemplate(rotation.uuid)
                }
            } else {
                holder.pointView.visibility = View.GONE

                // Positions past the rotations are action cells; the flags computed above decide
                // which icon and title this cell shows.
                if (itemIsCopyItem) {
                    image = context.getDrawable(R.drawable.edit_copy)!!
                    rotTitle =  copyTitle
                    holder.image.setImageDrawable(image)
                }
                else if (itemIsDeleteItem) {
                    image = context.getDrawable(R.drawable.edit_delete)!!
                    rotTitle =  deleteTitle
                    holder.image.setImageDrawable(image)
                }
                else if (itemIsBackItem) {
                    image = context.getDrawable(R.drawable.edit_back)!!
                    rotTitle =  backTitle
                    holder.image.setImageDrawable(image)
                }
                else if (itemIsNewRotationItem) {
                    image = context.getDrawable(R.drawable.edit_add)!!
                    rotTitle = addTitle

                    holder.image.setImageDrawable(image)
                } else if (itemIsPasteItem){
                    // The paste cell shows the icons of the pasted item's template ids, resolved
                    // the same way as a rotation's icons.
                    rotTitle = context.getString(R.string.Paste)

                    if (selectedMultiItemIndex == position) {
                        holder.image.setImageDrawable(context.getDrawable(R.drawable.edit_multi_selected_background))
                    }

                    val iconPointEntries = mutableListOf<CalendarPointEntry>()

                    val templates = runBlocking {
                        templateRepository.findTemplatesByUuids(pasteItem!!.iconTemplateIds())
                    }

                    // map the icon template ids to point entries
                    for (type in pasteItem!!.iconTemplateIds()) {
                        val calendarPointEntry = CalendarPointEntry()
                        val templateType = if (type.isNotEmpty()) {
                            templates.firstOrNull { it.uuid == type }
                        } else {
                            null
                        }
                        if (templateType != null) {
                            calendarPointEntry.abbreviation = templateType.abbreviation
                            calendarPointEntry.color = templateType.color
                        } else {
                            calendarPointEntry.abbreviation = "empty"
                            calendarPointEntry.color = "#ffffff"
                        }
                        iconPointEntries.add(calendarPointEntry)
                    }
                    holder.pointView.visibility = View.VISIBLE
                    holder.pointView.setRotation(iconPointEntries)

                    holder.pointView.setup()

                } else {
                    rotTitle = ""
                }

                // Tints the drawable in place; the paste cell keeps the blank placeholder, so on
                // that cell this has no visible effect.
                image.setColorFilter(
                    ViewUtil.getStyledColor(
                        R.attr.iconColorEdit,
                        holder.itemView.context
                    ), PorterDuff.Mode.SRC_IN
                )
                holder.label.text = rotTitle

                holder.line.visibility = if (position == 0) View.GONE else View.VISIBLE
                holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorEdit, context))

                // Copy, delete and paste cells stay highlighted after a click, but new and back
                // are never shown as selected even though their click also records them.
                if (selectedMultiItemIndex == position && !itemIsNewRotationItem && !itemIsBackItem ) {
                    holder.label.setTextColor(
                        ViewUtil.getStyledColor(
                            R.attr.selectionColor,
                            context
                        )
                    )
                    // Tints the ImageView with the selection colour instead of replacing the
                    // drawable.
                    holder.image.setColorFilter(
                        ViewUtil.getStyledColor(
                            R.attr.selectionColor,
                            context
                        )
                    )
                }

                holder.itemView.setOnClickListener {
                    if (itemIsBackItem) {
                        // Leaving multi-edit mode clears the single-edit template selection.
                        selectedTemplateItemIndex = -1
                        listener?.onBackPressed()
                    } else if (itemIsCopyItem){
                        listener?.editViewCopyPressed()
                    } else if (itemIsPasteItem) {
                        listener?.editViewPastePressed()
                    } else if (itemIsDeleteItem){
                        listener?.editViewDeletePressed()
                    } else if (itemIsNewRotationItem) {
                        // Set before the callback, so the next rotation emission selects the
                        // appended rotation.
                        scrollToNewItem = true
                        listener?.onNewRotationPressed()
                    }
                    // Runs for every action cell; because its index is not below
                    // availableRotations.size, no rotation uuid is sent for these cells.
                    updateMultiSelection(context, position)
                }
            }
            // Multi-edit binding ends here; the code below is the single-edit layout.
            return
        }

        // In single-edit mode the last two positions are always "rotations" and "new shift"; e.g.
        // 3 templates give new shift at 3 and rotations at 4.
        val trailingItem = itemCount - 1
        val leadingItem = itemCount - 2

        // select leading item
        val itemIsNewShiftItem = position == leadingItem

        // select trailing item
        val itemIsMoreItem = position == trailingItem

        if (!itemIsNewShiftItem && !itemIsMoreItem) {
            // template item

            val template = availableTemplates[position]

            holder.label.text = template.title
            holder.pointView.setColor(template.color)
            holder.pointView.setAbbreviation(template.abbreviation)

            holder.line.visibility = if (position == 0) View.GONE else View.VISIBLE
            holder.pointView.visibility = View.VISIBLE

            holder.pointView.setup()

            // Pending edited times override the template's own times; since the times frame is
            // shown only on the selected cell, the override is visible only there.
            if (editStartTime != null) {
                holder.startTime.text = editStartTime!!.formattedTime(context)
            } else {
                holder.startTime.text = template.startTimeFormatted(context)
            }
            if (editEndTime != null) {
                holder.endTime.text = editEndTime!!.formattedTime(context)
            } else {
                holder.endTime.text = template.endTimeFormatted(context)
            }

            if (selectedTemplateItemIndex == position) {
                holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.selectionColor, holder.itemView.context))
                holder.image.setImageDrawable(context.getDrawable(R.drawable.edit_selected_background))
                // Start and end times are shown only for the selected template, and never for an
                // all-day one.
                holder.timesFrame.visibility = if (template.allDay) View.GONE else View.VISIBLE
                holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
            } else {
                holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorEdit, context))
                holder.image.setImageDrawable(null)
            }

            holder.itemView.setOnClickListener {
                updateTemplateSelection(context, position)
            }

            holder.startTime.setOnClickListener {
                // The second argument picks which time the keyboard starts on: 0 for start, 1 for
                // end.
                showTimeKeyboard(template, 0)
            }
            holder.endTime.setOnClickListener {
                showTimeKeyboard(template, 1)
            }
        } else {
            // new shift cell or more cell
            val addTitle = context.getString(R.string.new_shift)
            // This title is replaced by "Back" only in multi-edit mode, and multi-edit binding has
            // already returned by this point.
            val moreTitle = context.getString(R.string.Rotations)

            var image: Drawable = ColorDrawable()

            var title: String
            if (itemIsMoreItem) {
                holder.itemView.setOnClickListener {
                }
                image = context.getDrawable(R.drawable.edit_rotation)!!
                title = moreTitle
                if (mulitEditMode) {
                    title = context.getString(R.string.Back)
                }
            } else if (itemIsNewShiftItem) {
                image = context.getDrawable(R.drawable.edit_add)!!
                title = addTitle
            } else {
                title = ""
            }
            image.setColorFilter(
                ViewUtil.getStyledColor(
                    R.attr.iconColorEdit,
                    holder.itemView.context
                ), PorterDuff.Mode.SRC_IN
            )
            holder.label.text = title

            holder.image.setImageDrawable(image)
            holder.line.visibility = if (position == 0) View.GONE else View.VISIBLE

            holder.pointView.visibility = View.GONE

            holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorEdit, context))

            holder.itemView.setOnClickListener {
                if (itemIsNewShiftItem) {
                    // Set before the callback, so the next template emission selects the appended
                    // template.
                    scrollToNewItem = true
                    listener?.onNewShiftPressed()
                } else if (itemIsMoreItem) {
                    listener?.onMorePressed()
                }
            }
        }
    }

    /**
     * Times picked on the keyboard for the selected template; both are cleared whenever the
     * template selection changes.
     */
    var editStartTime: TimeInterval? = null
    var editEndTime: TimeInterval? = null

    /**
     * Sets the index without notifying, so the caller has to refresh the affected cells.
     */
    fun setSelectedMultiItemIndex(index: Int) {
        selectedMultiItemIndex = index
    }

    fun updatePasteItem(pasteItem: PasteItem) {
        // The paste cell sits between copy and delete; the first paste inserts a cell there and
        // later pastes only rebind it, which matches the extra item counted by getItemCount.
        val pasteIndex = availableRotations.size + 2
        if (this.pasteItem == null) {
            this.pasteItem = pasteItem
            notifyItemInserted(pasteIndex)
        } else {
            this.pasteItem = pasteItem
            notifyItemChanged(pasteIndex)
        }
    }

    fun showTimeKeyboard(template: Template, index: Int) {
        val fragment = TimeKeyboardFragment()
        // The keyboard receives a copy of the template with any pending edited times applied, so
        // it opens on the values the user already picked.
        val templateDummy = TemplateDummy(template)
        editStartTime?.let { templateDummy.startTime = it.value }
        editEndTime?.let { templateDummy.endTime = it.value }
        fragment.updateTemplate(templateDummy.toDomain())
        fragment.setInitalSection(index)
        fragment.setStartEndCallback(object : OnStartEndCallback {
            // Stores both picked times, rebinds every cell so the time labels update, and reports
            // the template with its new times.
            override fun startEndCallback(start: TimeInterval, end: TimeInterval) {
                editStartTime = start
                editEndTime = end
                notifyDataSetChanged()
                listener?.editViewSelectedTemplate(template.uuid, editStartTime, editEndTime)
            }
        })

        listener?.showCard(fragment)
    }

    /**
     * Rebinds the cell that was selected before and the one selected now; selecting an already
     * selected template toggles it off.
     */
    fun updateTemplateSelection(context: Context, index: Int) {
        notifyItemChanged(selectedTemplateItemIndex)
        updateTemplateSelectionIndex(index)
        notifyItemChanged(selectedTemplateItemIndex)

        // A template is reported only when the index falls inside the template list; the scroll
        // offset is 40dp unless the template is all-day, because all-day cells show no times
        // frame.
        if(selectedTemplateItemIndex != -1 && index < availableTemplates.size) {
            val template = availableTemplates[selectedTemplateItemIndex]
            var offset = viewUtil(context).dpToPx(40)
            if(template.allDay) {
                offset = 0
            }
            listener?.scrollEditViewToItem(index, offset)
            listener?.editViewSelectedTemplate(template.uuid, editStartTime, editEndTime)
        } else if (selectedTemplateItemIndex == -1) {
            // item was de-selected
            listener?.editViewSelectedTemplate(null, null,null)
        }
    }

    /**
     * Unlike the template selection this never toggles off; a click on the same rotation keeps it
     * selected.
     */
    fun updateMultiSelection(context: Context, index: Int) {
        notifyItemChanged(selectedMultiItemIndex)
        selectedMultiItemIndex = index
        notifyItemChanged(selectedMultiItemIndex)

        // Only rotation positions report a uuid; action-cell positions just move the highlight.
        if(selectedMultiItemIndex != -1 && index < availableRotations.size) {
            val rotation = availableRotations[selectedMultiItemIndex]
            listener?.editViewSelectedRotationTemplate(rotation.uuid)
        }
    }

    /**
     * Toggles the index and always discards pending edited times, so times picked for one template
     * never carry over to another.
     */
    fun updateTemplateSelectionIndex(index: Int) {
        if (selectedTemplateItemIndex == index) {
            // deselect the current index
            selectedTemplateItemIndex = -1
        } else {
            // change selection
            selectedTemplateItemIndex = index
        }
        editStartTime = null
        editEndTime = null
    }

    /**
     * Takes both repositories from the module; init calls it before anything reads them.
     */
    fun inject(appModule: AppModule) {
        templateRepository = appModule.templateModule.templateRepository
        rotationRepository = appModule.rotationModule.rotationRepository
    }
}
