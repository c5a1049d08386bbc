/*
 * Shows report pages in a ViewPager2 with an effectively unbounded page count, where the middle
 * position shows the report range around centerPageDate and every page away from it shifts that
 * date by the configured day, month and year distance. The inner adapter builds a
 * ReportPageFragment for each position, gives it its date range and this fragment as delegate, and
 * records the middle page's range for scrollToToday. A range-change broadcast swaps in a new
 * adapter and moves the pager back to the middle, or near it for custom ranges. A floating add
 * button follows the top margin reported by the shown page, either animated or set directly, and
 * at most one offset is queued while an animation runs.
 */
package app.zentalin.reports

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
import app.zentalin.BaseFragment
import app.zentalin.Constants
import app.zentalin.R
import app.zentalin.dateByAddingDays
import app.zentalin.dateByAddingMonths
import app.zentalin.dateByAddingYears
import app.zentalin.model.CalendarDay
import app.zentalin.util.CalUtil
import app.zentalin.util.ReportRange
import app.zentalin.util.ReportUtil
import app.zentalin.util.ViewUtil
import app.zentalin.util.findCurrentFragment
import app.zentalin.util.findFragmentAtPosition
import java.util.Date

/**
 * Acts as delegate for its pages: the header buttons move the pager, and scroll callbacks move the
 * add button only when they come from the page currently shown.
 */
class ReportsFragment : BaseFragment(), ReportPageViewDelegate {

    /**
     * Cached add button height; 0 means not yet known, and updateAddButtonPosition fills it on
     * first use.
     */
    private var addButtonHeight: Int = 0
    lateinit var addButton: ImageView
    lateinit var addButtonClick: ImageView
    /**
     * True from the start to the end of the margin animation; while it is set, a new offset goes
     * into rerunOffset instead of starting a second animation.
     */
    var buttonAnimationRunning: Boolean = false

    /**
     * Registered with the activity in onCreateView and unregistered in onDestroyView.
     */
    private var rangeChangeReceiver: BroadcastReceiver? = null

    private var pager: ViewPager2? = null
    public fun getPager(): ViewPager2? {
        return pager
    }

    /**
     * Half of Int.MAX_VALUE (1073741823), so the user can page a long way in both directions; this
     * position always shows centerPageDate's range.
     */
    val centerPagePosition = Int.MAX_VALUE / 2
    /**
     * Adapter positions are read as offsets from this date, so changing it only affects pages
     * after a new adapter is set, as scrollToToday does.
     */
    private var centerPageDate = Date()
    public fun getCenterPageDate(): Date {
        return centerPageDate
    }
    /**
     * Range of the middle page as returned by getReportRangeDates; scrollToToday reads index 0 as
     * start and index 1 as end, and an empty list means no middle page has been created yet.
     */
    var centerPageRange: List<Date> = emptyList()

    /**
     * Offset waiting for the running animation to end; -1 means nothing is waiting.
     */
    var rerunOffset = -1

    // ------------------------------------------------------------------------
    // main
    // ------------------------------------------------------------------------

    inner class ReportsPageAdapter(
        fa: FragmentActivity,
    ) : FragmentStateAdapter(fa) {
        override fun getItemCount() = Int.MAX_VALUE

        override fun createFragment(position: Int): Fragment {

            val fragment = ReportPageFragment()

            ReportUtil.get(requireContext()).reportRangeConfig

            // shift the center date by the range distance for every page away from the center
            val pageOffset = position - centerPagePosition
            var pageDate = centerPageDate
            if (pageOffset != 0) {
                // Index 0, 1 and 2 hold day, month and year steps, each multiplied by pageOffset;
                // with a distance of [7, 0, 0] and position centerPagePosition - 2, pageOffset is
                // -2 and the page date moves 14 days back.
                val distance = ReportUtil.get(requireContext()).reportRangeDayMonthYearDistance
                pageDate = pageDate
                    .dateByAddingDays(distance[0] * pageOffset)
                    .dateByAddingMonths(distance[1] * pageOffset)
                    .dateByAddingYears(distance[2] * pageOffset)
            }

            // activity!! throws if the fragment is no longer attached when a page is created.
            val range = ReportUtil.get(requireContext()).getReportRangeDates(pageDate, activity!!)

            // store the current page range for navigation and date setting
            if (pageOffset == 0) {
                // Only the middle page writes this, so it is refreshed whenever the middle
                // fragment is built again, for example after a new adapter.
                centerPageRange = range
            }
            fragment.setRange(range)
            fragment.setPageDelegate(this@ReportsFragment)

            return fragment
        }

        // ------------------------------------------------------------------------
        // lifecycle
        // ------------------------------------------------------------------------

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
        }
    }

    // ------------------------------------------------------------------------
    // lifecycle
    // ------------------------------------------------------------------------

    override fun onDestroyView() {
        super.onDestroyView()
        rangeChangeReceiver?.let { receiver ->
            activity?.unregisterReceiver(receiver)
        }
    }

    /**
     * Reassigning the same adapter resets the pager, so the current index is read first and
     * restored afterwards without animation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        pager?.let {

            // Cache current page
            val oldPageIndex = it.currentItem

            val adapter = it.adapter
            if (adapter != null) {

                // forces recreation
                it.adapter = adapter

                // Set the cached page
                it.setCurrentItem(oldPageIndex, false)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // when range changes, clear adapter list and load starting on another page
        rangeChangeReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A new adapter drops the pages built with the old range setting; centerPageDate
                // is kept, so the middle page is rebuilt around the same date.
                pager?.adapter = ReportsPageAdapter(activity!!)

                var centerTemp = centerPagePosition

                // For a custom range the pager lands on the page for centerPageDate: one day is
                // added to the end day to form the period length, and whole periods from the
                // custom start are counted with integer division; a period of 7 days and 20 days
                // up to centerPageDate give centerPos 2, so the pager shows centerPagePosition -
                // 2.
                if (reportUtil().reportRangeConfig.typeValue() == ReportRange.CUSTOM) {
                    val settings = reportUtil().reportRangeConfig
                    val startDate = settings.customStartDayValue(requireContext())
                    val endDate = settings.customEndDayValue(requireContext())
                        .calendarDayByAdding(1)

                    val unitDays = CalUtil.get(requireContext()).dayDistance(startDate, endDate)
                    val daysToCurrent = CalUtil.get(requireContext()).dayDistance(startDate, CalendarDay.fromDate(centerPageDate))
                    val centerPos = daysToCurrent / unitDays

                    centerTemp -= centerPos
                }

                pager?.setCurrentItem(centerTemp, false)
            }
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
        activity?.registerReceiver(
            rangeChangeReceiver,
            IntentFilter(Constants.NOTIFICATION_REPORTS_RANGE_CHANGED),
            Context.RECEIVER_NOT_EXPORTED
        )

        // Each new view starts from the current date, so its middle page shows the range
        // containing now.
        centerPageDate = Date()

        // ------------------------------------------------------------------------
        // setup view pager
        // ------------------------------------------------------------------------

        val view = inflater.inflate(R.layout.reports_fragment, container, false)

        pager = view.findViewById(R.id.reports_view_pager) as ViewPager2?
        pager?.adapter = ReportsPageAdapter(activity!!)

        // Keeps one page on each side of the shown page alive.
        pager?.offscreenPageLimit = 1

        // set to center page
        pager?.setCurrentItem(centerPagePosition, false)

        // On selection, the new page's top margin moves the add button; the cast assumes every
        // page found there is a ReportPageFragment.
        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                val currentPage: Fragment? = pager?.let {
                    findFragmentAtPosition(it, parentFragmentManager, position)
                }
                currentPage?.let {
                    updateAddButtonPositionAnimated(currentPage as ReportPageFragment)
                }
            }
        })

        // ------------------------------------------------------------------------
        // floating add button
        // ------------------------------------------------------------------------

        addButton = view.findViewById(R.id.reports_add_button)
        // addButton gets the normal image attribute and addButtonClick the pressed one; only
        // addButtonClick has a click listener, and both receive the same layout params whenever
        // the button moves.
        addButtonClick = view.findViewById(R.id.reports_add_button_click)

        // setup buttons
        ViewUtil.setImageButtonPressed(
            addButton, R.attr.addRound, -1, requireContext()
        )
        ViewUtil.setImageButtonPressed(
            addButtonClick, -1, R.attr.addRoundPressed, requireContext()
        )
        // Opens the report configuration screen with a slide-in transition.
        addButtonClick.setOnClickListener { button: View ->
            startActivity(Intent(view.context, ReportsConfigActivity::class.java))
            getActivity()?.overridePendingTransition(
                R.anim.activity_slide_in_enter,
                R.anim.activity_slide_in_exit
            )
        }

        return view
    }

    fun scrollToToday(animated: Boolean) {

        // not yet initialized
        if (centerPageRange.isEmpty()) return

        // if today is not in range
        val today = Date()
        // If today lies outside the middle page's range, centerPageDate is reset and a new adapter
        // jumps to the middle without animation; otherwise the pager just scrolls back to the
        // middle page, animated as requested.
        if (today.before(centerPageRange[0])
            || today.after(centerPageRange[1])
        ) {
            centerPageDate = Date()

            // reload fragments to scroll to today position
            pager?.adapter = ReportsPageAdapter(activity!!)
            pager?.setCurrentItem(centerPagePosition, false)

        } else {
            pager?.setCurrentItem(centerPagePosition, animated)
        }
    }

    // register or remove the database observers of the pages when the tab visibility changes
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        pager?.let {
            val currentFragment =
                findFragmentAtPosition(it, parentFragmentManager, it.currentItem)
            // Every ReportPageFragment in parentFragmentManager drops or registers its observers,
            // not only the shown one; only the current page, when the tab is shown again, posts
            // its delayed scroll update.
            parentFragmentManager.fragments.filterIsInstance<ReportPageFragment>().forEach {
                if (hidden) {
                    it.removerDatabaseObservers()
                } else {
                    it.registerDatabaseObservers()
                }

                if (it == currentFragment && !hidden) {
                    it.postDidScrollDelayed()
                }
            }
        }
    }


    // ------------------------------------------------------------------------
    // events
    // ------------------------------------------------------------------------

    override fun headlineButtonPressed() {
        scrollToToday(true)
    }

    override fun prevButtonPressed() {
        // Steps one page back with animation; if pager is null the whole call is skipped,
        // including the pager!! argument.
        pager?.setCurrentItem(pager!!.currentItem - 1, true)
    }

    override fun nextButtonPressed() {
        pager?.setCurrentItem(pager!!.currentItem + 1, true)
    }

    /**
     * Scroll events from pages loaded beside the shown one are ignored so they cannot move the
     * button.
     */
    override fun reportPageViewDidScroll(reportPage: ReportPageFragment) {
        val currentPage: ReportPageFragment? = pager?.let {
            findCurrentFragment(it, parentFragmentManager) as? ReportPageFragment
        }

        currentPage?.let {
            if (currentPage == reportPage) {
                updateAddButtonPositionAnimated(reportPage)
            }
        }
    }

    fun updateAddButtonPositionAnimated(reportPage: ReportPageFragment) {
        val topMargin = reportPage.addButtonTopMargin()
        updateAddButtonPosition(topMargin, true)
    }

    // updates the position of the add button for each fragment, which gets loaded
    // for animating only the one scrolled to we have to run a test for the view
    fun updateAddButtonPosition(offset: Int, animated: Boolean) {

        // Kept so the animation listener below can read and clear this fragment's rerunOffset.
        val thisRef = this

        // pager!! requires the view to have been created.
        val pageHeight = pager!!.height

        // floating button
        if (addButtonHeight == 0) {
            addButtonHeight = addButton.height
            // Before the first layout the height is 0, so the button is measured without
            // constraints to get a usable height.
            if (addButtonHeight == 0) {
                addButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                addButtonHeight = addButton.measuredHeight
            }
        }
        // 30% are overlapping he cal view
        val buttonOverlapHeight = (addButtonHeight * 0.3).toInt()

        // original top margin is 0, overlap for measurement
        var newTopMargin: Int = offset + buttonOverlapHeight

        // Before the first call the button is not VISIBLE, so that call places it directly with no
        // animation.
        val isFirstLoad = addButton.visibility != View.VISIBLE

        // ensure visibility
        addButton.visibility = View.VISIBLE

        val params = addButton.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.CENTER_HORIZONTAL

        // in first position?
        if (offset == 0) {

            // center in empty page space (half of the empty area top to bottom) / full screen height)
            newTopMargin = pageHeight / 2 - (addButtonHeight * 0.5).toInt()
        }

        // animate to new margin
        val currentTopMargin = addButton.top
        // Example: a button height of 100 gives an overlap of 30, so offset 400 targets 430, while
        // offset 0 with a pager height of 1200 targets 600 - 50 = 550; with the button's top at
        // 500 and target 430, the diff is 70 and the margin runs from 500 to 430.
        val diffTopMargin = currentTopMargin - newTopMargin

        // leave if already there
        if (params.topMargin == currentTopMargin - diffTopMargin) return

        // Animates only when asked and when the button was already visible; otherwise the margin
        // is set at once below.
        if (animated && !isFirstLoad) {

            // moves the top margin step by step
            val a: Animation = object : Animation() {
                override fun applyTransformation(
                    interpolatedTime: Float,
                    transformation: Transformation
                ) {
                    params.topMargin =
                        currentTopMargin - (diffTopMargin * interpolatedTime).toInt()
                    addButton.layoutParams = params
                    addButtonClick.layoutParams = params
                }
            }
            // Lasts 150 ms; each frame sets the margin and reassigns the params to both views so
            // they move together.
            a.duration = 150L
            a.setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationStart(animation: Animation) {
                    buttonAnimationRunning = true
                }

                override fun onAnimationEnd(animation: Animation) {
                    buttonAnimationRunning = false

                    // run the offset that was postponed while the animation was running
                    if (thisRef.rerunOffset > -1) {
                        // Replays only the offset stored last while the animation ran, then clears
                        // it.
                        updateAddButtonPosition(thisRef.rerunOffset, animated)
                        thisRef.rerunOffset = -1
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

            // only run if no animation is running
            if (buttonAnimationRunning == false) {
                addButton.startAnimation(a)
            } else {
                // A later request during the same animation overwrites any earlier queued offset.
                rerunOffset = offset
            }

        } else {
            // no animation
            params.topMargin = currentTopMargin - diffTopMargin
            // Both views share the params so the clickable view stays on top of the image.
            addButton.layoutParams = params
            addButtonClick.layoutParams = params
        }
    }
}
