/*
 * Shows an editing strip of cells in a RecyclerView with two layouts. In normal mode it lists
 * shift templates, optionally narrowed to one job, then a new-shift cell and a rotations cell,
 * with a job-filter cell at position 0 when several jobs exist. In multi-edit mode it lists
 * rotations, then new-rotation, copy, an optional paste cell, delete and back. A coroutine started
 * at construction combines the template, rotation and job flows, stores the results in the
 * adapter's fields, repairs the selection and rebinds every cell. Adapter positions and template
 * indexes differ by one while the filter cell is shown, so conversions must go through
 * getTemplatePosition and getPosition; taps update the selection indexes and report to the
 * EditViewItemListener.
 */
package app.zentalin.event.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.PasteItem
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.components.popover.Popover
import app.zentalin.common.ui.components.popover.PopoverItem
import app.zentalin.common.ui.components.popover.PopoverPosition
import app.zentalin.common.ui.components.popover.commonPopoverWidth
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.keyboard.OnStartEndCallback
import app.zentalin.common.ui.keyboard.TimeKeyboardFragment
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.startSlideUpActivity
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.viewUtil
import app.zentalin.event.domain.models.Event
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.rotations.domain.RotationRepository
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.rotations.domain.models.iconTemplateIds
import app.zentalin.rotations.ui.EditRotationActivity
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.domain.endTimeFormatted
import app.zentalin.templates.domain.startTimeFormatted
import app.zentalin.templates.ui.edit.EditTemplateActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.math.max

/**
 * The constructor injects the repositories and starts observing on parentScope at once, so
 * appModuleInstance must already provide them. Observation stops when the adapter is detached from
 * its RecyclerView.
 */
class EditViewAdapter(
    val activity: Activity,
    itemSelectedListener: EditViewItemListener,
    parentScope: CoroutineScope
) :
    RecyclerView.Adapter<EditViewHolder>() {

    /**
     * Every non-deleted template from the latest emission, in repository order. The observer
     * replaces it as a whole, and it is emptied on detach.
     */
    var allTemplates: List<Template> = listOf()

    /**
     * The templates actually shown in normal mode: allTemplates limited to the calendar in
     * currentJobFilter, or all of them when no filter is set. It is recomputed on every access, so
     * an index into it points at a different template whenever the filter or allTemplates changes.
     */
    val filteredTemplates: List<Template>
        get() {
            val id = currentJobFilter
            val map = allTemplates
            return if (id != null) {
                map.filter { it.calendar.calendarId == id }
            } else {
                map
            }
        }

    /**
     * Rotations shown at positions 0 to size-1 in multi-edit mode. Its size also decides where the
     * action cells after them sit.
     */
    var availableRotations: List<Rotation> = listOf()

    /**
     * getItemCount, getItemViewType and onBindViewHolder all branch on this flag. Changing it
     * changes the item count and the meaning of every position.
     */
    var mulitEditMode = false
    /**
     * True only when more than one job exists and at least one template exists. While it is true,
     * adapter position 0 is the filter cell and every template cell is shifted down by one.
     */
    var showJobFilter: Boolean = false
    
    // List of available jobs
    val jobs = MutableStateFlow<List<Calendar>>(emptyList())

    /**
     * Calendar whose templates are shown; null shows all. The observer clears it when its job
     * disappears or when the filter cell is hidden.
     */
    var currentJobFilter: CalendarId? = null

    // state for showing job selection menu for filter
    val showJobSelectionForFilter = mutableStateOf(false)

    /**
     * Adapter position of the selected template cell, not its template index, or -1 for none. Set
     * through updateTemplateSelectionIndex, which deselects when the same position is chosen
     * again.
     */
    var selectedTemplateItemIndex = -1
        private set
    /**
     * Adapter position of the highlighted multi-edit cell, or -1. It can point at an action cell
     * as well as at a rotation.
     */
    var selectedMultiItemIndex = -1

    /**
     * Start and end times chosen on the time keyboard. While set, they replace the template's own
     * times in template cells. They are cleared whenever the selected template index changes.
     */
    var editStartTime: TimeInterval? = null
    var editEndTime: TimeInterval? = null

    /**
     * Receives selection, scrolling, card and navigation requests. It starts as the constructor
     * argument.
     */
    var listener: EditViewItemListener? = itemSelectedListener
        private set

    /**
     * Item offered by the paste cell in multi-edit mode. This class can only set or replace it,
     * never clear it.
     */
    var pasteItem: PasteItem? = null
        private set

    /**
     * Example: with 3 rotations the paste cell sits at 3 + 2 = 5, after new rotation (3) and copy
     * (4). The first item inserts a cell there and pushes delete and back down by one; later items
     * only redraw that cell.
     */
    fun updatePasteItem(item: PasteItem) {
        val idx = availableRotations.size + 2
        if (pasteItem == null) {
            this.pasteItem = item
            notifyItemInserted(idx)
        } else {
            this.pasteItem = item
            notifyItemChanged(idx)
        }
    }

    // for updating scroll state to new created Entities
    var scrollToNewTemplate: Boolean = false
    /**
     * Set by the new-rotation cell. The next emission selects the last rotation and clears this
     * flag.
     */
    var scrollToNewRotation: Boolean = false

    /**
     * Kept from onAttachedToRecyclerView so that cell widths can be derived from the list's width.
     */
    private var recyclerView : RecyclerView? = null

    private lateinit var templateRepository: TemplateRepository
    private lateinit var rotationRepository: RotationRepository
    private lateinit var calendarRepository: CalendarRepository

    /**
     * The combine collection started in init; cancelled in onDetachedFromRecyclerView.
     */
    private var observerJob: Job? = null
    /**
     * A separate main-thread scope for hide timers and calendar selection updates. It is not tied
     * to parentScope, and detaching does not cancel it.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    init {
        inject(appModuleInstance)

        // Any emission from one of the three flows reruns the lambda with the latest value of all
        // three. collectLatest with an empty body only keeps the combined flow collected.
        observerJob = parentScope.launch {

            // The selected template is read from the old list before allTemplates is replaced.
            // That lets the code find the same template again by uuid after it moves or is
            // filtered out.
            combine(
                templateRepository.observeTemplatesNotDeleted(false),
                rotationRepository.observeRotationsNotDeleted(),
                calendarRepository.observeCalendarsForTypeNotDeleted(CalendarType.Job).distinctUntilChanged(),
            ) { observedTemplates, observedRotations, observedJobs ->

                val selectedTemplate = filteredTemplates
                    .getOrNull(getTemplatePosition(selectedTemplateItemIndex))
                // Update selected template when the repository updates
                if (scrollToNewTemplate) {
                    // Setting new templates is async (coroutine)
                    // Scroll to new Entity when it is created
                    scrollToNewTemplate = false
                    // New templates are those whose uuid was not in the old list, and the last one
                    // in list order wins. For example, old {a, b} and new [a, c, b, d] selects d.
                    val allUUIDs = observedTemplates.map { it.uuid }.toSet()
                    val oldUUIDs = allTemplates.map { it.uuid }.toSet()
                    val newUUIDs = allUUIDs.minus(oldUUIDs)
                    // allTemplates must be replaced before indexOf and getPosition run, so that
                    // the position refers to the new list.
                    allTemplates = observedTemplates
                    val newTemplate = observedTemplates.asReversed().firstOrNull {
                        newUUIDs.contains(it.uuid)
                    }
                    if (newTemplate != null) {
                        // If the job filter hides the new template, indexOf returns -1 and
                        // getPosition keeps -1. In that case the selection ends up cleared.
                        val newTemplatePosition = getPosition(filteredTemplates.indexOf(newTemplate))
                        updateTemplateSelection(activity, newTemplatePosition)
                    }
                } else {
                    allTemplates = observedTemplates
                    // A selected template whose job no longer appears among the observed jobs
                    // loses its selection.
                    val jobDeleted =  selectedTemplate != null && observedJobs.none { it.calendarId == selectedTemplate.calendar.calendarId }
                    if (jobDeleted) {
                        // selected job got deleted?
                        //select none
                        updateTemplateSelection(activity, -1)
                    } else {
                        // Otherwise the selection follows the template's uuid. For example, with
                        // the filter cell shown, a template moving from index 2 to 0 moves the
                        // selected position from 3 to 1; a template that vanished maps to -1.
                        val newIndex = selectedTemplate?.let { filteredTemplates.indexOfFirst { it.uuid == selectedTemplate.uuid } } ?: -1
                        val newPosition = getPosition(newIndex)
                        // updateTemplateSelection deselects when given the current position. For
                        // that reason it is only called when the position really differs.
                        if (newPosition != selectedTemplateItemIndex) {
                            // selected template was moved in position update the selection
                            updateTemplateSelection(activity, newPosition)
                        }
                    }
                }

                availableRotations = observedRotations
                if (scrollToNewRotation) {
                    // Setting new rotations is async (coroutine)
                    // We can not get the new rotation, but we can assume, its added at the end
                    scrollToNewRotation = false
                    // Takes the last rotation to be the newly created one and selects it in
                    // multi-edit mode.
                    updateMultiSelection(activity, availableRotations.size - 1)
                }

                jobs.value = observedJobs
                // Example: two jobs and no templates keep the filter cell hidden; two jobs and one
                // template show it.
                showJobFilter = observedJobs.size > 1 && observedTemplates.isNotEmpty()
                
                // If current filter job was deleted, reset to show all
                if (currentJobFilter != null && observedJobs.none { it.calendarId == currentJobFilter }) {
                    currentJobFilter = null
                    showJobSelectionForFilter.value = false
                }
                if (!showJobFilter) {
                    currentJobFilter = null
                    showJobSelectionForFilter.value = false
                }
                // Counts, view types and positions may all have changed, so the whole list is
                // rebound.
                notifyDataSetChanged()
            }.collectLatest {

            }
        }
    }

    /**
     * Cancels the observer and empties the cached lists. The observer is only started in init, so
     * attaching this adapter again does not restart it.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        observerJob?.cancel()
        allTemplates = emptyList()
        availableRotations = emptyList()
        jobs.value = emptyList()
    }

    /**
     * Only two layouts exist: the job-filter cell hosts a Compose popover, and every other cell
     * uses the generic layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditViewHolder {
        val view: View
        if (viewType == VIEW_TYPE_GENERIC) {
            view = parent.inflate(R.layout.edit_view_cell, false)
            return EditViewHolder.Generic(view)
        } else {
            view = parent.inflate(R.layout.edit_view_cell_job_filter, false)
            val composeView = view.findViewById<ComposeView>(R.id.edit_job_filter_menu_container)
            // The popover reads showJobSelectionForFilter and jobs as Compose state. The cell's
            // click listener and job updates therefore recompose it without a rebind.
            composeView.setContent {
                ZentalinScreen {
                    
                    val calendars by jobs.collectAsState()

                    Popover(
                        showJobSelectionForFilter.value,
                        { showJobSelectionForFilter.value = false },
                        position = PopoverPosition.Top,
                        transformOrigin = TransformOrigin(0.1f, 1f),
                        offset = DpOffset(0.dp, -10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        popoverColor = Theme.colors.backgroundEdit
                    ) { delayedDismissContext ->
                        Column(
                            modifier = Modifier
                                .verticalScroll(rememberScrollState())
                                .width(commonPopoverWidth),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Menu title
                            PopoverItem(
                                text = stringResource(R.string.jobs),
                                color = Theme.colors.textEdit,
                                icon = R.drawable.icon_ellipse_circle,
                                iconTint = Color.Transparent,
                                modifier = Modifier.width(commonPopoverWidth),
                            )
                            HorizontalDivider(
                                thickness = 1.dp, color = Theme.colors.lineEdit
                            )
                            // "All" option
                            PopoverItem(
                                text = stringResource(R.string.All),
                                color = Theme.colors.textEdit,
                                icon = R.drawable.icon_copy_check,
                                iconTint = if (currentJobFilter == null) Theme.colors.textEdit else Color.Transparent,
                                onClick = {
                                    delayedDismissContext.dismissAndCall {
                                        // Changing the filter changes which template sits at each
                                        // position, so the selection is dropped and every cell is
                                        // rebound.
                                        currentJobFilter = null
                                        selectedTemplateItemIndex = -1 // reset selection
                                        notifyDataSetChanged()
                                    }
                                }
                            )
                            
                            // Jobs
                            calendars.forEach { calendar ->
                                val isSelected = currentJobFilter == calendar.calendarId
                                PopoverItem(
                                    text = calendar.name,
                                    color = Theme.colors.textEdit,
                                    icon = R.drawable.icon_copy_check,
                                    iconTint = if (isSelected) Theme.colors.textEdit else Color.Transparent,
                                    onClick = {
                                        delayedDismissContext.dismissAndCall {
                                            // Choosing a job limits filteredTemplates to that
                                            // calendar. The selection is dropped because the old
                                            // position now belongs to another template.
                                            currentJobFilter = calendar.calendarId
                                            selectedTemplateItemIndex = -1 // reset selection
                                            notifyDataSetChanged()
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
            return EditViewHolder.JobFilter(view)
        }
    }

    /**
     * Position 0 is the filter cell only outside multi-edit mode and only while showJobFilter is
     * true.
     */
    override fun getItemViewType(position: Int): Int {
        if (mulitEditMode) return VIEW_TYPE_GENERIC
        return if (showJobFilter) {
            // Job filter is at position 0
            if (position == 0) VIEW_TYPE_JOB_FILTER else VIEW_TYPE_GENERIC
        } else {
            VIEW_TYPE_GENERIC
        }
    }

    override fun getItemCount(): Int {
        // Multi-edit count is the rotations plus new rotation, copy, delete and back, plus paste
        // when present. For example, 3 rotations with a paste item give 8 cells.
        return if (mulitEditMode) {
            val count = availableRotations.size
            if (pasteItem != null) {
                count + 1 + 1 + 1 + 1 + 1
            } else {
                count + 1 + 1 + 1 + 1
            }
        } else {
            if (showJobFilter) {
                // Example: 4 filtered templates with the filter cell give 7 cells: the filter at
                // 0, templates at 1 to 4, new shift at 5 and rotations at 6.
                filteredTemplates.size + 3 // +1 for job filter, +1 for + button, +1 for rotations button
            } else {
                filteredTemplates.size + 2 // +1 for + button, +1 for rotations button
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    @SuppressLint("RestrictedApi", "NotifyDataSetChanged")
    override fun onBindViewHolder(holder: EditViewHolder, position: Int) {
        // The filter icon gets a dot layer only while a job filter is active. The layers are
        // mutated before tinting so the tint stays on this drawable instance.
        if (holder is EditViewHolder.JobFilter) {
            // Set filter icon based on current filter state
            val filterIcon: Drawable? = if (currentJobFilter == null) {
                // Use simple filter icon when no job is selected
                AppCompatResources.getDrawable(activity, R.drawable.icon_filter)?.apply {
                    setTint(ViewUtil.getStyledColor(R.attr.iconColorEdit, activity))
                }
            } else {
                // Use layered filter icon with a selection dot when a job is selected
                val layerDrawable = AppCompatResources.getDrawable(activity, R.drawable.icon_filter_active_layered) as? LayerDrawable
                layerDrawable?.let {
                    // First layer: base filter icon in icon color
                    it.getDrawable(0)?.mutate()?.setTint(ViewUtil.getStyledColor(R.attr.iconColorEdit, activity))
                    // Second layer: selection dot in selection color
                    it.getDrawable(1)?.mutate()?.setTint(ViewUtil.getStyledColor(R.attr.selectionColor, activity))
                    it
                }
            }
            holder.image.setImageDrawable(filterIcon)
            
            // Set click listener
            holder.frame.setOnClickListener {
                // Only flips the Compose state; the popover in this cell's ComposeView reacts to
                // it.
                showJobSelectionForFilter.value = true
            }
        } else if (holder is EditViewHolder.Generic) {
            val context = holder.label.context
            // Holders are reused, so the long-click listener and the views below are reset before
            // each cell sets what it needs.
            holder.itemView.setOnLongClickListener(null)

            holder.line?.updateColor(ViewUtil.getStyledColor(R.attr.lineColorEdit, context))

            val recyclerViewWidth = recyclerView?.width ?: 0
            val paddingSize = context.resources.getDimension(R.dimen.edit_view_list_padding).toInt() * 2
            // Each cell is at least 80dp wide or an equal share of the list width minus padding.
            // In normal mode with more than two cells, another 80dp is taken off first. For
            // example, at density 1 with a width of 1080, padding of 48 and 6 cells, the share is
            // (1080−48−80)/6 = 158, which is above 80.
            holder.templateFrame.minimumWidth = max(context.viewUtil().dpToPx(80f), (recyclerViewWidth-paddingSize)/itemCount)
            if (!mulitEditMode && itemCount > 2) {
                holder.templateFrame.minimumWidth = max(
                    context.viewUtil().dpToPx(80f),
                    (recyclerViewWidth-paddingSize-context.viewUtil().dpToPx(80))/itemCount
                )
            }

            // Default state for a generic cell: no times row, regular font, a non-rotation point
            // view with an empty event, and no image or color filter.
            holder.timesFrame.visibility = View.GONE
            holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
            holder.pointView.setRotation(false)
            holder.pointView.setup(EventDummy("", "").toDomain())
            holder.image.setImageDrawable(null)
            holder.image.clearColorFilter()

            if (mulitEditMode) {
                // Multi edit mode, we have a different set up here
                val newRotationPosition = availableRotations.size + 0
                val copyPosition = availableRotations.size + 1
                var pastePosition = -1
                val deletePosition: Int
                val backPosition: Int
                if (pasteItem != null) {
                    pastePosition = availableRotations.size + 2
                    deletePosition = availableRotations.size + 3
                    backPosition = availableRotations.size + 4
                } else {
                    deletePosition = availableRotations.size + 2
                    backPosition = availableRotations.size + 3
                }
                // Same value as newRotationPosition; the add-icon branch below checks this one.
                val isLastNavigationPosition = position == availableRotations.size

                val isNewRotationPosition = position == newRotationPosition
                val isCopyPosition = position == copyPosition
                val isDeletePosition = position == deletePosition
                val isBackPosition = position == backPosition
                val isPastePosition = position == pastePosition

                var image: Drawable
                var label = ""
                image = ColorDrawable()

                if (position < availableRotations.size) {
                    val rotation = availableRotations[position]
                    val pointViews = ArrayList<Event>()

                    // The rotation's templates are fetched with runBlocking during binding, which
                    // blocks the calling thread until the repository returns.
                    val templatesForRotation = runBlocking { templateRepository.findTemplatesByUuids(rotation.iconTemplateIds()) }

                    // One point per icon id, in order. An empty id, or an id with no matching
                    // template, becomes a white placeholder point.
                    for (id in rotation.iconTemplateIds()) {
                        val template =
                            if (id.isNotEmpty()) templatesForRotation.find { it.uuid == id } else null
                        template?.let {
                            pointViews.add(EventDummy(it.color, it.abbreviation).toDomain())
                        } ?: run {
                            pointViews.add(
                                EventDummy("ffffff", "empty").toDomain()
                            )
                        }
                    }

                    holder.label.text = rotation.title
                    // The separator is hidden only on the first cell.
                    holder.line?.visibility = if (position == 0) View.GONE else View.VISIBLE
                    holder.pointView.visibility = View.VISIBLE
                    holder.pointView.setRotation(true)
                    holder.pointView.setup(pointViews)

                    if (selectedMultiItemIndex == position) {
                        holder.label.setTextColor(
                            ViewUtil.getStyledColor(
                                R.attr.selectionColor,
                                holder.itemView.context
                            )
                        )
                        holder.image.setImageDrawable(context.getDrawable(R.drawable.edit_multi_selected_background))
                        holder.timesFrame.visibility = View.GONE
                        holder.label.typeface =
                            ResourcesCompat.getFont(context, R.font.roboto_medium)
                    } else {
                        holder.label.setTextColor(
                            ViewUtil.getStyledColor(
                                R.attr.textColorEdit,
                                holder.itemView.context
                            )
                        )
                        holder.image.setImageDrawable(null)
                    }

                    // A tap highlights the rotation and marks its jobs selected.
                    // updateMultiSelection already reports the uuid, and the listener is then
                    // called once more with the same uuid.
                    holder.itemView.setOnClickListener {
                        updateMultiSelection(context, position)
                        listener?.editViewSelectedRotationTemplate(rotation.uuid)
                    }

                    // A long press opens the rotation editor as a modal slide-up screen.
                    holder.itemView.setOnLongClickListener {
                        val rotationIntent =
                            Intent(context, EditRotationActivity::class.java)
                        rotationIntent.putExtra("uuid", rotation.uuid)
                        rotationIntent.putExtra("modalActivity", true)
                        activity.startSlideUpActivity(rotationIntent)

                        true
                    }
                    // Rotation cells are complete at this point. The shared action styling below
                    // applies only to the action cells.
                    return
                } else {
                    holder.pointView.visibility = View.GONE
                    // The action cells are checked in this order, and each one sets its own icon
                    // and label.
                    if (isCopyPosition) {
                        image = context.getDrawable(R.drawable.edit_copy)!!
                        label = context.getString(R.string.Copy)
                        holder.image.setImageDrawable(image)
                    } else if (isDeletePosition) {
                        image = context.getDrawable(R.drawable.edit_delete)!!
                        label = context.getString(R.string.Delete)
                        holder.image.setImageDrawable(image)
                    } else if (isBackPosition) {
                        image = context.getDrawable(R.drawable.edit_back)!!
                        label = context.getString(R.string.Back)
                        holder.image.setImageDrawable(image)
                    } else if (isLastNavigationPosition) {
                        image = context.getDrawable(R.drawable.edit_add)!!
                        label = context.getString(R.string.new_rotation)
                        holder.image.setImageDrawable(image)
                    } else if (isPastePosition) {
                        // The paste cell shows the paste item's icon points as a rotation does,
                        // with a background when selected. Its image drawable stays the unshown
                        // ColorDrawable.
                        label = context.getString(R.string.Paste)
                        if (selectedMultiItemIndex == position) {
                            holder.image.setImageDrawable(context.getDrawable(R.drawable.edit_multi_selected_background))
                        }
                        val pointViews = ArrayList<Event>()

                        // Like the rotation cells, the paste item's templates are loaded with
                        // runBlocking while binding.
                        val templatesForPasteItem = runBlocking { templateRepository.findTemplatesByUuids(pasteItem!!.iconTemplateIds()) }

                        for (id in pasteItem!!.iconTemplateIds()) {
                            val template =
                                if (id.isNotEmpty()) templatesForPasteItem.find { it.uuid == id } else null
                            template?.let {
                                pointViews.add(
                                    EventDummy(it.color, it.abbreviation).toDomain()
                                )
                            } ?: run {
                                pointViews.add(EventDummy("ffffff", "empty").toDomain())
                            }
                        }
                        holder.pointView.visibility = View.VISIBLE
                        holder.pointView.setRotation(true)
                        holder.pointView.setup(pointViews)
                    }
                    // Tints the action icon with the edit icon color through SRC_IN, so only the
                    // icon's shape takes the color.
                    image.setColorFilter(
                        ViewUtil.getStyledColor(R.attr.iconColorEdit, holder.itemView.context),
                        PorterDuff.Mode.SRC_IN
                    )
                    holder.label.text = label
                    holder.line?.visibility = if (position == 0) View.GONE else View.VISIBLE
                }

                holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorEdit, context))

                // Selected action cells take the selection color, except new rotation and back,
                // which never show as selected.
                if (selectedMultiItemIndex == position && !isNewRotationPosition && !isBackPosition) {
                    holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.selectionColor, context))
                    holder.image.setColorFilter(
                        ViewUtil.getStyledColor(
                            R.attr.selectionColor,
                            context
                        )
                    )
                }
                // Every action tap also goes through updateMultiSelection, so the tapped cell
                // becomes selectedMultiItemIndex. Back additionally clears the template selection
                // index before the listener handles it.
                holder.itemView.setOnClickListener {
                    if (isBackPosition) {
                        selectedTemplateItemIndex = -1
                        listener?.onBackPressed()
                    } else if (isCopyPosition) {
                        listener?.editViewCopyPressed()
                    } else if (isPastePosition) {
                        listener?.editViewPastePressed()
                    } else if (isDeletePosition) {
                        listener?.editViewDeletePressed()
                    } else if (isNewRotationPosition) {
                        // it sets the selectedMultiItemIndex to new position after list updates
                        scrollToNewRotation = true
                        // With the flag set, the next rotation emission selects the last rotation.
                        listener?.onNewRotationPressed()
                    }
                    updateMultiSelection(context, position)
                }
                return
            } else {
                // Separate mode, we have only one add to navigate comparing to the simple mode
                val templatePosition = getTemplatePosition(position)
                val isAddPosition = templatePosition == filteredTemplates.lastIndex + 1
                val isGoMultiPosition = templatePosition == filteredTemplates.lastIndex + 2
                if (isAddPosition || isGoMultiPosition) {
                    // Create new item or navigate to rotations
                    val view = holder.itemView
                    var image: Drawable
                    var label = ""
                    image = ColorDrawable()

                    if (isGoMultiPosition) {
                        view.setOnClickListener {}
                        image = context.getDrawable(R.drawable.edit_rotation)!!
                        label = context.getString(R.string.Rotations)
                        if (mulitEditMode) {
                            label = context.getString(R.string.Back)
                        }
                    } else if (isAddPosition) {
                        image = context.getDrawable(R.drawable.edit_add)!!
                        label = context.getString(R.string.new_shift)
                    }

                    image.setColorFilter(
                        ViewUtil.getStyledColor(R.attr.iconColorEdit, holder.itemView.context),
                        PorterDuff.Mode.SRC_IN
                    )

                    holder.label.text = label
                    holder.image.setImageDrawable(image)
                    holder.line?.visibility = if (position == 0) View.GONE else View.VISIBLE

                    // Reset the views
                    holder.pointView.visibility = View.GONE

                    // Common styling
                    holder.label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorEdit, context))

                    // New shift uses the filter's job when a filter is set. Otherwise it uses the
                    // calendar of the allTemplates entry at the selected template index, or null
                    // when nothing is selected.
                    holder.itemView.setOnClickListener {
                        if (isAddPosition) {
                            // it sets the selectedTemplateItemIndex to new position after list updates
                            scrollToNewTemplate = true
                            // Create new item for current job filter, or the selected template's job if the filter is off
                            val calendarId = currentJobFilter ?: allTemplates.getOrNull(getTemplatePosition(selectedTemplateItemIndex)
                                )?.calendar?.calendarId
                            // scrollToNewTemplate is set first, so the emission that brings the
                            // new template selects it.
                            listener?.onNewShiftPressed(calendarId?.value)
                        } else if (isGoMultiPosition) {
                            listener?.onMorePressed()
                        }
                    }
                } else {
                    // Regular template
                    val item: Template = filteredTemplates[getTemplatePosition(position)]
                    // A separator before a template whose job differs from the previous template's
                    // job is drawn in the text color, marking a job boundary. The first template
                    // has no previous item and uses the line color.
                    val previousItem = filteredTemplates.getOrNull(getTemplatePosition(position) - 1)

                    holder.label.text = item.title
                    // The first template keeps its separator when the filter cell sits before it.
                    holder.line?.visibility = if(position == 0 && !showJobFilter) View.GONE else View.VISIBLE
                    if (previousItem != null && item.calendar.calendarId != previousItem.calendar.calendarId) {
                        holder.line?.updateColor(ViewUtil.getStyledColor(R.attr.textColorEdit, context))
                    } else {
                        holder.line?.updateColor(ViewUtil.getStyledColor(R.attr.lineColorEdit, context))
                    }
                    holder.pointView.visibility = View.VISIBLE
                    holder.pointView.setup(item)
                    // While overrides are set they are shown in place of the template's own times.
                    // Because they are cleared on any selection change, they belong to the
                    // selected template.
                    editStartTime?.let {
                        holder.startTime.text = it.formattedTime(context)
                    } ?: run { holder.startTime.text = item.startTimeFormatted(context) }
                    editEndTime?.let {
                        holder.endTime.text = it.formattedTime(context)
                    } ?: run { holder.endTime.text = item.endTimeFormatted(context) }

                    // Only the selected cell gets the highlight background and medium font. Its
                    // times row is shown unless the template is all-day.
                    if (selectedTemplateItemIndex == position) {
                        // Update the selected view(s)
                        holder.label.setTextColor(
                            ViewUtil.getStyledColor(
                                R.attr.selectionColor,
                                holder.itemView.context
                            )
                        )
                        holder.image.setImageDrawable(context.getDrawable(R.drawable.edit_selected_background))
                        if (item.allDay) {
                            holder.timesFrame.visibility = View.GONE
                        } else {
                            holder.timesFrame.visibility = View.VISIBLE
                        }
                        holder.label.typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
                    } else {
                        holder.label.setTextColor(
                            ViewUtil.getStyledColor(
                                R.attr.textColorEdit,
                                context
                            )
                        )
                        holder.image.setImageDrawable(null)
                    }

                    holder.itemView.setOnClickListener {
                        updateTemplateSelection(context, position)
                    }

                    // A long press gives haptic feedback and opens the template editor as a modal
                    // slide-up screen.
                    holder.itemView.setOnLongClickListener {
                        holder.itemView.performHapticFeedback(
                            HapticFeedbackConstants.LONG_PRESS
                        )
                        // Edit template
                        val templateIntent =
                            Intent(context, EditTemplateActivity::class.java)
                        templateIntent.putExtra("uuid", item.uuid)
                        templateIntent.putExtra("modalActivity", true)
                        activity.startSlideUpActivity(templateIntent)

                        true
                    }
                    // The time fields open the keyboard on section 0 for the start time and
                    // section 1 for the end time.
                    holder.startTime.setOnClickListener { showTimeKeyboard(item, 0) }
                    holder.endTime.setOnClickListener { showTimeKeyboard(item, 1) }
                }
            }
        }
    }

    /**
     * Pending auto-hide of the job-name info. A new display replaces it, and updateMultiSelection
     * cancels it.
     */
    private var editInfoHideJob: Job? = null

    /**
     * Redraws the old and new cells, toggles the index, then reports the result. A template
     * position scrolls to the template and reports it; -1 reports null. The previous template is
     * read before the index changes so that a job change can be detected.
     */
    fun updateTemplateSelection(context: Context, position: Int) {
        val previousItem: Template? = filteredTemplates
            .getOrNull(getTemplatePosition(selectedTemplateItemIndex))
        notifyItemChanged(selectedTemplateItemIndex)
        updateTemplateSelectionIndex(position)
        notifyItemChanged(selectedTemplateItemIndex)
        
        val templatePosition = getTemplatePosition(position)
        // A position at or beyond the new-shift cell falls through both branches, and the listener
        // is not called.
        if (selectedTemplateItemIndex != -1 && templatePosition <= filteredTemplates.lastIndex) {
            val item: Template = filteredTemplates[templatePosition]
            // All-day templates have no times row and need no extra bottom padding; other
            // templates ask for 40dp.
            var paddingBottom = context.viewUtil().dpToPx(40)
            if (item.allDay) {
                paddingBottom = 0
            }
            listener?.scrollEditViewToItem(position, paddingBottom)
            listener?.editViewSelectedTemplate(item.uuid, editStartTime, editEndTime)

            val calendarChanged = previousItem != null && previousItem.calendar.calendarId != item.calendar.calendarId
            // The job name is shown when the filter cell exists, no filter is set, and either
            // nothing was selected before or the job changed. For example, switching between two
            // templates of the same job shows nothing.
            val sameJobEditFilter = currentJobFilter == null && (previousItem == null || calendarChanged)
            if (showJobFilter && sameJobEditFilter) { // Only show job name if job selection is needed and "All" filter is on and the job changed or was none before
                editInfoHideJob?.cancel()
                listener?.showEditInfo(item.calendar.name,null, R.attr.backgroundEdit, R.attr.textColorEdit)
                // Hides the info after 2000 ms, unless a newer display or a multi selection has
                // cancelled this job first.
                editInfoHideJob = coroutineScope.launch {
                    // Auto-hide after 2 seconds if not cancelled
                    delay(2000)
                    if (isActive) {
                        listener?.hideEditInfo(true)
                    }
                }

                // select job in main screen too
                if (!item.calendar.selected) {
                    // Marks the template's job as selected in the calendar repository so the main
                    // screen shows it too.
                    coroutineScope.launch {
                            calendarRepository.updateSelected(item.calendar.calendarId, true)
                    }
                }

            }
        } else if (selectedTemplateItemIndex == -1) {
            // Deselection clears the listener's template and both times.
            listener?.editViewSelectedTemplate(null, null, null)
        }
    }

    /**
     * Opens the time keyboard on a copy of the template that carries the current overrides, so
     * repeated edits start from the last chosen times.
     */
    fun showTimeKeyboard(item: Template, section: Int) {
        val fragment = TimeKeyboardFragment()
        val dummy = TemplateDummy(item)
        editStartTime?.let {
            dummy.startTime = it.value
        }
        editEndTime?.let { dummy.endTime = it.value }
        fragment.updateTemplate(dummy.toDomain())
        fragment.initalSection = section
        fragment.startEndCallback = object: OnStartEndCallback {
                // Stores the chosen times, rebinds every cell to show them and reports them with
                // the template.
                override fun startEndCallback(start: TimeInterval, end: TimeInterval) {
                    editStartTime = start
                    editEndTime = end
                    notifyDataSetChanged()
                    listener?.editViewSelectedTemplate(item.uuid, editStartTime, editEndTime)
                }
            }
        
        listener?.showCard(fragment)
    }

    /**
     * Converts an adapter position to an index in filteredTemplates, and -1 stays -1. With the
     * filter cell shown, position 3 gives index 2, and position 0 also gives -1.
     */
    internal fun getTemplatePosition(position: Int): Int {
        if (position == -1) return -1
        return if (showJobFilter) {
            // When job filter is shown, template positions are offset by 1
            position - 1
        } else {
            position
        }
    }

    /**
     * The inverse of getTemplatePosition. With the filter cell shown, index 2 gives position 3; -1
     * always stays -1.
     */
    internal fun getPosition(templatePosition: Int): Int {
        return if (templatePosition == -1) -1 else {
            if (showJobFilter) {
                // When job filter is shown, template positions are offset by 1
                templatePosition + 1
            } else {
                templatePosition
            }
        }
    }

    @Suppress("NotifyDataSetChanged")
    fun updateMultiSelection(context: Context, position: Int) {
        editInfoHideJob?.cancel()
        notifyItemChanged(selectedMultiItemIndex)
        selectedMultiItemIndex = position
        notifyItemChanged(position)

        if (selectedMultiItemIndex != -1 && position < availableRotations.size) {
            val rotation = this.availableRotations[selectedMultiItemIndex]
            listener?.editViewSelectedRotationTemplate(rotation.uuid)

            val allTemplateIds = arrayListOf<String>()
            // Collects every template id used on any day of the rotation. Duplicates do not matter
            // because only membership is checked.
            rotation.templateDays.forEach { day ->
                allTemplateIds.addAll(day.templateIds)
            }
            val ids = arrayListOf<CalendarId>()
            // Only templates in allTemplates are considered. A job used by several templates can
            // appear in ids more than once.
            allTemplates.forEach { template ->
                if (!allTemplateIds.contains(template.uuid)) return@forEach
                val calendar = template.calendar
                if (!calendar.selected) ids.add(calendar.calendarId)
            }
            
            coroutineScope.launch {
                calendarRepository.updateSelected(ids, true)
            }
        }
    }

    /**
     * Choosing the position that is already selected deselects it. Any call also drops the time
     * overrides.
     */
    fun updateTemplateSelectionIndex(index: Int) {
        if (this.selectedTemplateItemIndex == index) {
            this.selectedTemplateItemIndex = -1
        } else {
            this.selectedTemplateItemIndex = index
        }
        editStartTime = null
        editEndTime = null
    }

    /**
     * Called in init before the observer starts, because the lateinit repositories are read there.
     */
    fun inject(appModule: AppModule) {
        this.templateRepository = appModule.templateModule.templateRepository
        this.rotationRepository = appModule.rotationModule.rotationRepository
        this.calendarRepository = appModule.calendarModule.calendarRepository
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and checked in onCreateViewHolder.
         */
        const val VIEW_TYPE_JOB_FILTER = 1
        const val VIEW_TYPE_GENERIC = 0
    }

}
