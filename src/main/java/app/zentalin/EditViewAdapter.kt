/*
 * Drives a RecyclerView of edit cells that shows either shift templates or rotations, depending on
 * mulitEditMode, each followed by a fixed set of action cells. Two database observers replace the
 * cached template and rotation lists and rebind everything. onBindViewHolder works out which
 * action each position stands for and wires clicks to EditViewItemListener callbacks. Each mode
 * keeps its own selection index, changed through updateTemplateSelection and updateMultiSelection.
 * Edited times stay in editStartTime and editEndTime until a new template selection clears them,
 * and the database opened in init is closed when the adapter is detached.
 */
package app.zentalin

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.db.DatabaseObserver
import app.zentalin.db.PasteItem
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Template
import app.zentalin.db.TemplateDummy
import app.zentalin.db.TemplateRotation
import app.zentalin.db.endTimeFormatted
import app.zentalin.db.iconTemplateIds
import app.zentalin.db.startTimeFormatted
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.util.viewUtil
import app.zentalin.view.CalendarPointEntry

/**
 * The constructor stores the listener, opens its own RealmDatabase and registers both observers
 * straight away, so the lists fill in whenever the database reports them.
 */
open class EditViewAdapter(context: Context, itemSelectedListener: EditViewItemListener) : RecyclerView.Adapter<EditViewHolder>() {

    /**
     * Switches between the template layout and the rotation layout; getItemCount and
     * onBindViewHolder both read it, so a change alters the item count and the data set has to be
     * re-notified.
     */
    var mulitEditMode = false
    private var recyclerView: RecyclerView? = null
    /**
     * When non-null, these override the stored start and end times of every template cell; the
     * time keyboard callback sets them and updateTemplateSelectionIndex clears them.
     */
    var editStartTime: TimeInterval? = null
    var editEndTime: TimeInterval? = null
    private var allTemplates: List<Template> = emptyList()
    private var allRotations: List<TemplateRotation> = emptyList()
    /**
     * Only updatePasteItem writes this and nothing here resets it to null, so once set, the
     * rotation layout keeps its extra paste cell.
     */
    var pasteItem: PasteItem? = null
        private set
    /**
     * -1 means no template is selected; choosing the same position again toggles back to -1.
     */
    private var selectedTemplateItemIndex: Int = -1
    /**
     * In the rotation layout this can also point at an action cell such as copy or delete, not
     * only at a rotation.
     */
    var selectedMultiItemIndex: Int = -1
    private val database: RealmDatabase
    private var templateObserver: DatabaseObserver? = null
    private var rotationObserver: DatabaseObserver? = null
    var listener: EditViewItemListener? = null
        private set
    /**
     * Set when an add cell is clicked and reset by whichever observer fires next, so that the
     * newly created item gets selected.
     */
    private var scrollToNewItem = false

    init {
        listener = itemSelectedListener
        this.database = RealmDatabase(context)
        this.templateObserver = database.registerTemplatesObserver(false, true) { list ->
            allTemplates = list
            if (scrollToNewItem) {
                // When the flag is set, the next list update selects the last item, which is where
                // the newly added one ends up.
                scrollToNewItem = false
                // For example, if the updated list has 5 templates, index 4 is selected; an empty
                // list passes -1.
                updateTemplateSelection(context, allTemplates.size - 1)
            }
            // Runs after the selection update so the rebind sees both the new list and the new
            // selected index.
            notifyDataSetChanged()
        }

        // Shares the scrollToNewItem flag with the template observer, so only the first list
        // update after an add click selects its last item.
        this.rotationObserver = database.registerTemplateRotationsObserver  { list ->
            allRotations = list
            if (scrollToNewItem) {
                scrollToNewItem = false
                updateMultiSelection(context, allRotations.size - 1)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * The paste cell sits right after add and copy, at allRotations.size + 2; with 3 rotations
     * that is position 5. The first item inserts a cell and later items only rebind it.
     */
    fun updatePasteItem(item: PasteItem) {
        if (pasteItem == null) {
            this.pasteItem = item
            notifyItemInserted(2 + allRotations.size)
        }
        else {
            this.pasteItem = item
            notifyItemChanged(2 + allRotations.size)
        }
    }

    /**
     * Removes both observers and empties the lists before closing the database, so no late
     * callback refills the adapter; the adapter cannot be reused after this.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        database.removeObserver(templateObserver )
        database.removeObserver(rotationObserver)
        allTemplates = emptyList()
        allRotations = emptyList()
        database.close()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditViewHolder {
        val view = parent.inflate(R.layout.edit_view_cell, false)
        return EditViewHolder(view)
    }

    /**
     * Rotation layout: n rotations plus add, copy, delete and back (n + 4), plus one when a paste
     * item exists. Template layout: templates plus the add and more cells.
     */
    override fun getItemCount(): Int {
        if (mulitEditMode) {
            return if (pasteItem != null) {
                allRotations.size + 5
            } else {
                allRotations.size + 4
            }
        }
        else {
            return allTemplates.size + 2
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Holders are recycled, so the text font, point view, image and colour filter are reset before
     * each position is bound.
     */
    override fun onBindViewHolder(holder: EditViewHolder, position: Int) {
        val context = holder.label.context
        // The width is 0 before the adapter is attached, which leaves the 80 dp floor in charge.
        val width = if (recyclerView != null) recyclerView!!.width else 0
        val pad = (context.resources.getDimension(R.dimen.edit_view_list_padding).toInt()) * 2
        // Each cell gets an equal share of the list width, less padding on both sides, but never
        // less than 80 dp; for example, width 1080, padding 2 × 20 and 4 items give 260.
        holder.templateFrame.setMinimumWidth(maxOf(viewUtil(context).dpToPx(80.0f), (width - pad) / itemCount))
        // In the template layout with at least one template, a further 80 dp is taken out of the
        // width before it is shared.
        if (!mulitEditMode && itemCount > 2) {
            val extra = viewUtil(context).dpToPx(80)
            holder.templateFrame.setMinimumWidth(maxOf(viewUtil(context).dpToPx(80.0f), (width - pad - extra) / itemCount))
        }
        holder.timesFrame.visibility = View.GONE
        holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
        holder.pointView.rotation = null
        holder.pointView.abbreviation = ""
        holder.pointView.color = ""
        holder.image.setImageDrawable(null)
        holder.image.clearColorFilter()


        if (mulitEditMode) {
            // Rows after the rotations: add, copy, paste (only with a paste item), delete, back
            val backPosition = allRotations.size + 1
            // -1 never equals a position, so without a paste item no cell is treated as paste.
            var pastePosition = -1
            var deletePosition = allRotations.size + 2
            if (pasteItem != null) {
                pastePosition = deletePosition
                deletePosition += 1
            }

            val backTosition = deletePosition + 1

            val addRotation = position == allRotations.size
            val copy = position ==  backPosition
            val delete = position == deletePosition
            val back = position ==  backTosition
            val paste = position == pastePosition

            // Starts as a blank ColorDrawable so that the tint call below has an object even for
            // the paste cell, which sets no icon.
            var icon: Drawable = ColorDrawable()
            var title = ""

            if (position < allRotations.size) {
                val rotation = allRotations[position]
                val entries = mutableListOf<CalendarPointEntry>()
                // Each id becomes one dot. A blank id, or one with no matching template, becomes a
                // white "empty" entry, so the number of dots always matches the number of ids.
                val templates = rotation.iconTemplateIds()
                templates.forEach { id ->
                    val template = if (id.isNotEmpty()) database.findTemplateByUuid(id) else null
                    if (template != null) {
                        val entry = CalendarPointEntry()
                        entry.abbreviation = template.abbreviation()
                        entry.color = template.color()
                        entries.add(entry)
                    } else  {
                        val entry = CalendarPointEntry()
                        entry.abbreviation = "empty"
                        entry.color = "#ffffff"
                        entries.add(entry)
                    }


                }
                holder.label.text = rotation.title()
                holder.pointView.rotation = entries
                holder.line.visibility = if (position==0) View.GONE else View.VISIBLE
                holder.pointView.visibility = View.VISIBLE
                // setup is called after the entries and visibility are set, so the point view
                // draws the current rotation.
                holder.pointView.setup()
                if (selectedMultiItemIndex == position)  {
                    holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.selectionColor, holder.itemView.context))
                    holder.image.setImageDrawable(context.getDrawable(R.drawable.edit_multi_selected_background))
                    holder.timesFrame.visibility = View.GONE
                    holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
                } else {
                    holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorEdit, holder.itemView.context))
                    holder.image.setImageDrawable(null)
                }
                // The click closure captures this position and rotation, which stay valid until
                // the observer's next notifyDataSetChanged rebinds the cell.
                holder.itemView.setOnClickListener {
                    updateMultiSelection(context, position)
                    listener?.editViewSelectedRotationTemplate(rotation.uuid())
                }
            }
            else  {
                 holder.pointView.visibility = View.GONE
                if (copy)  {
                    icon = context.getDrawable(R.drawable.edit_copy)!!
                    title = context.getString(R.string.Copy)
                    holder.image.setImageDrawable(icon)
                } else if (delete)  {
                    icon = context.getDrawable(R.drawable.edit_delete)!!
                    title = context.getString(R.string.Delete)
                    holder.image.setImageDrawable(icon)
                } else if (back) {
                    icon = context.getDrawable(R.drawable.edit_back)!!
                    title = context.getString(R.string.Back)
                    holder.image.setImageDrawable(icon)
                } else if (addRotation) {
                    icon = context.getDrawable(R.drawable.edit_add)!!
                    title = context.getString(R.string.new_rotation)
                    holder.image.setImageDrawable(icon)
                } else if (paste) {
                    title = context.getString(R.string.Paste)
                    // The paste cell shows the selection background instead of an icon when
                    // selected, and its dots come from the paste item's template ids.
                    if (selectedMultiItemIndex == position) {
                        holder.image.setImageDrawable(context.getDrawable(R.drawable.edit_multi_selected_background))
                    }
                    val entries = mutableListOf<CalendarPointEntry>()
                   val templates = pasteItem!!.iconTemplateIds()
                    templates.forEach { id ->
                        val template = if (id.isNotEmpty()) database.findTemplateByUuid(id) else null
                        if (template != null) {
                            val entry = CalendarPointEntry()
                            entry.abbreviation = template.abbreviation()
                            entry.color = template.color()
                            entries.add(entry)
                        } else {
                            val entry = CalendarPointEntry()
                            entry.abbreviation = "empty"
                            entry.color = "#ffffff"
                            entries.add(entry)
                        }
                    }
                    holder.pointView.visibility = View.VISIBLE
                    holder.pointView.rotation = entries
                    holder.pointView.setup()
                }


                // Tints whichever icon was chosen with the theme's edit icon colour; the image
                // view keeps its own reference to the same drawable.
                icon.setColorFilter(ViewUtil.getStyledColor(R.attr.iconColorEdit, holder.itemView.context), PorterDuff.Mode.SRC_IN)

                holder.label.text = title
                holder.line.visibility = if (position==0) View.GONE else View.VISIBLE
                holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorEdit, context))
                // Add and back cells never take the selection colours, even though a click on them
                // still updates selectedMultiItemIndex.
                if (selectedMultiItemIndex == position && !addRotation && !back)  {
                    holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.selectionColor, context))
                    holder.image.setColorFilter(ViewUtil.getStyledColor(R.attr.selectionColor, context))
                }
                // Each branch fires its own listener callback, and then every click makes the
                // clicked cell the multi selection.
                holder.itemView.setOnClickListener {
                    if (back) {
                        selectedTemplateItemIndex = -1
                        listener?.onBackPressed()
                    }
                    else if (copy)  {
                        listener?.editViewCopyPressed()
                    } else if (paste)  {
                        listener?.editViewPastePressed()
                    } else if (delete)  {
                        listener?.editViewDeletePressed()
                    } else  if (addRotation)  {
                        // The new rotation only appears through the rotation observer, which then
                        // selects the last item because of this flag.
                        scrollToNewItem = true
                        listener?.onNewRotationPressed()
                    }

                    updateMultiSelection(context, position)
                }
            }
        }
        else {
            // Template layout: templates fill positions 0 to size − 1, add sits at size and more
            // at size + 1.
            val addShift = position ==  allTemplates.size
            val moreShift =  position == allTemplates.size + 1
            if (!addShift && !moreShift) {
                val template = allTemplates[position]
                holder.label.text = template.title()
                holder.pointView.color = template.color()
                holder.pointView.abbreviation = template.abbreviation()
                holder.line.visibility = if (position==0) View.GONE else View.VISIBLE
                holder.pointView.visibility = View.VISIBLE
                holder.pointView.setup()
                // Pending edited times take priority over the template's stored times.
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

                // The time row is shown only for the selected template, and only when it is not
                // all-day.
                if (selectedTemplateItemIndex  == position) {
                    holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.selectionColor, holder.itemView.context))
                    holder.image.setImageDrawable(context.getDrawable(R.drawable.edit_selected_background))
                    if (template.allDay()) {
                        holder.timesFrame.visibility = View.GONE
                    } else {
                        holder.timesFrame.visibility = View.VISIBLE
                    }
                    holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
                } else {
                    holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorEdit, context))
                    holder.image.setImageDrawable(null)
                }

                holder.itemView.setOnClickListener {
                    updateTemplateSelection(context, position)
                }
                // The second argument picks the keyboard's first section: 0 for the start time, 1
                // for the end time.
                holder.startTime.setOnClickListener {
                    showTimeKeyboard(template, 0)
                }
                holder.endTime.setOnClickListener {
                    showTimeKeyboard(template, 1)
                }
            } else {
                var icon: Drawable = ColorDrawable()
                var title = ""
                if (moreShift) {
                    holder.itemView.setOnClickListener { }
                    icon = context.getDrawable(R.drawable.edit_rotation)!!
                    title = context.getString(R.string.Rotations)
                    if (mulitEditMode) {
                        title = context.getString(R.string.Back)
                    }
                } else if (addShift) {
                    icon = context.getDrawable(R.drawable.edit_add)!!
                    title = context.getString(R.string.new_shift)
                }

                icon.setColorFilter(ViewUtil.getStyledColor(R.attr.iconColorEdit, holder.itemView.context), PorterDuff.Mode.SRC_IN)

                holder.label.text = title
                holder.image.setImageDrawable(icon)
                holder.line.visibility = if (position==0) View.GONE else View.VISIBLE
                holder.pointView.visibility = View.GONE
                holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorEdit, context))

                // Replaces the empty listener set above, so the add and more cells each call their
                // own callback.
                holder.itemView.setOnClickListener {
                    if (addShift) {
                        scrollToNewItem = true
                        listener?.onNewShiftPressed()
                    } else if (moreShift)  {
                        listener?.onMorePressed()
                    }
                }
            }
        }
    }

    /**
     * The TemplateDummy carries any pending edits, so the keyboard opens with the times currently
     * on screen. Its callback stores both times, rebinds every cell and reports them with the same
     * template's uuid. The fragment is shown through listener.showCard.
     */
    fun showTimeKeyboard(template: Template, initalSection: Int) {
        val fragment = TimeKeyboardFragment()
        val dummy = TemplateDummy(template)
        if (editStartTime !== null ) {
            dummy.startTimeDummy =  editStartTime!!.value
        }
        if (editEndTime !== null) {
            dummy.endTimeDummy = editEndTime!!.value
        }
        fragment.updateTemplate(dummy)
        fragment.initalSection = initalSection
        fragment.startEndCallback = object : OnStartEndCallback {
            override fun startEndCallback(start: TimeInterval, end: TimeInterval) {
                editStartTime = start
                editEndTime = end
                notifyDataSetChanged()
                listener?.editViewSelectedTemplate(template.uuid(), editStartTime, editEndTime)
            }
        }
        listener?.showCard(fragment)
    }

    /**
     * Rebinds the old cell, toggles the index, then rebinds the new one. For example, with 2
     * selected, tapping 2 gives -1 and the listener receives nulls; tapping 3 scrolls with a 40 dp
     * offset, or 0 for an all-day template, whose time row stays hidden.
     */
    fun updateTemplateSelection(context: Context, position: Int) {
        notifyItemChanged(selectedTemplateItemIndex)
        updateTemplateSelectionIndex(position)
        notifyItemChanged(selectedTemplateItemIndex)

        // The position check keeps the lookup inside allTemplates.
        if ((selectedTemplateItemIndex != -1) && (position < allTemplates.size)) {
            val template = allTemplates[selectedTemplateItemIndex]
            var offset = viewUtil(context).dpToPx(40)
            if (template.allDay()) {
                offset = 0
            }
            listener?.scrollEditViewToItem(position, offset)
            listener?.editViewSelectedTemplate(template.uuid(), editStartTime, editEndTime)
        } else if (selectedTemplateItemIndex == -1) {
            listener?.editViewSelectedTemplate(null, null, null)
        }
    }

    /**
     * Unlike the template selection there is no toggle: the same position stays selected. Only
     * positions inside the rotation range are reported to the listener.
     */
    fun updateMultiSelection(context: Context, position: Int) {
        notifyItemChanged(selectedMultiItemIndex)
        selectedMultiItemIndex = position
        notifyItemChanged(selectedMultiItemIndex)

        if ((selectedMultiItemIndex != -1) && (position < allRotations.size)) {
            val rotation = allRotations[selectedMultiItemIndex]
            listener?.editViewSelectedRotationTemplate(rotation.uuid())
        }
    }

    /**
     * Both pending times are cleared on every call, so edits made for one template do not carry
     * over to the next selection or to a deselection.
     */
    fun updateTemplateSelectionIndex(index:Int) {
        if (selectedTemplateItemIndex == index) {
            selectedTemplateItemIndex = -1
        } else {
            selectedTemplateItemIndex = index
        }

        editStartTime = null
        editEndTime = null
    }
}
