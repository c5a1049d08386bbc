/*
 * Shows the calendar as a vertically paging list of months and keeps it in step with the event
 * database, edit mode and ad banners. Each month takes eight adapter positions: a header at offset
 * 0, six week rows at 1 to 6 and a footer at 7, so a position maps to a month index by `position /
 * 8` and to a week row by `position % 8 - 1`. `onCreateView` builds the month list and registers
 * database observers around the current page. Once the list has been laid out, it sizes the cells
 * and installs the adapter. Scroll callbacks move `currentPageMonth`, which moves the observed
 * date range, and add twelve months at either end when the list runs out. Observer callbacks and
 * edit-mode animations refresh the week rows around the visible page, deferring the refresh while
 * the list is scrolling.
 */
package app.zentalin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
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
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.appconfig.domain.ShouldShowAdsUseCase
import app.zentalin.appconfig.domain.ShouldShowExternalAdUseCase
import app.zentalin.calendar.BaseMultiEditFragment
import app.zentalin.db.DatabaseObserver
import app.zentalin.db.Event
import app.zentalin.db.EventType
import app.zentalin.di.AppModule
import app.zentalin.di.appModuleInstance
import app.zentalin.model.CalendarDay
import app.zentalin.model.CalendarMonth
import app.zentalin.util.CalUtil
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.SnapHelper
import app.zentalin.util.StaticUtil
import app.zentalin.util.ViewUtil
import app.zentalin.util.calUtil
import app.zentalin.util.viewUtil
import app.zentalin.view.EndlessScrollListener
import app.zentalin.view.MonthContentView
import app.zentalin.view.MonthFooterView
import app.zentalin.view.MonthHeaderView
import app.zentalin.view.RotaionMulti
import app.zentalin.view.SuperImageView
import app.zentalin.view.SuperLayoutManager
import app.zentalin.view.ViewMode1
import app.zentalin.view.ViewMode2

import com.applovin.mediation.ads.MaxAdView

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.ceil

class MonthFragment : BaseMultiEditFragment() {

    /**
     * Full header width in pixels, set by `updateListSize` as seven cell widths plus padding on
     * both sides.
     */
    var headerWidth: Int = 0
        private set
    /**
     * Width of one day cell, which is one seventh of the list width minus padding, rounded up.
     */
    var itemsWidth: Int = 0
        private set
    /**
     * Height of one week row, chosen so that six rows fill the list below the header.
     */
    var itemsHeight: Int = 0
        private set
    /**
     * Left and right padding of a page, nine density-independent pixels converted to pixels.
     */
    var paddingWidth: Int = 0
        private set
    /**
     * Created in `onCreateView`; the adapter assigned to it is replaced on every rebuild.
     */
    internal var list: RecyclerView? = null
    internal var viewAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Replaced with a new instance on each `updateListSize` call, so it stays null until the first
     * layout has finished.
     */
    private var viewManager: SuperLayoutManager? = null

    /**
     * One header, six week rows and one footer per month; every position calculation in this class
     * depends on this value.
     */
    val numberOfItemsPerPage = 8
    /**
     * Months placed before today's month when the list is first built.
     */
    private val initialMonthOffsetBack = 3
    private val initialMonthOffsetForward = 12
    /**
     * Number of months added at once when scrolling reaches either end of the list.
     */
    val loadMoreMonthSize = 12
    /**
     * Backing list for the adapter in chronological order; index i covers adapter positions i*8
     * through i*8+7.
     */
    val calendarMonths = mutableListOf<CalendarMonth>()
    /**
     * Month of the page currently snapped into view; it decides the observed event range and which
     * header may show an ad.
     */
    var currentPageMonth: CalendarMonth? = null

    private val snapHelper = SnapHelper()

    private var eventObserver: DatabaseObserver? = null
    private var rangeObserver: DatabaseObserver? = null
    private var templateObserver: DatabaseObserver? = null
    /**
     * Latest result of the event range observer, keyed by the integer form of a date; merged into
     * each day during binding.
     */
    var eventEntries: Map<Int, MutableList<Event>> = emptyMap()
        private set
    /**
     * Set when events arrive while the list is scrolling; the idle callback clears it and rebinds
     * all items.
     */
    var eventsDirty = false

    private var headerHeight: Int = 0
    private var scrollListener: EndlessScrollListener? = null


    /**
     * Header holders created by the current adapter, kept so their ad views can be started or
     * stopped as the page changes.
     */
    private val headerViewHolders = mutableSetOf<MyRecyclerViewAdapter.ViewHolderHeader>()

    internal var showAd: Boolean = false
    lateinit var shouldShowAds: ShouldShowAdsUseCase
    lateinit var shouldShowExternalAd: ShouldShowExternalAdUseCase

    /**
     * Callback shape shared by header and content clicks, which receive the adapter position of
     * the clicked item.
     */
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Copies the ad use cases from the app module; `onAttach` calls it, so the use cases exist
     * before `onCreateView` reads them.
     */
    fun inject(appModule: AppModule) {
        shouldShowAds = appModule.appConfigModule.shouldShowAds
        shouldShowExternalAd = appModule.appConfigModule.shouldShowExternalAd
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        inject(appModuleInstance)
    }

    /**
     * Rebinds only the week rows of the visible page and of its two neighbours, which avoids a
     * full reload. It falls back to a full refresh when there is no layout manager yet.
     */
    internal fun notifyVisibleItemsChanged() {
        val firstItem = viewManager?.findFirstCompletelyVisibleItemPosition()
        val lastItem = viewManager?.findLastCompletelyVisibleItemPosition()

        if (firstItem == null || lastItem == null) {
            list?.adapter?.notifyDataSetChanged()
            return
        }

        val centerItem = (firstItem + lastItem) / 2

        // find start item
        val startItem = centerItem - centerItem % numberOfItemsPerPage + 1

        // `startItem` is the first week row of the centre page. Example: first=16 and last=23 give
        // centre 19, 19 % 8 = 3, so start=17, previous=9 and next=25.
        val previousItem = startItem - numberOfItemsPerPage
        val nextItem = startItem + numberOfItemsPerPage

        val itemCount = list?.adapter?.itemCount ?: 0

        // the week rows of the current, the previous and the next page
        val itemFlow = mutableSetOf<Int>()
        // Each start position is extended by five more, covering rows 1 to 6 of a page and
        // skipping its header and footer.
        val items = listOf<Int>(startItem, previousItem, nextItem)
        for (i in items) {
            itemFlow.addAll(i..(i + 5))
        }

        // `DiffUtil` computes updates from the item count and the set of row positions, and the
        // result is dispatched to the current adapter.
        val cb = VisibleItemsDiffCallback(itemCount, itemFlow)
        val res = DiffUtil.calculateDiff(cb)
        list?.adapter?.let {
            res.dispatchUpdatesTo(it)
        }
    }

    /**
     * Today's marker moves at midnight, so today is reset and every item is rebound.
     */
    override fun onDayChanged() {
        super.onDayChanged()

        setupToday()
        list?.adapter?.notifyDataSetChanged()
    }


    fun isCurrentPage(adapterPosition: Int): Boolean {
        // Every 8 adapter positions form one page, so position / 8 indexes calendarMonths. While
        // currentPageMonth is null every page counts as current.
        val showingPageMonth = calendarMonths[adapterPosition / numberOfItemsPerPage]
        // currentPageMonth ist nur null wenn die liste vom initcode erstellt wird
        val current = currentPageMonth ?: return true
        return current.month == showingPageMonth.month && current.year == showingPageMonth.year
    }

    /**
     * After a long time in the background, the list jumps to today's month without animation.
     */
    override fun onBackgroundTimeReset() {
        super.onBackgroundTimeReset()
        scrollToToday(false)
    }

    private var isCalendarTabVisible = true
    private var orientationChangedInBackground = false

    /**
     * A hidden tab stops observing the database and closes the day selection. Showing the tab
     * again registers the observers synchronously and refreshes the list.
     */
    override fun tabHiddenChanged(hidden: Boolean) {
        if (hidden) {
            isCalendarTabVisible = false
            unregisterDatabaseObservers()
            getDaySelectionFragment()?.hideView(false)
        } else {
            isCalendarTabVisible = true
            // Forces the next header bind to re-evaluate which ad views should refresh.
            updateAdsStateOnHeaderBind = true
            // update visible pages
            registerDatabaseObservers(false)

            // A configuration change that arrived while the tab was hidden needs new cell sizes,
            // so the adapter is rebuilt at the first visible position.
            if (orientationChangedInBackground) {
                orientationChangedInBackground = false

                val position = viewManager?.findFirstCompletelyVisibleItemPosition()
                rebuildListAfterLayout(position)
            } else {
                list?.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Each observer is removed and then nulled, so a later register call does not try to remove it
     * again.
     */
    fun unregisterDatabaseObservers() {
        rangeObserver?.let { database.removeObserver(it) }
        rangeObserver = null
        eventObserver?.let { eventDatabase.removeObserver(it) }
        eventObserver = null
        templateObserver?.let { database.removeObserver(it) }
        templateObserver = null
    }

    /**
     * Registers the event/range observers for the current page and the template observer;
     * `currentPageMonth` must already be set.
     */
    fun registerDatabaseObservers(async:Boolean) {
        registerRangeObserver(async)

        registerTemplateObserver()
    }

    /**
     * Any template change rebinds the visible week rows.
     */
    fun registerTemplateObserver() {
        templateObserver?.let { database.removeObserver(it) }
        templateObserver = database.registerTemplatesObserver(null, false, {
            notifyVisibleItemsChanged()
        })
    }

    /**
     * Precondition: `currentPageMonth` is non-null and present in `calendarMonths`, otherwise the
     * `!!` or the index lookup throws.
     */
    fun registerRangeObserver(async: Boolean) {
        val currentIdx = calendarMonths.indexOf(currentPageMonth!!)

        val currentPage = calendarMonths[currentIdx]

        registerRangeObserver(async, currentPage)
    }

    /**
     * Observes the three months around `month`, from the first day of the previous month's first
     * week to the last day of the next month's last week. When a neighbour is not in the list, it
     * is computed with `calendarMonthByAdding`.
     */
    fun registerRangeObserver(async: Boolean, month: CalendarMonth) {
        val hiddenIdx = calendarMonths.indexOf(month)

        // extend the range by one month at the beginning
        val firstDay = if (hiddenIdx != 0) {
            calendarMonths[hiddenIdx - 1].weeks.first().days.first()
        } else {
            month.calendarMonthByAdding(-1, requireContext()).weeks.first().days.first()
        }

        // extend the range by one month at the end
        val lastDay = if (calendarMonths.size > hiddenIdx + 1) {
            calendarMonths[hiddenIdx + 1].weeks.last().days.last()
        } else {
            month.calendarMonthByAdding(1, requireContext()).weeks.last().days.last()
        }


        // The old observers are removed before new ones are registered, so at most one range is
        // observed at a time.
        rangeObserver?.let { database.removeObserver(it) }
        eventObserver?.let { eventDatabase.removeObserver(it) }
        // The event database delivers the whole map for the range, which replaces `eventEntries`.
        eventObserver = eventDatabase.registerRangeObserver(firstDay, lastDay, async, {



            // `dirty` records whether the previous map had entries, so that events which
            // disappeared still trigger a rebind.
            val dirty = eventEntries.isNotEmpty()
                eventEntries = it
            // skip the reload only if there were no events before and there are none now
            if (dirty || it.isNotEmpty()) {
                // scroll is finished

                // post the update to the mainthread
                Handler(Looper.getMainLooper()).post {
                    // Rebinding during a scroll would disturb it, so the update is postponed to
                    // the idle callback through `eventsDirty`.
                    if (list?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        Log.d("event range obsever finished and not scrolling - notifyDataSetChanged")
                        notifyVisibleItemsChanged()
                    } else {
                        // wait for scroll to stop
                        eventsDirty = true
                    }
                }
            }
        })
        // Watches shift and event entries in the range, and rebinds the visible rows on every
        // change.
        rangeObserver = database.registerRangeObserver(firstDay, lastDay, listOf(
                EventType.shift,
                EventType.event
        ), false, { _, created, deleted, updated ->
            Log.d("update ${updated.size} create ${created.size} deleted ${deleted.size}")
            notifyVisibleItemsChanged()

            // animate the day only if a single item changed
            if (created.size == 1 || deleted.size == 1 || updated.size == 1 ) {
                // The day animation runs only while a template is being applied in edit mode, and
                // only when rows are attached.
                if (isInEditMode() && selectedTemplate != null) {
                    if (viewManager?.childCount ?: 0 > 0) {
                        // A single change is looked up in this order: created, then updated, then
                        // deleted. Created and updated entries are keyed by date.
                        var date:Int? = null
                        if (created.size == 1) {
                            val keys = created.keys.toIntArray()
                            date = keys[0]
                        } else if (updated.size == 1) {
                            val keys = updated.keys.toIntArray()
                            date = keys[0]
                        } else if (deleted.size == 1) {
                            date = deleted[0]
                        }
                        if (date != null) {
                            // Scans the visible positions; the header (week -1) and footer (week
                            // 6) are skipped by the range check.
                            val first = viewManager!!.findFirstCompletelyVisibleItemPosition()
                            val last = viewManager!!.findLastVisibleItemPosition()

                            // `break` only ends the search within one row, so a date shown on two
                            // visible pages is animated on both.
                            for (i in first..last) {
                                val week = (i % numberOfItemsPerPage) - 1
                                val month = i / numberOfItemsPerPage
                                if (week > -1 && week < 6) {
                                    val weekDays = calendarMonths[month].weeks[week].days
                                    for (day in weekDays) {
                                        if (day.toDateInt() == date) {
                                            val view = viewManager!!.findViewByPosition(i) as MonthContentView
                                            // The flag tells the view whether the change was a
                                            // deletion.
                                            view.startDayAnimation(day, deleted.size == 1)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Rebinds every item after the base class reloads its data.
     */
    override fun reloadAllPages() {
        super.reloadAllPages()
        list?.adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.month_fragment, container, false)

        list = view.findViewById(R.id.monthRecyclerView)

        // Pool sizes fit four pages: 32 week rows, four headers and four footers.
        list!!.recycledViewPool.setMaxRecycledViews(MonthColum.CONTENT.type, 4 * numberOfItemsPerPage)
        list!!.recycledViewPool.setMaxRecycledViews(MonthColum.HEADER.type, 4)
        list!!.recycledViewPool.setMaxRecycledViews(MonthColum.FOOTER.type, 4)

        // Removing the item animator keeps full rebinds and dispatched diffs from animating.
        list!!.itemAnimator = null

        // hide scrollbar
        list!!.isVerticalScrollBarEnabled = false

        // The listener reports pages in units of `numberOfItemsPerPage` positions.
        scrollListener = EndlessScrollListener(
                object : EndlessScrollListener.RefreshList {
                    override fun scollStateChangeToIdle() {

                        // Applies event updates that were deferred while scrolling, then updates
                        // which header ads refresh.
                        if (eventsDirty) {
                            eventsDirty = false
                            Log.d("scollStateChangeToIdle - events changed during scroll - reload list")
                            list?.adapter?.notifyDataSetChanged()
                        }

                        updateAdsState()
                    }

                    // `value` is a month index; the observed range moves only when the page
                    // actually changes, and it is registered asynchronously.
                    override fun pageChanged(value: Int) {
                        val newPage = calendarMonths[value]
                        if (newPage != currentPageMonth) {
                            currentPageMonth = newPage
                            registerRangeObserver(true)
                        }
                    }

                    // Appends twelve months after the current layout pass and reloads all items,
                    // then tells the listener that more pages exist.
                    override fun expandBottom() {
                        list?.post {
                            Log.d("end of the list")
                            viewAdapter?.itemCount
                            for (i in 0 until loadMoreMonthSize) {
                                addCalendarMonth(true)
                            }
                            viewAdapter?.notifyDataSetChanged()
                            scrollListener?.notifyMorePages()
                        }
                    }

                    // Prepends twelve months and reports the insert as 96 new items at position 0,
                    // so existing items move down instead of being rebound.
                    override fun expandTop() {
                        list?.post {
                            val oldFirstMonth = calendarMonths.first()
                            for (i in 0 until loadMoreMonthSize) {
                                addCalendarMonth(false)
                            }
                            Log.d("expand top of the list - new top ${calendarMonths.first()} - old top $oldFirstMonth")
                            viewAdapter?.notifyItemRangeInserted(0, loadMoreMonthSize * numberOfItemsPerPage)
                            scrollListener?.notifyMorePages()
                        }

                    }
                },
                numberOfItemsPerPage
        )

        list?.addOnScrollListener(scrollListener!!)


        // calculate the first month and add the following months to calendarMonths
        setupToday()
        // Starts three months before today, then appends fifteen months. This gives 16 months (128
        // items) with today's month at index 3.
        val startTime = System.currentTimeMillis()
        val firstMonth = getToday().calendarDayByAddingMonth(initialMonthOffsetBack * -1).month
        val firstYear = getToday().calendarDayByAddingMonth(initialMonthOffsetBack * -1).year
        val firstCalendarMonth = CalUtil.get(requireContext()).calendarMonthFor(firstMonth, firstYear)

        calendarMonths.clear()
        calendarMonths.add(firstCalendarMonth)

        for (i in 0 until (initialMonthOffsetForward + initialMonthOffsetBack)) {
            addCalendarMonth(true)
        }

        val endTime = System.currentTimeMillis()
        Log.d("addCalendarMonth time ${endTime - startTime}")

        // This must be set before `registerDatabaseObservers`, which dereferences it.
        currentPageMonth = calendarMonths[initialMonthOffsetBack]

        registerDatabaseObservers(false)

        list?.let {
            // Cell sizes depend on the list's measured width and height, so the adapter is created
            // only in this callback. The context check skips the work if the fragment has been
            // detached in the meantime.
            waitForLayout(it) {

                if (context != null) {

                    updateListSize(requireContext())
                    viewAdapter = MyRecyclerViewAdapter(inflater.context)

                    list?.adapter = viewAdapter
                    // `viewManager` was just created by `updateListSize`; position 24 is the
                    // header of today's month.
                    viewManager?.scrollToPosition(initialMonthOffsetBack * numberOfItemsPerPage)
                    snapHelper.numberOfItemsPerPage = numberOfItemsPerPage
                    snapHelper.attachToRecyclerView(list)
                }
            }
        }

        // Reads the current ad setting at once. `drop(1)` skips the first emission, so only later
        // changes rebind the list, and collection stops with the view's lifecycle.
        showAd = shouldShowAds.get()
        viewLifecycleOwner.lifecycleScope.launch {
            shouldShowAds.observe().drop(1).collectLatest { show ->
                showAd = show
                list?.adapter?.notifyDataSetChanged()
            }
        }

        return view
    }

    /**
     * Only the header on the current page keeps its ad refreshing; every other tracked header
     * stops.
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
     * One-shot flag: the next header bind runs `updateAdsState` and clears it.
     */
    var updateAdsStateOnHeaderBind = true

    /**
     * Recomputes sizes after layout and installs a fresh adapter, so every holder is recreated
     * with the new dimensions. It then scrolls back to `position` when that is a valid index.
     */
    fun rebuildListAfterLayout(position: Int?) {
        list?.let {
            waitForLayout(it) {
                if (context != null) {
                    updateListSize(requireContext())
                    viewAdapter = MyRecyclerViewAdapter(requireContext())
                    list?.adapter = viewAdapter
                    if (position != null && position > -1) {
                        list?.scrollToPosition(position)
                    }
                }
            }
        }
    }

    /**
     * When the tab is hidden, the rebuild is deferred to `tabHiddenChanged`.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        getDaySelectionFragment()?.hideView(false)

        if (!isCalendarTabVisible) {
            orientationChangedInBackground = true
        } else {
            val position = viewManager?.findFirstCompletelyVisibleItemPosition()

            rebuildListAfterLayout(position)
        }
    }

    /**
     * Example: width 1080 at density 3 gives padding 27, items ceil(1026 / 7) = 147 and
     * headerWidth 54 + 1029 = 1083. Because of rounding up, headerWidth can exceed the list width.
     */
    fun updateListSize(context: Context) {
        if (list == null) {
            return
        }

        viewUtil().getStatusBarHeight()
        val fullWidth = list!!.width
        val navBarHeight = viewUtil(context).getNaviBarHeight(requireContext())
        val monthPaddingBottom = context.resources.getDimension(R.dimen.month_padding_bottom).toInt()

        val displayMetrics = list!!.context.resources.displayMetrics
        // The header area combines the fragment header, the status bar and the full month header.
        headerHeight = context.resources.getDimension(R.dimen.month_fragment_header_height).toInt() +
                        viewUtil().getStatusBarHeight() +
                        context.resources.getDimension(R.dimen.month_header_height_full).toInt()
        paddingWidth = (9 * displayMetrics.density).toInt()
        itemsWidth = ceil(((fullWidth - paddingWidth * 2) / 7.0)).toInt()
        headerWidth = paddingWidth * 2 + itemsWidth * 7
        // Six week rows share the height left after the header, the bottom padding and the
        // navigation bar, rounded up per row.
        itemsHeight = ceil((list!!.height - headerHeight - monthPaddingBottom - navBarHeight) / 6.0).toInt()

        // A new layout manager is installed on each call, and `notifyVisibleItemsChanged` and
        // `scrollToToday` read positions from it.
        viewManager = SuperLayoutManager(requireContext())
        list?.layoutManager = viewManager
    }


    /**
     * Returns day 1 of the month that owns the first fully visible item; it needs `viewManager` to
     * be set.
     */
    override fun activeReferenceDay(): CalendarDay {
        val month = (viewManager!!.findFirstCompletelyVisibleItemPosition() / numberOfItemsPerPage)
        return calendarMonths[month].calendarDayForDay(1)
    }


    /**
     * Moves by whole pages: `index` keeps the same offset within a page, so firstIdx=24 with
     * diff=2 gives 40. An animated scroll is used only for a neighbouring month; the day selection
     * is hidden first and the scroll waits 100 ms.
     */
    override fun scrollToToday(animated: Boolean) {
        if (calendarMonths.size <= 0 || viewManager == null) {
            return
        }

        val firstIdx = viewManager!!.findFirstCompletelyVisibleItemPosition()
        val month = firstIdx / numberOfItemsPerPage

        val month1 = calendarMonths[month].calendarDayForDay(1)
        val diff = month1.monthsDistanceTo(getToday())

        if (diff != 0) {
            val index = firstIdx + (numberOfItemsPerPage * diff)
            if (animated && abs(diff) == 1) {
                if (getDaySelectionFragment() != null) {
                    getDaySelectionFragment()?.hideView(false)

                    Handler(Looper.getMainLooper()).postDelayed({
                                                                    list?.smoothScrollToPosition(index)
                                                                }, 100)
                } else {
                    list?.smoothScrollToPosition(index)
                }
            } else {
                // A direct jump sets the page and the observed range here, and the target month
                // must already be in `calendarMonths`.
                currentPageMonth = calendarMonths[month + diff]

                registerRangeObserver(false)

                viewManager!!.scrollToPositionWithOffset(index, 0)

                getDaySelectionFragment()?.hideView(false)

                // The header on the new page re-evaluates its ad refresh when it is next bound.
                updateAdsStateOnHeaderBind = true
            }
        } else {
            // Already on today's month; the flag passed to `hideView` differs from the other
            // cases.
            getDaySelectionFragment()?.hideView(true)
        }
    }

    /**
     * A banner is allowed only when the month's last week row holds no day of that month.
     */
    private fun pageHasSpaceForBanner(adapterPosition: Int): Boolean {
        val month = (adapterPosition / numberOfItemsPerPage)
        return calendarMonths[month].lastDayVisible()
    }

    /**
     * True when the last day of the second-to-last week already belongs to another month, which
     * means the final row is entirely outside this month.
     */
    fun CalendarMonth.lastDayVisible() = !weeks[weeks.lastIndex - 1].days.last().dayOfThisMonth

    /**
     * Adds the month after the last entry or before the first one, wrapping the year. December Y
     * is followed by January Y+1, and January Y is preceded by December Y-1. The list must not be
     * empty.
     */
    fun addCalendarMonth(append: Boolean) {
        if (append) {
            val lastMonth = calendarMonths.last()
            val month = if (lastMonth.month + 1 == 13) 1 else lastMonth.month + 1
            val year = if (month == 1) lastMonth.year + 1 else lastMonth.year
            calendarMonths.add(CalUtil.get(requireContext()).calendarMonthFor(month, year))
        } else {
            val firstMonth = calendarMonths.firstOrNull()!!
            val month = if (firstMonth.month - 1 == 0) 12 else firstMonth.month - 1
            val year = if (month == 12) firstMonth.year - 1 else firstMonth.year
            calendarMonths.add(0, CalUtil.get(requireContext()).calendarMonthFor(month, year))
        }
    }

    /**
     * Rebuilds every month for the same month and year in the same order, and points
     * `currentPageMonth` at its rebuilt entry. The adapter is not notified here.
     */
    override fun reloadCalendarData() {
        val entries = mutableListOf<CalendarMonth>()
        entries.addAll(calendarMonths)
        calendarMonths.clear()

        for (month in entries) {
            val newMonth = requireContext().calUtil().calendarMonthFor(month.month, month.year)
            calendarMonths.add(newMonth)
            if (currentPageMonth?.month == newMonth.month && currentPageMonth?.year == newMonth.year) {
                currentPageMonth = newMonth
            }
        }
    }

    /*********************
     *  multi selection  *
     *********************/

    override fun onDaySelectionWillClose() {
        // Rebinds the visible rows so that the closed selection is no longer drawn.
        super.onDaySelectionWillClose()
        notifyVisibleItemsChanged()
    }

    /**
     * Returns an animator that lifts the list by 15 dp; the caller runs it, and the visible rows
     * are rebound in edit mode when it ends.
     */
    override fun enterEditMode(duration: Long): List<Animator> {
        hideHelpText()

        super.enterEditMode(duration)

        val a = ObjectAnimator.ofFloat(list, "translationY",
                                       -1f * viewUtil().dpToPx(15f))
        a.duration = duration
        a.interpolator = AccelerateDecelerateInterpolator()
        a.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.duration = 200
                notifyVisibleItemsChanged()
            }
        })

        return listOf(a)
    }

    /**
     * Returns an animator that moves the list back to its resting offset and rebinds the visible
     * rows when it ends.
     */
    override fun exitEditMode(duration: Long): List<Animator> {
        super.exitEditMode(duration)

        val a = ObjectAnimator.ofFloat(list, "translationY", 0f)
        a.duration = duration
        a.interpolator = AccelerateDecelerateInterpolator()
        a.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                notifyVisibleItemsChanged()
            }
        })
        return listOf(a)
    }

    /********************
     *   ViewHolder     *
     ********************/

    inner class MyRecyclerViewAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Theme colours, drawables and the bold font are resolved once per adapter instance, so a
         * new adapter is needed to pick up theme changes.
         */
        private val mInflater: LayoutInflater =
                LayoutInflater.from(context)
        private var headerClickListener: ItemClickListener? = null
        private var contentClickListener: ItemClickListener? = null
        private var textColorSecondary: Int
        private var textColorPrimary: Int
        private var backgroundColor: Int // statt weekday backgroundColor
        private var backgroundWeekendColor: Int
        private var monthContent: Drawable
        private var monthHeader: Drawable
        private var monthTop: Drawable
        private var monthFooter: Drawable
        private var boldFont: Typeface?

        init {
            // `t` is `ViewUtil`, used here to resolve themed attributes.
            val t = ViewUtil
            textColorSecondary = t.getStyledColor(R.attr.textColorSecondary, context)
            textColorPrimary = t.getStyledColor(R.attr.textColorPrimary, context)
            backgroundColor = t.getStyledColor(R.attr.backgroundMonth, context)
            backgroundWeekendColor = t.getStyledColor(R.attr.backgroundWeekend, context)
            monthContent = t.getStyledDrawable(R.attr.monthContent, context)
            monthHeader = t.getStyledDrawable(R.attr.monthHeader, context)
            monthTop = t.getStyledDrawable(R.attr.monthTop, context)
            monthFooter = t.getStyledDrawable(R.attr.monthFooter, context)
            boldFont = ResourcesCompat.getFont(context, R.font.roboto_bold)

            StaticUtil.get(context).clearCache()

            // The holders of a previous adapter stop refreshing and are forgotten, so
            // `updateAdsState` only drives holders of this adapter.
            headerViewHolders.forEach { it.stopAutoRefresh() }
            headerViewHolders.clear()

            this.headerClickListener = HeaderClickListener(this@MonthFragment)
            this.contentClickListener = ContentClickListener(this@MonthFragment, context)
        }

        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): RecyclerView.ViewHolder {
            // The view type comes from `getItemViewType`, where position 0 of a page is the header
            // and position 7 is the footer.
            if (viewType == MonthColum.HEADER.type) {
                val view =
                        mInflater.inflate(R.layout.month_view_header, parent, false)

                // add status size
                val monthHeaderContainer = view.findViewById<ViewGroup>(R.id.monthHeaderContainer)
                val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                // The top margin matches the status bar height, and `headerHeight` in
                // `updateListSize` counts the same amount.
                params.topMargin = viewUtil().getStatusBarHeight()
                monthHeaderContainer.layoutParams = params


                val title = view.findViewById<TextView>(R.id.monthHeaderName)
                title.typeface = boldFont

                val proBanner = view.findViewById<ComposeView>(R.id.monthHeaderProBannerComposeView)
                proBanner.setContent { MonthFragmentComposable() }

                // The ad view gets a listener that also receives the header view and the pro
                // banner.
                val adView = view.findViewById<MaxAdView>(R.id.headerMaxAdView)
                adView.setListener(HeaderAdListener(this@MonthFragment, view, proBanner, adView))

                val header = view.findViewById<MonthHeaderView>(R.id.monthHeaderView)
                header.setDrawable(monthHeader)
                header.setDrawable2(monthTop)
                header.setDrawableWidth(headerWidth)
                header.setItemWidth(itemsWidth)
                header.paddingItemLeft = paddingWidth
                header.setItemWidth(itemsWidth)

                // Each header holder is tracked as soon as it is created, so ad refresh can follow
                // page changes.
                val viewHolder = ViewHolderHeader(view, title)
                headerViewHolders.add(viewHolder)
                return viewHolder
            } else if (viewType == MonthColum.FOOTER.type) {
                // The footer row returned below is a `MonthFooterView` sized to the header width
                // and the day cells.
                val imageView = SuperImageView(mInflater.context)
                imageView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
                imageView.setDrawable(monthFooter)
                imageView.setDrawableWidth(headerWidth)

                val footer = MonthFooterView(mInflater.context)
                footer.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                footer.setDrawable(monthFooter)
                footer.setDrawableWidth(headerWidth)
                footer.setItemWidth(itemsWidth)
                footer.paddingItemLeft = paddingWidth

                return ViewHolderFooter(footer)

            } else {
                // A week row draws its seven cells with the computed padding and cell width; its
                // height is set in `ViewHolderContent`.
                val view =
                        MonthContentView(mInflater.context)
                view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
                view.setDrawable(monthContent)
                view.setDrawableWidth(headerWidth)
                view.setPaddingLeft(paddingWidth)
                view.setItemWidth(itemsWidth)

                return ViewHolderContent(view)
            }
        }

        /**
         * `row` is -1 for the header and 0 to 5 for week rows; `month` indexes `calendarMonths`.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = (position % numberOfItemsPerPage) - 1
            val month = (position / numberOfItemsPerPage)

            if (holder is ViewHolderHeader) {
                holder.onBind(position)

                val cal = calendarMonths[month]

                // The year is shown only for months outside the current year. The first character
                // is then title-cased.
                val dateString = if (cal.year == getToday().year) {
                    val userDateString = CalUtil.get(requireContext())
                            .formatHeadlineDate(cal)
                    userDateString
                } else {
                    CalUtil.get(requireContext())
                            .formatHeadlineDateWithYear(cal)
                }

                holder.button.text = dateString.replaceFirstChar { it.titlecase() }
            } else if (holder is ViewHolderContent) {
                val cal = calendarMonths[month]

                val week = cal.weeks[row]
                val contentView = holder.itemView as MonthContentView
                // Week rows are recycled, so every field drawn from is reset or reassigned before
                // `setup`.
                contentView.showWeekNumbers = Preferences.get(requireContext()).weekNumbers

                contentView.setWeek(week)
                contentView.setToday(getToday())
                contentView.setSelectedDay(getSelectedDay())

                contentView.entries.clear()
                contentView.rotationMultis.clear()
                contentView.rotationSelectionStartIndex = -1
                contentView.rotationSelectionEndIndex = -1
                contentView.setEditMode(isInEditMode())

                contentView.setViewMode1(ViewMode1.from(preferences().viewMode1)!!)
                contentView.setViewMode2(ViewMode2.from(preferences().viewMode2)!!)

                contentView.holidays.clear()

                contentView.setup()

                var i = 0
                // `i` is the column index (0 to 6) of `day` within the week.
                for (day in week.days) {
                    // Entries found by the database for this day are combined with the events
                    // delivered by the range observer for the same date.
                    val combinedEntries = database.findEventsFor(day, false).toMutableList()

                    // if eventEntries containKey date add entries
                    if (eventEntries.containsKey(day.toDateInt())) {
                        combinedEntries.addAll(eventEntries[day.toDateInt()]!!)
                    }

                    val date = day.toDateInt()

                    if (holidayUtil().hasHoliday(day)) {
                        contentView.holidays.add(date)
                    }

                    contentView.entries[date] = combinedEntries

                    // show rotation borders

                    // is there a rotation - do we have a template selected
                    if (selectedMultiEditDayStart != null && selectedTemplateRotation != null) {

                        // `days` is the rotation length used as the spacing of the markers.
                        val days = selectedTemplateRotation!!.days()

                        // get the days between selectedDate and the date to draw the line (3, 10, 17, 24, ..)
                        val daysDiff = requireContext().calUtil()
                                .dayDistance(selectedMultiEditDayStart!!, day)

                        // Marks every later repetition of the rotation. With a 7-day rotation, 14
                        // days after the start gives count 3; the start day itself (count 1) and
                        // earlier days (count 0 or less) get no marker.
                        if (daysDiff % days == 0) {
                            // add 1 for your first shift "0 + 1 = 1"
                            val count = (daysDiff / days) + 1

                            if (count > 1) {
                                val multi = RotaionMulti()
                                multi.count = count
                                multi.colorAttribute = R.attr.selectionColor


                                val dayDistance = requireContext().calUtil()
                                        .dayDistance(selectedMultiEditDayStart!!.calendarDayByAdding(selectedTemplateRotation!!.days() * -1), day)
                                // A repetition more than `MAX_MULTI_SELECTION_DAYS` away from one
                                // rotation before the start is coloured with the red attribute.
                                if (dayDistance > Constants.MAX_MULTI_SELECTION_DAYS) {
                                    multi.colorAttribute = R.attr.textColorRed
                                }

                                contentView.rotationMultis.put(date, multi)
                            }
                        }
                    }

                    // Records the first and last columns of this week that lie in the selected
                    // range, which is a single day when no end is set. Both stay -1 if no day is
                    // in range.
                    if (selectedMultiEditDayStart != null) {
                        val start = selectedMultiEditDayStart!!
                        val end = selectedMultiEditDayEnd ?: start

                        if (requireContext().calUtil().isInRange(start, end, day)) {
                            if (contentView.rotationSelectionStartIndex == -1) {
                                contentView.rotationSelectionStartIndex = i
                            }
                            contentView.rotationSelectionEndIndex = i
                        }
                    }

                    i++
                }

                // The bottom line is hidden on the last of the six week rows.
                if (row == 5) {
                    contentView.setHideLine(true)
                } else {
                    contentView.setHideLine(false)
                }
            }
        }

        /**
         * Eight items per month; the adapter has no items of its own and reads everything from
         * `calendarMonths`.
         */
        override fun getItemCount() = calendarMonths.size * numberOfItemsPerPage

        /**
         * Example: position 15 gives 15 % 8 = 7, which is a footer, and position 16 is the next
         * month's header.
         */
        override fun getItemViewType(position: Int): Int {
            val t = position % numberOfItemsPerPage
            if (t == 0) {
                return MonthColum.HEADER.type
            } else if (t == (numberOfItemsPerPage - 1)) {
                return MonthColum.FOOTER.type
            }

            return MonthColum.CONTENT.type
        }

        /**
         * Holds the title text and the banner container of a month header; clicks report the
         * holder's adapter position.
         */
        inner class ViewHolderHeader(itemView: View, val button: TextView) : RecyclerView.ViewHolder(itemView) {
            private val bannerContainer: ViewGroup = itemView.findViewById(R.id.monthHeaderBannerContainer)
            private val adView: MaxAdView = itemView.findViewById(R.id.headerMaxAdView)

            init {
                button.setOnClickListener {
                    headerClickListener?.onItemClick(it, adapterPosition)
                }
            }

            /**
             * Shows the banner container only when ads are on and the page's last row is free. The
             * pending one-shot ad update is consumed here.
             */
            fun onBind(position: Int) {
                val bannerVisible = showAd && pageHasSpaceForBanner(position)
                bannerContainer.visibility = if (bannerVisible) View.VISIBLE else View.GONE

                if (updateAdsStateOnHeaderBind) {
                    updateAdsStateOnHeaderBind = false
                    updateAdsState()
                }
            }

            fun stopAutoRefresh() {
                adView.stopAutoRefresh()
            }

            /**
             * Loads and starts refreshing only when this header is on the current page, the banner
             * fits and external ads are allowed.
             */
            fun startAutoRefresh() {
                if (shouldLoadAd()) {
                    adView.loadAd()
                    adView.startAutoRefresh()
                }
            }

            private fun shouldLoadAd() = isCurrentPage(layoutPosition) &&
                                         showAd && pageHasSpaceForBanner(layoutPosition) &&
                                         shouldShowExternalAd()
        }

        inner class ViewHolderFooter(itemView: View) : RecyclerView.ViewHolder(itemView) {

            init {
                // Footer height comes from a dimension resource, not from the computed row height.
                itemView.layoutParams.height = requireContext().resources.getDimension(R.dimen.month_footer_height_full).toInt()
            }
        }

        inner class ViewHolderContent(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            init {
                // Every week row gets the same computed height, so six rows fill the page.
                itemView.layoutParams.height = itemsHeight
                itemView.setOnClickListener(this)
            }

            /**
             * Content clicks report the adapter position, from which the listener can derive month
             * and row.
             */
            override fun onClick(view: View) {
                contentClickListener?.onItemClick(view, adapterPosition)
            }
        }
    }
}
