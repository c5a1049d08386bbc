/*
 * Shows one event or shift as a scrollable card of rows and writes each edit straight to a
 * repository. rebuildList turns the current event into an ordered list of row ids and dp heights,
 * and ShiftCardAdapter binds one row per entry, wiring taps to keyboards, dialogs or child
 * activities. Every write goes to androidEventRepository for external events and to
 * zentalinEventRepository otherwise. After a write the rows change only when observeEvent emits
 * the stored event, which replaces event and calls reloadData. inject must run, as onAttach does,
 * before onCreateView builds the list and starts the observer.
 */
package app.zentalin.event.ui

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
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import app.zentalin.R
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.common.alert.ui.AlertFragment
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.inflate
import app.zentalin.common.extensions.overlayBackgroundWithColor
import app.zentalin.common.extensions.overlayTextWithColor
import app.zentalin.common.extensions.toColorIntAddingHash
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
import app.zentalin.common.utils.canEditTimesAndCalendar
import app.zentalin.common.utils.databaseUtil
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.common.utils.noteDisplay
import app.zentalin.common.utils.updateMarginRight
import app.zentalin.common.utils.viewUtil
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.hasCoordinates
import app.zentalin.event.domain.models.isSharedCalendarEvent
import app.zentalin.event.domain.models.isShift
import app.zentalin.event.domain.models.locationText
import app.zentalin.event.domain.models.toCalendarDay
import app.zentalin.event.domain.models.toDate
import app.zentalin.event.domain.models.workingDurationText
import app.zentalin.event.domain.models.startTimeFormatted
import app.zentalin.event.domain.models.endTimeFormatted
import app.zentalin.main.Application
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import kotlin.math.roundToInt

/**
 * The constructor's event is only the starting value. event is reassigned on every non-null
 * emission of the observed flow and when updateStartEnd splits an occurrence off a recurring
 * series.
 */
class EventCardFragment(var event: Event): InteractionFragment() {

    lateinit var closeButton: Button
    var mapView: MapView? = null // view get's deleted an recreated... never make it lateinit
    var noteScrollView: NestedScrollView? = null // view get's deleted an recreated... never make it lateinit
    /**
     * When set, the card stands for one occurrence of a recurring event. The header and the start
     * and end rows then show this day instead of the stored day, the time keyboard gets a copy
     * dated to it, and a change of days in updateStartEnd detaches the occurrence into its own
     * event.
     */
    var recurringInstanceStartDay: CalendarDay? = null
    var recurringInstanceEndDay: CalendarDay? = null
    /**
     * Passed to the repository's observeEvent together with eventUUID. updateStartEnd sets it to
     * the new start day after it detaches an occurrence.
     */
    var sourceDay: CalendarDay? = null
    /**
     * Holds the one running collector started by registerEntryObserver, so it can be cancelled
     * before the event id changes.
     */
    private var entryObserverJob: Job? = null

    /**
     * Both keys are read into locals at call time, so a later change of eventUUID or sourceDay
     * only takes effect once the observer is registered again. External events are observed with a
     * null owner id, all others with the event's ownerUserId.
     */
    fun observeEvent(): Flow<Event?> {
        val eventId = eventUUID
        val sourceDay = sourceDay

        return if(event.isExternalEvent) {
            androidEventRepository.observeEvent(eventId, null, sourceDay)
        } else {
            zentalinEventRepository.observeEvent(eventId, event.ownerUserId, sourceDay)
        }
    }

    private fun registerEntryObserver() {
        // Cancelling first keeps at most one collector alive, even when this runs again after an
        // id change.
        removeEntryObserver()
        // The job lives in the view lifecycle's scope, so it is cancelled when the view is
        // destroyed, not only when the fragment is.
        val owner = viewLifecycleOwner
        entryObserverJob = owner.lifecycleScope.launch {
            // repeatOnLifecycle collects only while the view is at least STARTED; it cancels the
            // collection on stop and calls observeEvent again on the next start.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeEvent().collect { updatedEvent ->
                    if (updatedEvent != null) {
                        event = updatedEvent
                        // Each emission rebuilds the whole row list, so added or removed breaks, a
                        // change of all day, or a switch between the location and map rows appear
                        // after the next emission.
                        reloadData()
                    }
                }
            }
        }
    }

    fun removeEntryObserver() {
        // With no job running this just sets the field to null again, so it can be called before
        // any observer exists.
        entryObserverJob?.cancel()
        entryObserverJob = null
    }

    var recyclerView: RecyclerView? = null
        private set
    /**
     * Initialised from the constructor's event. updateStartEnd replaces it with the detached
     * event's uuid before observing again.
     */
    var eventUUID = event.uuid
    lateinit var androidEventRepository: AndroidEventRepository
    lateinit var zentalinEventRepository: ZentalinEventRepository
    lateinit var calendarRepository: CalendarRepository
    /**
     * Fired once when the close button's slide-in animation ends, then set to null.
     */
    var finishedOpeningCallback: FinishedOpeningCallback? = null
    /**
     * Set by showCard whenever a TimeKeyboardFragment is shown, so hideTimeKeyboard can reach the
     * most recent one.
     */
    var timeKeybaord: TimeKeyboardFragment? = null
        private set
    /**
     * Card height recorded just before the note or location editor starts; onActivityResult resets
     * it to 0 after any result.
     */
    var viewHeightPreActivity = 0
    /**
     * True while a child activity started for a result is open; startActivityForResult drops
     * further launches until onActivityResult clears it.
     */
    private var hasChildActivity = false

    /**
     * Distinct request codes that onActivityResult uses to tell which child activity returned.
     */
    val NOTE_REQUEST_CODE = 99
    val LOCATION_REQUEST_CODE = 97
    val TITLE_REQUEST_CODE = 96
    val RECURRENCE_REQUEST_CODE = 95

    /**
     * Must run before rebuildList or any binding or result handler touches a repository; onAttach
     * calls it with the app-wide module.
     */
    fun inject(appModule: AppModule) {
        androidEventRepository = appModule.eventModule.androidEventRepository
        zentalinEventRepository = appModule.eventModule.zentalinEventRepository
        calendarRepository = appModule.calendarModule.calendarRepository
    }

    /**
     * Row ids double as RecyclerView view types: getItemViewType returns them and
     * onCreateViewHolder picks a layout by them, so they must stay unique. The declaration order
     * has no effect; the order on screen comes from rebuildList.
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
     * One visible row: its ROW id and a height in dp. Only the TEMPLATE, TITLE and NOTE bindings
     * read the height; the spacer entry stores the status bar height, but the spacer binding reads
     * that height again itself.
     */
    inner class ViewType(
        val id: Int,
        val height: Int
    )

    /**
     * Backing list of the adapter, cleared and refilled by rebuildList. breakStartIndex and the
     * calendar row's divider check read it as well.
     */
    val list = ArrayList<ViewType>()

    /**
     * Rebinds every row, so texts and colours that are read at bind time, such as themed colours
     * and dark mode checks, are read again under the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Always true, so the header's first text always shows a date.
     */
    fun showDateInHeader(): Boolean {
        return true
    }

    /**
     * Call before event or eventUUID is replaced, so the observer of the old id stops first; pair
     * it with eventIdDidChange.
     */
    fun eventIdWillChange() {
        removeEntryObserver()
    }

    /**
     * Starts observing again with the current eventUUID and sourceDay, so both must already hold
     * their new values.
     */
    fun eventIdDidChange() {
        if (event != null) {
            registerEntryObserver()
        } else {
            closeView()
        }
    }

    fun hideTimeKeyboard() {
        // Callbacks are cleared before hiding, so the keyboard can no longer write to the event
        // once it is dismissed.
        timeKeybaord?.clearCallbacks()
        hideCard(timeKeybaord)
        timeKeybaord = null
    }

    /**
     * Returns the list position of the first break row, which break binding subtracts to get an
     * index into event.breaks. Example: a shift, not all day and with a template that is not all
     * day, with two breaks gives SPACER, HEADER, TEMPLATE, START, END, BREAK, BREAK, so this
     * returns 5 and position 6 maps to breaks[1]. Returns 0 when there is no break row.
     */
    fun breakStartIndex(): Int {
        for ((index, viewType) in list.withIndex()) {
            if (viewType.id == ROW.BREAK.id) {
                return index
            }
        }
        return 0
    }

    /**
     * Rows depend on the type. Events get a title, an all-day switch, start and end, a repeat row
     * and a calendar row. Other types get a template row, show the all-day switch only when the
     * entry or its template is all day, and drop start, end and break rows when all day. Entries
     * of shared calendars lose the alert row and always get a calendar row.
     */
    fun rebuildList() {
        val isEvent = (event.eventType == EventType.Event)

        // Events and other types read different dimension resources; the px value is turned into
        // dp because the note binding converts the stored dp back to px.
        var noteHeight = 0
        if(context != null) {
            if(isEvent) {
                val noteHeightPx = requireContext().resources.getDimension(R.dimen.event_card_note_height)
                noteHeight = viewUtil().pxToDp(noteHeightPx)
            } else {
                val noteHeightPx = requireContext().resources.getDimension(R.dimen.shift_card_note_height)
                noteHeight = viewUtil().pxToDp(noteHeightPx)
            }
        }

        list.clear()
        // The spacer sits above the header at status bar height; its binding makes a tap on it
        // close the card.
        list.add(ViewType(ROW.SPACER.id, requireContext().viewUtil().statusBarHeight))
        list.add(ViewType(ROW.HEADER.id, 44))
        if(isEvent) {
            list.add(ViewType(ROW.TITLE.id, 54))
        } else {
            list.add(ViewType(ROW.TEMPLATE.id, 54))
        }
        if(isEvent || event.allDay || event.template.allDay) {
            list.add(ViewType(ROW.ALL_DAY.id, 42))
        }
        // For events this is always true, so start and end rows show even when all day; for other
        // types an all-day entry has no time rows and no break rows.
        if(!event.allDay || isEvent) {
            list.add(ViewType(ROW.START.id, 42))
            list.add(ViewType(ROW.END.id, 42))
            // One row per break, added one after another; breakStartIndex relies on the break rows
            // being consecutive.
            for (break_ in event.breaks) {
                list.add(ViewType(ROW.BREAK.id, 42))
            }
        }
        if(isEvent) {
            list.add(ViewType(ROW.REPEAT.id, 42))
        }
        if (isEvent || event.isSharedCalendarEvent) {
            list.add(ViewType(ROW.CALENDAR.id, 42))
        }
        // Shared calendar entries get no alert row, which also makes the calendar row hide its
        // divider.
        if (!event.isSharedCalendarEvent) {
            list.add(ViewType(ROW.ALERT.id, 42))
        }
        list.add(ViewType(ROW.NOTE.id, noteHeight))
        // A location with coordinates gets the taller map row; any other location gets the plain
        // location row.
        if(!event.location.hasCoordinates()) {
            list.add(ViewType(ROW.LOCATION.id, 56))
        } else {
            list.add(ViewType(ROW.MAP.id, 114))
        }
        list.add(ViewType(ROW.FOOTER.id, 44))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Repositories are injected on attach so they are set before onCreateView builds the rows
        // and starts observing.
        inject(appModuleInstance)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The row list must exist before the adapter is attached below, since getItemCount and
        // getItemViewType read it.
        rebuildList()
        val v = inflater.inflate(
            R.layout.shift_card_fragment,
            container,
            false
        ) as ViewGroup
        setupCard(v)

        run {
            // A tap on the card's background closes it, as do the close button and the spacer row.
            val root = v.findViewById<View>(R.id.fragment_main)
            root.setOnClickListener(View.OnClickListener {
                closeView()
            })
        }


        closeButton = v.findViewById<Button>(R.id.close_card_button)
        closeButton.setText(R.string.Close)
        //inset for navi bar
        val params = closeButton.layoutParams as RelativeLayout.LayoutParams
        // Adds the navigation bar height to the button's bottom margin. Example: a 16px margin
        // with a 48px bar gives 64px.
        val offset = params.bottomMargin + viewUtil().getNaviBarHeight(requireContext())
        params.bottomMargin = offset
        closeButton.setLayoutParams(params)
        closeButton.setOnClickListener { closeView() }

        //animate
        val yIn = viewUtil().getNaviBarHeight(requireContext()) + viewUtil().dpToPx(60f);
        // The slide starts with the button the navigation bar height plus 60dp below its place and
        // ends lifted by the whole adjusted margin; with the numbers above the end translation is
        // -64px.
        val yEnd = -1 * offset.toFloat()
        val slide = ObjectAnimator.ofFloat(closeButton, "translationY", yIn.toFloat(), yEnd)
        slide.setInterpolator(OvershootInterpolator(0.7f))
        // Duration and start delay come from integer resources, so the overshoot timing is set
        // outside this code.
        slide.duration = resources.getInteger(R.integer.close_button_up_animation_time).toLong()
        slide.startDelay = resources.getInteger(R.integer.close_button_up_start_delay).toLong()
        // When the slide ends the opening callback fires once and is cleared, so no later
        // animation end can fire it again.
        slide.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if(finishedOpeningCallback != null) {
                    finishedOpeningCallback?.onFinishedOpening()
                    finishedOpeningCallback = null
                }
            }
        })
        slide.start()

        //recyler
        val adapter: RecyclerView.Adapter<*> = ShiftCardAdapter()
        // Kept in a field so the calendar row can read its width, reloadData can notify its
        // adapter and skipDragViews can return it.
        recyclerView = v.findViewById<View>(R.id.shift_card_recycler_view) as RecyclerView
        recyclerView!!.setLayoutManager(LinearLayoutManager(activity))
        recyclerView!!.setAdapter(adapter)

        //add last item more padding
        recyclerView!!.addItemDecoration(EventCardItemDecoration())

        // Observing starts only once the view exists, because the job is tied to
        // viewLifecycleOwner.
        registerEntryObserver()

        return v
    }

    /**
     * Adds 52dp plus the navigation bar height below the last row only, so the final row can
     * scroll clear of the navigation bar; all other rows keep their offsets unchanged.
     */
    inner class EventCardItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val bottom = parent.context.viewUtil().dpToPx(52)
            val viewPosition = parent.getChildAdapterPosition(view)
            val lastPosition = parent.adapter!!.itemCount - 1
            if (viewPosition == lastPosition) {
                outRect.bottom = bottom + viewUtil().getNaviBarHeight(requireContext())
            }
        }
    }

    /**
     * Rows whose times or calendar cannot be edited lose their click listener and get the plain
     * background and secondary text colour. Because this removes the listener, each binding calls
     * it after setting its listener. The editable branch only restores the selector background and
     * primary colour; the listener itself comes from the binding.
     */
    fun updateTimeAndCalendarRow(view: View, textView: TextView) {
        val readOnly = !event.canEditTimesAndCalendar()
        if (readOnly) {
            view.setOnClickListener(null)
            view.setBackground(context?.getDrawable(R.drawable.card_button))
            textView.setTextColor(ViewUtil.getStyledColor(R.attr.textColorSecondary, requireContext()))

            return
        }

        view.setBackground(context?.getDrawable(R.drawable.card_button_selector))
        textView.setTextColor(ViewUtil.getStyledColor(R.attr.textColorPrimary, requireContext()))
    }

    inner class ShiftCardAdapter : RecyclerView.Adapter<ViewHolder>()
    {

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * The view type is the row id, so holders are recycled only between rows of the same kind,
         * even where several kinds share one layout.
         */
        override fun getItemViewType(i: Int): Int {
            return list.get(i).id
        }

        /**
         * START, END, REPEAT and ALERT have no branch of their own and get the generic text layout
         * from the final else; TITLE and TEMPLATE share the larger text layout.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            var vh: ViewHolder
            if (i == ROW.FOOTER.id) {
                val v = viewGroup.inflate(R.layout.event_card_footer_cell, false)
                vh = FooterViewHolder(v)
            } else if (i == ROW.HEADER.id) {
                val v = viewGroup.inflate(R.layout.event_card_header_cell, false)
                vh = HeaderViewHolder(v)
            } else if (i == ROW.SPACER.id) {
                val v = viewGroup.inflate(R.layout.event_card_spacer_cell, false)
                vh = SpacerViewHolder(v)
            } else if(i == ROW.NOTE.id) {
                val v = viewGroup.inflate(R.layout.event_card_note, false)
                vh = NoteViewHolder(v)
            }  else if(i == ROW.ALL_DAY.id) {
                val v = viewGroup.inflate(R.layout.event_card_switch, false)
                vh = SwitchViewHolder(v)
            }  else if(i == ROW.LOCATION.id) {
                val v = viewGroup.inflate(R.layout.event_card_location, false)
                vh = LocationViewHolder(v)
            }  else if(i == ROW.MAP.id) {
                val v = viewGroup.inflate(R.layout.event_card_map, false)
                vh = MapViewHolder(v)
            }  else if(i == ROW.CALENDAR.id) {
                val v = viewGroup.inflate(R.layout.event_card_calendar, false)
                vh = CalendarViewHolder(v)
            }  else if(i == ROW.BREAK.id) {
                val v = viewGroup.inflate(R.layout.event_card_break, false)
                vh = BreakViewHolder(v)
            }  else if(i == ROW.TITLE.id || i == ROW.TEMPLATE.id) {
                val v = viewGroup.inflate(R.layout.event_card_text_top, false)
                vh = TextViewLargeHolder(v)
            }  else {
                val v = viewGroup.inflate(R.layout.event_card_text, false)
                vh = TextViewHolder(v)
            }
            return vh
        }

        /**
         * Each branch binds one row kind and returns; the kind comes from the list entry at i, so
         * the list and the adapter must stay in step, which reloadData keeps by notifying after
         * every rebuild.
         */
        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int): Unit {
            val itemViewType = getItemViewType(i)

            //HEADER
            if (itemViewType == ROW.HEADER.id) {
                // The event colour string is turned into a colour int; for a shift in a shared
                // calendar it is blended over the card background colour before use.
                var headerColor = event.color.toColorIntAddingHash()

                if(event.isSharedCalendarEvent && event.isShift) {
                    headerColor = ViewUtil.getStyledColor(R.attr.backgroundCard, requireContext()).overlayBackgroundWithColor(headerColor)
                }

                val vhLocal = viewHolder as HeaderViewHolder
                // The header drawable is tinted with SRC_IN, so the drawable keeps its shape and
                // alpha but takes the header colour.
                val bg = requireContext().resources.getDrawable(R.drawable.card_background_header_colored, null)
                bg.setColorFilter(headerColor, PorterDuff.Mode.SRC_IN)
                vhLocal.itemView.setBackground(bg)

                // Events hide the point view and move the first text to 20dp from the left; other
                // types show the point in foreground-only mode, set up from the event.
                if(event.eventType == EventType.Event) {
                    vhLocal.pointView?.setVisibility(View.GONE)
                    val params = vhLocal.text1!!.layoutParams as FrameLayout.LayoutParams

                    params.leftMargin = requireContext().viewUtil().dpToPx(20f)
                    vhLocal.text1!!.layoutParams = params
                } else {
                    vhLocal.pointView?.forgroundOnly = true
                    vhLocal.pointView?.setup(event)
                }

                // Both header texts get the colour that textColorForBackgroundColor picks for the
                // header colour.
                val textColor = ViewUtil.get(requireContext()).textColorForBackgroundColor(Color.valueOf(headerColor))

                if(vhLocal.text1 != null) vhLocal.text1?.setTextColor(textColor)
                if(vhLocal.text2 != null) vhLocal.text2?.setTextColor(textColor)

                if(showDateInHeader()) {
                    // An occurrence of a recurring event shows its own start day; otherwise the
                    // event's stored date is shown.
                    if(recurringInstanceStartDay != null) {
                        if(vhLocal.text1 != null) vhLocal.text1?.setText(CalUtil.get(requireContext()).formatFullNoYear(recurringInstanceStartDay!!.toDate()))
                    } else {
                        if(vhLocal.text1 != null) vhLocal.text1?.setText(CalUtil.get(requireContext()).formatFullNoYear(event.toDate()))
                    }
                }

                // The second header text shows the event's working duration text.
                if(vhLocal.text2 != null) vhLocal.text2?.setText(event.workingDurationText(requireContext()))

                return
            }

            //SPACER
            if (itemViewType == ROW.SPACER.id) {
                // The minimum height is set on each bind from the status bar height of the row's
                // context.
                viewHolder.itemView.setMinimumHeight(viewHolder.itemView.context.viewUtil().statusBarHeight)

                viewHolder.itemView.setOnClickListener { closeView() }

                return
            }

            //FOOTER
            if (itemViewType == ROW.FOOTER.id) {
                val vhLocal = viewHolder as FooterViewHolder
                // Add break shows only for types other than Event that are not all day, not
                // read-only and allow time edits; the holder's init already hides it for read-only
                // or non-editable entries.
                vhLocal.addButton!!.setVisibility(
                    if (event.eventType != EventType.Event && !event.allDay && !event.isReadOnly && event.canEditTimesAndCalendar()) View.VISIBLE else View.GONE
                )

                vhLocal.addButton!!.setOnClickListener {
                    // The start of the new break comes from databaseUtil. runBlocking waits for
                    // the repository, so the returned object's uuid is known before the keyboard
                    // opens.
                    val startTime = requireContext().databaseUtil().newBreakStartTime(event)

                    val b = runBlocking {
                        if(event.isExternalEvent) {
                            androidEventRepository.addBreak(event, startTime)
                        } else {
                            zentalinEventRepository.addBreak(event, startTime)
                        }
                    }

                    val breakUuid = b.uuid

                    // The keyboard opens in break mode at section 0, and every confirmed change
                    // updates that same break by its uuid.
                    val dateKeyboard = TimeKeyboardFragment()
                    dateKeyboard.mode = TimeKeyboardMode.MODE_BREAK
                    dateKeyboard.initalSection = 0
                    dateKeyboard.updateEvent(event)
                    dateKeyboard.updateBreak(b)
                    dateKeyboard.breakCallback = { breakStart, duration, isWorkTime ->
                        runBlocking {
                            if(event.isExternalEvent) {
                                androidEventRepository.updateBreak(event, breakUuid, breakStart, duration, isWorkTime)
                            } else {
                                zentalinEventRepository.updateBreak(event, breakUuid, breakStart, duration, isWorkTime)
                            }
                        }
                    }
                    showCard(dateKeyboard)
                }

                vhLocal.deleteButton!!.setOnClickListener {
                    // Deleting the event asks for confirmation first; once the delete returns, the
                    // card closes.
                    val confirmationDialog = ConfirmationDialog()
                    confirmationDialog.confirmButtonText = requireContext().resources.getString(R.string.Delete)
                    confirmationDialog.callback = {
                        runBlocking {
                            if(event.isExternalEvent) {
                                androidEventRepository.deleteEvent(event)
                            } else {
                                zentalinEventRepository.deleteEvent(event)
                            }
                        }
                        closeView()
                    }
                    showCard(confirmationDialog)
                }

                return
            }

            //TEMPLATE
            if (itemViewType == ROW.TEMPLATE.id) {
                // The row height is set from the list's dp value on every bind.
                val vhLocal = viewHolder as TextViewLargeHolder
                val params = viewHolder.itemView.layoutParams
                params.height = requireContext().viewUtil().dpToPx(list[i].height.toFloat())
                viewHolder.itemView.layoutParams = params

                if(vhLocal.label != null) vhLocal.label?.text = requireContext().resources.getString(R.string.Shift)
                if(vhLocal.value != null) vhLocal.value?.text = event.title

                if(vhLocal.line != null) vhLocal.line?.setVisibility(View.VISIBLE)

                if(event.isSharedCalendarEvent) {
                    if(vhLocal.calendarColor != null) vhLocal.calendarColor?.setBackgroundColor(event.calendarColor())
                }

                // A tap opens the shift type picker for the entry's day; updateReadOnlyRow below
                // removes this listener for read-only entries.
                vhLocal.itemView.setOnClickListener {
                    val dialog = ShiftTypeFragment()
                    dialog.setDay(event.toCalendarDay())
                    dialog.setEntry(event)
                    showCard(dialog)
                }

                updateReadOnlyRow(vhLocal.itemView)
                return
            }

            //TITLE
            if (itemViewType == ROW.TITLE.id) {
                val vhLocal = viewHolder as TextViewLargeHolder
                val params = viewHolder.itemView.layoutParams
                params.height = requireContext().viewUtil().dpToPx(list[i].height.toFloat())
                viewHolder.itemView.layoutParams = params

                if(vhLocal.label != null) vhLocal.label?.text = requireContext().resources.getString(R.string.Title)
                if(vhLocal.value != null) vhLocal.value?.text = event.title

                if(vhLocal.line != null) vhLocal.line?.setVisibility(View.VISIBLE)

                if(event.isSharedCalendarEvent) {
                    if(vhLocal.calendarColor != null) vhLocal.calendarColor?.setBackgroundColor(event.calendarColor())
                }

                vhLocal.itemView.setOnClickListener {
                    // The Untitled placeholder is passed on as an empty string, so the title
                    // editor does not start with the placeholder as text.
                    var titleDisplay = event.title
                    if(titleDisplay == getString(R.string.Untitled)) {
                        titleDisplay = ""
                    }
                    val intent = Intent(context, TitleActivity::class.java)
                    // The title editor gets the dim offset and the precomputed status bar colour;
                    // overridePendingTransition(0, 0) turns off the switch animation.
                    intent.putExtra("dimOffset", dimAlphaMax)
                    intent.putExtra("statusBarColor", statusBarColor())
                    intent.putExtra("title", titleDisplay)
                    startActivityForResult(intent, TITLE_REQUEST_CODE)
                    activity?.overridePendingTransition(0, 0)
                }

                updateReadOnlyRow(vhLocal.itemView)
                return
            }

            //DATE START
            if (itemViewType == ROW.START.id) {
                val vhLocal = viewHolder as TextViewHolder
                if(vhLocal.label != null) vhLocal.label?.text = requireContext().resources.getString(R.string.Start)
                if(vhLocal.line != null) vhLocal.line?.setVisibility(View.VISIBLE)

                // Occurrence days override the stored days when the card shows one instance of a
                // recurring event.
                val startCal: CalendarDay = event.startDay
                val endCal: CalendarDay = event.endDay

                var startRef = startCal
                var endRef = endCal
                if(recurringInstanceStartDay != null) {
                    startRef = recurringInstanceStartDay!!
                }
                if(recurringInstanceEndDay != null) {
                    endRef = recurringInstanceEndDay!!
                }

                // All-day rows show only the date. Timed rows show the time and add the date when
                // start and end fall on different days: 22:00 on the 3rd to 02:00 on the 4th shows
                // the time with the 3rd here, while a same-day entry shows only the time.
                val displayText = if(event.allDay) {
                    startRef.formattedDate()
                } else {
                    val sTimeFormatted = event.startTimeFormatted(requireContext())
                    if(startRef != endRef) "$sTimeFormatted, ${startRef.formattedDate()}" else sTimeFormatted
                }
                if(vhLocal.value != null) vhLocal.value?.text = displayText


                vhLocal.itemView.setOnClickListener {
                    // All-day events pick a plain date; every other case opens the time keyboard.
                    if(event.eventType == EventType.Event && event.allDay) {
                        val listener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                            val day = CalendarDay(dayOfMonth, monthOfYear + 1, year)
                            val endDay = event.endDay
                            // A start picked after the end drags the end along: end on the 10th
                            // and a pick of the 12th gives start and end both on the 12th;
                            // otherwise the end stays.
                            val endDayToUse = if (endDay.toDateInt() < day.toDateInt()) {
                                day
                            } else {
                                endDay
                            }
                            updateStartEnd(event, event.startTime.toDouble(), event.endTime.toDouble(), day, endDayToUse)
                            dialog?.hide()
                        }
                        val theme = if(ViewUtil.isDarkMode(requireContext())) R.style.Calendar_Dark else R.style.Calendar
                        val datePickerDialog = DatePickerDialog(requireContext(), theme, listener, startRef.year, startRef.month - 1, startRef.number)
                        datePickerDialog.show()
                    } else {
                        val dateKeyboard = TimeKeyboardFragment()
                        // The keyboard gets a copy whose dates are replaced by the occurrence
                        // days, so it shows the tapped occurrence and not the day stored on the
                        // event; the event itself is not changed here.
                        val dummy = EventDummy(event)
                        if(recurringInstanceStartDay != null) {
                            dummy.date = recurringInstanceStartDay!!.toDateInt()
                        }
                        if(recurringInstanceEndDay != null) {
                            dummy.endDate = recurringInstanceEndDay!!.toDateInt()
                        }
                        dateKeyboard.updateEvent(dummy.toDomain())
                        // Day-only changes keep the current times; start and end changes carry new
                        // times and days. Both go through updateStartEnd.
                        dateKeyboard.dayCallback = { startDay, endDay ->
                            updateStartEnd(event, event.startTime, event.endTime, startDay, endDay)
                        }
                        dateKeyboard.startEndCallback = { startTime, endTime, startDay, endDay ->
                            updateStartEnd(event, startTime, endTime, startDay, endDay)
                        }
                        showCard(dateKeyboard)
                    }
                }

                // Applied after the listener is set, so events whose times cannot be edited lose
                // it.
                updateTimeAndCalendarRow(viewHolder.itemView, (viewHolder as TextViewHolder).value!!)
                return
            }

            //DATE END
            if (itemViewType == ROW.END.id) {
                val vhLocal = viewHolder as TextViewHolder
                if(vhLocal.label != null) vhLocal.label?.text = requireContext().resources.getString(R.string.End)
                if(vhLocal.line != null) vhLocal.line?.setVisibility(View.VISIBLE)

                val startCal: CalendarDay = event.startDay
                val endCal: CalendarDay = event.endDay

                var startRef = startCal
                var endRef = endCal
                if(recurringInstanceStartDay != null) {
                    startRef = recurringInstanceStartDay!!
                }
                if(recurringInstanceEndDay != null) {
                    endRef = recurringInstanceEndDay!!
                }

                val displayText = if(event.allDay) {
                    endRef.formattedDate()
                } else {
                    val eTimeFormatted = event.endTimeFormatted(requireContext())
                    if(startRef != endRef) "$eTimeFormatted, ${endRef.formattedDate()}" else eTimeFormatted
                }
                if(vhLocal.value != null) vhLocal.value?.text = displayText

                // Same flow as the start row, but a picked date becomes the end day.
                vhLocal.itemView.setOnClickListener {
                    if(event.eventType == EventType.Event && event.allDay) {
                        val listener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                            val day = CalendarDay(dayOfMonth, monthOfYear + 1, year)
                            val startDay = event.startDay
                            // An end picked before the start pulls the start back to the same day:
                            // start on the 10th and a pick of the 8th gives both on the 8th.
                            val startDayToUse = if (day.toDateInt() < startDay.toDateInt()) {
                                day
                            } else {
                                startDay
                            }
                            updateStartEnd(event, event.startTime.toDouble(), event.endTime.toDouble(), startDayToUse, day)
                            dialog?.hide()
                        }
                        val theme = if(ViewUtil.isDarkMode(requireContext())) R.style.Calendar_Dark else R.style.Calendar
                        val datePickerDialog = DatePickerDialog(requireContext(), theme, listener, endRef.year, endRef.month - 1, endRef.number)
                        datePickerDialog.show()
                    } else {
                        val dateKeyboard = TimeKeyboardFragment()
                        val dummy = EventDummy(event)
                        if(recurringInstanceStartDay != null) {
                            dummy.date = recurringInstanceStartDay!!.toDateInt()
                        }
                        if(recurringInstanceEndDay != null) {
                            dummy.endDate = recurringInstanceEndDay!!.toDateInt()
                        }
                        dateKeyboard.updateEvent(dummy.toDomain())
                        // The end row opens the keyboard at section 1; the start row leaves the
                        // section at its default.
                        dateKeyboard.initalSection = 1
                        dateKeyboard.dayCallback = { startDay, endDay ->
                            updateStartEnd(event, event.startTime, event.endTime, startDay, endDay)
                        }
                        dateKeyboard.startEndCallback = { startTime, endTime, startDay, endDay ->
                            updateStartEnd(event, startTime, endTime, startDay, endDay)
                        }
                        showCard(dateKeyboard)
                    }
                }

                updateTimeAndCalendarRow(viewHolder.itemView, (viewHolder as TextViewHolder).value!!)
                return
            }

            //Breaks
            if(itemViewType == ROW.BREAK.id) {
                // Break rows are consecutive, so subtracting the first break position gives the
                // break's index in event.breaks.
                val b = event.breaks[i - breakStartIndex()]
                val startTimeText = TimeInterval(b.startTime).formattedTime(requireContext())
                val durationText = TimeInterval(b.duration).formattedDurationHours(requireContext())

                val vhLocal = viewHolder as BreakViewHolder
                vhLocal.label?.text = requireContext().resources.getString(R.string.Break).toString() + " " + startTimeText
                vhLocal.value?.text = durationText
                vhLocal.itemView.setOnClickListener {
                    // The uuid is captured on tap, and each keyboard confirmation updates the
                    // break with that uuid.
                    val breakUuid = b.uuid

                    val dateKeyboard = TimeKeyboardFragment()
                    dateKeyboard.mode = TimeKeyboardMode.MODE_BREAK
                    dateKeyboard.initalSection = 1
                    dateKeyboard.updateEvent(event)
                    dateKeyboard.updateBreak(b)
                    dateKeyboard.breakCallback = { breakStart, duration, isWorkTime ->
                        runBlocking {
                            if(event.isExternalEvent) {
                                androidEventRepository.updateBreak(event, breakUuid, breakStart, duration, isWorkTime)
                            } else {
                                zentalinEventRepository.updateBreak(event, breakUuid, breakStart, duration, isWorkTime)
                            }
                        }
                    }
                    showCard(dateKeyboard)
                }

                // Work-time breaks get 15sp of bottom padding on the label and show the work-time
                // text; other breaks reset the padding and hide that text.
                if(b.isWorkTime) {
                    vhLocal.label?.setPadding(0, 0, 0, viewUtil().spToPx(15f))
                    vhLocal.workTime?.setVisibility(View.VISIBLE)
                } else {
                    vhLocal.label?.setPadding(0, 0, 0, 0)
                    vhLocal.workTime?.setVisibility(View.GONE)
                }

                // The delete button gets a listener only for editable events. Deleting a break
                // asks for confirmation and, unlike deleting the event, keeps the card open.
                if(!event.isReadOnly) {
                    vhLocal.deleteButton?.setOnClickListener {
                        val confirmationDialog = ConfirmationDialog()
                        confirmationDialog.confirmButtonText = requireContext().resources.getString(R.string.delete_break)
                        confirmationDialog.callback = {
                            runBlocking {
                                if(event.isExternalEvent) {
                                    androidEventRepository.deleteBreak(event, b)
                                } else {
                                    zentalinEventRepository.deleteBreak(event, b)
                                }
                            }
                        }
                        showCard(confirmationDialog)
                    }
                }

                // Break rows also lose their tap and dim their value when times are not editable.
                updateTimeAndCalendarRow(viewHolder.itemView, (viewHolder as BreakViewHolder).value!!)
                return
            }

            //All Day
            if (itemViewType == ROW.ALL_DAY.id) {
                //sync
                val vhLocal = viewHolder as SwitchViewHolder
                if(vhLocal.label != null) vhLocal.label?.text = requireContext().getText(R.string.all_day)
                // The listener is removed before isChecked is set, so restoring the stored value
                // while binding does not write it back to the repository.
                if(vhLocal.value != null) vhLocal.value?.setOnCheckedChangeListener(null)
                if(vhLocal.value != null) vhLocal.value?.isChecked = event.allDay
                // Each user toggle writes straight to the repository; the rows change only after
                // the observer emits the updated event.
                if(vhLocal.value != null) vhLocal.value?.setOnCheckedChangeListener { compoundButton, isAllDay ->
                    runBlocking {
                        if(event.isExternalEvent) {
                            androidEventRepository.updateAllDay(event, isAllDay)
                        } else {
                            zentalinEventRepository.updateAllDay(event, isAllDay)
                        }
                    }
                }

                // Binding sets enabled from canEditTimesAndCalendar on every bind, which replaces
                // the state the holder's init set.
                if (!event.canEditTimesAndCalendar()) {
                    if(vhLocal.value != null) vhLocal.value?.isEnabled = false
                    return
                }
                if(vhLocal.value != null) vhLocal.value?.isEnabled = true

                return
            }

            //Repeat
            if (itemViewType == ROW.REPEAT.id) {
                val vhLocal = viewHolder as TextViewHolder
                if(vhLocal.label != null) vhLocal.label?.text = context!!.resources.getString(R.string.Repeat)
                if(vhLocal.line != null) vhLocal.line?.setVisibility(View.VISIBLE)

                // The summary text is built from the recurrence rule and the event's start day.
                if(vhLocal.value != null) vhLocal.value?.text = RecurrenceUtil.get(requireContext()).titleFor(event.recurrenceRule, event.startDay)

                vhLocal.itemView.setOnClickListener(View.OnClickListener {
                    // The recurrence editor gets the rule and the start day as a date int; its
                    // result comes back under RECURRENCE_REQUEST_CODE.
                    val intent = Intent(context, RecurrenceActivity::class.java)
                    intent.putExtra("recurrenceRule", event.recurrenceRule)
                    intent.putExtra("selectedDay", event.startDay.toDateInt())
                    startActivityForResult(intent, RECURRENCE_REQUEST_CODE)
                    activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
                })

                updateTimeAndCalendarRow(viewHolder.itemView, (viewHolder as TextViewHolder).value!!)
                return
            }

            //Calendar
            if (itemViewType == ROW.CALENDAR.id) {
                // The calendar point drawable is tinted with the calendar colour.
                val calendarImage = requireContext().resources.getDrawable(R.drawable.calendar_point, null)
                calendarImage.setColorFilter(event.calendarColor(), PorterDuff.Mode.SRC_IN)
                val vhLocal = viewHolder as CalendarViewHolder

                if(vhLocal.label != null) {
                    vhLocal.label?.text = requireContext().resources.getString(R.string.Calendar)
                }

                if(vhLocal.value != null) {
                    vhLocal.value?.text = event.calendar.name
                }

                if(vhLocal.color != null) {
                    vhLocal.color?.background = calendarImage
                }

                // Measures the calendar name with the value view's text size and typeface and sets
                // the colour dot's right margin to 27dp plus that width. Example: a 120px name
                // where 27dp is 81px gives a 201px margin.
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.textSize = vhLocal.value?.textSize!!
                paint.typeface = vhLocal.value?.typeface
                val textWidth = paint.measureText(vhLocal.value!!.text.toString())
                if(vhLocal.color != null) updateMarginRight(vhLocal.color!!, viewUtil().dpToPx(27) + textWidth.roundToInt())

                //avoid cell grow breaking layout
                vhLocal.label!!.measure(0, 0)
                // The label is measured unconstrained, and the value may be at most the recycler
                // width minus that label width and 70dp.
                val labelWidth = vhLocal.label!!.measuredWidth + viewUtil().dpToPx(70)
                vhLocal.value?.setMaxWidth(recyclerView!!.width - labelWidth)

                //Line
                val alerts = list.filter { it.id == ROW.ALERT.id }
                // The divider under this row shows only when the list has an alert row, which is
                // absent for shared calendar entries.
                if(alerts.size != 0) {
                    vhLocal.line?.setVisibility(View.VISIBLE)
                } else {
                    vhLocal.line?.setVisibility(View.INVISIBLE)
                }

                //Click
                vhLocal.itemView.setOnClickListener {
                    // The calendar picker is preloaded with the current calendar id before it is
                    // shown; the change listener is set after showCard and writes the chosen
                    // calendar id.
                    val calendarDialog = EventCalendarFragment(event.calendar.calendarId, true)
                    calendarDialog.preloadView(requireContext())
                    showCard(calendarDialog)
                    calendarDialog.setOnCalendarChanged { calendarId ->
                        runBlocking {
                            if(event.isExternalEvent) {
                                androidEventRepository.updateCalendar(event, calendarId)
                            } else {
                                zentalinEventRepository.updateCalendar(event, calendarId)
                            }
                        }
                    }
                }

                updateTimeAndCalendarRow(viewHolder.itemView, (viewHolder as CalendarViewHolder).value!!)

                // Shared calendar entries tint the name with the calendar colour, replacing the
                // colour updateTimeAndCalendarRow set just above.
                if(event.isSharedCalendarEvent) {
                    var textColor = ViewUtil.getStyledColor(R.attr.textColorPrimary, requireContext())
                    textColor = textColor.overlayTextWithColor(event.calendarColor())
                    if(vhLocal.value != null) vhLocal.value?.setTextColor(textColor)
                }
                return
            }

            //Alert
            if (itemViewType == ROW.ALERT.id) {
                val vhLocal = viewHolder as TextViewHolder
                if(vhLocal.label != null) vhLocal.label?.text = requireContext().resources.getString(R.string.Alert)
                // The None text is overwritten right below by the alarm title.
                if(vhLocal.value != null) vhLocal.value?.text = requireContext().getString(R.string.None)

                if(vhLocal.line != null) vhLocal.line?.setVisibility(View.INVISIBLE)

                if(vhLocal.value != null) vhLocal.value?.text = CalUtil.get(requireContext()).titleForAlarm(event.alert)
                vhLocal.itemView.setOnClickListener {
                    val fragment = AlertFragment()
                    // The alert picker starts from the current alert when there is one, and
                    // external events set an external flag on it.
                    if(event.alert != null) {
                        fragment.valueSection = TimeInterval(event.alert!!)
                    }
                    if(event.isExternalEvent) {
                        fragment.setExternalEvent(true)
                    }
                    showCard(fragment)
                    fragment.onAlertChanged = { alert ->
                        runBlocking {
                            if(event.isExternalEvent) {
                                androidEventRepository.updateAlert(event, alert)
                            } else {
                                zentalinEventRepository.updateAlert(event, alert)
                            }
                        }
                    }
                }

                updateReadOnlyRow(vhLocal.itemView)
                return
            }

            //Note
            if(itemViewType == ROW.NOTE.id) {
                // The height comes from the dp value stored by rebuildList; the note text gets
                // 12dp less as its minimum height.
                var noteHeight = list.get(i).height.toFloat()

                val vhLocal = viewHolder as NoteViewHolder
                val params = vhLocal.view.layoutParams
                params.height = requireContext().viewUtil().dpToPx(noteHeight)
                vhLocal.view.layoutParams = params

                vhLocal.value?.setMinimumHeight(requireContext().viewUtil().dpToPx(noteHeight - 12))

                vhLocal.value?.setText(event.noteDisplay())
                vhLocal.value?.setOnClickListener {
                    Log.d("note pressed")
                    val intent = Intent(context, NoteActivity::class.java)
                    intent.putExtra("dimOffset", dimAlphaMax)
                    intent.putExtra("statusBarColor", statusBarColor())
                    if(event.note != null) {
                        intent.putExtra("note", event.noteDisplay())
                    }
                    // The card's current height is recorded before the note editor opens.
                    viewHeightPreActivity = view!!.getHeight()
                    startActivityForResult(intent, NOTE_REQUEST_CODE)
                    activity?.overridePendingTransition(0, 0)
                }

                updateReadOnlyRow(vhLocal.value!!)

                // Kept so skipDragViews returns the scroll view of the note row that was bound
                // last.
                noteScrollView = vhLocal.noteScrollView

                return
            }

            //Location
            if(itemViewType == ROW.LOCATION.id) {
                val vhLocal = viewHolder as LocationViewHolder
                // With no location the text is null and the pin below is hidden.
                if(vhLocal.value != null) vhLocal.value?.text = event.location?.locationText()
                if(vhLocal.value != null) updateReadOnlyColor(vhLocal.value!!)

                val text = event.location?.locationText()
                if(text != null && !text.isBlank()) {
                    // External events get a filled pin that opens the address in a maps app; other
                    // events get the pin tinted with the secondary colour.
                    if(event.isExternalEvent) {
                        vhLocal.image?.setColorFilter(null)
                        vhLocal.image?.setImageResource(R.drawable.icon_pin_filled)
                        vhLocal.image?.setPadding(viewUtil().dpToPx(10), vhLocal.image?.paddingTop!!, vhLocal.image?.paddingRight!!, vhLocal.image?.paddingBottom!!)
                        vhLocal.image?.setOnClickListener {
                            // A geo URI with 0,0 and a q parameter asks for a search by text
                            // instead of a coordinate; the intent starts only when an installed
                            // app resolves it.
                            val gmmIntentUri: Uri = Uri.parse("geo:0,0?q=" + Uri.encode(event.location?.locationText()))
                            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                            mapIntent.setPackage("com.google.android.apps.maps")

                            if (mapIntent.resolveActivity(requireContext().packageManager) != null) {
                                startActivity(mapIntent)
                            }
                        }
                    } else {
                        ViewUtil.colorImageSecondary(vhLocal.image!!, R.drawable.icon_pin, viewHolder.itemView.context)
                    }
                    vhLocal.image?.setVisibility(View.VISIBLE)
                } else {
                    vhLocal.image?.setVisibility(View.INVISIBLE)
                }

                vhLocal.itemView.setOnClickListener {
                    Log.d("location pressed")
                    val intent = Intent(context, LocationActivity::class.java)

                    // The location editor gets the current location text or an empty string.
                    val text = if(event.location?.locationText() != null) event.location?.locationText()!! else ""
                    intent.putExtra("text", text)

                    intent.putExtra("dimOffset", dimAlphaMax)
                    intent.putExtra("statusBarColor", statusBarColor())
                    viewHeightPreActivity = view!!.getHeight()
                    startActivityForResult(intent, LOCATION_REQUEST_CODE)
                    activity?.overridePendingTransition(0, 0)
                }

                updateReadOnlyRow(vhLocal.itemView)
                return
            }

            //Map
            if (itemViewType == ROW.MAP.id) {
                val vhLocal = viewHolder as MapViewHolder

                if(vhLocal.value != null) vhLocal.value?.text = event.location?.locationText()

                vhLocal.map?.setVisibility(View.VISIBLE)
                // mapView points at this holder's map so onSaveInstanceState and onDestroyView can
                // forward lifecycle calls to it.
                mapView = vhLocal.map

                // The holder keeps the coordinates it last drew, and the map is set up only when
                // they change. A new holder starts at -1, -1, so its first bind always sets up the
                // map.
                if(vhLocal.lat == event.location!!.latitude && vhLocal.lon == event.location!!.longitude) {
                    //skip update
                } else {
                    vhLocal.lat = event.location!!.latitude
                    vhLocal.lon = event.location!!.longitude

                    //map setup waits for the application's map load delay
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            // The delayed run may come after the card is gone, so it stops when
                            // the fragment is no longer added.
                            if (!isAdded) return@postDelayed
                            // The map view's lifecycle is driven by hand here: created without
                            // saved state, then resumed before the map is requested.
                            mapView?.onCreate(null)
                            mapView?.onResume()

                            mapView?.getMapAsync(OnMapReadyCallback {
                                if (!isAdded) return@OnMapReadyCallback
                                (activity!!.getApplication() as Application).mapLoadDelay = 0L

                                // Once a map is ready the application's delay drops to 0, so later
                                // cards set up their map at once; the map is then cleared before
                                // the new marker is drawn.
                                it.clear()

                                // Dark mode applies the night style from the raw resources.
                                if(ViewUtil.isDarkMode(requireContext())) {
                                    val style = MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.mapstyle_night)
                                    it.setMapStyle(style)
                                }

                                val latLng = LatLng(event.location!!.latitude, event.location!!.longitude)
                                val radius = event.location!!.viewport
                                // A viewport of 0 only centres the point. Otherwise the camera
                                // fits a box through points radius metres north, east, south and
                                // west, so 500 gives a box about 1 km across, with no padding.
                                if(radius == 0.0) {
                                    it.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                                } else {
                                    val bounds = LatLngBounds.Builder()
                                        .include(SphericalUtil.computeOffset(latLng, radius, 0.0))
                                        .include(SphericalUtil.computeOffset(latLng, radius, 90.0))
                                        .include(SphericalUtil.computeOffset(latLng, radius, 180.0))
                                        .include(SphericalUtil.computeOffset(latLng, radius, 270.0))
                                        .build()
                                    it.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
                                }
                                it.addMarker(MarkerOptions().position(latLng))

                                // A tap on the map opens a maps app at the coordinate with the
                                // address as query.
                                it.setOnMapClickListener {
                                    val gmmIntentUri: Uri = Uri.parse("geo:" + event.location!!.latitude + "," + event.location!!.longitude + "?q=" + Uri.encode(event.location?.locationText()))
                                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                                    mapIntent.setPackage("com.google.android.apps.maps")
                                    if (mapIntent.resolveActivity(requireContext().packageManager) != null) {
                                        startActivity(mapIntent)
                                    }
                                }
                            })
                        },
                        (activity!!.getApplication() as Application).mapLoadDelay
                    )
                }

                // Read-only events get no edit listener on the map row.
                if (!event.isReadOnly) {
                    vhLocal.itemView.setOnClickListener(View.OnClickListener {
                        Log.d("location pressed")

                        val intent = Intent(context, LocationActivity::class.java)
                        val text = if (event.location?.locationText() != null) event.location?.locationText() else ""
                        intent.putExtra("text", text)

                        intent.putExtra("dimOffset", dimAlphaMax)
                        intent.putExtra("statusBarColor", statusBarColor())
                        viewHeightPreActivity = view!!.height
                        startActivityForResult(intent, LOCATION_REQUEST_CODE)
                        activity?.overridePendingTransition(0, 0)
                    })
                }

                return
            }
        }
    }

    /**
     * Each lookup is cast as nullable, so an id missing from the layout gives null instead of
     * throwing.
     */
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text1: TextView? = view.findViewById<View>(R.id.event_card_header_text_1) as TextView?
        val text2: TextView? = view.findViewById<View>(R.id.event_card_header_text_2) as TextView?
        val pointView: PointView? = view.findViewById<View>(R.id.event_card_header_point_view) as PointView?
    }

    /**
     * Visibility is set once when the holder is created: read-only entries hide delete, add and
     * the divider, and non-editable times hide add. Binding later recomputes only the add button's
     * visibility.
     */
    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val addButton: Button? = view.findViewById<View>(R.id.event_card_footer_buttton) as Button?
        private val footerLine = view.findViewById<LineView>(R.id.event_card_footer_line)
        val deleteButton: ImageViewButton? = view.findViewById<View>(R.id.event_card_footer_delete) as ImageViewButton?

        init {
            addButton!!.setOnTouchListener(AlphaOnTouchListener())
            ViewUtil.colorImageSecondary(deleteButton!!, R.drawable.garbage, requireContext())

            if(event.isReadOnly) {
                deleteButton?.visibility = View.GONE
                addButton?.visibility = View.GONE
                footerLine.visibility = View.GONE
            } else if(!event.canEditTimesAndCalendar()) {
                addButton?.visibility = View.GONE
            }
        }
    }

    inner class SpacerViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The read-only text colour is applied once when the holder is created, not on each bind; the
     * other text holders below do the same.
     */
    inner class TextViewLargeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView? = view.findViewById<View>(R.id.event_card_text_label) as TextView?
        val value: TextView? = view.findViewById<View>(R.id.event_card_text_value) as TextView?
        val line: LineView? = view.findViewById<View>(R.id.event_card_line) as LineView?
        val calendarColor: View? = view.findViewById<View>(R.id.event_card_calendar_color) as View?

        init {
            updateReadOnlyColor(value!!)
        }
    }

    inner class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView? = view.findViewById<View>(R.id.event_card_text_label) as TextView?
        val value: TextView? = view.findViewById<View>(R.id.event_card_text_value) as TextView?
        val line: LineView? = view.findViewById<View>(R.id.event_card_line) as LineView?

        init {
            updateReadOnlyColor(value!!)
        }
    }

    inner class NoteViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val value: EllipsizingTextView? = view.findViewById<View>(R.id.event_card_note_value) as EllipsizingTextView?
        val noteScrollView: NestedScrollView? = view.findViewById<View>(R.id.event_card_note_scrollview) as NestedScrollView?

        init {
            updateReadOnlyColor(value!!)
        }
    }

    /**
     * Read-only events get a disabled switch from creation on.
     */
    inner class SwitchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView? = view.findViewById<View>(R.id.event_card_switch_label) as TextView?
        val value: Switch? = view.findViewById<View>(R.id.event_card_switch_value) as Switch?

        init {
            if(event.isReadOnly) {
                value?.isEnabled = false
            }
        }
    }

    inner class CalendarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView? = view.findViewById<View>(R.id.event_card_calendar_label) as TextView?
        val value: TextView? = view.findViewById<View>(R.id.event_card_calendar_value) as TextView?
        val color: View? = view.findViewById<View>(R.id.event_card_color) as View?
        val line: LineView? = view.findViewById<View>(R.id.event_card_line) as LineView?

        init {
            updateReadOnlyColor(value!!)
        }
    }

    inner class LocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val value: TextView? = view.findViewById<View>(R.id.event_card_location_value) as TextView?
        val image: ImageView? = view.findViewById<View>(R.id.event_card_location_image) as ImageView?

        init {
            updateReadOnlyColor(value!!)
        }
    }

    /**
     * Map row holder whose coordinate fields are compared and updated by the MAP binding.
     */
    inner class MapViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val value: TextView? = view.findViewById<View>(R.id.event_card_map_value) as TextView?
        val map: MapView? = view.findViewById<View>(R.id.event_card_map_cell_map) as MapView?

        //use values as key to rebuild the map
        var lat: Double = -1.0
        var lon: Double = -1.0
    }

    /**
     * The delete icon is tinted once at creation; its listener is set in binding only for editable
     * events.
     */
    inner class BreakViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label = view.findViewById<View>(R.id.event_card_break_label) as TextView?
        val value = view.findViewById<View>(R.id.event_card_break_value) as TextView?
        val workTime = view.findViewById<View>(R.id.event_card_break_work_time) as TextView?
        private val line = view.findViewById<View>(R.id.event_card_line) as LineView?
        val deleteButton = view.findViewById<View>(R.id.event_card_break_delete) as ImageViewButton?

        init {
            ViewUtil.colorImageSecondary(deleteButton!!, R.drawable.garbage, requireContext())
        }
    }

    /**
     * Drops any launch while a child activity is open. A request code of -1 does not set the flag,
     * since no result is expected and no onActivityResult would clear it.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        if(hasChildActivity) {
            return
        }

        if(requestCode != -1) {
            hasChildActivity = true
        }

        super.startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The flag is cleared first, for every request code, so later taps can open a child
        // activity again.
        hasChildActivity = false
        if (requestCode == NOTE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Note and title results are written in a coroutine on lifecycleScope; location
                // and recurrence results block until the write returns.
                val result = data.getStringExtra("result")
                lifecycleScope.launch {
                    if(event.isExternalEvent) {
                        androidEventRepository.updateNote(event = event, note = result)
                    } else {
                        zentalinEventRepository.updateNote(event = event, note = result)
                    }
                }
            }
        } else if(requestCode == TITLE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = data.getStringExtra("result")

                // An empty or missing title is ignored, so the title cannot be cleared from here.
                if(result != null && result.length > 0) {
                    lifecycleScope.launch {
                        if(event.isExternalEvent) {
                            androidEventRepository.updateTitle(event = event, title = result)
                        } else {
                            zentalinEventRepository.updateTitle(event = event, title = result)
                        }
                    }
                }
            }
        } else if (requestCode == LOCATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A result without an add1 extra changes nothing; a blank add1 clears the location
                // by writing nulls and zero coordinates and radius.
                if (data.hasExtra("add1")) {
                    val result = data.getStringExtra("add1")
                    val add1 = result
                    if (result != null && !result.isBlank()) {
                        runBlocking {
                            if(event.isExternalEvent) {
                                // Missing lat, lon or viewport extras become 0.0; a viewport of 0
                                // later makes the map only centre on the point.
                                androidEventRepository.updateLocation(event = event, add1 = add1, add2 = data.getStringExtra("add2"), lat = data.getDoubleExtra("lat", 0.0), lon = data.getDoubleExtra("lon", 0.0), radius = data.getDoubleExtra("viewport", 0.0))
                            } else {
                                zentalinEventRepository.updateLocation(event = event, add1 = add1, add2 = data.getStringExtra("add2"), lat = data.getDoubleExtra("lat", 0.0), lon = data.getDoubleExtra("lon", 0.0), radius = data.getDoubleExtra("viewport", 0.0))
                            }
                        }
                    } else {
                        runBlocking {
                            if(event.isExternalEvent) {
                                androidEventRepository.updateLocation(event = event, add1 = null, add2 = null, lat = 0.0, lon = 0.0, radius = 0.0)
                            } else {
                                zentalinEventRepository.updateLocation(event = event, add1 = null, add2 = null, lat = 0.0, lon = 0.0, radius = 0.0)
                            }
                        }
                    }
                }
            }
        } else if (requestCode == RECURRENCE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The rule may be null when the extra is missing and is passed on unchanged.
                val value = data.getStringExtra("recurrenceRule")
                runBlocking {
                    if(event.isExternalEvent) {
                        androidEventRepository.updateRecurrenceRule(event = event, recurrenceRule = value)
                    } else {
                        zentalinEventRepository.updateRecurrenceRule(event = event, recurrenceRule = value)
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
        // Reset after every result, including request codes passed to the superclass.
        viewHeightPreActivity = 0
    }

    /**
     * Changing the days of a recurring occurrence splits it off: a single event is created with
     * the chosen times and days, the occurrence is removed from the series and the card switches
     * to the new event. Any other change, including a time-only edit of an occurrence, updates the
     * entry itself.
     */
    fun updateStartEnd(entry: Event, startTime: Double, endTime: Double, startDay: CalendarDay, endDay: CalendarDay) {
        // Days are compared as date ints, so only a change of day counts here; times are ignored.
        val datesChanged = (entry.startDay.toDateInt() != startDay.toDateInt() || entry.endDay.toDateInt() != endDay.toDateInt())
        // The card shows an occurrence when either occurrence day is set.
        val recurringEvent = (recurringInstanceStartDay != null || recurringInstanceEndDay != null)

        if(datesChanged && recurringEvent) {
            //change from recurring event to single event

            //1. Create single event
            eventIdWillChange()

            // The observer was cancelled just before this, so no emission can replace event while
            // the series is being changed.
            val singleEvent = runBlocking {
                if(event.isExternalEvent) {
                    androidEventRepository.createRecurringEventFrom(recurringEvent = entry, startTime = startTime, endTime = endTime, startDay = startDay, endDay = endDay)
                } else {
                    zentalinEventRepository.createRecurringEventFrom(recurringEvent = entry, startTime = startTime, endTime = endTime, startDay = startDay, endDay = endDay)
                }
            }

            //2. Deleted recurrence from original event
            runBlocking {
                if(event.isExternalEvent) {
                    // The occurrence is found by its start day; when only the end day was set, the
                    // new start day is used instead.
                    androidEventRepository.deleteRecurrenceInstance(recurringEvent = entry, iteration = recurringInstanceStartDay ?: startDay)
                } else {
                    zentalinEventRepository.deleteRecurrenceInstance(recurringEvent = entry, iteration = recurringInstanceStartDay ?: startDay)
                }
            }

            //3. Update uuid
            recurringInstanceStartDay = null
            // The occurrence days are cleared and the new id and source day set before
            // eventIdDidChange, because observeEvent reads them when the new observer starts.
            recurringInstanceEndDay = null
            this.event = singleEvent
            eventUUID = event.uuid
            sourceDay = startDay

            eventIdDidChange()

        } else {
            runBlocking {
                if(event.isExternalEvent) {
                    androidEventRepository.updateStartEnd(entry = entry, s = startTime, e = endTime, startDate = startDay, endDate = endDay)
                } else {
                    zentalinEventRepository.updateStartEnd(entry = entry, s = startTime, e = endTime, startDate = startDay, endDate = endDay)
                }
            }
        }

    }

    /**
     * Read-only events lose the row's click listener and get the plain card background; others get
     * the selector background. Like updateTimeAndCalendarRow it must run after the listener is
     * set.
     */
    fun updateReadOnlyRow(view: View) {
        if(event.isReadOnly) {
            view.setOnClickListener(null)
            view.setBackground(context?.getDrawable(R.drawable.card_button))
        } else {
            view.setBackground(context?.getDrawable(R.drawable.card_button_selector))
        }
    }

    /**
     * Text colour is secondary for read-only events and primary otherwise.
     */
    fun updateReadOnlyColor(textView: TextView) {
        if(event.isReadOnly) {
            textView.setTextColor(ViewUtil.getStyledColor(R.attr.textColorSecondary, requireContext()))
        } else {
            textView.setTextColor(ViewUtil.getStyledColor(R.attr.textColorPrimary, requireContext()))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Forwards the saved state to the map view while one is bound.
        if(mapView != null) mapView?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // The map view is paused and destroyed before the view goes away, and the field is cleared
        // because a new view brings a new map view.
        mapView?.onPause()
        mapView?.onDestroy()
        mapView = null
        super.onDestroyView()
    }

    /**
     * Returns the recycler and the last bound note scroll view, each only when it exists.
     */
    override fun skipDragViews(): ArrayList<View> {
        val views = ArrayList<View>()
        if(recyclerView != null) views.add(recyclerView!!)
        if(noteScrollView != null) views.add(noteScrollView!!)

        return views
    }

    /**
     * Remembers time keyboards so hideTimeKeyboard can close the latest one; other cards are only
     * shown.
     */
    override fun showCard(card: InteractionFragment) {
        super.showCard(card)
        if(card is TimeKeyboardFragment) {
            timeKeybaord = card
        }
    }

    /**
     * Runs on each observed emission: rebuilding the list before notifying keeps getItemCount and
     * the view types in step.
     */
    fun reloadData() {
        rebuildList()
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    fun statusBarColor(): Int {
        // Black with alpha 255 times DIM_ALPHA_DEFAULT is composited over the secondary background
        // colour; a factor of 0.4, for example, gives alpha 102.
        val statusBarColor = ColorUtils.setAlphaComponent(Color.BLACK, (255 * Constants.DIM_ALPHA_DEFAULT).toInt())
        return ColorUtils.compositeColors(statusBarColor, ViewUtil.getStyledColor(
            R.attr.backgroundSecondary, requireContext()))
    }
}
