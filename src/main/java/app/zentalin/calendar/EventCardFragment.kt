/*
 * Shows one calendar event or shift as a card: a RecyclerView of typed rows whose content is read
 * from the current `event`. rebuildList fills `list` with row ids and heights in dp, chosen from
 * the event type, the all-day flag, the breaks and whether there are coordinates, and
 * ShiftCardAdapter turns each id into a view holder and binds it. Most edits are written through
 * databaseForEntry(), which is the Android calendar database for external events and Realm
 * otherwise, by way of child activities, time keyboard cards or confirmation callbacks. The card
 * then learns of the change through the entry observer registered in onResume, which swaps in the
 * new `event` and rebuilds the rows, or closes the card when the entry is gone. onPause removes
 * that observer, and a date change on a recurring instance splits off a new event and observes it
 * under its new UUID.
 */
package app.zentalin.calendar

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
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.AlertFragment
import app.zentalin.Application
import app.zentalin.ConfirmationDialog
import app.zentalin.Constants
import app.zentalin.EventCalendarFragment
import app.zentalin.InteractionFragment
import app.zentalin.LocationActivity
import app.zentalin.NoteActivity
import app.zentalin.R
import app.zentalin.ShiftTypeFragment
import app.zentalin.TimeKeyboardFragment
import app.zentalin.TimeKeyboardMode
import app.zentalin.TitleActivity
import app.zentalin.inflate
import app.zentalin.db.AndroidCalendarDatabase
import app.zentalin.db.BaseDatabase
import app.zentalin.db.Break
import app.zentalin.db.Database
import app.zentalin.db.DatabaseObserver
import app.zentalin.db.Event
import app.zentalin.db.EventDatabase
import app.zentalin.db.EventDummy
import app.zentalin.db.EventType
import app.zentalin.db.RealmDatabase
import app.zentalin.db.endTimeFormatted
import app.zentalin.db.hasCoordinates
import app.zentalin.db.locationText
import app.zentalin.db.startTimeFormatted
import app.zentalin.db.toCalendarDay
import app.zentalin.db.toDate
import app.zentalin.db.workingDurationText
import app.zentalin.model.CalendarDay
import app.zentalin.util.CalUtil
import app.zentalin.util.Log
import app.zentalin.util.RecurrenceUtil
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.util.calendarColor
import app.zentalin.util.calendarName
import app.zentalin.util.canEditTimesAndCalendar
import app.zentalin.util.databaseUtil
import app.zentalin.util.isExternalEvent
import app.zentalin.util.noteDisplay
import app.zentalin.util.updateMarginRight
import app.zentalin.util.viewUtil
import app.zentalin.view.AlphaOnTouchListener
import app.zentalin.view.EllipsizingTextView
import app.zentalin.view.ImageViewButton
import app.zentalin.view.LineView
import app.zentalin.view.PointView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil

import java.util.ArrayList

import kotlin.math.roundToInt

/**
 * Card fragment for one entry; the constructor's event becomes the initial `event`, and its uuid()
 * becomes the key that the entry observer watches until a recurring split changes it.
 */
class EventCardFragment(event: Event) : InteractionFragment() {

    /**
     * Realm database, created lazily by databaseForEntry for entries that are not external and
     * closed in onDestroyView; the break callbacks and the footer's add button use it directly.
     */
    var database: Database? = null
        private set

    /**
     * Request codes that let onActivityResult tell the note, location, title and recurrence
     * screens apart; they must stay distinct from each other.
     */
    val NOTE_REQUEST_CODE = 99
    val LOCATION_REQUEST_CODE = 97
    val TITLE_REQUEST_CODE = 96
    val RECURRENCE_REQUEST_CODE = 95
    /**
     * MapView of the most recently bound map row; the fragment forwards pause, resume, save and
     * destroy calls to it because the map lives inside a list cell.
     */
    var mapView: MapView? = null
    /**
     * Set in onPause and cleared at the end of onResume, so onResume can tell a first start from a
     * return after a pause.
     */
    private var didPause = false
    /**
     * True while a child activity started with a real request code is open; startActivityForResult
     * drops further launches until onActivityResult clears it, so a double tap cannot open two
     * screens.
     */
    private var hasChildActivity = false
    /**
     * Row model for the adapter: the position in this list is the adapter position, and each
     * ViewType carries the row id used as view type plus a height in dp.
     */
    val list: ArrayList<ViewType> = ArrayList()
    /**
     * Set when the card shows a single instance of a recurring event; the header and the start and
     * end rows display these days instead of the stored ones, and a date change while either is
     * set splits the instance off.
     */
    var recurringStartDay: CalendarDay? = null
    var recurringEndDay: CalendarDay? = null
    /**
     * Day the card was opened from; it is passed to observer registration and to removeEvent, and
     * becomes the new start day after a recurring split.
     */
    var sourceDay: CalendarDay? = null
    /**
     * View height captured just before the note or location screen opens; onActivityResult resets
     * it to 0.
     */
    var viewHeightPreActivity: Int = 0
    /**
     * Called once when the close button's slide-in animation ends, then dropped, so later
     * animations do not fire it again.
     */
    var finishedOpeningCallback: FinishedOpeningCallback? = null
    var recyclerView: RecyclerView? = null
        private set
    var noteScrollView: NestedScrollView? = null
    var event: Event = event
    /**
     * Time keyboard currently on screen, captured in showCard; the observer pushes updated entries
     * to it and hideTimeKeyboard detaches it.
     */
    private var timeKeybaord: TimeKeyboardFragment? = null
    lateinit var closeButton: Button

    var eventDatabase: EventDatabase? = null
        private set

    /**
     * Handle returned by registerEntryObserver, needed so the same observer can be removed from
     * the same database later.
     */
    private var entryObserver: DatabaseObserver? = null
    /**
     * UUID the observer is keyed on; it starts as the constructor event's id and changes only in
     * updateStartEnd when a recurring instance is split.
     */
    var eventUUID: String = event.uuid()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The rows are built before the adapter is attached so the first layout already has the
        // full list.
        rebuildList()
        val view = inflater.inflate(R.layout.shift_card_fragment, container, false) as ViewGroup
        setupCard(view)
        // A tap on the area around the card closes it, just like the close button.
        view.findViewById<View>(R.id.fragment_main).setOnClickListener { v: View? -> closeView() }
        closeButton = view.findViewById(R.id.close_card_button)
        closeButton.setText(R.string.Close)
        val params = closeButton.layoutParams as RelativeLayout.LayoutParams
        // The close button is raised by the navigation bar height so it stays above the system
        // navigation area.
        params.bottomMargin = params.bottomMargin + viewUtil().getNaviBarHeight(requireContext())
        val bottomMargin = params.bottomMargin
        closeButton.layoutParams = params
        closeButton.setOnClickListener { v: View? -> closeView() }
        // Slide the close button up from below the navigation bar
        val animator = ObjectAnimator.ofFloat(closeButton, "translationY",
            (viewUtil().getNaviBarHeight(requireContext()) + viewUtil().dpToPx(60f)).toFloat(), bottomMargin * -1f)
        // The animation starts off screen, navigation bar height plus 60 dp down, and ends at
        // minus the raised margin; with a 48 px bar and 60 dp = 120 px it runs from 168 px, and
        // with a 16 px margin raised to 64 px it ends at -64 px, overshooting slightly first.
        animator.interpolator = OvershootInterpolator(0.7f)
        animator.duration = resources.getInteger(R.integer.close_button_up_animation_time).toLong()
        animator.startDelay = resources.getInteger(R.integer.close_button_up_start_delay).toLong()
        // Only the end of the animation matters here: it tells the waiting caller that the card
        // has finished opening.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                if (finishedOpeningCallback != null) {
                    finishedOpeningCallback?.onFinishedOpening()
                    finishedOpeningCallback = null
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
        animator.start()
        // The adapter reads `list` and `event` from the fragment each time it binds, so later
        // changes only need reloadData.
        val adapter = ShiftCardAdapter()
        recyclerView = view.findViewById(R.id.shift_card_recycler_view)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        recyclerView!!.adapter = adapter
        // The item decoration only pads the last row, keeping the footer clear of the close button
        // and navigation bar.
        recyclerView!!.addItemDecoration(EventCardItemDecoration())
        return view
    }

    /**
     * The observer is removed while paused so no database change rebuilds the list in the
     * background; didPause tells onResume to register again.
     */
    override fun onPause() {
        super.onPause()
        removeEntryObserver()
        mapView?.onPause()
        didPause = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    /**
     * After a pause the observer is registered again with runNow set to true, posted 20 ms later
     * on the main thread, so changes made meanwhile, such as child activity results, reach the
     * card; on the first resume it registers with false because the list was just built from the
     * current event.
     */
    override fun onResume() {
        super.onResume()
        if (didPause) {
            mapView?.onResume()
            Handler(Looper.getMainLooper()).postDelayed({ registerEntryObserver(true) }, 20L)
        } else {
            registerEntryObserver(false)
        }
        didPause = false
    }

    /**
     * Keeps a reference to any time keyboard shown so observer updates and deletion can reach it.
     */
    override fun showCard(fragment: InteractionFragment) {
        super.showCard(fragment)
        if (fragment is TimeKeyboardFragment) {
            timeKeybaord = fragment
        }
    }

    /**
     * Full rebuild rather than item updates, because the number and order of rows change when
     * breaks are added or removed, the all-day flag flips or coordinates appear.
     */
    fun reloadData() {
        rebuildList()
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Rebuilds `list` from the current event. For example, a timed shift whose template is not
     * all-day, with two breaks and no coordinates, gives spacer, header, template, start, end,
     * break, break, alert, note, location and footer, eleven rows with the breaks at positions 5
     * and 6.
     */
    fun rebuildList() {
        val isEvent = event.eventType() == EventType.event
        val noteHeight: Int
        // Note heights are read as pixel dimensions and converted to dp, because every ViewType
        // height is in dp and the bind step converts it back to pixels.
        if (context == null) {
            noteHeight = 0
        } else if (isEvent) {
            noteHeight = viewUtil().pxToDp(resources.getDimension(R.dimen.event_card_note_height))
        } else {
            noteHeight = viewUtil().pxToDp(resources.getDimension(R.dimen.shift_card_note_height))
        }

        list.clear()
        
        // The spacer takes the status bar height so the card starts below it; the spacer binding
        // sets the same value as its minimum height.
        list.add(ViewType(ROW.SPACER.id, requireContext().viewUtil().statusBarHeight))
        
        list.add(ViewType(ROW.HEADER.id, 44))
        if (isEvent) {
            list.add(ViewType(ROW.TITLE.id, 54))
        } else {
            list.add(ViewType(ROW.TEMPLATE.id, 54))
        }

        // All-day toggle
        if (isEvent || event.allDay() || event.template().allDay()) {
            list.add(ViewType(ROW.ALL_DAY.id, 42))
        }
        
        // An all-day shift hides start, end and break rows; events always keep start and end, and
        // get one break row for each break they hold.
        if (!event.allDay() || isEvent) {
            list.add(ViewType(ROW.START.id, 42))
            list.add(ViewType(ROW.END.id, 42))
            for (b in event.breaks()) {
                list.add(ViewType(ROW.BREAK.id, 42))
            }
        }
        
        // Repeat and calendar rows exist only for events, matching the recurrence and calendar
        // fields that shifts do not edit here.
        if (isEvent) {
            list.add(ViewType(ROW.REPEAT.id, 42))
            list.add(ViewType(ROW.CALENDAR.id, 42))
        }

        // Alert
        list.add(ViewType(ROW.ALERT.id, 42))
        
        // The note row always follows the alert row, and after it comes either the plain location
        // row or, once the location has coordinates, the taller map row.
        list.add(ViewType(ROW.NOTE.id, noteHeight))
        if (!event.hasCoordinates()) {
            list.add(ViewType(ROW.LOCATION.id, 56))
        } else {
            list.add(ViewType(ROW.MAP.id, 114))
        }

        list.add(ViewType(ROW.FOOTER.id, 44))
    }

    /**
     * Only the Realm database opened by this card is closed here, and the map view is destroyed
     * and dropped so a later pause or resume does not reach it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        database?.close()
        mapView?.onDestroy()
        mapView = null
    }
    /**
     * The list and, once a note row has been bound, the note's scroll view are the scrollable
     * views handed back to the base class under this override.
     */
    override fun skipDragViews(): ArrayList<View> {
        val views = ArrayList<View>()
        recyclerView?.let{rv -> views.add(rv)}
        val nv = noteScrollView
        nv?.let{n-> views.add(n)}
        return views
    }

    /**
     * Position of the first break row, or 0 when there are none; break rows are contiguous, so an
     * adapter position minus this value is the index into event.breaks().
     */
    fun breakStartIndex(): Int {
        var index = 0
        for ((i, vt) in list.withIndex()) {
            if (vt.id == ROW.BREAK.id) {
                index = i
                break
            }
        }
        return index
    }

    /**
     * Chooses the store for the current event; each store is created once and cached in its field
     * for later calls.
     */
    fun databaseForEntry(): BaseDatabase {
        return databaseForEntry(event)
    }

    fun databaseForEntry(event: Event): BaseDatabase {
        return databaseForEntry(event.isExternalEvent(), requireContext())
    }

    /**
     * External events go to the shared Android calendar database and everything else to a Realm
     * database; the cast to EventDatabase is what the eventDatabase field requires.
     */
    fun databaseForEntry(isExternalEvent: Boolean, context: Context): BaseDatabase {
        if (isExternalEvent) {
            if (eventDatabase == null) {
                eventDatabase = AndroidCalendarDatabase.get(context) as EventDatabase
            }
            return eventDatabase!!
        }
        if (database == null) {
            database = RealmDatabase(context)
        }
        return database!!
    }

    /**
     * Any existing observer is removed first so two observers never rebuild the card for one
     * change. A null entry means the entry is gone, so the keyboard is detached and the card
     * closes; otherwise the new entry replaces `event`, reaches the open keyboard and rebuilds the
     * rows.
     */
    private fun registerEntryObserver(runNow: Boolean) {
        removeEntryObserver()
        entryObserver = databaseForEntry().registerEntryObserver(eventUUID, sourceDay, runNow) { entry: Event? ->
            if (entry == null) {
                // Entry deleted
                hideTimeKeyboard()
                closeView()
            } else {
                event = entry
                timeKeybaord?.updateEvent(entry)
                reloadData()
            }
        }
    }
    /**
     * Called before the watched UUID changes so the old observer is dropped before the entry it
     * watches is deleted.
     */
    fun eventIdWillChange() {
        removeEntryObserver()
    }
    /**
     * Registers again under the current eventUUID, passing runNow as true.
     */
    fun eventIdDidChange() {
        if (event != null) {
            registerEntryObserver(true)
        } else {
            closeView()
        }
    }

    /**
     * Callbacks are cleared before the keyboard is hidden so it cannot write to an entry that has
     * just been deleted.
     */
    fun hideTimeKeyboard() {
        timeKeybaord?.clearCallbacks()
        hideCard(timeKeybaord)
        timeKeybaord = null
    }

    /**
     * Removes the observer from the store chosen for the current event, the same store it was
     * registered on as long as the event stays external or internal.
     */
    fun removeEntryObserver() {
        if (entryObserver != null) {
            databaseForEntry().removeObserver(entryObserver!!)
        }
    }

    /**
     * Rows are bound again so their colours and sizes follow the new configuration, such as a
     * switch to dark mode.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Read-only rows lose their click listener and the pressed-state background; callers set the
     * listener first and call this afterwards, so the listener is really removed.
     */
    fun updateReadOnlyRow(view: View) {
        if (event.isReadOnly()) {
            view.setOnClickListener(null)
            view.background = context?.getDrawable(R.drawable.card_button)
        } else {
            view.background = context?.getDrawable(R.drawable.card_button_selector)
        }
    }
    /**
     * Same pattern keyed on canEditTimesAndCalendar, which also greys out the value text; used by
     * the start, end, repeat and calendar rows.
     */
    fun updateTimeAndCalendarRow(view: View, textView: TextView) {
        if (!event.canEditTimesAndCalendar()) {
            view.setOnClickListener(null)
            view.background = context?.getDrawable(R.drawable.card_button)
            textView.setTextColor(ViewUtil.getStyledColor(R.attr.textColorSecondary, requireContext()))
        } else {
            view.background = context?.getDrawable(R.drawable.card_button_selector)
            textView.setTextColor(ViewUtil.getStyledColor(R.attr.textColorPrimary, requireContext()))
        }
    }
    
    /**
     * Called from view holder init blocks, so the colour reflects the read-only state at the time
     * the holder is created.
     */
    fun updateReadOnlyColor(textView: TextView) {
        if (event.isReadOnly()) {
            textView.setTextColor(ViewUtil.getStyledColor(R.attr.textColorSecondary, requireContext()))
        } else {
            textView.setTextColor(ViewUtil.getStyledColor(R.attr.textColorPrimary, requireContext()))
        }
    }

    /**
     * hasChildActivity is cleared first so the next tap can open a screen again. Every branch
     * writes to the store and relies on the observer to refresh the card. An empty title is
     * ignored, a blank or missing first address line clears the location with zero coordinates,
     * and a result without an "add1" extra changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        hasChildActivity = false
        if (requestCode == NOTE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val text = data.getStringExtra("result")
                databaseForEntry().updateNote(event, text)
            }
        } else if (requestCode == TITLE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val text = data.getStringExtra("result")
                if (text != null && text.isNotEmpty()) {
                    databaseForEntry().updateTitle(event, text)
                }
            }
        } else if (requestCode == LOCATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("add1")) {
                val add1 = data.getStringExtra("add1")
                if (add1 != null && !add1.isBlank()) {
                    val add2 = data.getStringExtra("add2")
                    val lat = data.getDoubleExtra("lat", 0.0)
                    val lon = data.getDoubleExtra("lon", 0.0)
                    val viewPort = data.getDoubleExtra("viewport", 0.0)
                    databaseForEntry().updateLocation(event, add1, add2, lat, lon, viewPort)
                } else {
                    databaseForEntry().updateLocation(event, null, null, 0.0, 0.0, 0.0)
                }
            }
        } else if (requestCode == RECURRENCE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val text = data.getStringExtra("recurrenceRule")
                databaseForEntry().updateRecurrenceRule(event, text)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
        viewHeightPreActivity = 0
    }
    
    /**
     * Black at DIM_ALPHA_DEFAULT opacity is laid over the secondary background colour, giving the
     * dimmed colour passed to child screens; a factor of 0.4, for example, gives an alpha of 102
     * out of 255.
     */
    fun statusBarColor(): Int {
        val statusBarColor = ColorUtils.setAlphaComponent(Color.BLACK,  (Constants.DIM_ALPHA_DEFAULT * 255).toInt())
        val secondaryBackground = ViewUtil.getStyledColor(R.attr.backgroundSecondary, requireContext())
        return ColorUtils.compositeColors(statusBarColor, secondaryBackground)
    }
    
    /**
     * While a child screen is open, further launches are dropped. Request code -1 does not set the
     * flag because no result comes back for it, so the flag would never clear.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        if (!hasChildActivity) {
            if (requestCode != -1) {
                hasChildActivity = true
            }
            super.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Row ids, used directly as RecyclerView view types; they must all be distinct, and their
     * numeric order does not match the order in which rows appear.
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
     * Height is in dp; only the title, template and note bindings read it, and the other rows take
     * their height from their layouts.
     */
    inner class ViewType(val id: Int, val height: Int)

    inner class ShiftCardAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            return list[position].id
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Title and template share the large text layout; start, end, repeat and alert fall
         * through to the plain text layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == ROW.FOOTER.id) {
                return FooterViewHolder(parent.inflate(R.layout.event_card_footer_cell, false))
            } else if (viewType == ROW.HEADER.id) {
                return HeaderViewHolder(parent.inflate(R.layout.event_card_header_cell, false))
            } else if (viewType == ROW.SPACER.id) {
                return SpacerViewHolder(parent.inflate(R.layout.event_card_spacer_cell, false))
            } else if (viewType == ROW.NOTE.id) {
                return NoteViewHolder(parent.inflate(R.layout.event_card_note, false))
            } else if (viewType == ROW.ALL_DAY.id) {
                return SwitchViewHolder(parent.inflate(R.layout.event_card_switch, false))
            } else if (viewType == ROW.LOCATION.id) {
                return LocationViewHolder(parent.inflate(R.layout.event_card_location, false))
            } else if (viewType == ROW.MAP.id) {
                return MapViewHolder(parent.inflate(R.layout.event_card_map, false))
            } else if (viewType == ROW.CALENDAR.id) {
                return CalendarViewHolder(parent.inflate(R.layout.event_card_calendar, false))
            } else if (viewType == ROW.BREAK.id) {
                return BreakViewHolder(parent.inflate(R.layout.event_card_break, false))
            } else if (viewType == ROW.TITLE.id || viewType == ROW.TEMPLATE.id) {
                return TextViewLargeHolder(parent.inflate(R.layout.event_card_text_top, false))
            } else {
                return TextViewHolder(parent.inflate(R.layout.event_card_text, false))
            }
        }

        /**
         * One branch per row id; every branch reads the fragment's current `event`, so a rebuilt
         * list with notifyDataSetChanged shows the latest values.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val type = getItemViewType(position)
            if (type == ROW.HEADER.id) {
                // The header background drawable is tinted with the event colour, and the header
                // text colour is then picked for contrast against that colour.
                val parsedColor = requireContext().viewUtil().parseColor(event.color())
                val headerHolder = holder as HeaderViewHolder
                val background = requireContext().resources.getDrawable(R.drawable.card_background_header_colored, null)
                background.setColorFilter(parsedColor, PorterDuff.Mode.SRC_IN)
                headerHolder.itemView.background = background
                // Events have no abbreviation point, so it is hidden and the first text line moves
                // to a 20 dp left margin; shifts show their abbreviation in the point, in their
                // colour.
                if (event.eventType() == EventType.event) {
                    headerHolder.pointView?.visibility = View.GONE
                    val lp = headerHolder.text1!!.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = requireContext().viewUtil().dpToPx(20f)
                    headerHolder.text1!!.layoutParams = lp
                } else {
                    headerHolder.pointView?.setAbbreviation(event.abbreviation())
                    headerHolder.pointView?.color = event.color()
                }
                val textColor = ViewUtil.get(requireContext()).textColorForBackgroundColor(Color.valueOf(parsedColor))
                headerHolder.text1?.setTextColor(textColor)
                headerHolder.text2?.setTextColor(textColor)
                // When the card shows one instance of a series, the header date is that instance's
                // day rather than the series start.
                if (showDateInHeader()) {
                    if (recurringStartDay != null) {
                        headerHolder.text1?.text = CalUtil.get(requireContext()).formatFullNoYear(recurringStartDay!!.toDate())
                    } else {
                        headerHolder.text1?.text = CalUtil.get(requireContext()).formatFullNoYear(event.toDate())
                    }
                }
                headerHolder.text2?.text = event.workingDurationText(requireContext())
            } else if (type == ROW.SPACER.id) {
                // The spacer above the card acts like the backdrop: tapping it closes the card.
                holder.itemView.minimumHeight = holder.itemView.context.viewUtil().statusBarHeight
                holder.itemView.setOnClickListener { v: View? -> closeView() }
            } else if (type == ROW.FOOTER.id) {
                val footerHolder = holder as FooterViewHolder
                // The add break button is visible for shifts that are not all-day and hidden for
                // events and all-day shifts.
                footerHolder.addButton.visibility = if (event.eventType() != EventType.event && !event.allDay()) View.VISIBLE else View.GONE
                // The break is created in the store immediately, starting at the time
                // newBreakStartTime picks, and the keyboard opens on section 0 with a callback
                // bound to the new break's UUID, so its edits update that stored break.
                footerHolder.addButton.setOnClickListener { v: View? ->
                    val startTime = requireContext().databaseUtil().newBreakStartTime(event)
                    val breakEntry = database!!.createBreakForEvent(event, startTime)
                    val breakUUID = breakEntry.uuid()
                    val controller = TimeKeyboardFragment()
                    controller.setMode(TimeKeyboardMode.MODE_BREAK)
                    controller.setInitalSection(0)
                    controller.updateEvent(event)
                    controller.updateBreak(breakEntry)
                    controller.setBreakCallback(BreakCallback(breakUUID))
                    showCard(controller)
                }
                // Deleting the entry goes through a confirmation card; the database work happens
                // in DeleteCallback.
                footerHolder.deleteButton.setOnClickListener { v: View? ->
                    val confirmDialog = ConfirmationDialog()
                    confirmDialog.setConfirmButtonText(requireContext().resources.getString(R.string.Delete))
                    confirmDialog.setCallback(DeleteCallback())
                    showCard(confirmDialog)
                }
            } else if (type == ROW.TEMPLATE.id) {
                val textHolder = holder as TextViewLargeHolder
                var layoutParams = textHolder.itemView.layoutParams
                // The row height comes from `list`, converted from dp to pixels; 54 dp at density
                // 2 gives 108 px.
                layoutParams.height = requireContext().viewUtil().dpToPx(list[position].height.toFloat())
                textHolder.itemView.layoutParams = layoutParams
                textHolder.label?.text = requireContext().resources.getString(R.string.Shift)
                textHolder.value?.text = event.title()
                textHolder.line?.visibility = View.VISIBLE
                // Tapping the template row opens the shift type picker for this entry and its day.
                textHolder.itemView.setOnClickListener { v: View? ->
                    val shiftType = ShiftTypeFragment()
                    shiftType.day = event.toCalendarDay()
                    shiftType.entry = event
                    showCard(shiftType)
                }
            } else if (type == ROW.TITLE.id) {
                val textHolder = holder as TextViewLargeHolder
                var layoutParams = textHolder.itemView.layoutParams
                layoutParams.height = requireContext().viewUtil().dpToPx(list[position].height.toFloat())
                textHolder.itemView.layoutParams = layoutParams
                textHolder.label?.text = requireContext().resources.getString(R.string.Title)
                textHolder.value?.text = event.title()
                textHolder.line?.visibility = View.VISIBLE
                // Editing the title opens a separate screen; the placeholder "Untitled" is sent as
                // an empty string so the field starts blank, and an empty result is ignored in
                // onActivityResult.
                textHolder.itemView.setOnClickListener { v: View? ->
                    val title = event.title()
                    var intentTitle = title
                    if (title.equals(getString(R.string.Untitled))) {
                        intentTitle = ""
                    }

                    val intent = Intent(context, TitleActivity::class.java)
                    // The child screen gets the dim level and the status bar colour so it can
                    // match the dimmed card behind it, and the zero transition makes it appear
                    // without animation.
                    intent.putExtra("dimOffset", dimAlphaMax)
                    intent.putExtra("statusBarColor", statusBarColor())
                    intent.putExtra("title", intentTitle)
                    startActivityForResult(intent, TITLE_REQUEST_CODE)
                    activity?.overridePendingTransition(0, 0)
                }
                updateReadOnlyRow(textHolder.itemView)
            } else if (type == ROW.START.id) {
                val textHolder = holder as TextViewHolder
                textHolder.label?.text = requireContext().resources.getString(R.string.Start)
                textHolder.line?.visibility = View.VISIBLE

                // The displayed days prefer the recurring instance's days. An all-day row shows
                // the start date; a timed row shows the time alone when start and end fall on the
                // same day, and otherwise time plus date, e.g. "09:00, <start date>" for a night
                // that ends the next day.
                var startDay = event.startDay()
                var endDay = event.endDay()
                if (recurringStartDay != null) {
                    startDay = recurringStartDay!!
                }
                if (recurringEndDay != null) {
                    endDay = recurringEndDay!!
                }

                val buffer = if (event.allDay()) {
                    startDay.formattedDate()
                } else {
                    val timeText = event.startTimeFormatted(requireContext())
                    if (startDay != endDay) {
                        "$timeText, ${startDay.formattedDate()}"
                    } else {
                        timeText
                    }
                }
                textHolder.value?.text = buffer
                textHolder.itemView.setOnClickListener { v: View? ->
                    if (event.eventType() == EventType.event && event.allDay()) {
                        val day = startDay
                        val d = DatePickerDialog(requireContext(),
                            if (ViewUtil.isDarkMode(requireContext())) R.style.Calendar_Dark else R.style.Calendar,
                            { view: DatePicker?, year: Int, month: Int, date: Int ->
                                val newStartDay = CalendarDay(date, month + 1, year)
                                var newEndDay = event.endDay()
                                if (newEndDay.toDateInt() < newStartDay.toDateInt()) {
                                    newEndDay = newStartDay
                                }
                                updateStartEnd(event, event.startTime(), event.endTime(), newStartDay, newEndDay)
                                dialog?.hide()
                            }, day.year, day.month - 1, day.number)
                        d.show()
                    } else {
                        val startEndController = TimeKeyboardFragment()
                        // The keyboard gets a dummy wrapping the event, with its dates replaced by
                        // the instance's days when one is shown, so it displays the instance
                        // rather than the series dates.
                        val dummy = EventDummy(event, null)
                        if (recurringStartDay != null) {
                            dummy.setDateDummy(recurringStartDay!!.toDateInt())
                        }
                        if (recurringEndDay != null) {
                            dummy.endDateDummy = recurringEndDay!!.toDateInt()
                        }
                        startEndController.updateEvent(dummy)
                        startEndController.setDayCallback(DayCallback())
                        startEndController.setStartEndCallback(StartEndCallback())
                        showCard(startEndController)
                    }
                }
                // Applied after the click listener is set, so entries whose times cannot be edited
                // lose the listener and show grey text.
                updateTimeAndCalendarRow(holder.itemView, (holder as TextViewHolder).value!!)
            } else if (type == ROW.END.id) {
                val textHolder = holder as TextViewHolder
                textHolder.label?.text = requireContext().resources.getString(R.string.End)
                textHolder.line?.visibility = View.VISIBLE

                var startDay = event.startDay()
                var endDay = event.endDay()
                if (recurringStartDay != null) {
                    startDay = recurringStartDay!!
                }
                if (recurringEndDay != null) {
                    endDay = recurringEndDay!!
                }

                // Mirrors the start row: an all-day row shows the end date, and a timed row adds
                // the end date only when it differs from the start day.
                val buffer = if (event.allDay()) {
                    endDay.formattedDate()
                } else {
                    val timeText = event.endTimeFormatted(requireContext())
                    if (startDay != endDay) {
                        "$timeText, ${endDay.formattedDate()}"
                    } else {
                        timeText
                    }
                }
                textHolder.value?.text = buffer
                // For all-day events, an end date picked before the start pulls the start back to
                // it: with the start on the 12th, picking the 10th sets both days to the 10th.
                textHolder.itemView.setOnClickListener { v: View? ->
                    if (event.eventType() == EventType.event && event.allDay()) {
                        val day = endDay
                        val d = DatePickerDialog(requireContext(),
                            if (ViewUtil.isDarkMode(requireContext())) R.style.Calendar_Dark else R.style.Calendar,
                            { view: DatePicker?, year: Int, month: Int, date: Int ->
                                val newEndDay = CalendarDay(date, month + 1, year)
                                val newStartDay = event.startDay()
                                updateStartEnd(event, event.startTime(), event.endTime(), if (newEndDay.toDateInt() < newStartDay.toDateInt()) newEndDay else newStartDay, newEndDay)
                                dialog?.hide()
                            }, day.year, day.month - 1, day.number)
                        d.show()
                    } else {
                        val startEndController = TimeKeyboardFragment()
                        val dummy = EventDummy(event, null)
                        if (recurringStartDay != null) {
                            dummy.setDateDummy(recurringStartDay!!.toDateInt())
                        }
                        if (recurringEndDay != null) {
                            dummy.endDateDummy = recurringEndDay!!.toDateInt()
                        }
                        startEndController.updateEvent(dummy)
                        // Same keyboard as the start row, but opened on section 1 so the end time
                        // is in focus.
                        startEndController.setInitalSection(1)
                        startEndController.setDayCallback(DayCallback())
                        startEndController.setStartEndCallback(StartEndCallback())
                        showCard(startEndController)
                    }
                }
                updateTimeAndCalendarRow(holder.itemView, (holder as TextViewHolder).value!!)
            } else if (type == ROW.BREAK.id) {
                // The break for this row is found by offset from the first break row: with breaks
                // at rows 5 and 6, position 6 maps to index 1.
                val entryBreak = event.breaks()[position - breakStartIndex()]!!
                val start = TimeInterval(entryBreak.startTime()).formattedTime(requireContext())
                val duration = TimeInterval(entryBreak.duration()).formattedDurationHours(requireContext())
                val breakHolder = holder as BreakViewHolder
                breakHolder.label?.text = requireContext().resources.getString(R.string.Break) + " " + start
                breakHolder.value?.text = duration
                breakHolder.itemView.setOnClickListener { v: View? ->
                    val breakUUID = entryBreak.uuid()
                    val controller = TimeKeyboardFragment()
                    controller.setMode(TimeKeyboardMode.MODE_BREAK)
                    controller.setInitalSection(1)
                    controller.updateEvent(event)
                    controller.updateBreak(entryBreak)
                    controller.setBreakCallback(BreakCallback(breakUUID))
                    showCard(controller)
                }
                // Breaks counted as work time show an extra label, and the title gets 15 sp of
                // bottom padding to make room for it; other breaks reset that padding, since
                // holders are reused.
                if (entryBreak.isWorkTime()) {
                    breakHolder.label?.setPadding(0, 0, 0, viewUtil().spToPx(15f))
                    breakHolder.workTime?.visibility = View.VISIBLE
                } else {
                    breakHolder.label?.setPadding(0, 0, 0, 0)
                    breakHolder.workTime?.visibility = View.GONE
                }
                breakHolder.deleteButton?.setOnClickListener { v: View? ->
                    val confirmDialog = ConfirmationDialog()
                    confirmDialog.setConfirmButtonText(requireContext().resources.getString(R.string.delete_break))
                    confirmDialog.setCallback(BreakDeleteCallback(entryBreak))
                    showCard(confirmDialog)
                }
            } else if (type == ROW.ALL_DAY.id) {
                // The old listener is cleared before isChecked is set, because a reused holder
                // still carries a listener that would otherwise write the new state back to the
                // store.
                val switchHolder = holder as SwitchViewHolder
                switchHolder.label?.text = requireContext().getText(R.string.all_day)
                switchHolder.value?.setOnCheckedChangeListener(null)
                switchHolder.value?.isChecked = event.allDay()
                switchHolder.value?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                    databaseForEntry().updateAllDay(event, isChecked)
                })
                // The switch follows canEditTimesAndCalendar on every bind; the holder's init only
                // disables it for read-only entries.
                if (!event.canEditTimesAndCalendar()) {
                    switchHolder.value?.isEnabled = false
                } else {
                    switchHolder.value?.isEnabled = true
                }
            } else if (type == ROW.REPEAT.id) {
                val textHolder = holder as TextViewHolder
                textHolder.label?.text = context!!.resources.getString(R.string.Repeat)
                textHolder.line?.visibility = View.VISIBLE
                // The summary text comes from the event's recurrence rule, read against its stored
                // start day.
                textHolder.value?.text = RecurrenceUtil.get(requireContext()).titleFor(event.recurrenceRule(), event.startDay())
                textHolder.itemView.setOnClickListener { v: View? ->
                    val intent = Intent(context, RecurrenceActivity::class.java)
                    intent.putExtra("recurrenceRule", event.recurrenceRule())
                    intent.putExtra("selectedDay", event.startDay().toDateInt())
                    startActivityForResult(intent, RECURRENCE_REQUEST_CODE)
                    activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
                }
                updateTimeAndCalendarRow(holder.itemView, (holder as TextViewHolder).value!!)
            } else if (type == ROW.CALENDAR.id) {
                // The calendar dot is tinted with the calendar colour and placed left of the name:
                // its right margin is 27 dp plus the measured text width, so a name 80 px wide at
                // density 2 gives 54 + 80 = 134 px.
                var background = requireContext().resources.getDrawable(R.drawable.calendar_point, null)
                background.setColorFilter(event.calendarColor(requireContext()), PorterDuff.Mode.SRC_IN)
                val calHolder = holder as CalendarViewHolder
                calHolder.label?.text = requireContext().resources.getString(R.string.Calendar)
                calHolder.value?.text = event.calendarName()
                calHolder.color?.background = background

                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.setTypeface(calHolder.value?.typeface)
                paint.setTextSize(calHolder.value!!.textSize)
                val width = paint.measureText(calHolder.value!!.text.toString())
                calHolder.color?.updateMarginRight(viewUtil().dpToPx(27) + width.roundToInt())

                // The name may use the list width minus the label's natural width and 70 dp, which
                // keeps long calendar names from running into the label.
                calHolder.label!!.measure(0, 0)
                val labelWidth = calHolder.label!!.measuredWidth + viewUtil().dpToPx(70)
                calHolder.value?.maxWidth = recyclerView!!.width - labelWidth

                // The calendar picker gets the current calendar id, and its change callback writes
                // the new calendar through databaseUtil.
                calHolder.itemView.setOnClickListener { v: View? ->
                    val eventCalendarFragment = EventCalendarFragment(event.calendarId())
                    eventCalendarFragment.preloadView(requireContext())
                    showCard(eventCalendarFragment)
                    eventCalendarFragment.setOnCalendarChanged(CalendarChangedCallback())
                }
                updateTimeAndCalendarRow(holder.itemView, (holder as CalendarViewHolder).value!!)
            } else if (type == ROW.ALERT.id) {
                val textHolder = holder as TextViewHolder
                textHolder.label?.text = requireContext().resources.getString(R.string.Alert)
                textHolder.value?.text = requireContext().getString(R.string.None)
                // The alert row keeps its line's space but hides it, as the last row before the
                // note.
                textHolder.line?.visibility = View.INVISIBLE
                textHolder.value?.text = CalUtil.get(requireContext()).titleForAlarm(event.alert())
                // The alert card starts on the current alert duration if there is one, and is told
                // when the event is external.
                textHolder.itemView.setOnClickListener { v: View? ->
                    val alertController = AlertFragment()
                    if (event.alert() != null) { alertController.setValueSection(TimeInterval(event.alert()!!)) }
                    if (event.isExternalEvent()) {
                        alertController.setExternalEvent(true)
                    }
                    showCard(alertController)
                    alertController.setOnAlertChanged(AlertChangedCallback())
                }
                updateReadOnlyRow(holder.itemView)
            } else if (type == ROW.NOTE.id) {
                // The note row height comes from `list`, and the text gets 12 dp less as its
                // minimum height so it fills the row.
                val height = list[position].height.toFloat()
                val textHolder = holder as NoteViewHolder
                var layoutParams = textHolder.view!!.layoutParams
                layoutParams.height = viewUtil().dpToPx(height)
                textHolder.view?.layoutParams = layoutParams
                textHolder.value?.minimumHeight = viewUtil().dpToPx(height - 12)
                textHolder.value?.text = event.noteDisplay()
                textHolder.value?.setOnClickListener { v: View? ->
                    Log.d("note pressed")
                    val intent = Intent(getContext(), NoteActivity::class.java)
                    intent.putExtra("dimOffset", dimAlphaMax)
                    intent.putExtra("statusBarColor", statusBarColor())
                    if (event.note() != null) {
                        intent.putExtra("note", event.noteDisplay())
                    }
                    // The card height is stored before the note screen opens, and the current note
                    // text is passed only when the event has a note.
                    viewHeightPreActivity = requireView().height
                    startActivityForResult(intent, NOTE_REQUEST_CODE)
                    activity?.overridePendingTransition(0, 0)
                }
                updateReadOnlyRow(textHolder.value!!)
                // Kept so skipDragViews can return the note's scroll view.
                noteScrollView = textHolder.noteScrollView
            } else if (type == ROW.LOCATION.id) {
                val locationHolder = holder as LocationViewHolder
                locationHolder.value?.text = event.locationText()
                val locationText = event.locationText()
                // A pin shows only when there is location text. For external events it is a filled
                // pin that, when tapped, searches the text in Google Maps with a geo:0,0 query,
                // and only if an activity resolves for that intent; for other entries it is a
                // tinted icon with no listener of its own.
                if (locationText != null && !locationText.isBlank()) {
                    if (event.isExternalEvent()) {
                        locationHolder.image!!.colorFilter = null
                        locationHolder.image!!.setImageResource(R.drawable.icon_pin_filled)
                        locationHolder.image!!.setPadding(viewUtil().dpToPx(10), locationHolder.image!!.paddingTop, locationHolder.image!!.paddingRight, locationHolder.image!!.paddingBottom)
                        locationHolder.image!!.setOnClickListener { v: View? ->
                            val intentUri = Uri.parse("geo:0,0?q=" + Uri.encode(event.locationText()))
                            val mapIntent = Intent(Intent.ACTION_VIEW, intentUri)
                            mapIntent.setPackage("com.google.android.apps.maps")
                            if (mapIntent.resolveActivity(requireContext().packageManager) != null) {
                                startActivity(mapIntent)
                            }
                        }
                    } else {
                        ViewUtil.colorImageSecondary(locationHolder.image!!, R.drawable.icon_pin, holder.itemView.context)
                    }
                    locationHolder.image?.visibility = View.VISIBLE
                } else {
                    locationHolder.image?.visibility = View.INVISIBLE
                }
                // Tapping the row opens the location screen with the current text, or an empty
                // string when there is none.
                locationHolder.itemView.setOnClickListener { v: View? ->
                    Log.d("location pressed")
                    val intent = Intent(getContext(), LocationActivity::class.java)
                    intent.putExtra("text", if (event.locationText() != null) event.locationText() else "")
                    intent.putExtra("dimOffset", dimAlphaMax)
                    intent.putExtra("statusBarColor", statusBarColor())
                    viewHeightPreActivity = requireView().height
                    startActivityForResult(intent, LOCATION_REQUEST_CODE)
                    activity?.overridePendingTransition(0, 0)
                }
                updateReadOnlyRow(locationHolder.itemView)
            } else if (type == ROW.MAP.id) {
                // The holder remembers the coordinates it last loaded, so a rebind with the same
                // location skips reloading the map.
                val mapHolder = holder as MapViewHolder
                mapHolder.value?.text = event.locationText()
                mapHolder.map?.visibility = View.VISIBLE
                mapView = mapHolder.map
                // Only reload the map when the coordinates have changed
                if (mapHolder.lat != event.location()!!.latitude() || mapHolder.lon != event.location()!!.longitude()) {
                    mapHolder.lat = event.location()!!.latitude()
                    mapHolder.lon = event.location()!!.longitude()
                    // The map is set up by hand inside the cell, created and resumed, after a
                    // delay kept by the application. The first map that becomes ready sets that
                    // delay to 0, so later cards load without waiting.
                    val h = Handler(Looper.getMainLooper())
                    h.postDelayed(object : Runnable {
                        override fun run() {
                            mapView?.onCreate(null)
                            mapView?.onResume()
                            mapView?.getMapAsync { mapController: GoogleMap ->
                                (activity!!.application as Application).setMapLoadDelay(0)
                                mapController.clear()
                                if (ViewUtil.isDarkMode(requireContext())) {
                                    mapController.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.mapstyle_night))
                                }
                                val location = event.location()
                                val loc = LatLng(location!!.latitude(), location.longitude())
                                // A zero viewport centres on the point at the map's current zoom.
                                // Otherwise the camera fits a box built from points one viewport
                                // distance north, east, south and west, in metres, since
                                // computeOffset takes metres and a heading in degrees; a viewport
                                // of 500 gives a box about 1 km across.
                                if (location.viewport() == 0.0) {
                                    mapController.moveCamera(CameraUpdateFactory.newLatLng(loc))
                                } else {
                                    val bounds = LatLngBounds.builder()
                                        .include(SphericalUtil.computeOffset(loc, location.viewport(), 0.0))
                                        .include(SphericalUtil.computeOffset(loc, location.viewport(), 90.0))
                                        .include(SphericalUtil.computeOffset(loc, location.viewport(), 180.0))
                                        .include(SphericalUtil.computeOffset(loc, location.viewport(), 270.0))
                                        .build()
                                    mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
                                }
                                val markerOptions = MarkerOptions()
                                markerOptions.position(loc)
                                mapController.addMarker(markerOptions)
                                // Tapping the map opens Google Maps at the stored coordinates with
                                // the location text as the query, if an activity resolves for that
                                // intent.
                                mapController.setOnMapClickListener {
                                    val intentUri = Uri.parse("geo:" + event.location()!!.latitude() + "," + event.location()!!.longitude() + "?q=" + Uri.encode(event.locationText()))
                                    val mapIntent = Intent(Intent.ACTION_VIEW, intentUri)
                                    mapIntent.setPackage("com.google.android.apps.maps")
                                    if (mapIntent.resolveActivity(requireContext().packageManager) != null) {
                                        startActivity(mapIntent)
                                    }
                                }
                            }
                        }
                    }, (activity!!.application as Application).getMapLoadDelay())
                }
                // The map row opens the same location screen as the plain location row.
                mapHolder.itemView.setOnClickListener { v: View? ->
                    Log.d("location pressed")
                    val intent = Intent(getContext(), LocationActivity::class.java)
                    intent.putExtra("text", if (event.locationText() != null) event.locationText() else "")
                    intent.putExtra("dimOffset", dimAlphaMax)
                    intent.putExtra("statusBarColor", statusBarColor())
                    viewHeightPreActivity = requireView().height
                    startActivityForResult(intent, LOCATION_REQUEST_CODE)
                    activity?.overridePendingTransition(0, 0)
                }
            }
        }
    }

    /**
     * Read-only entries hide the delete button, the add break button and the footer line; entries
     * whose times cannot be edited hide only the add break button.
     */
    inner class FooterViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val footerLine: LineView = itemView.findViewById(R.id.event_card_footer_line)
        var addButton: Button = itemView.findViewById(R.id.event_card_footer_buttton)
        var deleteButton: ImageViewButton = itemView.findViewById(R.id.event_card_footer_delete)


        /**
         * These visibilities are set once when the holder is created; the footer binding sets the
         * add button's visibility again on each bind.
         */
        init {
            addButton.setOnTouchListener(AlphaOnTouchListener())
            ViewUtil.colorImageSecondary(deleteButton, R.drawable.garbage, requireContext())
            if (event.isReadOnly()) {
                deleteButton.visibility = View.GONE
                addButton.visibility = View.GONE
                footerLine.visibility = View.GONE
            } else if (!event.canEditTimesAndCalendar()) {
                addButton.visibility = View.GONE
            }
        }
    }
    
    /**
     * Holds the two header text lines and the abbreviation point; the header binding fills and
     * recolours them.
     */
    inner class HeaderViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text1: TextView? = itemView.findViewById(R.id.event_card_header_text_1)
        var text2: TextView? = itemView.findViewById(R.id.event_card_header_text_2)
        var pointView: PointView? = itemView.findViewById(R.id.event_card_header_point_view)
    }
    
    inner class SpacerViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        
    }
    
    /**
     * `view` is the whole row, resized by the note binding; `value` is the tappable text, and its
     * colour is set for the read-only state when the holder is created.
     */
    inner class NoteViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view: View? = itemView
        var value: EllipsizingTextView? = itemView.findViewById(R.id.event_card_note_value)
        var noteScrollView: NestedScrollView? = itemView.findViewById(R.id.event_card_note_scrollview)
        
        init {
            updateReadOnlyColor(value!!)
        }
    }
    
    /**
     * A read-only entry disables the switch when the holder is created; the all-day binding then
     * sets isEnabled again from canEditTimesAndCalendar.
     */
    inner class SwitchViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var label: TextView? = itemView.findViewById(R.id.event_card_switch_label)
        var value: Switch? = itemView.findViewById(R.id.event_card_switch_value)
        
        init {
            if (event.isReadOnly()) {
                value?.isEnabled = false
            }
        }
    }
    
    /**
     * Shared by the start, end, repeat and alert rows; the value text is greyed at creation for
     * read-only entries.
     */
    inner class TextViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var label: TextView? = itemView.findViewById(R.id.event_card_text_label)
        var value: TextView? = itemView.findViewById(R.id.event_card_text_value)
        var line: LineView? = itemView.findViewById(R.id.event_card_line)
        
        init {
            updateReadOnlyColor(value!!)
        }
    }

    /**
     * Large variant used by the title and template rows.
     */
    inner class TextViewLargeHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var label: TextView? = itemView.findViewById(R.id.event_card_text_label)
        var value: TextView? = itemView.findViewById(R.id.event_card_text_value)
        var line: LineView? = itemView.findViewById(R.id.event_card_line)
        init {
            updateReadOnlyColor(value!!)
        }
    }

    /**
     * The delete icon is tinted once when the holder is created; its listener is set in each bind
     * because it refers to the bound break.
     */
    inner class BreakViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var label: TextView? = itemView.findViewById(R.id.event_card_break_label)
        var value: TextView? = itemView.findViewById(R.id.event_card_break_value)
        var workTime: TextView? = itemView.findViewById(R.id.event_card_break_work_time)
        var deleteButton: ImageViewButton? = itemView.findViewById<ImageViewButton?>(R.id.event_card_break_delete).also {
            ViewUtil.colorImageSecondary(it!!, R.drawable.garbage, requireContext())
        }
        private var line: LineView? = itemView.findViewById(R.id.event_card_line)
    }

    /**
     * `color` is the dot view whose background and right margin the calendar binding sets.
     */
    inner class CalendarViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var label: TextView? = itemView.findViewById(R.id.event_card_calendar_label)
        var value: TextView? = itemView.findViewById(R.id.event_card_calendar_value)
        var color: View? = itemView.findViewById(R.id.event_card_color)
        
        init {
            updateReadOnlyColor(value!!)
        }
    }
    
    /**
     * `lat` and `lon` hold the coordinates last sent to the map; they start at -1.0 so the first
     * bind with any other coordinates loads it.
     */
    inner class MapViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var value: TextView? = itemView.findViewById(R.id.event_card_map_value)
        var map: MapView? = itemView.findViewById(R.id.event_card_map_cell_map)
        var lat: Double = -1.0
        var lon: Double = -1.0
    }
    
    /**
     * `image` is the pin, whose icon, padding and visibility change with each bind.
     */
    inner class LocationViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var value: TextView? = itemView.findViewById(R.id.event_card_location_value)
        var image: ImageView? = itemView.findViewById(R.id.event_card_location_image)
        
        init {
            updateReadOnlyColor(value!!)
        }
        
    }

    /**
     * Only the last row gets extra space below it, the navigation bar height plus 52 dp, so the
     * footer can scroll above the close button.
     */
    inner class EventCardItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val padding = parent.context.viewUtil().dpToPx(52)
            val pos = parent.getChildAdapterPosition(view)
            // Extra bottom space below the last row for the navigation bar
            if (pos == parent.adapter!!.itemCount - 1) {
                outRect.bottom = viewUtil().getNaviBarHeight(requireContext()) + padding
            }
        }
    }
    
    
    /**
     * The dismissal animation starts, the entry is removed from the store together with sourceDay,
     * and `event` is replaced by a dummy so the card no longer holds the removed entry while it
     * closes.
     */
    private inner class DeleteCallback: ConfirmationDialog.ConfirmationCallback {
        override fun onConfirm() {
            requestDismissView(View.VISIBLE, getDimAnimationLengthMS(), getTargetAnimationCurve().ordinal)
            databaseForEntry().removeEvent(event, sourceDay)
            event = eventDummy()
        }

    }
    
    /**
     * Holds the break that was bound when the confirmation opened and deletes exactly that one;
     * the observer then rebuilds the rows without it.
     */
    private inner class BreakDeleteCallback(var deleteBreak: Break): ConfirmationDialog.ConfirmationCallback {
        override fun onConfirm() {
            databaseForEntry().deleteBreak(deleteBreak)
        }
        
    }
    
    /**
     * Stores the chosen alert duration, where null is passed through unchanged.
     */
    private inner class AlertChangedCallback: AlertFragment.AlertCallback {
        override fun changeAlarm(alertDuration: Double?) {
            databaseForEntry().updateAlarm(event, alertDuration)
        }
    }
    
    /**
     * Calendar changes go through databaseUtil rather than the per-entry store.
     */
    private inner class CalendarChangedCallback: EventCalendarFragment.CalendarChangedCallback {
        override fun changeCalendar(calendar: AndroidCalendar) {
            requireContext().databaseUtil().updateCalendar(event, calendar)
        }
    }
    
    /**
     * Updates the break by the UUID captured when the keyboard opened, writing to the Realm
     * database directly.
     */
    private inner class BreakCallback(private var breakUUID: String): TimeKeyboardFragment.BreakCallback {
        override fun updateBreak(startTime: Double, duration: Double, alert: Double?, workTime: Boolean) {
            database!!.updateBreak(breakUUID, startTime, duration, alert, workTime)
        }
        
    }

    /**
     * The keyboard reports a day as a date int, which the store converts to a CalendarDay. The end
     * day is pushed forward when it would come before the new start, e.g. start moved to the 15th
     * with the end on the 14th makes both the 15th, and times are kept.
     */
    private inner class DayCallback: TimeKeyboardFragment.DayCallback {
        override fun updateDay(day: Int) {
            val startDay = databaseForEntry().dateToCalendarDay(day)
            var endDay = event.endDay()
            if (endDay.toDateInt() < startDay.toDateInt()) {
                endDay = startDay
            }
            updateStartEnd(event, event.startTime(), event.endTime(), startDay, endDay)
        }
    }

    /**
     * Only times change here. The stored start and end days are passed, so a recurring instance
     * never splits through this path; a null end time keeps the current one, and the break
     * arguments are not used.
     */
    private inner class StartEndCallback: TimeKeyboardFragment.StartEndCallback {
        override fun updateStartEnd(startTime: Double, endTime: Double?, breakDuration: Double?, visibleBreakIndex: Int, allBreakVisible: Boolean) {
            val startDay = event.startDay()
            val endDay = event.endDay()
            this@EventCardFragment.updateStartEnd(event, startTime, endTime ?: event.endTime(), startDay, endDay)
        }

    }

    /**
     * The header always shows the date.
     */
    fun showDateInHeader(): Boolean {
        return true
    }

    /**
     * Date changes compare against the event's stored days. A pure time change with the stored
     * days updates in place, even for a series; a date change while an instance is shown splits
     * it: the observer is dropped, a new event is created with the new values, that instance is
     * deleted from the series, and the card switches its UUID, sourceDay and observer to the new
     * event.
     */
    fun updateStartEnd(entry: Event, startTime: Double, endTime: Double, startDay: CalendarDay, endDay: CalendarDay) {
        val validDates = entry.startDay().toDateInt() == startDay.toDateInt() && entry.endDay().toDateInt() == endDay.toDateInt()
        val hasRecurringInstance = recurringStartDay != null || recurringEndDay != null
        if (!validDates && hasRecurringInstance) {
            eventIdWillChange()

            // Create new event
            val newEvent = databaseForEntry().createRecurringEventFrom(entry, startTime, endTime, startDay, endDay)

            // Delete recurring instance
            databaseForEntry().deleteRecurrenceInstance(entry, recurringStartDay ?: entry.startDay())

            // Set new event as current card
            recurringStartDay = null
            // The card no longer shows a series instance, so later date changes to the new event
            // update it in place.
            recurringEndDay = null
            this.event = newEvent
            eventUUID = event.uuid()
            sourceDay = startDay
            eventIdDidChange()
        } else {
            databaseForEntry().updateStartEnd(entry, startTime, endTime, startDay, endDay)
        }
    }
}
