/*
 * Shows the calendar as a vertically scrolling RecyclerView of month pages, where each page is
 * eight items: a header with the month name and an optional ad banner, six week rows and a footer.
 * calendarMonths backs the adapter, and a position maps to its month by position /
 * numberOfItemsPerPage; the list starts with sixteen months and grows by twelve at either end when
 * the scroll listener reaches an edge. When the current page changes, registerRangeObserver
 * restarts two event flows covering that month and its neighbours; their maps feed
 * onBindViewHolder, and mostly only the week rows near the visible page are re-bound.
 * updateListSize must run before an adapter is built, because new holders read its sizes. Header
 * holders are collected so that only the current page's header auto-refreshes its ad.
 */
package app.zentalin.event.ui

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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.common.appconfig.domain.ShouldShowAdsUseCase
import app.zentalin.common.appconfig.domain.ShouldShowExternalAdUseCase
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CalendarMonth
import app.zentalin.common.ui.components.ProBanner
import app.zentalin.common.ui.DrawerContext
import app.zentalin.common.ui.view.DrawerSwipeListener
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
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.eventEquals
import app.zentalin.event.ui.components.MonthContentView
import app.zentalin.event.ui.components.MonthFooterView
import app.zentalin.event.ui.components.MonthHeaderView
import app.zentalin.event.ui.components.RotaionMulti
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import kotlin.math.abs
import kotlin.math.ceil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.runBlocking

/**
 * Relies on BaseMultiEditFragment for today, selectedDay, the multi-edit selection, the event
 * repositories and daySelectionFragment; this class adds the paging list, event observation and ad
 * handling on top.
 */
class MonthFragment : BaseMultiEditFragment() {

    private lateinit var shouldShowAds: ShouldShowAdsUseCase
    private lateinit var shouldShowExternalAd: ShouldShowExternalAdUseCase
    private lateinit var calendarRepository: CalendarRepository

    /**
     * Set to the navigation bar height in updateListSize and applied as the bottom margin of every
     * footer, so the footer clears the navigation bar.
     */
    var footerBottomMargin: Int = 0
        private set

    /**
     * Full drawable width of a page: both side paddings plus seven day columns, so it can exceed
     * the list width by up to six pixels of rounding.
     */
    var headerWidth: Int = 0
        private set
    private var headerHeight: Int = 0
    /**
     * Height of one week row, read only when a content holder is created; a changed value reaches
     * the screen only through a new adapter.
     */
    var itemsHeight: Int = 0
        private set
    var itemsWidth: Int = 0
        private set
    var paddingWidth: Int = 0
        private set
    private lateinit var calUtil: CalUtil

    /**
     * Page layout: position 0 of a page is the header, positions 1 to 6 are week rows and position
     * 7 is the footer; getItemViewType, onBindViewHolder, notifyVisibleItemsChanged and
     * animateSingleDayChange all rely on this split.
     */
    val numberOfItemsPerPage = 8
    /**
     * Number of months placed before today's month at start; today's month ends up at
     * calendarMonths index 3 and adapter position 3 * 8 = 24.
     */
    private val initialMonthOffsetBack = 3
    /**
     * Number of months appended after the first month at start, on top of the back offset: 1 + 3 +
     * 12 gives sixteen months in total.
     */
    private val initialMonthOffsetForward = 12
    /**
     * Months added per edge expansion; expandTop inserts 12 * 8 = 96 adapter items at position 0.
     */
    val loadMoreMonthSize = 12

    /**
     * Ordered oldest to newest with no gaps, because addCalendarMonth always derives the new month
     * from the current first or last entry.
     */
    val calendarMonths = mutableListOf<CalendarMonth>()
    /**
     * The month shown by the snapped page; it must be one of the objects in calendarMonths, which
     * is why reloadCalendarData re-points it after rebuilding the list.
     */
    var currentPageMonth: CalendarMonth? = null
        private set

    /**
     * Set when Android events arrive mid-scroll; scollStateChangeToIdle clears it and refreshes
     * the whole list, so row updates never run during a scroll.
     */
    var eventsDirty: Boolean = false

    /**
     * Records a configuration change that happened while the tab was hidden, so the list is
     * rebuilt with new sizes once tabHiddenChanged shows it again.
     */
    private var orientationChangedInBackground = false

    /**
     * Whether ads are enabled at all; the header uses it both for the banner space and as one
     * condition for loading an ad.
     */
    internal var showAd: Boolean = false

    /**
     * The single running event observation; registerRangeObserver and cancelAllObservers cancel it
     * before anything else, so two ranges are never collected at once.
     */
    private var eventsObserverJob: Job? = null

    /**
     * Created anew in every onResume and unregistered in onPause, so it only reacts while the
     * fragment is resumed.
     */
    private var visibleCalendarsChangedReceiver: BroadcastReceiver? = null
    private var snapHelper = SnapHelper()

    var viewAdapter: RecyclerView.Adapter<*>? = null
    private var viewManager: SuperLayoutManager? = null
    private var scrollListener: EndlessScrollListener? = null
    var list: RecyclerView? = null

    /**
     * Android calendar events keyed by the Int from CalendarDay.toDateInt(); onBindViewHolder
     * appends them after the app's own events for the same day.
     */
    var androidEvents: Map<Int, List<Event>> = emptyMap()
        private set
    /**
     * The app's own events keyed the same way as androidEvents; the previous map is kept briefly
     * by onNewEvents to find a single changed day.
     */
    var events: Map<Int, List<Event>> = emptyMap()
        private set

    /**
     * Insertion-ordered and deduplicated by holder; it is only cleared when rebuildListAfterLayout
     * swaps the adapter, after every holder in it has been stopped.
     */
    private val headerViewHolders = LinkedHashSet<MyRecyclerViewAdapter.ViewHolderHeader>()
    /**
     * When true, the next header bind runs updateAdsState once for all collected headers and
     * resets the flag; it is set wherever the current page or the ad setting may have changed.
     */
    var updateAdsStateOnHeaderBind = true
    private var isCalendarTabVisible: Boolean = true

    /**
     * Plays the day animation only when exactly one day's events changed. It walks the visible
     * positions, skips headers (item -1) and footers (item 6), and looks up the changed date among
     * the days of each visible week row. When there is no completely visible item the start index
     * is -1, which gives -1 % 8 - 1 = -2 and is skipped as well.
     */
    private fun animateSingleDayChange(oldList: List<Event>, newList: List<Event>) {
        val date = findDateIntForSingleDayChange(oldList, newList) ?: return
        val lm = viewManager ?: return
        if (lm.childCount <= 0) return
        val firstIndex = lm.findFirstCompletelyVisibleItemPosition()
        val lastIndex = lm.findLastVisibleItemPosition()
        for (index in firstIndex..lastIndex) {
            val monthItem = index % numberOfItemsPerPage - 1
            val month = index / numberOfItemsPerPage
            if (monthItem <= -1 || monthItem >= 6) {
                continue
            }

            calendarMonths[month].weeks[monthItem].days.find { it.toDateInt() == date }?.let {
                (lm.findViewByPosition(index) as MonthContentView).startDayAnimation(it)
            }
        }
    }

    /**
     * Returns the date of the one event that was added, removed or edited in place, or null when
     * nothing changed or more than one change is found. For example, old {a, b} and new {a, b, c}
     * gives c's date, and old {a, b} and new {a, c} gives null because both c's addition and b's
     * removal count. Size differences above one leave early, since they already imply two or more
     * adds or removals.
     */
    private fun findDateIntForSingleDayChange(oldList: List<Event>, newList: List<Event>): Int? {
        if (abs(oldList.size - newList.size) > 1) {
            return null
        }

        val oldUuids = oldList.map { it.uuid }.toSet()
        val newUuids = newList.map { it.uuid }.toSet()

        var changes = 0
        var changedDate: Int? = null

        for (newEvent in newList) {
            if (!oldUuids.contains(newEvent.uuid)) {
                changes++
                changedDate = newEvent.date
                if (changes > 1) return null
            }
        }

        for (oldEvent in oldList) {
            if (!newUuids.contains(oldEvent.uuid)) {
                changes++
                changedDate = oldEvent.date
                if (changes > 1) return null
            }
        }

        // Edits are only checked when no event was added or removed. An event that moved to
        // another date is not counted here, because it no longer belongs to one single day.
        if (changes == 0) {
            val oldByUuid = oldList.associateBy { it.uuid }
            for (newEvent in newList) {
                val oldEvent = oldByUuid[newEvent.uuid]
                if (oldEvent != null && oldEvent.date == newEvent.date &&
                    !oldEvent.eventEquals(newEvent)) {
                    changes++
                    changedDate = newEvent.date
                    if (changes > 1) return null
                }
            }
        }

        return if (changes == 1) changedDate else null
    }

    /**
     * Re-binds only the week rows of the page around the middle of the completely visible range
     * and of the pages before and after it. DiffUtil gets two lists of the same size that match by
     * position, and reports changed contents only for those rows, so it dispatches change
     * notifications just for them. For example, with positions 24 to 31 visible, mid is 27 and
     * items is 25, giving rows 25 to 30, 17 to 22 and 33 to 38. Positions outside the adapter,
     * such as negative ones on the first page, never match and do no harm.
     */
    fun notifyVisibleItemsChanged() {
        val firstInterval: Int? = this.viewManager?.findFirstCompletelyVisibleItemPosition()
        val lastInterval: Int? = this.viewManager?.findLastCompletelyVisibleItemPosition()

        if (firstInterval != null && lastInterval != null) {
            // refresh the content rows of the current, previous and next page
            val mid = (firstInterval + lastInterval) / 2
            val items = mid - (mid % numberOfItemsPerPage) + 1
            val itemCount = this.list?.adapter?.itemCount ?: 0
            val visiblePositions = LinkedHashSet<Int>()
            listOf(items, items - numberOfItemsPerPage, items + numberOfItemsPerPage)
                .forEach { visiblePositions.addAll(it until it + 6) }

            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = itemCount

                override fun getNewListSize(): Int = itemCount

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    oldItemPosition == newItemPosition

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    !visiblePositions.contains(oldItemPosition)
            })
            this.list?.adapter?.let { result.dispatchUpdatesTo(it) }
        } else {
            this.list?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * A first empty result after an empty state changes nothing on screen and is skipped.
     * Otherwise the refresh is posted to the main looper when the list is idle, and deferred
     * through eventsDirty while it scrolls, so rows are not re-bound under a moving list.
     */
    private fun onNewAndroidEvents(androidEvents: Map<Int, List<Event>>) {
        val wasEmpty = this.androidEvents.isEmpty()
        this.androidEvents = androidEvents

        if (wasEmpty && androidEvents.isEmpty()) {
            return
        }

        val scrollState = this.list?.scrollState
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            Log.d("event range obsever finished and not scrolling - notifyDataSetChanged")
            Handler(Looper.getMainLooper()).post {
                notifyVisibleItemsChanged()
            }
        } else {
            eventsDirty = true
        }
    }

    /**
     * Refreshes the rows around the visible page, then compares the flattened old and new event
     * lists to play the animation for a single changed day.
     */
    private fun onNewEvents(zentalinEvents: Map<Int, List<Event>>) {
        val oldEvents = this.events
        this.events = zentalinEvents

        notifyVisibleItemsChanged()
        animateSingleDayChange(oldEvents.values.flatten(), this.events.values.flatten())
    }


    /**
     * True when the last day of the second-to-last week row is outside this month, which, going by
     * dayOfThisMonth, means the month ends before its final week row and leaves room for a banner.
     */
    fun CalendarMonth.lastDayVisible(): Boolean {
        return !weeks[weeks.size - 2].days.last().dayOfThisMonth
    }


    private fun onVisibleCalendarsChanged() {
        registerRangeObserver(true)
    }

    /**
     * Looks up the month of the page that holds the given adapter position.
     */
    private fun pageHasSpaceForBanner(position: Int): Boolean {
        return calendarMonths[position / numberOfItemsPerPage].lastDayVisible()
    }

    /**
     * Observes one month on each side of the current page: from the first day of the previous
     * month's first week to the last day of the next month's last week. At either end of
     * calendarMonths the neighbouring month is computed with calendarMonthByAdding instead.
     * Collection runs only while the view is at least STARTED and restarts when it is started
     * again. The Android flow runs in a child coroutine so both flows are collected in parallel.
     */
    private fun registerRangeObserver(isPageSelection: Boolean, currentPageMonth: CalendarMonth) {
        val currentPageIndex = this.calendarMonths.indexOf(currentPageMonth)
        val rangeStart: CalendarDay

        // extend the range by the neighbouring months
        val previousMonthIndex = currentPageIndex - 1
        if (previousMonthIndex != -1) {
            rangeStart = calendarMonths[previousMonthIndex].weeks.first().days.first()
        } else {
            rangeStart = currentPageMonth.calendarMonthByAdding(-1, requireContext())!!.weeks.first().days.first()
        }

        val rangeEnd: CalendarDay
        val nextMonthIndex = currentPageIndex + 1
        if (calendarMonths.size > nextMonthIndex) {
            rangeEnd = calendarMonths[nextMonthIndex].weeks.last().days.last()
        } else {
            rangeEnd = currentPageMonth.calendarMonthByAdding(1, requireContext())!!.weeks.last().days.last()
        }

        eventsObserverJob?.cancel()
        eventsObserverJob = null


        eventsObserverJob = this.viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    androidEventRepository.observeEventsForSelectedCalendars(rangeStart, rangeEnd).collect { onNewAndroidEvents(it) }
                }
                zentalinEventRepository.observeEventsForSelectedCalendars(rangeStart, rangeEnd).collect { onNewEvents(it) }
            }
        }

    }


    /**
     * Requires currentPageMonth to be set; setupMonths does this before its first call here.
     */
    fun registerRangeObserver(isPageSelection: Boolean) {
        registerRangeObserver(isPageSelection, calendarMonths[calendarMonths.indexOf(currentPageMonth!!)])
    }


    /**
     * While the tab is hidden only a flag is set, because the list cannot be measured for the new
     * configuration; otherwise the list is rebuilt with new sizes and scrolled back to the first
     * fully visible item.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        daySelectionFragment?.hideView(false)

        if (!isCalendarTabVisible) {
            orientationChangedInBackground = true
            return
        }
        rebuildListAfterLayout(this.viewManager?.findFirstCompletelyVisibleItemPosition())
    }


    /**
     * Compares by month and year rather than by object. Before a current page is set, every page
     * counts as current.
     */
    fun isCurrentPage(position: Int) : Boolean {
        val currentMonth = calendarMonths[position / numberOfItemsPerPage]
        val month = this.currentPageMonth
            ?: currentMonth
        return month.month == currentMonth.month && month.year == currentMonth.year
    }


    /**
     * page is an index into calendarMonths; the observer is only restarted when the snapped month
     * actually changes, so repeated reports for the same page cost nothing.
     */
    private fun pageChanged(page: Int) {
        val newMonth = this.calendarMonths[page]
        if (newMonth != currentPageMonth) {
            setCurrentMonth(newMonth)
            registerRangeObserver(true)
        }
    }

    /**
     * Starts auto refresh only for headers on the current page, and startAutoRefresh checks its
     * own ad conditions; every other collected header is stopped.
     */
    private fun updateAdsState() {
        headerViewHolders.onEach { viewHolder ->
            if (isCurrentPage(viewHolder.layoutPosition)) {
                viewHolder.startAutoRefresh()
            } else {
                viewHolder.stopAutoRefresh()
            }
        }
    }

    /**
     * Also passes the month to the hosting activity when it is a DrawerContext.
     */
    private fun setCurrentMonth(currentMonth: CalendarMonth) {
        this.currentPageMonth = currentMonth
        (activity as? DrawerContext)?.month = this.currentPageMonth!!
    }

    /**
     * Rebuilds each month object for the same month and year so new calendar settings take effect,
     * and re-points currentPageMonth to its new object so the indexOf in registerRangeObserver can
     * still find it. No adapter notification is sent here.
     */
    override fun reloadCalendarData() {
        // recreate
        val oldCalendarMonths = calendarMonths.toList()
        calendarMonths.clear()
        oldCalendarMonths.forEach {
            val newCalendarMonth = requireContext().calUtil()!!.calendarMonthFor(it.month, it.year)
            calendarMonths.add(newCalendarMonth)
            if (this.currentPageMonth != null) {
                if (this.currentPageMonth!!.month == newCalendarMonth.month && this.currentPageMonth!!.year == newCalendarMonth.year) {
                    setCurrentMonth(newCalendarMonth)
                }
            }
        }
    }

    /**
     * Derives the cell grid from the measured list, so it needs a laid-out list with a real width
     * and height. For example, width 1080 at density 3 gives padding 27, item width ceil(1026 / 7)
     * = 147 and header width 54 + 1029 = 1083. Row height is the height left after header, bottom
     * inset and navigation bar, split over six rows and rounded up.
     */
    fun updateListSize(context: Context) {
        this.list?.also {
            val statusBarHeight = viewUtil().getStatusBarHeight()
            val width: Int = it.width

            val navigationBarHeight = context.viewUtil().getNaviBarHeight(requireContext())
            val bottomInset = context.resources.getDimension(R.dimen.month_padding_bottom).toInt()
            val metrics = it.context.resources.displayMetrics

            this.headerHeight = context.resources.getDimension(R.dimen.month_fragment_header_height).toInt() + statusBarHeight + context.resources.getDimension(R.dimen.month_header_height_full).toInt()

            this.paddingWidth = (9 * metrics.density).toInt()
            this.itemsWidth = ceil((width - 2 * paddingWidth) / 7.0).toInt()
            this.headerWidth = paddingWidth * 2 + itemsWidth * 7
            this.itemsHeight = ceil((it.height - headerHeight - bottomInset - navigationBarHeight) / 6.0).toInt()
            this.footerBottomMargin = navigationBarHeight

            // A new layout manager replaces the old one and starts without a scroll position,
            // which is why rebuildListAfterLayout scrolls back afterwards.
            viewManager = SuperLayoutManager(requireContext())
            (list?.setLayoutManager(viewManager))
        }
    }

    /**
     * Swaps in a new adapter so new holders pick up the sizes from updateListSize. The old header
     * holders are stopped and dropped, and the ad state is reapplied on the first header bind. A
     * null or negative firstScroll leaves the list at the layout manager's default position.
     */
    fun rebuildListAfterLayout(firstScroll: Int?) {
        (list ?: return).waitForLayout {
            context ?: return@waitForLayout
            updateListSize(requireContext())

            headerViewHolders.forEach { it.stopAutoRefresh() }
            headerViewHolders.clear()
            updateAdsStateOnHeaderBind = true
            val viewAdapter = MyRecyclerViewAdapter(this@MonthFragment.requireContext())
            this@MonthFragment.viewAdapter = viewAdapter
            list?.setAdapter(this@MonthFragment.viewAdapter)
            if (firstScroll != null && firstScroll > -1) {
                list?.scrollToPosition(firstScroll)
            }
        }
    }

    /**
     * First setup of the list: sizes, adapter, initial scroll to the first item of today's month
     * page, page snapping and the drawer swipe gesture. It needs a measured list for
     * updateListSize.
     */
    private fun setupList(inflater: LayoutInflater) {

        (list ?: return).waitForLayout {
            context ?: return@waitForLayout

            updateListSize(requireContext())

            val viewAdapter = MyRecyclerViewAdapter(inflater.context)
            this@MonthFragment.viewAdapter = viewAdapter
            list?.setAdapter(this@MonthFragment.viewAdapter)
            // 8 * 3 = 24, the header of the month at index initialMonthOffsetBack, which
            // setupMonths made the current month.
            viewManager?.scrollToPosition(numberOfItemsPerPage * initialMonthOffsetBack)

            snapHelper.numberOfItemsPerPage = numberOfItemsPerPage
            snapHelper.attachToRecyclerView(list);

            list?.let {
                it.addOnItemTouchListener(DrawerSwipeListener(requireContext(), activity!! as DrawerContext))
            }

        }
    }

    /**
     * Builds the starting months from three months before today up to twelve after, makes today's
     * month current, and starts observing its event range. It must run before setupList, which
     * scrolls to that month.
     */
    private fun setupMonths() {

        setupToday()

        val start = System.currentTimeMillis()
        val startCalendarDay = today.calendarDayByAddingMonth(-1 * initialMonthOffsetBack)
        val calendarMonth = calUtil.calendarMonthFor(startCalendarDay.month, startCalendarDay.year)
        calendarMonths.clear()
        calendarMonths.add(calendarMonth)
        for (i in 0 until (initialMonthOffsetBack + initialMonthOffsetForward)) {
            addCalendarMonth(true)
        }
        Log.d("addCalendarMonth time " + (System.currentTimeMillis() - start))

        setCurrentMonth(calendarMonths[initialMonthOffsetBack])

        registerDatabaseObservers(false)
    }

    /**
     * The flag is only passed through; the range observer always restarts for the current page.
     */
    fun registerDatabaseObservers(async: Boolean) {
        registerRangeObserver(async)
    }

    /**
     * Dependencies are taken from the app module when the fragment attaches, before onCreateView
     * uses them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject(appModuleInstance)
    }

    override fun inject(appModule: AppModule) {
        super.inject(appModule)
        shouldShowAds = appModule.appConfigModule.shouldShowAds
        shouldShowExternalAd = appModule.appConfigModule.shouldShowExternalAd
        calUtil = appModule.eventModule.calUtil
        calendarRepository = appModule.calendarModule.calendarRepository
    }

    /**
     * Jumps back to today's month without animation.
     */
    override fun onBackgroundTimeReset() {
        super.onBackgroundTimeReset()
        scrollToToday(false)
    }

    /**
     * Creates the list, wires the scroll listener, builds the months and then the adapter. It
     * reads the ad setting once, blocking, and then follows later changes.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.month_fragment, container, false)

        this.list = rootView.findViewById(R.id.monthRecyclerView)
        // Keeps up to 32 week rows in the pool, four pages' worth, against four headers and four
        // footers.
        this.list!!.recycledViewPool.setMaxRecycledViews(MonthColum.CONTENT.type, numberOfItemsPerPage * 4)
        this.list!!.recycledViewPool.setMaxRecycledViews(MonthColum.HEADER.type, 4)
        this.list!!.recycledViewPool.setMaxRecycledViews(MonthColum.FOOTER.type, 4)

        list!!.itemAnimator = null
        list!!.isVerticalScrollBarEnabled = false

        // Callbacks from the scroll listener, which also needs the page size and the drawer
        // context.
        val scrollListener = EndlessScrollListener(object : EndlessScrollListener.RefreshList {

            override fun pageChanged(page: Int) {
                this@MonthFragment.pageChanged(page)
            }

            // Appends twelve months after the current layout pass and refreshes the whole list,
            // then tells the listener that more pages exist.
            override fun expandBottom() {
                list?.apply {
                    post {
                        Log.d("end of the list")
                        val currentSize = viewAdapter?.getItemCount() ?: 0
                        for (i in 0 until loadMoreMonthSize) {
                            addCalendarMonth(true)
                        }

                        viewAdapter?.also { adapter ->
                            adapter.notifyDataSetChanged()
                        }
                        this@MonthFragment.scrollListener?.notifyMorePages()
                    }
                }
            }

            // Prepends twelve months and reports them as 96 items inserted at position 0, so the
            // items already shown keep their place on screen instead of jumping back to the top.
            override fun expandTop() {
                this@MonthFragment.list?.apply {

                    post {
                        val oldTop = calendarMonths.first()
                        for (i in 0 until loadMoreMonthSize) {
                            addCalendarMonth(false)
                        }
                        Log.d("expand top of the list - new top ${calendarMonths.first()} - old top $oldTop")
                        viewAdapter?.also { adapter ->
                            adapter.notifyItemRangeInserted(0, loadMoreMonthSize * numberOfItemsPerPage)
                        }
                        this@MonthFragment.scrollListener?.notifyMorePages()
                    }

                }
            }

            // Applies an event refresh that was held back during the scroll, then updates which
            // header may refresh its ad, since the current page may have changed.
            override fun scollStateChangeToIdle() {
                if (this@MonthFragment.eventsDirty) {
                    this@MonthFragment.eventsDirty = false
                    Log.d("scollStateChangeToIdle - events changed during scroll - reload list")
                    this@MonthFragment.list?.getAdapter()?.notifyDataSetChanged()
                }
                updateAdsState()
            }

        }, numberOfItemsPerPage, requireActivity() as DrawerContext)
        this.scrollListener = scrollListener
        list?.addOnScrollListener(scrollListener)

        setupMonths()
        setupList(inflater)

        // The current value is read once, blocking the thread, so the first binds already know it;
        // the first emission of the observed flow is dropped and later changes re-bind every item.
        showAd = runBlocking {  shouldShowAds.get() }
        viewLifecycleOwner.lifecycleScope.launch {
            shouldShowAds.observe().drop(1).collectLatest { showAds ->
                showAd = showAds
                updateAdsStateOnHeaderBind = true
                list?.adapter?.notifyDataSetChanged()
            }
        }
        return rootView

    }

    /**
     * When hidden, event observation stops and the day selection closes. When shown again,
     * observation restarts and the list is either rebuilt for a configuration change missed in the
     * background or fully re-bound to catch up on changes.
     */
    override fun tabHiddenChanged(hidden: Boolean) {
        if (hidden) {
            isCalendarTabVisible = false
            cancelAllObservers()
            daySelectionFragment?.also { it.hideView(false) }
        } else {
            isCalendarTabVisible = true
            updateAdsStateOnHeaderBind = true
            registerDatabaseObservers(false)

            if (orientationChangedInBackground) {
                orientationChangedInBackground = false
                val firstScroll = this.viewManager?.findFirstCompletelyVisibleItemPosition()
                rebuildListAfterLayout(firstScroll)
            } else {
                this.list?.getAdapter()?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Cancels the event observation job and forgets it.
     */
    fun cancelAllObservers() {
        eventsObserverJob?.cancel()
        eventsObserverJob = null

    }

    /**
     * Recomputes today and re-binds everything so the today marker and the year shown in headers
     * follow the new day.
     */
    override fun onDayChanged() {
        super.onDayChanged()
        setupToday()
        this.list?.adapter?.notifyDataSetChanged()
    }

    /**
     * Re-binds every item after the base class reloads.
     */
    override fun reloadAllPages() {
        super.reloadAllPages()
        this.list?.adapter?.notifyDataSetChanged()
    }

    /**
     * Derives the next month from the last entry or the previous month from the first entry,
     * wrapping month 12 to 1 with the year plus one and month 1 to 12 with the year minus one. The
     * caller must notify the adapter.
     */
    fun addCalendarMonth(append: Boolean) {
        if (append) {
            val m = calendarMonths.last()
            var nextMonth = m.month + 1
            var nextYear = m.year
            if (nextMonth == 13) {
                nextMonth = 1
                nextYear++
            }
            calendarMonths.add(calUtil.calendarMonthFor(nextMonth, nextYear))
        } else {
            val m = calendarMonths.first()
            var prevMonth = m.month - 1
            var prevYear = m.year
            if (prevMonth == 0) {
                prevMonth = 12
                prevYear--
            }
            calendarMonths.add(0, calUtil.calendarMonthFor(prevMonth, prevYear))
        }
    }


    override fun onDaySelectionWillClose() {
        super.onDaySelectionWillClose()
        notifyVisibleItemsChanged()
    }

    /**
     * Moves the list up by 15 dp while edit mode opens and re-binds the rows near the visible page
     * when the move ends, so rows show the edit state.
     */
    override fun enterEditMode(duration: Long): List<Animator> {
        hideHelpText()

        super.enterEditMode(duration)
        val weekStartOffsetY = 15f
        val translationY = ObjectAnimator.ofFloat(this.list, "translationY", -1f * viewUtil().dpToPx(weekStartOffsetY))
        translationY.setDuration(duration)
        translationY.interpolator = AccelerateDecelerateInterpolator()
        translationY.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                animation.duration = 200
                this@MonthFragment.notifyVisibleItemsChanged()
            }

        })
        return listOf(translationY)
    }

    /**
     * Moves the list back to its resting offset and re-binds the rows near the visible page when
     * the move ends.
     */
    override fun exitEditMode(duration: Long): List<Animator> {

        super.exitEditMode(duration)

        val translationY = ObjectAnimator.ofFloat(this.list, "translationY", 0f)
        translationY.setDuration(duration)
        translationY.interpolator = AccelerateDecelerateInterpolator()
        translationY.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                this@MonthFragment.notifyVisibleItemsChanged()
            }

        })
        return listOf(translationY)
    }

    /**
     * Unregisters the receiver created in the matching onResume.
     */
    override fun onPause() {
        super.onPause()

        visibleCalendarsChangedReceiver?.also {
            activity?.unregisterReceiver(it)
        }
    }

    /**
     * Listens for changes to the active calendar selection and restarts the event range observer
     * when one arrives.
     */
    override fun onResume() {
        super.onResume()

        visibleCalendarsChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                onVisibleCalendarsChanged()
            }
        }

        activity?.registerReceiver(visibleCalendarsChangedReceiver, IntentFilter(
                Constants.NOTIFICATION_ACTIVE_CALENDARS_CHANGED
        ), Context.RECEIVER_EXPORTED)
    }

    /**
     * Measures the distance in months from the page of the first fully visible item to today and
     * moves by that many pages. For example, from position 24 with today two months ahead the
     * target is 24 + 16 = 40. Jumps without animation, or farther than one month, set the current
     * month and restart the observer directly. A one-month animated move first closes an open day
     * selection and starts the smooth scroll 100 ms later. If today's month is already shown, only
     * the day selection is hidden.
     */
    override fun scrollToToday(animated: Boolean) {
        if (calendarMonths.size > 0 && this.viewManager != null) {
            val firstVisibleItem = this.viewManager!!.findFirstCompletelyVisibleItemPosition()
            val currentMonth = calendarMonths[firstVisibleItem / numberOfItemsPerPage]
            val monthsDif = currentMonth.calendarDayForDay(1).monthsDistanceTo(today)
            if (monthsDif != 0) {

                val targetPos = firstVisibleItem + numberOfItemsPerPage * monthsDif
                if (!animated || abs(monthsDif) != 1) {

                    setCurrentMonth(calendarMonths[firstVisibleItem / numberOfItemsPerPage + monthsDif])
                    registerRangeObserver(false)
                    this.viewManager!!.scrollToPositionWithOffset(targetPos, 0)
                    daySelectionFragment?.also { it.hideView(false) }
                    updateAdsStateOnHeaderBind = true
                } else if (daySelectionFragment != null) {
                    daySelectionFragment?.also { it.hideView(false) }
                    Handler(Looper.getMainLooper()).postDelayed({ this.list?.smoothScrollToPosition(targetPos) }, 100)
                } else { // animate
                    this.list?.smoothScrollToPosition(targetPos)
                }

            } else {
                daySelectionFragment?.also { it.hideView(true) }
            }

        }

    }


    /**
     * Receives the clicked view and its adapter position.
     */
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }


    /**
     * Builds and binds the eight-item pages. It resolves theme colours, drawables and the bold
     * font once per adapter, so a theme change needs a new adapter.
     */
    inner class MyRecyclerViewAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val textColorSecondary: Int
        private val textColorPrimary: Int
        private val backgroundColor: Int
        private val backgroundWeekendColor: Int

        private val boldFont: Typeface?
        private val monthContent: Drawable
        private val monthHeader: Drawable
        private val monthTop: Drawable
        private val monthFooter: Drawable
        private val mInflater: LayoutInflater

        private val headerClickListener: ItemClickListener?
        private val contentClickListener: ItemClickListener?

        init { // setup
            mInflater = LayoutInflater.from(context)
            headerClickListener = ScrollToTodayItemClickListener(this@MonthFragment)
            contentClickListener = MonthItemClickListener(this@MonthFragment, context)
            textColorSecondary = ViewUtil.getStyledColor(R.attr.textColorSecondary, context)
            textColorPrimary = ViewUtil.getStyledColor(R.attr.textColorPrimary, context)
            backgroundColor = ViewUtil.getStyledColor(R.attr.backgroundMonth, context)
            backgroundWeekendColor = ViewUtil.getStyledColor(R.attr.backgroundWeekend, context)
            monthContent = ViewUtil.getStyledDrawable(R.attr.monthContent, context)!!
            monthHeader = ViewUtil.getStyledDrawable(R.attr.monthHeader, context)!!
            monthTop = ViewUtil.getStyledDrawable(R.attr.monthTop, context)!!
            monthFooter = ViewUtil.getStyledDrawable(R.attr.monthFooter, context)!!
            boldFont = ResourcesCompat.getFont(context, R.font.roboto_bold)
            StaticUtil.get(context).clearCache()
        }

        /**
         * A week row; its height is fixed to itemsHeight when it is created, and clicks are passed
         * on with their adapter position.
         */
        inner class ViewHolderContent(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            init {
                itemView.getLayoutParams().height = itemsHeight
                itemView.setOnClickListener(this)
            }

            override fun onClick(v: View) {
                contentClickListener?.onItemClick(v, adapterPosition)
            }

        }

        /**
         * A page header; its month name button is used for scrolling to today, and it holds the
         * banner container and the ad view.
         */
        inner class ViewHolderHeader(itemView: View, val button: TextView) : RecyclerView.ViewHolder(itemView) {

            private val bannerContainer = itemView.findViewById<ViewGroup>(R.id.monthHeaderBannerContainer)
            private val adView = itemView.findViewById<MaxAdView>(R.id.headerMaxAdView)

            init {
                button.setOnClickListener { view -> headerClickListener?.onItemClick(view, adapterPosition) }
            }

            /**
             * An ad loads only for the current page's header, with ads enabled, room on the page
             * and external ads allowed.
             */
            private fun shouldLoadAd(): Boolean {
                return isCurrentPage(layoutPosition)
                        && showAd
                        && pageHasSpaceForBanner(layoutPosition)
                        && shouldShowExternalAd()
            }

            /**
             * Shows the banner space whenever ads are on and the page has room, even if no ad
             * loads. The first bind after the flag is set refreshes the ad state of all headers.
             */
            fun onBind(position: Int) {

                val showBannerHeight = this@MonthFragment.showAd && this@MonthFragment.pageHasSpaceForBanner(position)
                bannerContainer.visibility = if (showBannerHeight) View.VISIBLE else View.GONE
                if (updateAdsStateOnHeaderBind) {
                    updateAdsStateOnHeaderBind = false
                    updateAdsState()
                }
            }

            fun startAutoRefresh() {
                if (shouldLoadAd()) {
                    adView.startAutoRefresh()
                }
            }

            fun stopAutoRefresh() {
                adView.stopAutoRefresh()
            }

        }

        /**
         * Eight items per month page.
         */
        override fun getItemCount(): Int {
            return calendarMonths.size * numberOfItemsPerPage
        }


        /**
         * For example, position 15 gives 15 % 8 = 7, the footer of page 1, and position 17 gives
         * 1, the first week row of page 2.
         */
        override fun getItemViewType(position: Int): Int {
            val x = position % numberOfItemsPerPage
            // every page is one header, six week rows and one footer
            return when (x) {
                0 -> MonthColum.HEADER.type
                7 -> MonthColum.FOOTER.type
                else -> MonthColum.CONTENT.type
            }
        }


        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): RecyclerView.ViewHolder {
            // The header sits below the status bar through its top margin. The pro banner is the
            // fallback: a loaded ad hides it and a failed load shows it again.
            if (viewType == MonthColum.HEADER.type) {
                val v = mInflater.inflate(R.layout.month_view_header, parent, false)
                val container = v.findViewById<ViewGroup>(R.id.monthHeaderContainer)
                val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                params.topMargin = viewUtil().getStatusBarHeight()
                container.layoutParams = params

                val textView = v.findViewById<TextView>(R.id.monthHeaderName)
                textView.typeface = boldFont

                val composeView = v.findViewById<ComposeView>(R.id.monthHeaderProBannerComposeView)
                composeView.setContent { ProBanner() }

                val adView = v.findViewById<MaxAdView>(R.id.headerMaxAdView)

                adView.setListener(object : MaxAdViewAdListener {
                    override fun onAdLoaded(ad: MaxAd) {
                        adView.visibility = View.VISIBLE
                        composeView.visibility = View.GONE
                    }

                    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                        adView.visibility = View.GONE
                        composeView.visibility = View.VISIBLE
                    }

                    override fun onAdDisplayed(ad: MaxAd) {}

                    override fun onAdHidden(ad: MaxAd) {}

                    override fun onAdClicked(ad: MaxAd) {}

                    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}

                    override fun onAdExpanded(ad: MaxAd) {}

                    override fun onAdCollapsed(ad: MaxAd) {}
                })

                val monthHeaderView = v.findViewById<MonthHeaderView>(R.id.monthHeaderView)
                monthHeaderView.drawable = monthHeader
                monthHeaderView.drawable2 = monthTop
                monthHeaderView.drawableWidth = headerWidth
                monthHeaderView.itemWidth = itemsWidth.toFloat()
                monthHeaderView.paddingItemLeft = paddingWidth.toFloat()
                monthHeaderView.itemWidth = itemsWidth.toFloat()

                val headerText = v.findViewById<TextView>(R.id.monthHeaderName)

                val headerViewHolder = ViewHolderHeader(v, headerText)
                // Every header holder created by the current adapter is kept, so updateAdsState also
                // reaches holders that are off screen or recycled.
                headerViewHolders.add(headerViewHolder)
                return headerViewHolder
            } else if (viewType == MonthColum.FOOTER.type) {

                val topView = SuperImageView(mInflater.context)
                val tRongParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                topView.layoutParams = tRongParams
                topView.drawable = monthFooter
                topView.drawableWidth = headerWidth

                val front = MonthFooterView(mInflater.context)
                val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                front.layoutParams = layoutParams
                front.drawable = monthFooter
                front.drawableWidth = headerWidth
                front.itemWidth = itemsWidth.toFloat()
                front.paddingItemLeft = paddingWidth.toFloat()

                return ViewHolderFooter(front)
            } else {
                val v = MonthContentView(mInflater.context)
                v.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
                v.drawable = monthContent
                v.drawableWidth = headerWidth
                v.paddingLeft = paddingWidth.toFloat()
                v.itemWidth = itemsWidth.toFloat()
                return ViewHolderContent(v)
            }
        }

        /**
         * Fixed footer height from resources, with the navigation bar height added as bottom
         * margin.
         */
        inner class ViewHolderFooter(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, getResources().getDimension(R.dimen.month_footer_height_full).toInt())
                params.bottomMargin = footerBottomMargin
                itemView.layoutParams = params
            }
        }

        /**
         * Uses the same split as getItemViewType: row is the page index into calendarMonths and
         * col is the week index from 0 to 5 for week rows.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            // Get element from your dataset at this position and replace the
            // contents of the view with that element

            val x = position % numberOfItemsPerPage
            val calUtil = calUtil
            val col = x - 1
            val row = position / numberOfItemsPerPage
            if (holder is ViewHolderHeader) {
                holder.onBind(position)
                val currentMonth = calendarMonths[row]
                val hYear = currentMonth.year
                val today = today
                val tYear = today.year
                val headline: String
                // The year is added to the headline only for months outside today's year.
                headline = if (hYear == tYear) {
                    calUtil.formatHeadlineDate(currentMonth)
                } else {
                    calUtil.formatHeadlineDateWithYear(currentMonth)
                }
                holder.button.setText(headline.capitalize())
            } else if (holder is ViewHolderContent) {
                // For each day of the week, the app's events come first and the Android events
                // follow; holidays and the multi-edit markers are added on top.
                val week = calendarMonths[row].weeks[col]
                val monthView = holder.itemView as MonthContentView
                monthView.showWeekNumbers = Preferences.get(requireContext()).weekNumbers
                monthView.week = week
                monthView.today = today
                monthView.selectedDay = selectedDay
                monthView.entries.clear()

                monthView.rotationMultis.clear()
                monthView.rotationSelectionStartIndex = -1
                monthView.rotationSelectionEndIndex = -1
                monthView.editMode = isInEditMode
                monthView.viewMode1 = (ViewMode1.from(preferences().viewMode1)!!)
                monthView.viewMode2 = (ViewMode2.from(preferences().viewMode2)!!)
                monthView.usePastelColors = preferences().pastelTheme

                monthView.holidays.clear()
                monthView.setup()

                for ((dowIndex, day) in week.days.withIndex()) {
                    val entries: MutableList<Event> = mutableListOf()
                    if (events.containsKey(day.toDateInt())) {
                        entries.addAll(events[day.toDateInt()]!!)
                    }
                    if (androidEvents.containsKey(day.toDateInt())) {
                        entries.addAll(androidEvents[day.toDateInt()]!!)
                    }

                    if (holidayUtil().hasHoliday(day)) {
                        monthView.holidays.add(day.toDateInt())
                    }
                    monthView.entries[day.toDateInt()] = entries
                    // Marks days whose distance from the multi-edit start is a whole multiple of
                    // the rotation length with the number of that repeat. For a rotation of 7
                    // days, a distance of 14 gives count 14 / 7 + 1 = 3, while the start day
                    // itself gives count 1 and is not marked.
                    if (selectedMultiEditDayStart != null && selectedRotation != null) {
                        val r = selectedRotation
                        val interval = requireContext().calUtil()!!.dayDistance(selectedMultiEditDayStart!!, day)
                        if (interval % r!!.days == 0) {
                            val count = interval / r.days + 1
                            if (count > 1) {
                                val rotationMulti = RotaionMulti()
                                rotationMulti.count = (count)
                                rotationMulti.colorAttribute =(R.attr.selectionColor)

                                // Distance from one rotation before the start to this day; above
                                // the limit the marker turns red. For the same 7-day rotation and
                                // distance 14 this gives 21.
                                val selectionStartSum = requireContext().calUtil()!!.dayDistance(selectedMultiEditDayStart!!
                                    .calendarDayByAdding(selectedRotation!!.days * -1), day)
                                if (selectionStartSum > Constants.MAX_MULTI_SELECTION_DAYS) {
                                    rotationMulti.colorAttribute =(R.attr.textColorRed)
                                }
                                monthView.rotationMultis[day.toDateInt()] = rotationMulti
                            }
                        }
                    }
                    // Records the first and last day-of-week indexes in this week that fall within
                    // the selected range, which ends at the start day when no end is set; both
                    // stay -1 when no day is in range.
                    if (selectedMultiEditDayStart != null) {
                        val end: CalendarDay = selectedMultiEditDayEnd
                            ?: selectedMultiEditDayStart!!
                        val inRange = requireContext().calUtil()!!.isInRange(selectedMultiEditDayStart!!, end, day)
                        if (inRange && monthView.rotationSelectionStartIndex == -1) {
                            monthView.rotationSelectionStartIndex = (dowIndex)
                        }
                        if (inRange) {
                            monthView.rotationSelectionEndIndex = (dowIndex)
                        }
                    }
                }
                // The sixth and last week row of a page hides its line.
                if (col == 5) {
                    monthView.hideLine = true
                } else {
                    monthView.hideLine = false
                }
            }
        }
    }

}
