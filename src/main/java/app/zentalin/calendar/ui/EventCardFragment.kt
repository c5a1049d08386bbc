/*
 * Shows one calendar event or shift as a scrollable card of rows, and writes each edit the user
 * makes back to a repository. rebuildList turns the current `event` into an ordered list of row
 * types, and ShiftCardAdapter maps each row type to a view holder and binds it from `event`. Click
 * handlers open child cards, pickers or activities, and their results call the repository. Every
 * write goes to androidCalendarRepository when isExternalEvent(event) is true and to
 * calendarRepository otherwise. A flow observer started in onCreateView replaces `event` with each
 * emitted value and rebuilds the rows, so most edits reach the screen through that flow rather
 * than through local changes to `event`.
 */
package app.zentalin.calendar.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.calendar.domain.AndroidCalendarRepository
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.EventType
import app.zentalin.calendar.domain.models.endTimeFormatted
import app.zentalin.calendar.domain.models.hasCoordinates
import app.zentalin.calendar.domain.models.locationText
import app.zentalin.calendar.domain.models.startTimeFormatted
import app.zentalin.calendar.domain.models.toCalendarDay
import app.zentalin.calendar.domain.models.toDate
import app.zentalin.calendar.domain.models.workingDurationText
import app.zentalin.common.alert.ui.AlertFragment
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.components.ShiftTypeFragment
import app.zentalin.common.ui.components.TitleActivity
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.ui.dialog.LocationActivity
import app.zentalin.common.ui.dialog.NoteActivity
import app.zentalin.common.ui.keyboard.TimeKeyboardFragment
import app.zentalin.common.ui.keyboard.TimeKeyboardMode
import app.zentalin.common.ui.view.AlphaOnTouchListener
import app.zentalin.common.ui.view.EllipsizingTextView
import app.zentalin.common.ui.view.ImageViewButton
import app.zentalin.common.ui.view.LineView
import app.zentalin.common.ui.view.PointView
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.calendarColor
import app.zentalin.common.utils.calendarName
import app.zentalin.common.utils.canEditTimesAndCalendar
import app.zentalin.common.utils.databaseUtil
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.common.utils.noteDisplay
import app.zentalin.common.utils.updateMarginRight
import app.zentalin.common.utils.viewUtil
import app.zentalin.main.Application
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil

import kotlin.math.roundToInt

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow

/**
 * The card is built around the event passed in. Its uuid is copied into eventUUID at construction,
 * and both `event` and eventUUID are reassigned later, when a recurring instance is split off or
 * when the observer emits a new value.
 */
class EventCardFragment(var event: Event): InteractionFragment() {

    /**
     * Each row kind the card can show. `id` is both what rebuildList stores and what the adapter
     * returns as the view type, so every id must be unique. The order of the entries here has no
     * effect, because row order comes only from rebuildList.
     */
    private enum class ROW(val id: Int) {
        SPACER(17),
        HEADER(1),
        TEMPLATE(2),
        TITLE(12),
        START(3),
        END(4),
        BREAK(5),
        REPEAT(6),
        ALERT(7),
        CALENDAR(8),
        NOTE(9),
        LOCATION(10),
        ALL_DAY(11),
        MAP(13),
        FOOTER(16)
    }

    /**
     * These request codes tell onActivityResult which child activity returned. They must stay
     * distinct from each other and from -1, because startActivityForResult does not set
     * hasChildActivity for -1.
     */
    val NOTE_REQUEST_CODE = 99
    val LOCATION_REQUEST_CODE = 97
    val TITLE_REQUEST_CODE = 96
    val RECURRENCE_REQUEST_CODE = 95


    /**
     * Holds the rows currently shown, in display order. The adapter reads its size and ids
     * directly, so the list must be rebuilt before the adapter is notified.
     */
    val list = ArrayList<ViewType>()
    /**
     * `height` is in dp. Only the template, title and note rows apply it in onBindViewHolder; the
     * spacer row takes its height from the status bar height at bind time instead.
     */
    inner class ViewType(val id: Int, val height: Int)

    /**
     * When set, the card shows one occurrence of a recurring event. The start and end rows display
     * these days instead of the event's own, and delete and move actions work on the occurrence
     * rather than on the series.
     */
    var recurringInstanceStartDay: CalendarDay? = null
    var recurringInstanceEndDay: CalendarDay? = null
    /**
     * This value is passed to observeEvent together with eventUUID. It is replaced with the new
     * start day when an occurrence is split off into its own event.
     */
    var sourceDay: CalendarDay? = null
    /**
     * This is the key the observer follows. It is kept apart from `event` so that updateStartEnd
     * can point the observer at a newly created event.
     */
    var eventUUID: String = event.uuid

    /**
     * Set each time the note row binds, and returned from skipDragViews.
     */
    var noteScrollView: NestedScrollView? = null
    private var entryObserverJob: Job? = null
    /**
     * Set when a child activity is started with a real request code and cleared on its result.
     * While it is set, further startActivityForResult calls do nothing, so a second tap cannot
     * open a second editor.
     */
    private var hasChildActivity = false

    /**
     * Set by showCard when a TimeKeyboardFragment is shown, and cleared by hideTimeKeyboard.
     */
    var timeKeybaord: TimeKeyboardFragment? = null
        private set

    /**
     * Assigned in onCreateView. The calendar row reads its width to limit the value text.
     */
    var recyclerView: RecyclerView? = null
        private set
    lateinit var closeButton: Button

    /**
     * Points to the MapView of the most recently bound map row. The fragment forwards onResume,
     * onPause, onSaveInstanceState and onDestroy to it.
     */
    var mapView: MapView? = null
    /**
     * Invoked at most once, when the close button's opening animation ends, and then cleared.
     */
    var finishedOpeningCallback: FinishedOpeningCallback? = null
    /**
     * Records the root view height just before the location or note activity opens. It is reset to
     * 0 after any activity result.
     */
    var viewHeightPreActivity = 0

    /**
     * Both repositories are assigned by inject from onAttach, so they are ready before
     * onCreateView reads them.
     */
    lateinit var androidCalendarRepository: AndroidCalendarRepository
    lateinit var calendarRepository: CalendarRepository


    /**
     * Cancels any earlier job first, so only one collector runs at a time. repeatOnLifecycle stops
     * collecting when the view drops below STARTED and starts a fresh collection when it returns.
     * A null emission closes the card; any other value replaces `event` and rebuilds the rows.
     */
    private fun registerEntryObserver() {
        removeEntryObserver()
        entryObserverJob = viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeEvent().collect { entry ->
                    if (entry == null) {
                        closeView()
                    } else {
                        event = entry
                        reloadData()
                    }
                }
            }
        }
    }

    /**
     * Picks the repository from the current `event`, and keys the flow by eventUUID and sourceDay
     * rather than by `event` itself.
     */
    internal fun observeEvent(): Flow<Event?> {
        return if (isExternalEvent(event)) androidCalendarRepository.observeEvent(eventUUID, sourceDay)
        else calendarRepository.observeEvent(eventUUID, sourceDay)
    }

    /**
     * Stops the observer before eventUUID is swapped. This keeps the repository changes made
     * during the swap, such as removing the old occurrence, from being collected against the old
     * id.
     */
    fun eventIdWillChange() {
        removeEntryObserver()
    }

    /**
     * Restarts the observer, which now follows the updated eventUUID and sourceDay.
     */
    fun eventIdDidChange() {
        if (event != null) {
            registerEntryObserver()
        } else {
            closeView()
        }
    }

    fun removeEntryObserver() {
        entryObserverJob?.cancel()
        entryObserverJob = null
    }

    /**
     * Writes new times and days for `entry`. If the card shows a recurring occurrence and either
     * day changes, the occurrence is split into a new event; otherwise the event is updated in
     * place. For example, moving an occurrence's start to the next day takes the split path, while
     * changing only its start time takes the in-place path.
     */
    fun updateStartEnd(entry: Event, startTime: Double, endTime: Double, startDay: CalendarDay, endDay: CalendarDay) {
        // The comparison uses date ints, so a time-only change leaves dayChanged false. `or` is
        // Kotlin's non-short-circuit Boolean or, so both sides are always evaluated.
        val dayChanged = (entry.startDay.toDateInt() != startDay.toDateInt()) or (entry.endDay.toDateInt() != endDay.toDateInt())
        val recurring = (recurringInstanceStartDay != null) or (recurringInstanceEndDay != null)

        // Moving a recurring instance to another day splits it off. A new event is created from
        // the instance, then the instance on its original day is removed from the series.
        if (dayChanged and recurring) {
            // The observer must be stopped before the repository changes below.
            eventIdWillChange()
            // runBlocking holds the calling thread until the new event exists, because its uuid is
            // needed before the old occurrence is removed and before the observer is restarted.
            val newEntry = runBlocking {
                if (isExternalEvent(event)) androidCalendarRepository.createRecurringEventFrom(entry, startTime, endTime, startDay, endDay)
                else calendarRepository.createRecurringEventFrom(entry, startTime, endTime, startDay, endDay)
            }

            runBlocking {
                // Falls back to entry.startDay when only the end occurrence day is set.
                if (isExternalEvent(event)) androidCalendarRepository.deleteRecurrenceInstance(entry, recurringInstanceStartDay ?: entry.startDay)
                else calendarRepository.deleteRecurrenceInstance(entry, recurringInstanceStartDay ?: entry.startDay)
            }

            // The new event stands on its own, so the occurrence days are cleared. sourceDay and
            // eventUUID are moved to the new event before eventIdDidChange restarts the observer
            // on it.
            recurringInstanceStartDay = null
            recurringInstanceEndDay = null
            event = newEntry
            eventUUID = newEntry.uuid
            sourceDay = startDay
            eventIdDidChange()

        }
        else {
            // No split is needed here, so the event is updated in place. The running observer then
            // delivers the updated event.
            runBlocking {
                if (isExternalEvent(event)) androidCalendarRepository.updateStartEnd(entry, startTime, endTime, startDay, endDay)
                else calendarRepository.updateStartEnd(entry, startTime, endTime, startDay, endDay)
            }

        }
    }

    /**
     * Callbacks are cleared before the card is hidden, so the keyboard cannot call back into this
     * fragment afterwards.
     */
    fun hideTimeKeyboard() {
        timeKeybaord?.clearCallbacks()
        hideCard(timeKeybaord)
        timeKeybaord = null
    }

    /**
     * Returns the scrollable views currently known to this card, which are the list and the note's
     * scroll view when it has been bound.
     */
    override fun skipDragViews(): ArrayList<View> {
        val views = ArrayList<View>()
        if (recyclerView != null) views.add(recyclerView!!)
        if (noteScrollView != null) views.add(noteScrollView!!)
        return views
    }

    /**
     * The list is rebuilt before the full notify because the row count can change, for example
     * when breaks are added or when a location gains coordinates.
     */
    fun reloadData() {
        rebuildList()
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Rebinds every row from the existing list without rebuilding it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Has no fields. The spacer's height and click behaviour are set in onBindViewHolder.
     */
    inner class SpacerViewHolder(view: View): RecyclerView.ViewHolder(view) {

    }

    inner class HeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val text1: TextView? = view.findViewById(R.id.event_card_header_text_1)
        val text2: TextView? = view.findViewById(R.id.event_card_header_text_2)
        val pointView: PointView? = view.findViewById(R.id.event_card_header_point_view)

    }

    /**
     * The value's text color is set once, when the holder is created, from event.isReadOnly. The
     * `!!` requires the inflated layout to contain the value view.
     */
    inner class TextViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val label: TextView? = view.findViewById(R.id.event_card_text_label)
        val value: TextView? = view.findViewById(R.id.event_card_text_value)
        val line: LineView? = view.findViewById(R.id.event_card_line)

        init {
            updateReadOnlyColor(value!!)
        }
    }

    /**
     * Used for both the title and the template rows, which share the event_card_text_top layout.
     */
    inner class TextViewLargeHolder(view: View): RecyclerView.ViewHolder(view) {
        val label: TextView? = view.findViewById(R.id.event_card_text_label)
        val value: TextView? = view.findViewById(R.id.event_card_text_value)
        val line: LineView? = view.findViewById(R.id.event_card_line)

        init {
            updateReadOnlyColor(value!!)
        }
    }

    /**
     * Disabled at creation for read-only events. onBindViewHolder later sets isEnabled again from
     * canEditTimesAndCalendar, and that setting is the one in effect after binding.
     */
    inner class SwitchViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val label: TextView? = view.findViewById(R.id.event_card_switch_label)
        val value: Switch? = view.findViewById(R.id.event_card_switch_value)
        init {
            if (event.isReadOnly) value?.isEnabled = false
        }
    }

    /**
     * The delete button is tinted at creation. Its click handler is attached per bind, because it
     * must capture the break for that position.
     */
    inner class BreakViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val label: TextView? = view.findViewById(R.id.event_card_break_label)
        val value: TextView? = view.findViewById(R.id.event_card_break_value)
        val workTime: TextView? = view.findViewById(R.id.event_card_break_work_time)
        val deleteButton: ImageViewButton? = view.findViewById(R.id.event_card_break_delete)

        init {
            ViewUtil.colorImageSecondary(deleteButton!!, R.drawable.garbage, requireContext())
        }

        private val line: LineView? = view.findViewById(R.id.event_card_line)
    }

    /**
     * Keeps the root view so onBindViewHolder can resize the row from the list height.
     */
    inner class NoteViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        val value: EllipsizingTextView? = view.findViewById(R.id.event_card_note_value)
        val noteScrollView: NestedScrollView? = view.findViewById(R.id.event_card_note_scrollview)

        init {
            updateReadOnlyColor(value!!)
        }
    }

    inner class LocationViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val value: TextView? = view.findViewById(R.id.event_card_location_value)
        val image: ImageView? = view.findViewById(R.id.event_card_location_image)
        init {
            updateReadOnlyColor(value!!)
        }
    }

    /**
     * lat and lon remember the coordinates last loaded into this holder's map. They start at -1,
     * so the first bind loads the map unless the event's coordinates are exactly -1, -1.
     */
    inner class MapViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val value: TextView? = view.findViewById(R.id.event_card_map_value)
        val map: MapView? = view.findViewById(R.id.event_card_map_cell_map)
        var lat = -1.0
        var lon = -1.0
    }

    inner class CalendarViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val label: TextView? = view.findViewById(R.id.event_card_calendar_label)
        val value: TextView? = view.findViewById(R.id.event_card_calendar_value)
        val color: View? = view.findViewById(R.id.event_card_color)
        init {
            updateReadOnlyColor(value!!)
        }
    }

    /**
     * Sets initial visibility when the holder is created. Read-only events hide the delete button,
     * the add button and the line; events whose times cannot be edited hide only the add button.
     * onBindViewHolder recomputes the add button's visibility on every bind.
     */
    inner class FooterViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val footerLine = view.findViewById<LineView>(R.id.event_card_footer_line)
        val addButton: Button? = view.findViewById(R.id.event_card_footer_buttton)
        val deleteButton: ImageViewButton? = view.findViewById(R.id.event_card_footer_delete)

        init {
            addButton!!.setOnTouchListener(AlphaOnTouchListener())
            ViewUtil.colorImageSecondary(deleteButton!!, R.drawable.garbage, requireContext())

            if (event.isReadOnly) {
                deleteButton.isGone = true
                addButton.isGone = true
                footerLine.isGone = true
            } else if (!canEditTimesAndCalendar(event)) {
                addButton.isGone = true
            }
        }
    }


    /**
     * Reads `list` and the fragment's `event` at bind time. Click lambdas refer to the fragment's
     * `event` property, so they act on whatever event is current when they are tapped.
     */
    inner class ShiftCardAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * The view type is the ROW id of the row at this position.
         */
        override fun getItemViewType(position: Int): Int {
            return list[position].id
        }

        /**
         * Each listed ROW id has its own layout and holder. Any id not matched here, which covers
         * start, end, repeat and alert, falls through to the plain text layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View
            if (viewType == ROW.FOOTER.id) {
                view = parent.inflate(R.layout.event_card_footer_cell, false)
                return FooterViewHolder(view)
            }
            else if (viewType == ROW.HEADER.id) {
                view = parent.inflate(R.layout.event_card_header_cell, false)
                return HeaderViewHolder(view)
            }
            else if (viewType == ROW.SPACER.id) {
                view = parent.inflate(R.layout.event_card_spacer_cell, false)
                return SpacerViewHolder(view)
            }
            else if (viewType == ROW.NOTE.id) {
                view = parent.inflate(R.layout.event_card_note, false)
                return NoteViewHolder(view)
            }
            else if (viewType == ROW.ALL_DAY.id) {
                view = parent.inflate(R.layout.event_card_switch, false)
                return SwitchViewHolder(view)
            }
            else if (viewType == ROW.LOCATION.id) {
                view = parent.inflate(R.layout.event_card_location, false)
                return LocationViewHolder(view)
            }
            else if (viewType == ROW.MAP.id) {
                view = parent.inflate(R.layout.event_card_map, false)
                return MapViewHolder(view)
            }
            else if (viewType == ROW.CALENDAR.id) {
                view = parent.inflate(R.layout.event_card_calendar, false)
                return CalendarViewHolder(view)
            }
            else if (viewType == ROW.BREAK.id) {
                view = parent.inflate(R.layout.event_card_break, false)
                return BreakViewHolder(view)
            }
            else if ((viewType == ROW.TITLE.id) or (viewType == ROW.TEMPLATE.id)) {
                view = parent.inflate(R.layout.event_card_text_top, false)
                return TextViewLargeHolder(view)
            }
            else {
                view = parent.inflate(R.layout.event_card_text, false)
                return TextViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Dispatches on the row's ROW id. Each branch casts the holder to the type created for
            // that id in onCreateViewHolder.
            val id = getItemViewType(position)

            if (id == ROW.HEADER.id) {
                // The header background is a drawable tinted with the event's parsed color through
                // SRC_IN, so only its shape is kept and the event color fills it.
                val color = viewUtil(requireContext()).parseColor(event.color)
                val vh = holder as HeaderViewHolder
                val d = requireContext().resources.getDrawable(R.drawable.card_background_header_colored, null)
                d.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                vh.itemView.background = d

                // Plain events hide the point view and place the first text 20 dp from the left.
                // Shifts show the point view with the event's abbreviation and color instead.
                if (event.eventType == EventType.event) {
                    vh.pointView?.isGone = true
                    val params = vh.text1!!.layoutParams as FrameLayout.LayoutParams
                    params.leftMargin = viewUtil(requireContext()).dpToPx(20f)
                    vh.text1.layoutParams = params
                } else {
                    vh.pointView?.abbreviation = event.abbreviation
                    vh.pointView?.color = event.color
                }

                // Both header texts take a color chosen by ViewUtil for contrast against the
                // header color.
                val tc = ViewUtil.get(requireContext()).textColorForBackgroundColor(Color.valueOf(color))
                vh.text1?.setTextColor(tc)
                vh.text2?.setTextColor(tc)

                // When the card shows an occurrence, the header displays the occurrence's start
                // day instead of the event's own date.
                if (showDateInHeader()) {
                    if (recurringInstanceStartDay != null) {
                        vh.text1?.text = CalUtil.get(requireContext()).formatFullNoYear(recurringInstanceStartDay!!.toDate())
                    } else {
                        vh.text1?.text = CalUtil.get(requireContext()).formatFullNoYear(event.toDate())
                    }
                }

                vh.text2?.text = event.workingDurationText(requireContext())
            }
            else if (id == ROW.SPACER.id) {
                // The spacer is as tall as the status bar, and tapping it closes the card.
                holder.itemView.minimumHeight = viewUtil(holder.itemView.context).statusBarHeight
                holder.itemView.setOnClickListener { closeView() }
            }
            else if (id == ROW.FOOTER.id) {
                val vh = holder as FooterViewHolder
                // The add-break button is hidden for plain events, for all-day entries, for
                // read-only entries, and for entries whose times cannot be edited. Because `or` is
                // non-short-circuit, every condition is evaluated.
                vh.addButton!!.isGone = (event.eventType == EventType.event) or event.allDay or event.isReadOnly or !canEditTimesAndCalendar(event)
                vh.addButton!!.setOnClickListener {
                    // The break is created in the repository right away at a start time from
                    // databaseUtil, and the keyboard then adjusts it. If the callback gets a null
                    // or deleted break, the new break is removed by the uuid captured here;
                    // otherwise it is updated with the returned start and duration.
                    val time = databaseUtil(requireContext()).newBreakStartTime(event)
                    val b = runBlocking {
                        if (isExternalEvent(event)) androidCalendarRepository.addBreak(event, time)
                        else calendarRepository.addBreak(event, time)
                    }

                    val uuid = b.uuid

                    // This keyboard opens at section 0, while editing an existing break opens at
                    // section 1.
                    val fragment = TimeKeyboardFragment()
                    fragment.mode = TimeKeyboardMode.MODE_BREAK
                    fragment.initalSection = 0
                    fragment.updateEvent(event)
                    fragment.updateBreak(b)
                    fragment.breakCallback = { b1, _, _ ->
                        runBlocking {
                            if ((b1 == null) || b1.deleted) {
                                if (isExternalEvent(event)) androidCalendarRepository.deleteBreak(event, uuid)
                                else calendarRepository.deleteBreak(event, uuid)
                            } else {
                                if (isExternalEvent(event)) androidCalendarRepository.updateBreak(event, uuid, b1.startTime, b1.duration)
                                else calendarRepository.updateBreak(event, uuid, b1.startTime, b1.duration)
                            }
                        }

                        hideTimeKeyboard()
                    }

                    showCard(fragment)
                }

                // Deletion asks for confirmation first. If the card shows an occurrence, only that
                // occurrence is removed, through recurringInstanceStartDay, which the `!!`
                // requires to be set whenever either occurrence day is set. Otherwise the whole
                // event is deleted. The card closes in both cases.
                vh.deleteButton!!.setOnClickListener {
                    val fragment = ConfirmationDialog()
                    fragment.confirmButtonText = requireContext().resources.getString(R.string.Delete)
                    fragment.callback = {
                        runBlocking {
                            val recurring = (recurringInstanceStartDay != null) or (recurringInstanceEndDay != null)
                            if (recurring) {
                                if (isExternalEvent(event)) androidCalendarRepository.deleteRecurrenceInstance(event, recurringInstanceStartDay!!)
                                else calendarRepository.deleteRecurrenceInstance(event, recurringInstanceStartDay!!)
                            } else {
                                if (isExternalEvent(event)) androidCalendarRepository.delete(event)
                                else calendarRepository.delete(event)
                            }

                        }

                        closeView()
                    }

                    showCard(fragment)
                }
            }
            else if (id == ROW.TEMPLATE.id) {
                val vh = holder as TextViewLargeHolder
                val params = holder.itemView.layoutParams
                // The row height comes from the list in dp, which is 54 as set by rebuildList, and
                // is converted to pixels here.
                params.height = viewUtil(requireContext()).dpToPx(list[position].height.toFloat())
                holder.itemView.layoutParams = params
                vh.label?.text = requireContext().resources.getString(R.string.Shift)
                vh.value?.text = event.title
                vh.line?.isVisible = true
                // Tapping the template row opens ShiftTypeFragment for this entry's day.
                vh.itemView.setOnClickListener {
                    val fragment = ShiftTypeFragment()
                    fragment.day = event.toCalendarDay()
                    fragment.entry = event
                    showCard(fragment)
                }
            }
            else if (id == ROW.TITLE.id) {
                val vh = holder as TextViewLargeHolder
                val params = holder.itemView.layoutParams
                params.height = viewUtil(requireContext()).dpToPx(list[position].height.toFloat())
                holder.itemView.layoutParams = params
                vh.label?.text = requireContext().resources.getString(R.string.Title)
                vh.value?.text = event.title
                vh.line?.isVisible = true
                vh.itemView.setOnClickListener {
                    val title = event.title
                    var _title = title
                    // The localized "Untitled" placeholder is replaced by an empty string, so the
                    // title editor opens empty instead of prefilled with the placeholder.
                    if (title == getString(R.string.Untitled)) {
                        _title = ""
                    }
                    val intent = Intent(context, TitleActivity::class.java)
                    // dimOffset and statusBarColor are passed to the child activity. The same
                    // extras are sent to the location and note activities, so their keys must
                    // match what those activities read.
                    intent.putExtra("dimOffset", dimAlphaMax)
                    intent.putExtra("statusBarColor", statusBarColor())
                    intent.putExtra("title", _title)
                    startActivityForResult(intent, TITLE_REQUEST_CODE)
                    // overridePendingTransition(0, 0) turns off the activity transition animation
                    // for the title editor.
                    activity?.overridePendingTransition(0, 0)
                }

                // This must come after setOnClickListener, because for read-only events it removes
                // the listener that was just set.
                updateReadOnlyRow(vh.itemView)
            }
            else if (id == ROW.START.id) {
                val vh = holder as TextViewHolder
                vh.label?.text = requireContext().resources.getString(R.string.Start)
                vh.line?.isVisible = true

                var startDay: CalendarDay = event.startDay
                var endDay: CalendarDay = event.endDay

                // An occurrence's days override the series days for display, so a repeated event
                // shows the day of the tapped occurrence.
                if (recurringInstanceStartDay != null) startDay = recurringInstanceStartDay!!
                if (recurringInstanceEndDay != null) endDay = recurringInstanceEndDay!!

                var valueText = ""

                // All-day entries show only the start date. Timed entries show the start time and
                // add the start date when start and end fall on different days. For example, a
                // 22:00 to 06:00 shift shows "22:00, " followed by its start date.
                if (event.allDay) {
                    valueText = startDay.formattedDate()
                } else {
                    valueText = event.startTimeFormatted(requireContext())

                    if (startDay != endDay) {
                        val dateStr = startDay.formattedDate()
                        valueText = "$valueText, $dateStr"
                    }
                }

                vh.value?.text = valueText
                vh.itemView.setOnClickListener {
                    // All-day plain events use a date picker. Shifts and timed events use the time
                    // keyboard instead.
                    if ((event.eventType == EventType.event) and event.allDay) {
                        val cal = startDay
                        val datePickerDialog = DatePickerDialog(
                            requireContext(),
                            if (ViewUtil.isDarkMode(requireContext()))
                                R.style.Calendar_Dark
                            else
                                R.style.Calendar,
                            { _, year, monthOfYear, dayOfMonth ->
                                val newStartDay = CalendarDay(dayOfMonth, monthOfYear + 1, year)

                                var _newEndDay = event.endDay

                                // If the new start falls after the current end, the end is moved
                                // to the new start, so the end never precedes the start.
                                if (_newEndDay.toDateInt() < newStartDay.toDateInt()) {
                                    _newEndDay = newStartDay
                                }

                                updateStartEnd(event, event.startTime, event.endTime, newStartDay, _newEndDay)

                                dialog?.hide()
                            },
                            cal.year,
                            cal.month - 1,
                            cal.number
                        )
                        datePickerDialog.show()
                    } else {
                        val fragment = TimeKeyboardFragment()
                        // The keyboard gets a converted copy carrying the occurrence's dates, so
                        // it shows the tapped occurrence without `event` itself being changed.
                        val dummy = EventDummy(event, null)

                        if (recurringInstanceStartDay != null) dummy.date = recurringInstanceStartDay!!.toDateInt()
                        if (recurringInstanceEndDay != null) dummy.endDate = recurringInstanceEndDay!!.toDateInt()

                        fragment.updateEvent(dummy.toDomain())
                        // A day change from the keyboard keeps the times and may trigger a split
                        // in updateStartEnd. The `!!` requires the keyboard to pass both days.
                        fragment.dayCallback = { startDay1, endDay1 ->
                            updateStartEnd(event, event.startTime, event.endTime, startDay1!!, endDay1!!)
                        }

                        // Time changes are written with the event's own days, so dayChanged is
                        // false and the times are updated in place, without a split. The keyboard
                        // is then hidden.
                        fragment.startEndCallback = { start, end ->
                            updateStartEnd(event, start, end, event.startDay, event.endDay)
                            hideTimeKeyboard()
                        }

                        showCard(fragment)
                    }
                }
                // This call comes after the click listener is set, so that entries whose times
                // cannot be edited lose it.
                updateTimeAndCalendarRow(vh.itemView, vh.value!!)
            }
            else if (id == ROW.END.id) {
                val vh = holder as TextViewHolder
                vh.label?.text = requireContext().resources.getString(R.string.End)
                vh.line?.isVisible = true

                var startDay: CalendarDay = event.startDay
                var endDay: CalendarDay = event.endDay

                if (recurringInstanceStartDay != null) startDay = recurringInstanceStartDay!!
                if (recurringInstanceEndDay != null) endDay = recurringInstanceEndDay!!

                var valueText = ""

                if (event.allDay) {
                    valueText = endDay.formattedDate()
                } else {
                    valueText = event.endTimeFormatted(requireContext())

                    if (startDay != endDay) {
                        val dateStr = endDay.formattedDate()
                        valueText = "$valueText, $dateStr"
                    }
                }

                vh.value?.text = valueText
                vh.itemView.setOnClickListener {
                    if ((event.eventType == EventType.event) and event.allDay) {
                        val cal = endDay
                        val datePickerDialog = DatePickerDialog(
                            requireContext(),
                            if (ViewUtil.isDarkMode(requireContext()))
                                R.style.Calendar_Dark
                            else
                                R.style.Calendar,
                            { _, year, monthOfYear, dayOfMonth ->
                                val newEndDay = CalendarDay(dayOfMonth, monthOfYear + 1, year)

                                var _newStartDay = event.startDay
                                // If the new end falls before the current start, the start is
                                // moved back to the new end.
                                if (newEndDay.toDateInt() < _newStartDay.toDateInt()) {
                                    _newStartDay = newEndDay
                                }

                                updateStartEnd(event, event.startTime, event.endTime, _newStartDay, newEndDay)
                                dialog?.hide()
                            },
                            cal.year,
                            cal.month - 1,
                            cal.number
                        )
                        datePickerDialog.show()
                    } else {
                        val fragment = TimeKeyboardFragment()
                        val dummy = EventDummy(event, null)

                        if (recurringInstanceStartDay != null) dummy.date = recurringInstanceStartDay!!.toDateInt()
                        if (recurringInstanceEndDay != null) dummy.endDate = recurringInstanceEndDay!!.toDateInt()

                        fragment.updateEvent(dummy.toDomain())
                        // The end row opens the keyboard at section 1. The start row leaves the
                        // default section.
                        fragment.initalSection = 1
                        // Only the end day is taken from the keyboard here; the start stays at the
                        // event's own start day.
                        fragment.dayCallback = { _, endDay1 ->
                            updateStartEnd(event, event.startTime, event.endTime, event.startDay, endDay1!!)
                        }

                        fragment.startEndCallback = { start, end ->
                            updateStartEnd(event, start, end, event.startDay, event.endDay)
                            hideTimeKeyboard()
                        }

                        showCard(fragment)
                    }
                }
                updateTimeAndCalendarRow(vh.itemView, vh.value!!)
            }
            else if (id == ROW.BREAK.id) {
                // The break index is the position minus the first break row's position. This
                // relies on break rows being contiguous and in the same order as event.breaks. For
                // example, if rows 0 to 5 are spacer, header, title, all-day, start and end, then
                // position 7 maps to breaks[1].
                val b = event.breaks[position - breakStartIndex()]
                val startString = TimeInterval(b.startTime).formattedTime(requireContext())
                val durationString = TimeInterval(b.duration).formattedDurationHours(requireContext())
                val vh = holder as BreakViewHolder
                vh.label?.text = requireContext().resources.getString(R.string.Break) + " " + startString
                vh.value?.text = durationString
                vh.itemView.setOnClickListener {
                    val uuid = b.uuid

                    val fragment = TimeKeyboardFragment()
                    fragment.mode = TimeKeyboardMode.MODE_BREAK
                    fragment.initalSection = 1
                    fragment.updateEvent(event)
                    fragment.updateBreak(b)
                    // The same delete-or-update rule as for a new break, keyed by this break's
                    // uuid.
                    fragment.breakCallback = { b1, _, _ ->
                        runBlocking {
                            if ((b1 == null) || b1.deleted) {
                                if (isExternalEvent(event)) androidCalendarRepository.deleteBreak(event, uuid)
                                else calendarRepository.deleteBreak(event, uuid)
                            } else {
                                if (isExternalEvent(event)) androidCalendarRepository.updateBreak(event, uuid, b1.startTime, b1.duration)
                                else calendarRepository.updateBreak(event, uuid, b1.startTime, b1.duration)
                            }
                        }

                        hideTimeKeyboard()
                    }

                    showCard(fragment)
                }

                // Work-time breaks show an extra label and need 15 sp of bottom padding. Both
                // states are set explicitly because holders are recycled between breaks.
                if (b.isWorkTime) {
                    vh.label?.setPadding(0, 0, 0, viewUtil().spToPx(15f))
                    vh.workTime?.isVisible = true
                } else {
                    vh.label?.setPadding(0, 0, 0, 0)
                    vh.workTime?.isGone = true
                }

                // Deleting through the confirmation does not close the card; the observer rebuilds
                // the list without the removed break.
                vh.deleteButton?.setOnClickListener {
                    val fragment = ConfirmationDialog()
                    fragment.confirmButtonText = requireContext().resources.getString(R.string.delete_break)
                    fragment.callback = {
                        runBlocking {
                            if (isExternalEvent(event)) androidCalendarRepository.deleteBreak(event, b.uuid)
                            else calendarRepository.deleteBreak(event, b.uuid)
                        }
                    }

                    showCard(fragment)
                }
            }
            else if (id == ROW.ALL_DAY.id) {
                val vh = holder as SwitchViewHolder
                vh.label?.text = requireContext().getText(R.string.all_day)
                // The old listener is removed before isChecked is set, so rebinding a recycled
                // switch does not fire a repository write.
                vh.value?.setOnCheckedChangeListener(null)
                vh.value?.isChecked = event.allDay
                vh.value?.setOnCheckedChangeListener { _, isChecked ->
                    runBlocking {
                        if (isExternalEvent(event)) androidCalendarRepository.updateAllDay(event, isChecked)
                        else calendarRepository.updateAllDay(event, isChecked)
                    }
                }

                if (!canEditTimesAndCalendar(event)) {
                    vh.value?.isEnabled = false
                } else {
                    vh.value?.isEnabled = true
                }
            }
            else if (id == ROW.REPEAT.id) {
                val vh = holder as TextViewHolder
                vh.label?.text = context!!.resources.getString(R.string.Repeat)
                vh.line?.isVisible = true
                // The repeat text comes from RecurrenceUtil, using the rule and the event's start
                // day.
                vh.value?.text = RecurrenceUtil.get(requireContext()).titleFor(event.recurrenceRule, event.startDay)
                vh.itemView.setOnClickListener {
                    // The recurrence editor gets the current rule and the start day as a date int.
                    // Its result is handled under RECURRENCE_REQUEST_CODE.
                    val intent = Intent(context, RecurrenceActivity::class.java)
                    intent.putExtra("recurrenceRule", event.recurrenceRule)
                    intent.putExtra("selectedDay", event.startDay.toDateInt())
                    startActivityForResult(intent, RECURRENCE_REQUEST_CODE)
                    activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
                }
                updateTimeAndCalendarRow(vh.itemView, vh.value!!)
            }
            else if (id == ROW.CALENDAR.id) {
                val d = requireContext().resources.getDrawable(R.drawable.calendar_point, null)
                // The color dot is tinted with the calendar's color through SRC_IN.
                d.setColorFilter(calendarColor(event), PorterDuff.Mode.SRC_IN)
                val vh = holder as CalendarViewHolder
                vh.label?.text = requireContext().resources.getString(R.string.Calendar)
                vh.value?.text = calendarName(event)
                vh.color?.background = d
                // The value text is measured with the view's own typeface and size. The dot's
                // right margin is set to that width plus 27 dp, so the dot's position follows the
                // length of the calendar name. For example, a 100 px name at density 2 gives a
                // margin of 154 px.
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.typeface = vh.value?.typeface
                paint.textSize = vh.value!!.textSize
                val textWidth = paint.measureText(vh.value!!.text.toString())
                vh.color?.updateMarginRight(viewUtil().dpToPx(27) + textWidth.roundToInt())
                // The label is measured without constraints. The value may use the list width
                // minus the label width and 70 dp, so a long calendar name cannot overlap the
                // label.
                vh.label!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val maxWidth = vh.label!!.measuredWidth + viewUtil().dpToPx(70)
                vh.value?.maxWidth = recyclerView!!.width - maxWidth
                vh.itemView.setOnClickListener {
                    // The picker opens on the current calendar. Choosing a calendar writes it to
                    // the repository and then closes this card.
                    val ecf = EventCalendarFragment(event.calendarId)
                    ecf.preloadView(requireContext())
                    showCard(ecf)
                    ecf.onCalendarChanged = { calId ->
                        runBlocking {
                            if (isExternalEvent(event)) androidCalendarRepository.updateCalendar(event, calId)
                            else calendarRepository.updateCalendar(event, calId)
                        }

                        closeView()
                    }
                }
                updateTimeAndCalendarRow(vh.itemView, vh.value!!)
            }
            else if (id == ROW.ALERT.id) {
                val vh = holder as TextViewHolder
                vh.label?.text = requireContext().resources.getString(R.string.Alert)
                vh.value?.text = requireContext().getString(R.string.None)
                vh.line?.isInvisible = true
                vh.value?.text = CalUtil.get(requireContext()).titleForAlarm(event.alert)
                vh.itemView.setOnClickListener {
                    val fragment = AlertFragment()

                    // The alert picker is preset with the current alert when one exists, and is
                    // told whether the event is external.
                    if (event.alert != null) {
                        fragment.valueSection = TimeInterval(event.alert!!)
                    }

                    if (isExternalEvent(event)) {
                        fragment.externalEvent = true
                    }

                    showCard(fragment)
                    fragment.onAlertChanged = { a ->
                        runBlocking {
                            if (isExternalEvent(event)) androidCalendarRepository.updateAlert(event, a)
                            else calendarRepository.updateAlert(event, a)
                        }

                        closeView()
                    }
                }

                updateReadOnlyRow(vh.itemView)
            }
            else if (id == ROW.LOCATION.id) {
                val vh = holder as LocationViewHolder
                // The same location text decides both what is shown and whether the pin appears. A
                // null or blank location hides the pin but keeps its space, because isInvisible is
                // used.
                vh.value?.text = if (event.location != null) locationText(event.location!!) else null

                val text = if (event.location != null) locationText(event.location!!) else null

                if ((text == null) || text.isBlank()) {
                    vh.image?.isInvisible = true
                }
                else {
                    // For external events the pin becomes a filled icon with 10 dp left padding.
                    // Tapping it opens a geo query URI with the encoded location text, sent to the
                    // Google Maps app only if that app resolves the intent.
                    if (isExternalEvent(event)) {
                        vh.image!!.colorFilter = null
                        vh.image.setImageResource(R.drawable.icon_pin_filled)
                        vh.image.setPadding(
                            viewUtil().dpToPx(10), vh.image.paddingTop,
                            vh.image.paddingRight, vh.image.paddingBottom
                        )

                        vh.image.setOnClickListener {
                            val uri = "geo:0,0?q=" + Uri.encode(
                                if (event.location != null) locationText(
                                    event.location!!
                                ) else null
                            )
                            val intent =
                                Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                            intent.setPackage("com.google.android.apps.maps")
                            if (intent.resolveActivity(requireContext().packageManager) != null) {
                                startActivity(intent)
                            }
                        }
                    } else {
                        // Other events get a tinted outline pin, and no pin click handler is
                        // attached here.
                        ViewUtil.colorImageSecondary(vh.image!!, R.drawable.icon_pin, holder.itemView.context)
                    }

                    vh.image?.isVisible = true
                }

                // Tapping the row opens the location editor prefilled with the current text, or an
                // empty string when there is no location.
                vh.itemView.setOnClickListener {
                    Log.d("location pressed")
                    val intent = Intent(context, LocationActivity::class.java)
                    intent.putExtra("text", event.location?.let { locationText(it) } ?: "")
                    intent.putExtra("dimOffset", dimAlphaMax)
                    intent.putExtra("statusBarColor", statusBarColor())
                    viewHeightPreActivity = view!!.height
                    startActivityForResult(intent, LOCATION_REQUEST_CODE)
                    activity?.overridePendingTransition(0, 0)
                }

                updateReadOnlyRow(vh.itemView)
            }
            else if (id == ROW.MAP.id) {
                // mapView is repointed to this holder's map, so the fragment lifecycle calls reach
                // the map that was bound most recently.
                val vh = holder as MapViewHolder
                vh.value?.text = if (event.location != null) locationText(event.location!!) else null
                vh.map?.isVisible = true
                mapView = vh.map

                // The map is reloaded only when this holder last showed different coordinates, so
                // rebinding the same location does not restart it. The `!!` requires
                // event.location to be set whenever this row is bound.
                if ((vh.lat != event.location!!.latitude) || (vh.lon != event.location!!.longitude)) {
                    vh.lat = event.location!!.latitude
                    vh.lon = event.location!!.longitude
                    // Loading is posted to the main looper after the application's mapLoadDelay.
                    // The map callback sets that delay to 0, so later loads in the same process
                    // run without waiting.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({ kotlin.run {
                        // The MapView's own lifecycle is driven by hand here, because the view is
                        // created inside a list row rather than by the fragment.
                        mapView?.onCreate(null)
                        mapView?.onResume()
                        mapView?.getMapAsync { googleMap ->
                            (activity!!.application as Application).mapLoadDelay = 0L
                            // Markers and styles from an earlier load are cleared before the map
                            // is drawn again.
                            googleMap.clear()

                            if (ViewUtil.isDarkMode(requireContext())) {
                                val mapStyleOptions = MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.mapstyle_night)
                                googleMap.setMapStyle(mapStyleOptions)
                            }

                            val location = event.location!!
                            val point = LatLng(location.latitude, location.longitude)
                            val viewport = location.viewport
                            // A viewport of 0 only centers the camera on the point. Otherwise the
                            // camera fits a box built from four points offset by `viewport` metres
                            // to the north, east, south and west, with no padding. For example, a
                            // viewport of 500 gives a box about 1 km across.
                            if (viewport == 0.0) {
                                val cameraUpdate = CameraUpdateFactory.newLatLng(point)
                                googleMap.moveCamera(cameraUpdate)
                            } else {
                                val bounds = LatLngBounds.builder()
                                    .include(SphericalUtil.computeOffset(point, viewport, 0.0))
                                    .include(SphericalUtil.computeOffset(point, viewport, 90.0))
                                    .include(SphericalUtil.computeOffset(point, viewport, 180.0))
                                    .include(SphericalUtil.computeOffset(point, viewport, 270.0))
                                    .build()
                                val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0)
                                googleMap.moveCamera(cameraUpdate)
                            }

                            val markerOptions = MarkerOptions()
                            markerOptions.position(point)
                            googleMap.addMarker(markerOptions)
                            // Tapping the map opens the Google Maps app at the coordinates,
                            // labelled with the location text, when that app resolves the intent.
                            googleMap.setOnMapClickListener {
                                val uri =
                                    "geo:" + event.location!!.latitude + "," + event.location!!.longitude + "?q=" + Uri.encode(
                                        if (event.location != null) locationText(
                                            event.location!!
                                        ) else null
                                    )
                                val intent =
                                    Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                                intent.setPackage("com.google.android.apps.maps")
                                if (intent.resolveActivity(requireContext().packageManager) != null) {
                                    startActivity(intent)
                                }
                            }
                        }
                    }}, (activity!!.application as Application).mapLoadDelay)
                }

                vh.itemView.setOnClickListener {
                    Log.d("location pressed")
                    val intent = Intent(context, LocationActivity::class.java)
                    intent.putExtra("text", event.location?.let { locationText(it) } ?: "")
                    intent.putExtra("dimOffset", dimAlphaMax)
                    intent.putExtra("statusBarColor", statusBarColor())
                    viewHeightPreActivity = view!!.height
                    startActivityForResult(intent, LOCATION_REQUEST_CODE)
                    activity?.overridePendingTransition(0, 0)
                }
            }
            else if (id == ROW.NOTE.id) {
                // The row height comes from the list in dp, and the note text gets a minimum
                // height 12 dp smaller. For example, a 120 dp row gives the text at least 108 dp.
                val height = list[position].height.toFloat()
                val vh = holder as NoteViewHolder
                val params = vh.view.layoutParams
                params.height = viewUtil().dpToPx(height)
                vh.view.layoutParams = params
                vh.value?.minimumHeight = viewUtil().dpToPx(height - 12)
                vh.value?.text = noteDisplay(event)
                vh.value?.setOnClickListener {
                    Log.d("note pressed")
                    val intent = Intent(context, NoteActivity::class.java)
                    intent.putExtra("dimOffset", dimAlphaMax)
                    intent.putExtra("statusBarColor", statusBarColor())
                    // The current note is passed only when one exists, so the editor opens empty
                    // otherwise.
                    if (event.note != null) intent.putExtra("note", noteDisplay(event))
                    viewHeightPreActivity = view!!.height
                    startActivityForResult(intent, NOTE_REQUEST_CODE)
                    activity?.overridePendingTransition(0, 0)
                }
                // The note's click listener is on the text view, so the read-only handling is
                // applied there and not to the whole row.
                updateReadOnlyRow(vh.value!!)
                noteScrollView = vh.noteScrollView
            }
        }
    }

    inner class EventCardItemDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only the last row gets an offset. Its bottom is padded by the navigation bar height
            // plus 52 dp, so it can scroll clear of the bottom of the screen.
            val height = viewUtil(parent.context).dpToPx(52)
            val position = parent.getChildAdapterPosition(view)

            if (position == parent.adapter!!.itemCount - 1) {
                outRect.bottom = viewUtil().getNaviBarHeight(requireContext()) + height
            }
        }
    }

    /**
     * Also remembers a shown TimeKeyboardFragment, so hideTimeKeyboard can later clear and hide
     * it.
     */
    override fun showCard(fragment: InteractionFragment) {
        super.showCard(fragment)

        if (fragment is TimeKeyboardFragment) {
            timeKeybaord = fragment
        }
    }

    /**
     * Composites black, at an alpha of 255 times Constants.DIM_ALPHA_DEFAULT, over the theme's
     * backgroundSecondary. For example, a dim value of 0.5 gives alpha 127, because toInt
     * truncates 127.5. The result is passed to child activities.
     */
    fun statusBarColor(): Int {
        val c = ColorUtils.setAlphaComponent(
            Color.BLACK,
            (255 * Constants.DIM_ALPHA_DEFAULT).toInt()
        )
        return ColorUtils.compositeColors(
            c,
            ViewUtil.getStyledColor(R.attr.backgroundSecondary, requireContext())
        )
    }

    /**
     * Forwards the fragment lifecycle to the bound map, if there is one.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        // The map is paused before the fragment's own onPause runs.
        mapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The map is destroyed with the view, and the reference is dropped so that a later view
        // binds a fresh one.
        mapView?.onDestroy()
        mapView = null
        super.onDestroyView()
    }

    fun rebuildList() {
        // hasLabel is true for plain events and false for shifts. It decides between the title and
        // template rows and whether the repeat and calendar rows appear.
        val hasLabel = event.eventType == EventType.event
        var noteHeight = 0
        if (context != null) {
            // The note height dimension is converted to dp because list heights are in dp and
            // onBindViewHolder converts them back to pixels. Plain events and shifts read
            // different dimensions.
            noteHeight = if (hasLabel) {
                viewUtil().pxToDp(
                    requireContext().resources.getDimension(R.dimen.event_card_note_height)
                )
            } else {
                viewUtil().pxToDp(
                    requireContext().resources.getDimension(R.dimen.shift_card_note_height)
                )
            }
        }

        list.clear()
        list.add(ViewType(ROW.SPACER.id, viewUtil(requireContext()).statusBarHeight))
        list.add(ViewType(ROW.HEADER.id, 44))

        if (hasLabel) {
            list.add(ViewType(ROW.TITLE.id, 54))
        } else {
            list.add(ViewType(ROW.TEMPLATE.id, 54))
        }

        // The all-day switch appears for plain events, and for shifts that are all-day or whose
        // template is all-day.
        if (hasLabel || event.allDay || event.template.allDay) list.add(ViewType(ROW.ALL_DAY.id, 42))

        // Start, end and break rows are left out only for all-day shifts. A timed shift or any
        // plain event shows them.
        if (!event.allDay or hasLabel) {
            list.add(ViewType(ROW.START.id, 42))
            list.add(ViewType(ROW.END.id, 42))

            // Adds one row per break, placed back to back in event.breaks order. breakStartIndex
            // and the break branch of onBindViewHolder depend on this layout.
            for (b in event.breaks) {
                list.add(ViewType(ROW.BREAK.id, 42))
            }
        }

        if (hasLabel) {
            list.add(ViewType(ROW.REPEAT.id, 42))
            list.add(ViewType(ROW.CALENDAR.id, 42))
        }

        list.add(ViewType(ROW.ALERT.id, 42))
        list.add(ViewType(ROW.NOTE.id, noteHeight))

        // A location without coordinates gets the text row, and one with coordinates gets the map
        // row.
        if (!hasCoordinates(event.location)) {
            list.add(ViewType(ROW.LOCATION.id, 56))
        }
        else {
            list.add(ViewType(ROW.MAP.id, 114))
        }

        list.add(ViewType(ROW.FOOTER.id, 44))
    }

    // Position of the first break row, 0 if there is none
    fun breakStartIndex(): Int {
        // Scans the list from the top and returns the position of the first break row.
        // onBindViewHolder subtracts this from a break row's position to index event.breaks.
        var index = 0
        var position = 0

        for (row in list) {
            if (row.id == ROW.BREAK.id) {
                index = position
                break
            }
            position++
        }

        return index
    }

    /**
     * Read-only rows lose their click listener and get the plain background. This must run after
     * the row's listener is set.
     */
    fun updateReadOnlyRow(view: View) {
        if (event.isReadOnly) {
            view.setOnClickListener(null)
            view.background = context?.getDrawable(R.drawable.card_button)
        } else {
            view.background = context?.getDrawable(R.drawable.card_button_selector)
        }
    }

    /**
     * Like updateReadOnlyRow, but keyed on canEditTimesAndCalendar, and it also sets the value
     * text color to secondary or primary.
     */
    fun updateTimeAndCalendarRow(view: View, textView: TextView) {
        if (!canEditTimesAndCalendar(event)) {
            view.setOnClickListener(null)
            view.background = context?.getDrawable(R.drawable.card_button)
            textView.setTextColor(
                ViewUtil.getStyledColor(R.attr.textColorSecondary, requireContext())
            )
        } else {
            view.background = context?.getDrawable(R.drawable.card_button_selector)
            textView.setTextColor(
                ViewUtil.getStyledColor(R.attr.textColorPrimary, requireContext())
            )
        }
    }

    fun updateReadOnlyColor(textView: TextView) {
        if (event.isReadOnly) {
            textView.setTextColor(
                ViewUtil.getStyledColor(R.attr.textColorSecondary, requireContext())
            )
        } else {
            textView.setTextColor(
                ViewUtil.getStyledColor(R.attr.textColorPrimary, requireContext())
            )
        }
    }

    /**
     * Requests made while a child activity is open are dropped. A requestCode of -1 still starts
     * the activity but does not set the flag.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (!hasChildActivity) {
            if (requestCode != -1) {
                hasChildActivity = true
            }

            super.startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The flag is cleared for every result, including cancelled ones, so the next tap can open
        // an editor again.
        hasChildActivity = false

        if (requestCode == NOTE_REQUEST_CODE) {
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                // A null note result is passed to the repository as is. Note and title writes are
                // launched on lifecycleScope, while location and recurrence writes use
                // runBlocking.
                val result = data.getStringExtra("result")

                lifecycleScope.launch {
                    if (isExternalEvent(event)) androidCalendarRepository.updateNote(event, result)
                    else calendarRepository.updateNote(event, result)
                }
            }
        }
        else if (requestCode == TITLE_REQUEST_CODE) {
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                val result = data.getStringExtra("result")

                // A null or empty title leaves the current title unchanged.
                if ((result != null) && (result.length > 0)) {
                    lifecycleScope.launch {
                        if (isExternalEvent(event)) androidCalendarRepository.updateTitle(event, result)
                        else calendarRepository.updateTitle(event, result)
                    }
                }
            }
        }
        else if (requestCode == LOCATION_REQUEST_CODE) {
            // Only results carrying an add1 extra are handled. A blank or null add1 clears the
            // location, with zero coordinates and viewport. Otherwise the second line, the
            // coordinates and the viewport are read, each coordinate defaulting to 0.0 when
            // missing.
            if ((resultCode == Activity.RESULT_OK) && (data != null) && data.hasExtra("add1")) {
                val add1 = data.getStringExtra("add1")

                if ((add1 == null) || add1.isBlank()) {
                    runBlocking {
                        if (isExternalEvent(event)) androidCalendarRepository.updateLocation(event, null, null, 0.0, 0.0, 0.0)
                        else calendarRepository.updateLocation(event, null, null, 0.0, 0.0, 0.0)
                    }
                }
                else {
                    runBlocking {
                        if (isExternalEvent(event)) androidCalendarRepository.updateLocation(
                            event,
                            add1,
                            data.getStringExtra("add2"),
                            data.getDoubleExtra("lat", 0.0),
                            data.getDoubleExtra("lon", 0.0),
                            data.getDoubleExtra("viewport", 0.0)
                        ) else calendarRepository.updateLocation(
                            event,
                            add1,
                            data.getStringExtra("add2"),
                            data.getDoubleExtra("lat", 0.0),
                            data.getDoubleExtra("lon", 0.0),
                            data.getDoubleExtra("viewport", 0.0)
                        )
                    }
                }

            }
        }
        else if (requestCode == RECURRENCE_REQUEST_CODE) {
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                // The rule string may be null and is passed to the repository unchanged.
                val recStr = data.getStringExtra("recurrenceRule")

                runBlocking {
                    if (isExternalEvent(event)) androidCalendarRepository.updateRecurrenceRule(event, recStr)
                    else calendarRepository.updateRecurrenceRule(event, recStr)
                }
            }
        }
        else {
            // Results for other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data)
        }

        viewHeightPreActivity = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The list must exist before the adapter is attached, because the adapter reads it
        // directly.
        rebuildList()

        val view = inflater.inflate(R.layout.shift_card_fragment, container, false) as ViewGroup
        setupCard(view)
        // Tapping outside the card's content closes the card.
        view.findViewById<View>(R.id.fragment_main).setOnClickListener { closeView() }

        closeButton = view.findViewById<Button>(R.id.close_card_button)
        closeButton.setText(R.string.Close)
        // The close button's bottom margin is raised by the navigation bar height. The animation
        // then slides it from below the screen to a translation equal to minus that margin. For
        // example, a 48 px navigation bar and a 16 px margin at density 2 give a start of 168 px
        // and an end of -64 px.
        val params = closeButton.layoutParams as RelativeLayout.LayoutParams
        val startBottomMargin = params.bottomMargin
        params.bottomMargin = startBottomMargin + viewUtil().getNaviBarHeight(requireContext())
        val endBottomMargin = params.bottomMargin
        closeButton.layoutParams = params
        closeButton.setOnClickListener { _ -> closeView() }

        val overshootAnimation = ObjectAnimator.ofFloat(
            closeButton, "translationY",
            (viewUtil().getNaviBarHeight(requireContext()) + viewUtil().dpToPx(60f)).toFloat(), -endBottomMargin.toFloat()
        )
        overshootAnimation.interpolator = OvershootInterpolator(0.7f)
        overshootAnimation.duration = resources.getInteger(R.integer.close_button_up_animation_time).toLong()
        overshootAnimation.startDelay = resources.getInteger(R.integer.close_button_up_start_delay).toLong()
        overshootAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Fires the opening callback once, when the slide-in ends, and then drops it.
            override fun onAnimationEnd(animation: Animator) {
                if (finishedOpeningCallback != null) {
                    finishedOpeningCallback?.onFinishedOpening()
                    finishedOpeningCallback = null
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        overshootAnimation.start()


        val adapter = ShiftCardAdapter()

        val recyclerView: RecyclerView = view.findViewById(R.id.shift_card_recycler_view)
        this.recyclerView = recyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(EventCardItemDecoration())

        // The observer is registered last, after the list and adapter exist, so its first emission
        // can rebind the rows.
        registerEntryObserver()

        return view
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The repositories are injected on attach, so they are set before onCreateView and before
        // any repository call.
        inject(appModuleInstance)
    }

    /**
     * Takes both repositories from the given module's calendarModule.
     */
    fun inject(appModule: AppModule) {
        androidCalendarRepository = appModule.calendarModule.androidCalendarRepository
        calendarRepository = appModule.calendarModule.calendarRepository
    }

    /**
     * The header always shows the date in this class.
     */
    fun showDateInHeader(): Boolean {
        return true
    }
}
