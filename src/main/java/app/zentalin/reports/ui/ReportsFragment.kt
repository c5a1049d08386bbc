/*
 * Shows report pages in a horizontal pager that can be swiped almost endlessly in both directions,
 * with each page covering one report range, plus a floating add button that moves to match the
 * current page. The inner adapter works out each page's date from centerPageDate, moved by the
 * page's distance from centerPagePosition times the configured day, month and year step. Pages are
 * rebuilt by setting a fresh adapter (or the same one again) and jumping back to a known position.
 * This happens after a range-change broadcast, a jump to today or a configuration change. inject
 * must run, as it does in onAttach, before the view or adapter code reads reportUtil or calUtil.
 */
package app.zentalin.reports.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.dateByAddingDays
import app.zentalin.common.extensions.dateByAddingMonths
import app.zentalin.common.extensions.dateByAddingYears
import app.zentalin.common.ui.base.BaseFragment
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.ReportRange
import app.zentalin.common.utils.ReportUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.findCurrentFragment
import app.zentalin.common.utils.findFragmentAtPosition
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import java.util.Date

/**
 * Acts as the ReportPageViewDelegate for every page it creates, so page header buttons and page
 * scrolls are handled here.
 */
class ReportsFragment : BaseFragment(), ReportPageViewDelegate {
    
    /**
     * Registered with the activity in onCreateView and unregistered in onDestroyView, so it
     * receives broadcasts only while the view exists.
     */
    private lateinit var rangeChangeReceiver: BroadcastReceiver
    private lateinit var reportUtil: ReportUtil
    private lateinit var calUtil: CalUtil
    lateinit var addButton: ImageView
    lateinit var addButtonClick: ImageView
    var pager: ViewPager2? = null
        private set
    
    /**
     * Leaves about a billion pages on each side, so position p shows the range p -
     * centerPagePosition steps away from centerPageDate.
     */
    val centerPagePosition = 1073741823 // middle of max_int
    /**
     * Anchor date for the center page; reset to now in onCreateView and when scrollToToday finds
     * today outside the center range.
     */
    var centerPageDate = Date()
        private set
    /**
     * Filled by the adapter when it builds the center page and read by scrollToToday as [start,
     * end]; stays empty until that page is created.
     */
    var centerPageRange: List<Date> = listOf()
    
    private var addButtonHeight = 0
    /**
     * True between the start and end callbacks of the button animation, so overlapping requests
     * are queued instead of started.
     */
    var buttonAnimationRunning = false
    /**
     * Offset waiting to be applied once the running animation ends; -1 means nothing is waiting.
     */
    var rerunOffset: Int = -1
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Dependencies are set here because the adapter and receiver read them as soon as the view
        // is created.
        inject(appModuleInstance)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The receiver exists only once onCreateView has run, and reading it before that would
        // throw UninitializedPropertyAccessException.
        if (::rangeChangeReceiver.isInitialized) {
            activity?.unregisterReceiver(rangeChangeReceiver)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        pager?.let {
            val pos = it.currentItem
            if (it.adapter != null) {
                // Assigning the adapter again makes the pager drop and rebuild its pages for the
                // new configuration, so the position is saved first and restored without
                // animation.
                it.adapter = it.adapter
                it.setCurrentItem(pos, false)
            }
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        
        rangeChangeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                pager?.let {
                    // A new adapter rebuilds every page with the changed range configuration while
                    // keeping centerPageDate.
                    it.adapter = ReportsPageAdapter(activity!!)
                }
                var currentItem = centerPagePosition
                if (reportUtil.reportRangeConfig.typeValue() == ReportRange.CUSTOM) {
                    // Shift the position by the number of custom ranges between the custom start day
                    // and the center page date.
                    val config = reportUtil.reportRangeConfig
                    val customStart = config.customStartDayValue(requireContext())
                    val customEnd = config.customEndDayValue(requireContext())
                    val range = calUtil.dayDistance(customStart, customEnd.calendarDayByAdding(1))
                    
                    // Integer division counts whole custom periods: for a seven-day custom range
                    // (range 7) whose start is 19 days before the center date, startChange is 19 /
                    // 7 = 2, so the pager moves two pages left.
                    val startChange = calUtil.dayDistance(customStart, CalendarDay.fromDate(centerPageDate)) / range
                    currentItem -= startChange
                }
                pager?.setCurrentItem(currentItem, false)
            }
        }
        
        // RECEIVER_NOT_EXPORTED stops other apps from sending this broadcast to the receiver.
        activity?.registerReceiver(rangeChangeReceiver, IntentFilter(Constants.NOTIFICATION_REPORTS_RANGE_CHANGED), Context.RECEIVER_NOT_EXPORTED)
        centerPageDate = Date()
        val view = inflater.inflate(R.layout.reports_fragment, container, false)
        pager = view.findViewById(R.id.reports_view_pager)
        pager?.let {
            it.adapter = ReportsPageAdapter(activity!!)
        }
        // Keeps one page ready on each side of the current page.
        pager?.offscreenPageLimit = 1
        pager?.setCurrentItem(centerPagePosition, false)
        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                pager?.let {
                    // Only ReportPageFragment instances are created by the adapter, which the cast
                    // relies on; the lookup is null when the page is not attached yet.
                    val fragment = it.findFragmentAtPosition(parentFragmentManager, position)
                    fragment?.let {
                        updateAddButtonPositionAnimated(fragment as ReportPageFragment)
                    }
                }
            }
        })
        
        addButton = view.findViewById(R.id.reports_add_button)
        addButtonClick = view.findViewById(R.id.reports_add_button_click)
        // The two views overlap: addButton shows the normal image and addButtonClick shows the
        // pressed image and takes the clicks. Both always get the same layout params, so they move
        // together.
        ViewUtil.setImageButtonPressed(
            addButton,
            R.attr.addRound,
            -1,
            requireContext()
        )
        ViewUtil.setImageButtonPressed(
            addButtonClick,
            -1,
            R.attr.addRoundPressed,
            requireContext()
        )
        addButtonClick.setOnClickListener {
            startActivity(Intent(view.context, ReportsConfigActivity::class.java))
            activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
        }

        return view
    }
    
    fun scrollToToday(animated: Boolean) {
        // Without the center range there is nothing to compare today against, so nothing happens.
        if (centerPageRange.isEmpty()) return
        
        // Ensure the range of today is shown.
        val today = Date()
        // If today lies outside the center page's range, the pages are rebuilt around a fresh
        // anchor. Otherwise scrolling back to the center page is enough.
        if (today.before(centerPageRange[0]) || today.after(centerPageRange[1])) {
            centerPageDate = Date()
            pager?.let {
                it.adapter = ReportsPageAdapter(activity!!)
            }
            pager?.setCurrentItem(centerPagePosition, false)
        } else {
            pager?.setCurrentItem(centerPagePosition, animated)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        pager?.let {
            // When the fragment becomes visible again, only the page currently shown is asked to
            // postDidScrollDelayed; nothing is called when hiding.
            val currentFragment = it.findFragmentAtPosition(parentFragmentManager, it.currentItem)
            val pageFragments = parentFragmentManager
                .fragments
                .filterIsInstance<ReportPageFragment>()
            
            pageFragments.forEach { page ->
                if (page == currentFragment && !hidden) {
                    page.postDidScrollDelayed()
                }
            }
        }
    }
    
    fun updateAddButtonPosition(offset: Int, animated: Boolean) {
        // Requires a laid-out pager; before layout the heights are 0 and the centered margin comes
        // out wrong.
        val parentHeight = pager?.height!!
        addButtonHeight = addButton.height
        // offset: top margin requested by the page. If offset is 0, the button is vertically centered.
        val defaultMargin = (addButtonHeight * 0.3).toInt()
        val adjustedOffset = offset + defaultMargin
        var augmentedFragment = false
        // A hidden button is shown at its target at once rather than animated from a stale
        // position.
        if (addButton.visibility != View.VISIBLE) {
            augmentedFragment = true
        }
        addButton.visibility = View.VISIBLE
        
        val addButtonLayoutParams = addButton.layoutParams as FrameLayout.LayoutParams
        addButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        
        val newMargin = if (offset == 0) parentHeight / 2 - (addButtonHeight * .5).toInt() else adjustedOffset
        
        val currentTop = addButton.top
        // Measured from the button's actual top, so an interrupted animation resumes from where
        // the button really is.
        val distance = currentTop - newMargin
        
        // No change in position: No adjustment needed.
        if (addButtonLayoutParams.topMargin == newMargin) {
            return
        }
        // Animate the button if needed.
        if (animated && !augmentedFragment) {
            // Each frame writes the interpolated margin into the shared params of both views.
            val sizeAnimation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    // interpolatedTime runs from 0 to 1, so topMargin moves from currentTop at the
                    // start to currentTop - distance at the end.
                    addButtonLayoutParams.topMargin = currentTop - (distance * interpolatedTime).toInt()
                    addButton.layoutParams = addButtonLayoutParams
                    addButtonClick.layoutParams = addButtonLayoutParams
                }
            }
            sizeAnimation.duration = 150
            sizeAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    buttonAnimationRunning = true
                }
                
                override fun onAnimationEnd(animation: Animation?) {
                    buttonAnimationRunning = false
                    if (rerunOffset > -1) { // Offset changed during animation, rerun.
                        updateAddButtonPosition(rerunOffset, animated)
                        rerunOffset = -1
                    }
                }
                
                override fun onAnimationRepeat(animation: Animation?) {
                    /* Do nothing. */
                }
            })
            // During a running animation only the latest offset is kept; each new request
            // overwrites rerunOffset.
            if (!buttonAnimationRunning) {
                addButton.startAnimation(sizeAnimation)
            } else {
                rerunOffset = offset
            }
        }
        // Do not animate.
        else {
            // The non-animated path moves both views straight to the target margin.
            addButtonLayoutParams.topMargin = newMargin
            addButton.layoutParams = addButtonLayoutParams
            addButtonClick.layoutParams = addButtonLayoutParams
        }
    }
    
    override fun headlineButtonPressed() {
        // The headline button returns the pager to the page containing today.
        scrollToToday(true)
    }

    override fun prevButtonPressed() {
        pager?.let {
            // Previous and next each move one page with animation; onPageSelected then repositions
            // the add button.
            it.setCurrentItem(it.currentItem - 1, true)
        }
    }

    override fun nextButtonPressed() {
        pager?.let {
            it.setCurrentItem(it.currentItem + 1, true)
        }
    }

    override fun reportPageViewDidScroll(reportPage: ReportPageFragment) {
        // Off-screen pages also report scrolls, but only the page currently shown may move the
        // button.
        val currentPage = pager?.findCurrentFragment(parentFragmentManager) as? ReportPageFragment
        if (currentPage != null && currentPage == reportPage) {
            updateAddButtonPositionAnimated(reportPage)
        }
    }

    fun updateAddButtonPositionAnimated(reportPage: ReportPageFragment) {
        updateAddButtonPosition(reportPage.addButtonTopMargin(), true)
    }

    inner class ReportsPageAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        /**
         * Integer.MAX_VALUE pages give the pager its near-endless range around centerPagePosition.
         */
        override fun getItemCount(): Int = Integer.MAX_VALUE
        
        override fun createFragment(position: Int): Fragment {
            val reportPage = ReportPageFragment()
            val config = reportUtil.reportRangeConfig
            
            // Create a date for the current page.
            val pagePosition = position - centerPagePosition
            
            // The page date is always calculated from the center page date.
            var pageDate = centerPageDate
            
            if (pagePosition != 0) {
                val distance = reportUtil.reportRangeDayMonthYearDistance
                // Each part of the distance is multiplied by the page offset. For example, a
                // distance of [7, 0, 0] gives the page at centerPagePosition - 2 a date 14 days
                // before centerPageDate.
                val days = distance[0]!!.toInt()
                val months = distance[1]!!.toInt()
                val years = distance[2]!!.toInt()
                pageDate = pageDate.dateByAddingDays(pagePosition * days)
                    .dateByAddingMonths(pagePosition * months)
                    .dateByAddingYears(pagePosition * years)
            }
            
            // Calculated date range for the page.
            val rangeDates = reportUtil.getReportRangeDates(pageDate, activity!!)
            if (pagePosition == 0) {
                // Stores the center page's range for scrollToToday.
                centerPageRange = rangeDates
            }
            
            // Assign range dates to page.
            reportPage.range = rangeDates
            // Lets the page send button presses and scroll events back to this fragment.
            reportPage.pageDelegate = this@ReportsFragment
            
            return reportPage
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            // Only calls super and adds no behaviour.
            super.onDetachedFromRecyclerView(recyclerView)
        }
        
    }
    
    /**
     * Takes the report and calendar helpers from the app module; the adapter, receiver and range
     * math all rely on them.
     */
    fun inject(appModule: AppModule) {
        reportUtil = appModule.reportModule.reportUtil
        calUtil = appModule.eventModule.calUtil
    }
    
}
