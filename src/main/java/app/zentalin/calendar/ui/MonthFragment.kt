/*
 * Shows the calendar as a vertically scrolling RecyclerView of month pages, each made of eight
 * adapter positions (a header, six week rows and a footer), so position p belongs to
 * calendarMonths[p / 8]. onCreateView builds sixteen months around today's month, and the scroll
 * listener prepends or appends twelve more at either end. The scroll listener also reports page
 * changes, which move currentPageMonth and restart the event observers for that month and its
 * neighbours. App and Android events arrive in two maps that week rows read when bound, and
 * visible rows are rebound after each change. Header holders are tracked so banner ad refresh runs
 * only on the header of the current page.
 */
package app.zentalin.calendar.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.compose.ui.platform.ComposeView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.eventEquals
import app.zentalin.calendar.ui.components.MonthContentView
import app.zentalin.calendar.ui.components.MonthFooterView
import app.zentalin.calendar.ui.components.MonthHeaderView
import app.zentalin.calendar.ui.components.RotaionMulti
import app.zentalin.common.appconfig.domain.ShouldShowAdsUseCase
import app.zentalin.common.appconfig.domain.ShouldShowExternalAdUseCase
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CalendarMonth
import app.zentalin.common.ui.view.EndlessScrollListener
import app.zentalin.common.ui.view.SuperImageView
import app.zentalin.common.ui.view.SuperLayoutManager
import app.zentalin.common.ui.view.ViewMode1
import app.zentalin.common.ui.view.ViewMode2
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.SnapHelper
import app.zentalin.common.utils.StaticUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.calUtil
import app.zentalin.common.utils.viewUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop

import kotlin.math.abs
import kotlin.math.ceil

/**
 * Relies on inject, called from onAttach, having set calUtil and the ad use cases before
 * onCreateView runs; list sizing, viewManager and the adapter are only set up after the first
 * layout pass.
 */
class MonthFragment : BaseMultiEditFragment() {

    /**
     * Adapter positions per month page: position % 8 gives 0 for the header, 1 to 6 for week rows
     * and 7 for the footer; getItemViewType, onBindViewHolder and every position-to-month
     * conversion depend on this layout.
     */
    val numberOfItemsPerPage = 8
    /**
     * onCreateView starts the list three months before today's month, so today's month sits at
     * index 3 and its header at position 24.
     */
    private val initialMonthOffsetBack = 3
    /**
     * Together with initialMonthOffsetBack this sets the startup loop count: 3 + 12 months are
     * added after the first one, giving 16 months.
     */
    private val initialMonthOffsetForward = 12
    /**
     * Months added per expandTop or expandBottom; expandTop reports 12 * 8 = 96 inserted positions
     * at the top.
     */
    val loadMoreMonthSize = 12

    /**
     * Ordered oldest to newest with consecutive months, since addCalendarMonth derives each new
     * month from the current first or last entry.
     */
    var calendarMonths = mutableListOf<CalendarMonth>()
        private set

    /**
     * Read synchronously in onCreateView and then updated from the ad flow; gates both the header
     * banner container and ad loading.
     */
    internal var showAd = false
    /**
     * When true, the next header bind calls updateAdsState once and clears the flag; set again
     * when the tab reappears or scrollToToday jumps.
     */
    var updateAdsStateOnHeaderBind = true

    private lateinit var shouldShowAds: ShouldShowAdsUseCase
    private lateinit var shouldShowExternalAd: ShouldShowExternalAdUseCase

    private lateinit var calUtil: CalUtil


    private val snapHelper = SnapHelper()
    /**
     * Created in onResume and unregistered in onPause.
     */
    private var visibleCalendarsChangedReceiver: BroadcastReceiver? = null
    /**
     * Parent job of the two event collectors; cancelled before each new registration so only one
     * range is observed at a time.
     */
    private var eventsObserverJob: Job? = null

    private var scrollListener: EndlessScrollListener? = null

    /**
     * Month of the page the user is on; drives the observed event range and which header may load
     * ads. registerRangeObserver(async) requires it to be non-null.
     */
    var currentPageMonth: CalendarMonth? = null

    /**
     * Android calendar events keyed by the days' toDateInt values, replaced whole by
     * onNewAndroidEvents.
     */
    var androidEvents = mapOf<Int, MutableList<Event>>()
        private set(value) {
            field = value
        }
    /**
     * App events keyed the same way, replaced whole by onNewEvents; week rows merge both maps per
     * day when bound.
     */
    var events = mapOf<Int, MutableList<Event>>()
        private set(value) {
            field = value
        }

    /**
     * Set when Android events arrive mid-scroll; the idle callback then does a full rebind and
     * clears it.
     */
    var eventsDirty = false

    /**
     * Records a configuration change that happened while the tab was hidden, so the rebuild waits
     * until the tab is shown.
     */
    private var orientationChangedInBackground = false
    private var isCalendarTabVisible = true

    // Adapter stuff
    internal var viewAdapter: RecyclerView.Adapter<*>? = null
    private var viewManager: SuperLayoutManager? = null
    /**
     * The size fields below are computed by updateListSize and handed to newly created item views,
     * so they only hold real values after the first layout.
     */
    var paddingWidth = 0
        private set
    var headerWidth = 0
        private set
    private var headerHeight = 0
    var itemsWidth = 0
        private set
    var itemsHeight = 0
        private set

    internal var list: RecyclerView? = null

    /**
     * Every header holder created by the current adapter, kept so updateAdsState can start or stop
     * each one's ad refresh; cleared whenever a new adapter is installed.
     */
    private val headerViewHolders = mutableSetOf<MyRecyclerViewAdapter.ViewHolderHeader>()

    /**
     * Observes events from the first day of the previous month's first week to the last day of the
     * next month's last week, so neighbouring pages already have data when scrolled into view.
     * month is expected to be in calendarMonths; at either end of the list the missing neighbour
     * is built with calendarMonthByAdding instead of read from the list.
     */
    private fun registerRangeObserver(async: Boolean, month: CalendarMonth) {
        var firstDay = calendarMonths.indexOf(month).let { selectedMonthIndex ->
            if (selectedMonthIndex == 0) {
                month.calendarMonthByAdding(monthsToAdd = -1, requireContext()).weeks.first().days.first()
            } else {
                calendarMonths[selectedMonthIndex - 1].weeks.first().days.first()
            }
        }
        var lastDay = calendarMonths.indexOf(month).let { selectedMonthIndex ->
            if (calendarMonths.size > selectedMonthIndex + 1) {
                calendarMonths[selectedMonthIndex + 1].weeks.last().days.last()
            } else {
                month.calendarMonthByAdding(monthsToAdd = 1, requireContext()).weeks.last().days.last()
            }
        }

        // Cancels the previous range's collectors so that only the new range's collectors write
        // the event maps.
        eventsObserverJob?.cancel()
        eventsObserverJob = null
        // observes the events of the current page and its neighbouring months while the view is started
        eventsObserverJob = launchLifecycleAwareJob(minActiveState = Lifecycle.State.STARTED) {
            // The two flows are collected in separate child coroutines so neither waits on the
            // other, and both end when the parent job is cancelled.
            launch {
                observeEvents(firstDay, lastDay).collect { onNewEvents(it) }
            }
            launch {
                observeAndroidEvents(firstDay, lastDay).collect { onNewAndroidEvents(it) }
            }
        }
    }


    /**
     * Maps a position to its month via position / 8 and compares only the month number with
     * currentPageMonth; while currentPageMonth is null the month is compared with itself and the
     * result is true. Example: position 27 belongs to month index 3.
     */
    fun isCurrentPage(position: Int): Boolean {
        val monthForItem = calendarMonths[position / numberOfItemsPerPage]
        return (currentPageMonth?.month
            ?: monthForItem.month) == monthForItem.month
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject(appModuleInstance)
    }

    /**
     * A new day moves the today marker on every page, so all rows are rebound.
     */
    override fun onDayChanged() {
        super.onDayChanged()
        setupToday()
        list?.adapter?.notifyDataSetChanged()
    }

    /**
     * Jumps without animation to today's month.
     */
    override fun onBackgroundTimeReset() {
        super.onBackgroundTimeReset()
        scrollToToday(false)
    }

    /**
     * Hiding stops event observation and closes the day selection; showing restarts observation
     * and then either rebuilds the list for a deferred configuration change or rebinds all rows.
     */
    override fun tabHiddenChanged(hidden: Boolean) {
        if (hidden) {
            isCalendarTabVisible = false
            cancelAllObservers()
            daySelectionFragment?.hideView(animated = false)
        } else {
            isCalendarTabVisible = true
            // Lets the first header bind after showing re-evaluate which header runs ad refresh.
            updateAdsStateOnHeaderBind = true
            registerDatabaseObservers(false)
            if (orientationChangedInBackground) {
                orientationChangedInBackground = false
                rebuildListAfterLayout(viewManager?.findFirstCompletelyVisibleItemPosition())
            } else {
                list?.adapter?.notifyDataSetChanged()
            }
        }
    }

    fun cancelAllObservers() {
        eventsObserverJob?.cancel()
        eventsObserverJob = null
    }

    fun registerDatabaseObservers(async: Boolean) {
        registerRangeObserver(async)
    }

    /**
     * Throws if currentPageMonth is null; passes the list element found by indexOf so the range is
     * computed from calendarMonths.
     */
    fun registerRangeObserver(async: Boolean) {
        val selectedMonth = currentPageMonth!!
        val selectedMonthIndex = calendarMonths.indexOf(selectedMonth)
        registerRangeObserver(async, calendarMonths[selectedMonthIndex])
    }

    /**
     * Keeps the previous map to compare against, so an animation can be started on the single day
     * that changed.
     */
    internal fun onNewEvents(zentalinEvents: Map<Int, MutableList<Event>>) {
        val oldEvents = events
        events = zentalinEvents
        notifyVisibleItemsChanged()
        animateSingleDayChange(oldEvents.values.flatten(), events.values.flatten())
    }


    /**
     * Acts only when findDateIntForSingleDayChange finds exactly one changed day and the layout
     * manager has children; it then scans the visible positions, skipping headers and footers
     * (index -1 and 6), and starts the animation on each visible week row containing that day.
     */
    private fun animateSingleDayChange(oldEvents: List<Event>, newEvents: List<Event>) {
        val dateInt = findDateIntForSingleDayChange(oldEvents, newEvents)
        if (dateInt != null && viewManager != null && viewManager!!.childCount > 0) {
            var startItem = viewManager!!.findFirstCompletelyVisibleItemPosition()
            val endItem = viewManager!!.findLastVisibleItemPosition()
            for (position in startItem..endItem) {
                // index is the week row 0..5 for content positions; headers give -1 and footers 6.
                // Example: position 27 gives index 2 in month 3.
                val index: Int = (position % numberOfItemsPerPage - 1)
                val itemMonth: Int = position / numberOfItemsPerPage
                if (index > -1 && index < 6) {
                    val calendarWeek = calendarMonths[itemMonth].weeks[index]
                    val foundWantedDay = calendarWeek.days.firstOrNull { it.toDateInt() == dateInt }
                    if (foundWantedDay != null) {
                        // Content positions always hold a MonthContentView, as created in
                        // onCreateViewHolder.
                        val holderView = viewManager!!.findViewByPosition(position)
                        (holderView as MonthContentView).startDayAnimation(foundWantedDay)
                    }
                }
            }
        }
    }

    /**
     * Returns the date of the single changed event, or null when zero or several events changed.
     * Counts events added (uuid only in new) and removed (uuid only in old), and, only if none
     * were, events with the same uuid and date whose contents differ per eventEquals. Example: old
     * [A, B], new [A, B, C] gives C's date; old [A, B], new [A, C] counts C and B and returns
     * null.
     */
    private fun findDateIntForSingleDayChange(oldEvents: List<Event>, newEvents: List<Event>): Int? {
        var dateInt: Int? = null
        // A size difference above one already implies more than one change, so the uuid comparison
        // is skipped.
        if (abs(oldEvents.size - newEvents.size) > 1) return dateInt
        val oldEventIds = oldEvents.map { it.uuid }.toSet()
        val newEventIds =
            newEvents.map { it.uuid }.toSet()
        var changeCount = 0
        newEvents.forEach { event ->
            if (!oldEventIds.contains(event.uuid)) {
                changeCount++
                if (changeCount > 1) return null
                dateInt = event.date
            }
        }
        oldEvents.forEach { event ->
            if (!newEventIds.contains(event.uuid)) {
                changeCount++
                if (changeCount > 1) return null
                dateInt = event.date
            }
        }
        // An event that keeps its uuid but moves to another date is not counted here, so such a
        // move yields null.
        if (changeCount == 0) {
            val oldEventMap = oldEvents.associateBy { it.uuid }
            newEvents.forEach { event ->
                val oldEvent = oldEventMap[event.uuid]
                if (oldEvent != null && oldEvent.date == event.date) {
                    if (!oldEvent.eventEquals(event)) {
                        changeCount++
                        if (changeCount > 1) return null
                        dateInt = event.date
                    }
                }
            }
        }
        return if (changeCount == 1) dateInt else null
    }

    /**
     * When both the old and the new map are empty nothing is redrawn. Otherwise an idle list
     * rebinds its visible rows on the next main-loop turn, while during a scroll the change is
     * only marked in eventsDirty and applied by the idle callback.
     */
    internal fun onNewAndroidEvents(androidEvents: Map<Int, MutableList<Event>>): Any {
        val wasEmpty = this.androidEvents.isEmpty()
        this.androidEvents = androidEvents
        return if (wasEmpty && androidEvents.isEmpty()) {
            Unit
        } else if (list != null && list?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            Log.d("event range obsever finished and not scrolling - notifyDataSetChanged")
            Handler(Looper.getMainLooper()).post { notifyVisibleItemsChanged() }
        } else {
            eventsDirty = true
            Unit
        }
    }


    /**
     * Takes the month page centred between the first and last completely visible positions and
     * collects the six week positions of that page and of the pages before and after it. Example:
     * visible 24..31 gives centre 27, page start 25 and week positions 25-30, 17-22 and 33-38.
     * Without a layout manager it falls back to a full rebind.
     */
    internal fun notifyVisibleItemsChanged() {
        val firstVisiblePage: Int? = viewManager?.findFirstCompletelyVisibleItemPosition()
        val lastVisiblePage: Int? = viewManager?.findLastCompletelyVisibleItemPosition()
        if (firstVisiblePage != null && lastVisiblePage != null) {
            val centralPage = (firstVisiblePage + lastVisiblePage) / 2
            // Rounds down to the page's header position and adds one to reach its first week row.
            val newposition: Int = (centralPage) - (centralPage % numberOfItemsPerPage) + 1
            val indexPreviousPage = newposition - numberOfItemsPerPage
            val indexNextPage = newposition + numberOfItemsPerPage
            val itemCount = list?.adapter?.itemCount ?: 0

            val paddings = listOf(newposition, indexPreviousPage, indexNextPage)
            val visibleItems = mutableSetOf<Int>()
            paddings.forEach { centralVisibleItem ->
                (centralVisibleItem until centralVisibleItem + 6).forEach { visibleItem ->
                    visibleItems.add(visibleItem)
                }
            }
            // The item count and the 18 collected week positions go to VisibleItemsDiffCallback;
            // the computed result is dispatched to the adapter.
            val result = DiffUtil.calculateDiff(
                VisibleItemsDiffCallback(
                    itemCount, visibleItems
                )
            )
            list?.adapter?.let { result.dispatchUpdatesTo(it) }
        } else {
            list?.adapter?.notifyDataSetChanged()
        }
    }


    /**
     * Rebinds all rows after the base class reload.
     */
    override fun reloadAllPages() {
        super.reloadAllPages()
        list?.adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.month_fragment, container, false)

        list = view.findViewById<RecyclerView>(R.id.monthRecyclerView)!!
        // Pools sized for four pages: 32 week rows, plus four headers and four footers.
        list?.recycledViewPool?.setMaxRecycledViews(MonthColum.CONTENT.type, numberOfItemsPerPage * 4)
        list?.recycledViewPool?.setMaxRecycledViews(MonthColum.HEADER.type, 4)
        list?.recycledViewPool?.setMaxRecycledViews(MonthColum.FOOTER.type, 4)

        // No item animator, so dispatched changes rebind rows in place without RecyclerView's
        // default change animations.
        list?.itemAnimator = null
        list?.isVerticalScrollBarEnabled = false

        // Built with the page size of 8; its callbacks receive month indexes, the ends of the list
        // and scroll-idle transitions.
        scrollListener = EndlessScrollListener(object :
            EndlessScrollListener.RefreshList {
            override fun pageChanged(position: Int) {
                // position is used as an index into calendarMonths; observers restart only when
                // the page's month actually changes.
                val pageChangedMongth = calendarMonths[position]
                if (pageChangedMongth != currentPageMonth) {
                    currentPageMonth = pageChangedMongth
                    registerRangeObserver(true)
                }
            }

            override fun expandBottom() {
                // Posted so the adapter is changed after the scroll callback returns rather than
                // during it.
                list?.post {
                    Log.d("end of the list")
                    val oldDataSize = viewAdapter?.itemCount
                    (0 until loadMoreMonthSize).forEach {
                        addCalendarMonth(append = true)
                    }
                    // Appending does a full rebind, and the listener is then notified through
                    // notifyMorePages.
                    viewAdapter?.notifyDataSetChanged()
                    scrollListener?.notifyMorePages()
                }
            }

            override fun expandTop() {
                list?.post {
                    val oldDataSize = calendarMonths.first()

                    (0 until loadMoreMonthSize).forEach {
                        addCalendarMonth(append = false)
                    }
                    Log.d("expand top of the list - new top ${calendarMonths.first()} - old top $oldDataSize")
                    // Prepending shifts every existing position by 12 * 8 = 96, which is reported
                    // as an insertion at 0 rather than a full rebind.
                    viewAdapter?.notifyItemRangeInserted(
                        0,
                        loadMoreMonthSize * numberOfItemsPerPage
                    )
                    scrollListener?.notifyMorePages()
                }
            }

            // Applies Android event changes deferred during the scroll, then updates ad refresh
            // for the page now at rest.
            override fun scollStateChangeToIdle() {
                if (eventsDirty) {
                    eventsDirty = false
                    Log.d("scollStateChangeToIdle - events changed during scroll - reload list")
                    list?.adapter?.notifyDataSetChanged()
                }
                updateAdsState()
            }
        }, numberOfItemsPerPage)
        list?.addOnScrollListener(scrollListener!!)

        // today comes from setupToday; the first month is three months earlier, so a today in
        // month 5 starts the list at month 2.
        setupToday()
        val time = System.currentTimeMillis()
        val calendarMonth = today
            .calendarDayByAddingMonth(monthsToAdd = initialMonthOffsetBack * -1)
            .let {
                calUtil.calendarMonthFor(
                    month = it.month,
                    year = it.year,
                )
            }
        // Cleared first because onCreateView can run again for the same fragment when its view is
        // recreated, and the list would otherwise keep the old months.
        calendarMonths.clear()
        calendarMonths.add(calendarMonth)
        (0 until initialMonthOffsetBack + initialMonthOffsetForward).forEach {
            addCalendarMonth(true)
        }
        Log.d("addCalendarMonth time " + (System.currentTimeMillis() - time))
        // Index 3 is today's month; observers are registered at once, before the adapter exists.
        currentPageMonth = calendarMonths[initialMonthOffsetBack]
        registerDatabaseObservers(false)

        // Sizing needs the RecyclerView's measured width and height, so the adapter is created
        // only after layout; the context check skips the work if the fragment is detached by then.
        list?.waitForLayout {
            if (context != null) {
                updateListSize(requireContext())
                // Holders of any previous adapter are stopped and forgotten before the new adapter
                // creates its own.
                headerViewHolders.forEach { it.stopAutoRefresh() }
                headerViewHolders.clear()
                viewAdapter = MyRecyclerViewAdapter(inflater.context)
                list?.adapter = viewAdapter
                // 8 * 3 = 24, the header of today's month.
                val currentMonthPosition = numberOfItemsPerPage * initialMonthOffsetBack
                viewManager?.scrollToPosition(currentMonthPosition)
                snapHelper.setNumberOfItemsPerPage(numberOfItemsPerPage)
                snapHelper.attachToRecyclerView(list)
            }
        }

        // Blocks the main thread until the current ad setting is read, so the first header binds
        // already have a value.
        showAd = runBlocking {
            shouldShowAds.get()
        }
        lifecycleScope.launch {
            // drop(1) skips the first emission of the observed flow; later values replace showAd.
            shouldShowAds.observe().drop(1)
                .collectLatest { showAd = it }
        }

        return view
    }


    /**
     * Registers for the active-calendars-changed broadcast while resumed; each broadcast restarts
     * the range observation.
     */
    override fun onResume() {
        super.onResume()
        visibleCalendarsChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                onVisibleCalendarsChanged()
            }
        }.also {
            activity?.registerReceiver(
                it,
                IntentFilter(Constants.NOTIFICATION_ACTIVE_CALENDARS_CHANGED),
                Context.RECEIVER_EXPORTED,
            )
        }
    }

    /**
     * Unregisters the receiver registered in onResume.
     */
    override fun onPause() {
        super.onPause()
        visibleCalendarsChangedReceiver?.also {
            activity?.unregisterReceiver(it)
        }
    }

    private fun onVisibleCalendarsChanged() {
        registerRangeObserver(true)
    }

    /**
     * Only a header whose position lies on currentPageMonth may start ad refresh, and
     * startAutoRefresh checks further conditions; all other tracked headers stop refreshing.
     */
    private fun updateAdsState() {
        headerViewHolders.forEach {
            if (isCurrentPage(it.layoutPosition)) {
                it.startAutoRefresh()
            } else {
                it.stopAutoRefresh()
            }
        }
    }

    /**
     * Recomputes sizes and the layout manager, replaces the adapter so every holder is created
     * with the new sizes, and scrolls back to position when it is a real position; null and
     * NO_POSITION (-1) are ignored.
     */
    fun rebuildListAfterLayout(position: Int?) {
        list?.waitForLayout {
            if (context != null) {
                updateListSize(requireContext())
                headerViewHolders.forEach { it.stopAutoRefresh() }
                headerViewHolders.clear()
                viewAdapter = MyRecyclerViewAdapter(requireContext())
                list?.adapter = viewAdapter
                if (position != null && position > -1) {
                    list?.scrollToPosition(position)
                }
            }
        }
    }

    /**
     * Captures the first completely visible position before the rebuild, which waits for the next
     * layout with the new dimensions.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        daySelectionFragment?.hideView(animated = false)
        if (!isCalendarTabVisible) {
            orientationChangedInBackground = true
        } else {
            rebuildListAfterLayout(viewManager?.findFirstCompletelyVisibleItemPosition())
        }
    }

    /**
     * Derives cell sizes from the list's current size. Example: width 1080 px at density 3 gives
     * cardPadding 27, fullWidth 1026, itemsWidth ceil(1026 / 7) = 147 and headerWidth 147 * 7 + 54
     * = 1083.
     */
    fun updateListSize(context: Context) {
        val autoRotate = list ?: return
        val statusBarHeight = viewUtil().statusBarHeight
        val layoutWidth = autoRotate.width
        val naviBarHeight = context.viewUtil().getNaviBarHeight(requireContext())
        val listPaddingBottom = context.resources.getDimension(R.dimen.month_padding_bottom).toInt()
        val displayMetrics = autoRotate.context.resources.displayMetrics

        // Header height is the fragment header plus the status bar plus the full month header, all
        // taken off before the rest is shared among six week rows.
        headerHeight = context.resources.getDimension(R.dimen.month_fragment_header_height).toInt() +
                viewUtil().statusBarHeight +
                context.resources.getDimension(R.dimen.month_header_height_full).toInt()
        val cardPadding = (9 * displayMetrics.density).toInt()
        val fullWidth = layoutWidth - 2 * cardPadding
        val itemWidth7 = ceil(fullWidth / 7.0)
        paddingWidth = cardPadding
        headerWidth = itemWidth7.toInt() * 7 + 2 * cardPadding
        itemsWidth = itemWidth7.toInt()

        // Week rows share what remains after the header, the bottom padding and the navigation
        // bar; ceil rounds up, so six rows together can be slightly taller than maxHeight.
        val maxHeight = autoRotate.height - headerHeight - listPaddingBottom - naviBarHeight
        val itemsHeight6 = ceil(maxHeight / 6.0)
        itemsHeight = itemsHeight6.toInt()

        // A new layout manager is installed on each call, which drops the scroll position, so
        // callers scroll explicitly afterwards.
        viewManager = SuperLayoutManager(requireContext())
        list?.layoutManager = viewManager
    }

    /**
     * Day 1 of the month holding the first completely visible position.
     */
    override fun activeReferenceDay(): CalendarDay {
        val firstVisible = viewManager!!.findFirstCompletelyVisibleItemPosition()
        val calendarMonth = calendarMonths[(firstVisible / numberOfItemsPerPage)]
        return calendarMonth.calendarDayForDay(1)
    }

    /**
     * Moves from the first visible month to today's month, keeping the same row within the page:
     * firstVisible 24 with a distance of 2 gives 24 + 16 = 40. A distance of exactly one month is
     * smooth-scrolled when animated; any other distance jumps, and a distance of 0 only closes the
     * day selection with animation.
     */
    override fun scrollToToday(animated: Boolean) {
        if (calendarMonths.isEmpty() || viewManager == null) return
        val firstVisible = viewManager!!.findFirstCompletelyVisibleItemPosition()
        val firstDayInView = calendarMonths[firstVisible / numberOfItemsPerPage].calendarDayForDay(1)
        val monthDistance = firstDayInView.monthsDistanceTo(today)
        if (monthDistance != 0) {
            val indexOfNewSelectedItem = firstVisible + numberOfItemsPerPage * monthDistance
            if (animated && abs(monthDistance) == 1) {
                if (daySelectionFragment != null) {
                    daySelectionFragment?.hideView(animated = false)
                    // The day selection is hidden first and the smooth scroll starts 100 ms later.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            list?.smoothScrollToPosition(indexOfNewSelectedItem)
                        },
                        100
                    )
                } else {
                    list?.smoothScrollToPosition(indexOfNewSelectedItem)
                }
            } else {
                // A jump does not pass through pageChanged, so currentPageMonth and the observers
                // are updated here directly, and headers re-evaluate ads on their next bind.
                val monthToAdd = monthDistance
                currentPageMonth = calendarMonths[(firstVisible / numberOfItemsPerPage) + monthToAdd]
                registerRangeObserver(false)
                viewManager!!.scrollToPositionWithOffset(indexOfNewSelectedItem, 0)
                daySelectionFragment?.hideView(animated = false)
                updateAdsStateOnHeaderBind = true
            }
        } else {
            daySelectionFragment?.hideView(animated = true)
        }
    }

    /**
     * Looks up the month for the position and asks whether its days leave the final week row free
     * for a banner.
     */
    private fun pageHasSpaceForBanner(layoutPosition: Int): Boolean {
        val itemMonth: Int = layoutPosition / numberOfItemsPerPage
        return calendarMonths[itemMonth].lastDayVisible()
    }

    /**
     * True when the last day of the second-to-last week row lies outside the month, so the month's
     * own days end before the final row and that row shows only the following month.
     */
    fun CalendarMonth.lastDayVisible() = weeks[weeks.lastIndex - 1].days.last().dayOfThisMonth.not()

    /**
     * append adds the month after the last entry, otherwise the month before the first is
     * inserted, wrapping the year: after month 12 comes month 1 of the next year, before month 1
     * comes month 12 of the previous year. Prepending requires a non-empty list.
     */
    fun addCalendarMonth(append: Boolean) {
        if (append) {
            val lastMonth = calendarMonths.last()
            var newMonthNumber = lastMonth.month + 1
            var newYearNumber = lastMonth.year
            if (newMonthNumber == 13) {
                newMonthNumber = 1
                newYearNumber += 1
            }
            calendarMonths.add(calUtil.calendarMonthFor(newMonthNumber, newYearNumber))
        } else {
            val month = calendarMonths.firstOrNull()!!
            var downMonthNumber = month.month - 1
            var downYearNumber = month.year
            if (downMonthNumber == 0) {
                downMonthNumber = 12
                downYearNumber -= 1
            }
            calendarMonths.add(0, calUtil.calendarMonthFor(downMonthNumber, downYearNumber))
        }
    }

    /**
     * Rebuilds every month from calUtil in the same order, and replaces currentPageMonth with the
     * rebuilt month of the same month and year so it refers to an element of the new list.
     */
    override fun reloadCalendarData() {
        val copyOfCalendarMonths = mutableListOf<CalendarMonth>()
        calendarMonths.forEach {
            copyOfCalendarMonths.add(it)
        }
        calendarMonths.clear()
        copyOfCalendarMonths.forEach { calendarMonth ->
            val newCalendarMonth = requireContext()
                .calUtil()
                .calendarMonthFor(calendarMonth.month, calendarMonth.year)
            calendarMonths.add(newCalendarMonth)
            if (currentPageMonth?.month == newCalendarMonth.month) {
                if (currentPageMonth?.year == newCalendarMonth.year) {
                    currentPageMonth = newCalendarMonth
                }
            }
        }
    }


    /**
     * Serves calendarMonths.size * 8 positions; the views it creates take the fragment's current
     * size fields, so a new adapter is built whenever those sizes change.
     */
    inner class MyRecyclerViewAdapter(context: Context) : androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var textColorSecondary: Int = 0
        private var textColorPrimary: Int = 0
        private var backgroundColor: Int = 0
        private var backgroundWeekendColor: Int = 0
        private var monthContent: Drawable
        private var monthHeader: Drawable
        private var monthTop: Drawable
        private var monthFooter: Drawable
        private var boldFont: Typeface? = null
        private val mInflater: LayoutInflater = LayoutInflater.from(context)
        private var headerClickListener: ItemClickListener? = null
        private var contentClickListener: ItemClickListener? = null

        /**
         * Theme colours, drawables and the bold font are resolved once per adapter and shared by
         * all views it creates; StaticUtil's cache is cleared at the same time.
         */
        init {
            textColorSecondary = ViewUtil.getStyledColor(R.attr.textColorSecondary, context)
            textColorPrimary = ViewUtil.getStyledColor(R.attr.textColorPrimary, context)
            backgroundColor = ViewUtil.getStyledColor(R.attr.backgroundMonth, context)
            backgroundWeekendColor = ViewUtil.getStyledColor(R.attr.backgroundWeekend, context)
            monthContent = ViewUtil.getStyledDrawable(R.attr.monthContent, context)
            monthHeader = ViewUtil.getStyledDrawable(R.attr.monthHeader, context)
            monthTop = ViewUtil.getStyledDrawable(R.attr.monthTop, context)
            monthFooter = ViewUtil.getStyledDrawable(R.attr.monthFooter, context)
            boldFont = ResourcesCompat.getFont(context, R.font.roboto_bold)
            (StaticUtil.get(context) as StaticUtil).clearCache()
            headerClickListener = HeaderClickListener(this@MonthFragment)
            contentClickListener = ContentClickListener(this@MonthFragment, context)
        }
        // inflates the row layout from xml when needed
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                MonthColum.HEADER.type -> {
                    val view = mInflater.inflate(R.layout.month_view_header, parent, false)
                    // The header container sits below the status bar through a top margin of its
                    // height.
                    view.findViewById<ViewGroup>(R.id.monthHeaderContainer).apply {
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT,
                        ).apply {
                            topMargin = viewUtil().statusBarHeight
                        }
                    }
                    view.findViewById<TextView>(R.id.monthHeaderName).setTypeface(boldFont)
                    view.findViewById<ComposeView>(R.id.monthHeaderProBannerComposeView).also {
                        it.setContent { MonthHeaderProBanner() }
                    }
                    // Each header gets its own listener, which swaps the pro banner for the ad and
                    // adjusts the header height.
                    view.findViewById<MaxAdView>(R.id.headerMaxAdView).also { maxAdView ->
                        maxAdView.setListener(
                            HeaderAdListener(
                                this@MonthFragment,
                                view,
                                view.findViewById<ComposeView>(R.id.monthHeaderProBannerComposeView),
                                maxAdView,
                            )
                        )
                    }
                    view.findViewById<MonthHeaderView>(R.id.monthHeaderView).also {
                        it.drawable = monthHeader
                        it.drawable2 = monthTop
                        it.drawableWidth = headerWidth
                        it.itemWidth = itemsWidth
                        it.paddingItemLeft = paddingWidth
                        it.itemWidth = itemsWidth
                    }
                    val holder = ViewHolderHeader(view, view.findViewById<TextView>(R.id.monthHeaderName))
                    // Tracked so the fragment can start or stop this header's ad refresh later.
                    headerViewHolders.add(holder)
                    return holder
                }
                MonthColum.FOOTER.type -> {
                    SuperImageView(mInflater.context).also {
                        it.layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.MATCH_PARENT,
                        )
                        it.drawable = monthFooter
                        it.drawableWidth = headerWidth
                    }
                    // The footer view uses the same width, item width and left padding as the week
                    // rows.
                    val footerView = MonthFooterView(mInflater.context).also {
                        it.layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                        )
                        it.drawable = monthFooter
                        it.drawableWidth = headerWidth
                        it.itemWidth = itemsWidth
                        it.setPaddingItemLeft(paddingWidth)
                    }
                    ViewHolderFooter(footerView)
                }
                else -> {
                    // Week rows get their height in ViewHolderContent.
                    val view = MonthContentView(mInflater.context).also {
                        it.layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.MATCH_PARENT,
                        )
                        it.drawable = monthContent
                        it.drawableWidth = headerWidth
                        it.paddingLeft = paddingWidth
                        it.itemWidth = itemsWidth
                    }
                    ViewHolderContent(view)
                }
            }
        }

        // binds the data to the TextView in each row
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // For content positions index is the week row 0..5; header and footer give -1 and 6
            // and never read it.
            val index: Int = (position % numberOfItemsPerPage - 1)
            val itemMonth: Int = position / numberOfItemsPerPage
            when (holder) {
                is ViewHolderHeader -> {
                    holder.onBind(position)
                    val calendarMonth = calendarMonths[itemMonth]
                    val monthName = calendarMonth.let {
                        // The year is shown only for months outside today's year.
                        if (it.year == today.year) {
                            calUtil.formatHeadlineDate(it)
                        } else {
                            calUtil.formatHeadlineDateWithYear(it)
                        }
                    }
                    holder.button.text = monthName.capitalize()
                }
                is ViewHolderContent -> {
                    val view = holder.itemView as MonthContentView
                    val calendarWeek = calendarMonths[itemMonth].weeks[index]
                    view.showWeekNumbers = Preferences.get(requireContext()).weekNumbers
                    view.week = calendarWeek
                    view.today = today
                    view.selectedDay = selectedDay
                    // Views are recycled, so all per-week state is reset before the new week is
                    // applied.
                    view.entries.clear()
                    view.rotationMultis.clear()
                    view.rotationSelectionStartIndex = -1
                    view.rotationSelectionEndIndex = -1
                    view.isEditMode = isInEditMode
                    view.viewMode1 = ViewMode1.from(preferences().viewMode1)!!
                    view.viewMode2 = ViewMode2.from(preferences().viewMode2)!!
                    view.holidays.clear()
                    view.setup()

                    // For each day, app events come first and Android events are appended after
                    // them in that day's entry list.
                    calendarWeek.days.forEachIndexed { index, calendarDay ->
                        val entries = mutableListOf<Event>()
                        if (events.containsKey(calendarDay.toDateInt())) {
                            entries.addAll(events[calendarDay.toDateInt()]!!)
                        }
                        if (androidEvents.containsKey(calendarDay.toDateInt())) {
                            entries.addAll(androidEvents[calendarDay.toDateInt()]!!)
                        }

                        val calendarDayInt = calendarDay.toDateInt()
                        if (holidayUtil().hasHoliday(calendarDay)) {
                            view.holidays.add(calendarDayInt)
                        }
                        view.entries[calendarDayInt] = entries
                        // Rotation markers: with a multi-edit start day and a rotation of N days,
                        // each day whose distance from the start is a multiple of N gets a marker
                        // with count distance / N + 1. Example: N = 7 and a day 14 days after the
                        // start gives count 3; the start day itself has count 1 and gets no
                        // marker.
                        selectedMultiEditDayStart?.let {
                            selectedRotation?.also { rotation ->
                                val rem = requireContext().calUtil()
                                    .dayDistance(it, calendarDay)
                                    .rem(rotation.days)
                                if (rem == 0) {
                                    val count = requireContext().calUtil()
                                        .dayDistance(
                                            it,
                                            calendarDay
                                        ) / rotation.days + 1
                                    if (count > 1) {
                                        val rotationMulti = RotaionMulti().also {
                                            it.count = count
                                            it.colorAttribute = R.attr.selectionColor
                                            // The marker turns red when the distance from one
                                            // rotation before the start to this day exceeds
                                            // Constants.MAX_MULTI_SELECTION_DAYS.
                                            val maxSelectionEnd = requireContext().calUtil()
                                                .dayDistance(
                                                    selectedMultiEditDayStart!!
                                                        .calendarDayByAdding(
                                                            daysToAdd = rotation.days * -1
                                                        ),
                                                    calendarDay
                                                )
                                            if (maxSelectionEnd > Constants.MAX_MULTI_SELECTION_DAYS) {
                                                it.colorAttribute = R.attr.textColorRed
                                            }
                                        }
                                        view.rotationMultis[calendarDayInt] = rotationMulti
                                    }
                                }
                            }
                        }

                        // Records the first and last day index in this week that lies in the
                        // selected range; without an end day the range is the start day alone.
                        selectedMultiEditDayStart?.let { dayStart ->
                            val dayEnd = selectedMultiEditDayEnd ?: dayStart
                            val isInRange = requireContext().calUtil().isInRange(
                                dayStart,
                                dayEnd,
                                calendarDay
                            )
                            if (isInRange && view.rotationSelectionStartIndex == -1) {
                                view.rotationSelectionStartIndex = index
                            }
                            if (isInRange) {
                                view.rotationSelectionEndIndex = index
                            }
                        }
                    }
                    // Here index is again the week row, not the day index of the loop above; the
                    // line is hidden on the sixth row.
                    view.hideLine = index == 5
                }
            }
        }

        // total number of rows
        override fun getItemCount(): Int {
            return calendarMonths.size * numberOfItemsPerPage
        }

        // each page is a header, six weeks and a footer
        override fun getItemViewType(position: Int): Int {
            return when (position % numberOfItemsPerPage) {
                0 -> MonthColum.HEADER.type
                7 -> MonthColum.FOOTER.type
                else -> MonthColum.CONTENT.type
            }
        }

        // stores and recycles views as they are scrolled off screen
        inner class ViewHolderContent internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            /**
             * Passes the holder's current adapter position to the content click listener.
             */
            override fun onClick(view: View) {
                contentClickListener?.onItemClick(view, adapterPosition)
            }

            init {
                // Week rows take the height computed by updateListSize.
                itemView.layoutParams.height = itemsHeight
                itemView.setOnClickListener(this)
            }
        }

        inner class ViewHolderFooter internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

            init {
                // Footers have a fixed height from the dimension resource.
                itemView.layoutParams.height = requireContext().resources
                    .getDimension(R.dimen.month_footer_height_full).toInt()
            }
        }

        /**
         * The month name TextView is passed as button, and its clicks go to HeaderClickListener
         * with the holder's position.
         */
        inner class ViewHolderHeader internal constructor(itemView: View, val button: TextView) : RecyclerView.ViewHolder(itemView) {

            private val bannerContainer: ViewGroup = itemView.findViewById<ViewGroup>(R.id.monthHeaderBannerContainer)
            private val adView: MaxAdView = itemView.findViewById<MaxAdView>(R.id.headerMaxAdView)

            init {
                button.setOnClickListener {
                    headerClickListener?.onItemClick(it, adapterPosition)
                }
            }

            /**
             * The banner container is shown only when ads are enabled and the month leaves room;
             * the first header bind after the flag is set also re-evaluates ad refresh for all
             * headers.
             */
            fun onBind(layoutPosition: Int) {
                val pageHasSpace = when {
                    !showAd -> false
                    !pageHasSpaceForBanner(layoutPosition) -> false
                    else -> true
                }
                bannerContainer.isVisible = pageHasSpace
                if (updateAdsStateOnHeaderBind) {
                    updateAdsStateOnHeaderBind = false
                    updateAdsState()
                }
            }

            fun stopAutoRefresh() {
                adView.stopAutoRefresh()
            }

            /**
             * Loading and refreshing start only when shouldLoadAd allows it; otherwise the call
             * does nothing, while stopAutoRefresh always stops.
             */
            fun startAutoRefresh() {
                if (shouldLoadAd()) {
                    adView.loadAd()
                    adView.startAutoRefresh()
                }
            }

            /**
             * All four conditions must hold: the header is on the current page, ads are enabled,
             * the month leaves room for the banner, and shouldShowExternalAd returns true.
             */
            private fun shouldLoadAd(): Boolean {
                if (!isCurrentPage(layoutPosition)) return false
                if (!showAd) return false
                if (!pageHasSpaceForBanner(layoutPosition)) return false
                if (!shouldShowExternalAd()) return false
                return true
            }
        }
    }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }


    /**
     * Hides the help text, then returns an animator that lifts the list by 15 dp over duration;
     * when it ends, the visible rows are rebound so they draw in edit mode.
     */
    override fun enterEditMode(duration: Long): List<Animator> {
        hideHelpText()
        super.enterEditMode(duration)
        return listOf(
            ObjectAnimator
                .ofFloat(
                    list,
                    "translationY",
                    -1 * viewUtil().dpToPx(15f)
                )
                .also {
                    it.duration = duration
                    it.interpolator = AccelerateDecelerateInterpolator()
                    it.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            animation.duration = 200
                            notifyVisibleItemsChanged()
                        }
                    })
                }
        )
    }

    /**
     * Returns the list to its resting position and rebinds the visible rows when the animation
     * ends.
     */
    override fun exitEditMode(duration: Long): List<Animator> {
        super.exitEditMode(duration)
        return listOf(
            ObjectAnimator
                .ofFloat(
                    list,
                    "translationY",
                    0f
                )
                .also {
                    it.duration = duration
                    it.interpolator = AccelerateDecelerateInterpolator()
                    it.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            notifyVisibleItemsChanged()
                        }
                    })
                }
        )
    }

    /**
     * Rebinds the visible rows as the day selection closes.
     */
    override fun onDaySelectionWillClose() {
        super.onDaySelectionWillClose()
        notifyVisibleItemsChanged()
    }

    /**
     * Called from onAttach, so the use cases and calUtil are set before onCreateView reads them.
     */
    override fun inject(appModule: AppModule) {
        super.inject(appModule)
        shouldShowAds = appModule.appConfigModule.shouldShowAds
        shouldShowExternalAd = appModule.appConfigModule.shouldShowExternalAd
        calUtil = appModule.calendarModule.calUtil
    }

    /**
     * Listener for one header's ad view, holding that header's container, pro banner and ad view.
     */
    private class HeaderAdListener(
        private val fragment: MonthFragment,
        private val headerContainer: View,
        private val composeView: ComposeView,
        private val maxAdView: MaxAdView
    ) : MaxAdViewAdListener {

        /**
         * A loaded ad replaces the pro banner in the header.
         */
        override fun onAdLoaded(ad: MaxAd) {
            maxAdView.isVisible = true
            composeView.isVisible = false
        }

        /**
         * Only a header still sized WRAP_CONTENT is changed: it keeps wrapping when its month has
         * room for the banner, and otherwise gets a fixed height of the full month header plus the
         * status bar. A header without a layout position is treated as having no room.
         */
        override fun onAdDisplayed(ad: MaxAd) {
            headerContainer.layoutParams = headerContainer.layoutParams.also {
                if (it.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    val position = (it as? RecyclerView.LayoutParams)?.viewLayoutPosition
                        ?: RecyclerView.NO_POSITION
                    val pageHasSpaceForBanner = position != RecyclerView.NO_POSITION &&
                            fragment.pageHasSpaceForBanner(position)
                    if (pageHasSpaceForBanner) {
                        it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        it.height = (
                                fragment.resources.getDimension(R.dimen.month_header_height_full) +
                                        fragment.viewUtil().statusBarHeight).toInt()
                    }
                }
            }
        }

        /**
         * On display failure the header always gets the fixed height.
         */
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            headerContainer.layoutParams = headerContainer.layoutParams.also {
                it.height = (
                        fragment.resources.getDimension(R.dimen.month_header_height_full) +
                                fragment.viewUtil().statusBarHeight).toInt()
            }
        }

        /**
         * Load failures leave the header as it is.
         */
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        }

        override fun onAdClicked(ad: MaxAd) {
        }

        override fun onAdExpanded(ad: MaxAd) {
        }

        override fun onAdCollapsed(ad: MaxAd) {
        }

    }

}
