/*
 * Hosts the calendar tab. It places a MonthFragment as its child and passes scrolling, tab
 * visibility and help text requests to that child. Once the view is laid out, the share,
 * view-options and edit buttons are sized from the measured width and height, and this runs again
 * after configuration changes. The share button opens the PDF screen, limited to the active month
 * when the child reports a reference day. The edit button opens the edit view only for multi-edit
 * children.
 */
package app.zentalin.calendar.ui

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import app.zentalin.R
import app.zentalin.common.extensions.dp
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.ui.base.BaseFragment
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.updateMarginBottom
import app.zentalin.common.utils.viewUtil
import app.zentalin.pdf.CreatePdfActivity

import kotlin.math.ceil

class CalendarFragment : BaseFragment() {

    /**
     * Points to the MonthFragment created in onCreateView; every call passed on to the child goes
     * through this field.
     */
    var activeFragment: BaseCalendarFragment? = null
        private set
    private var helpText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.calendar_fragment, container, false)
        val exportButton = view.findViewById<ImageButton>(R.id.calendar_button_share)
        val viewOptionsButton = view.findViewById<ImageButton>(R.id.calendar_button_view_options)
        val buttonBackground = view.findViewById<FrameLayout>(R.id.calendar_buttons_background)
        viewOptionsButton.setOnClickListener {
            // Clicks are ignored while the button's parent is fully transparent, so faded-out
            // buttons do nothing; a null parent lets the click through.
            val visible = viewOptionsButton.parent as View?
            if (visible?.alpha != 0.0f) {
                (activity as TabbarActivity).openDrawer()
            }
        }
        exportButton.setOnClickListener {
            val parent = exportButton.parent as View?
            if (parent?.alpha != 0.0f) {
                val intent = Intent(context, CreatePdfActivity::class.java)
                val activeFragment = this.activeFragment
                val activeReferenceDay = activeFragment?.activeReferenceDay()

                // With a reference day, the export covers day 1 through numberOfDaysInMonth of
                // that month, for example 1 to 30 for a 30-day month. Without one, no range extras
                // are sent.
                if (activeReferenceDay != null) {
                    //Export only the active month
                    val calUtil = CalUtil.get(requireContext())
                    val activeReferenceMonth = calUtil.calendarMonthFor(activeReferenceDay.month, activeReferenceDay.year)
                    val startDay = activeReferenceMonth.calendarDayForDay(1)
                    val endDay = activeReferenceMonth.calendarDayForDay(activeReferenceMonth.numberOfDaysInMonth)

                    intent.putExtra("rangeStart", startDay.toDateInt())
                    intent.putExtra("rangeEnd", endDay.toDateInt())
                }

                startSlideActivity(intent)
            }
        }
        helpText = view.findViewById(R.id.calendar_help_text)
        val editButton = view.findViewById<ImageButton>(R.id.calendar_button_edit)
        ViewUtil.setImageButtonPressed(editButton, R.attr.editRoundBig, R.attr.editRoundBigPressed, requireContext())
        editButton.setOnClickListener {
            val fragment = this.activeFragment
            // Only a child that supports multi-edit opens the edit view; any other child ignores
            // the tap.
            if (fragment is BaseMultiEditFragment) {
                (activity as TabbarActivity).showEditView(editButton, buttonBackground, fragment)
            }
        }

        // The button sizes depend on the measured width and height, so they are computed only
        // after layout.
        waitForLayout(view) {
            updateButtonPosition()
        }

        val child = MonthFragment()
        childFragmentManager.beginTransaction().replace(R.id.calendar_container, child).commit()
        activeFragment = child
        (activity as TabbarActivity).enableDrawer()
        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change alters the view size, so the buttons are measured again after the
        // new layout.
        view?.let { waitForLayout(it) { updateButtonPosition() } }
    }

    private fun updateButtonPosition() {
        if (view != null) {
            val exportButton = requireView().findViewById<ImageButton>(R.id.calendar_button_share)
            val viewOptionsButton = requireView().findViewById<ImageButton>(R.id.calendar_button_view_options)
            val buttonBackground = requireView().findViewById<FrameLayout>(R.id.calendar_buttons_background)
            val editButton = requireView().findViewById<ImageButton>(R.id.calendar_button_edit)
            val side = requireView().measuredWidth
            val months = requireView().context.resources
            val buttonPadding = (9 * months.displayMetrics.density).toInt()
            val firstRowHeight = side - 2 * buttonPadding
            // Each button is one seventh of the width minus 9dp on each side, rounded up. For
            // example, 1080px at density 3 gives (1080 - 54) / 7 = 146.57, so 147px.
            val size = ceil(firstRowHeight / 7.0).toInt()
            val eightyEightPussels = 44.dp
            val toolbarHeight = ViewUtil.get(requireView().context).statusBarHeight
            val positionDiff = requireView().context.resources.getDimension(R.dimen.fragment_header_height).toInt() / 2
            // Centres a 44dp-tall row within the header: half the header height minus 22dp,
            // shifted down by the status bar height.
            val topMonth = positionDiff - eightyEightPussels / 2 + toolbarHeight
            viewOptionsButton.layoutParams.width = size
            exportButton.layoutParams.width = size
            buttonBackground.layoutParams.width = size * 2
            (buttonBackground.layoutParams as FrameLayout.LayoutParams).topMargin = topMonth
            buttonBackground.setBackgroundColor(Color.TRANSPARENT)
            val navBarHeight = requireView().context.viewUtil().getNaviBarHeight(requireContext())
            val paddingBottom = requireContext().resources.getDimension(R.dimen.month_padding_bottom).toInt()
            val toolbarPositionDiff = requireContext().resources.getDimension(R.dimen.fragment_header_height).toInt()
            val toolbarTotalHeight = toolbarPositionDiff + requireContext().viewUtil().statusBarHeight
            val areaForMonthRows =
                requireView().context.resources
                    .getDimension(R.dimen.month_header_height_card).toInt() + toolbarTotalHeight
            // Height left for the month rows after the month card header, the fragment header, the
            // status bar, the bottom padding and the navigation bar.
            val availableHeight = requireView().height - areaForMonthRows - paddingBottom - navBarHeight
            // One row is a sixth of that height, rounded up, for example (2000 - 400 - 30 - 130) /
            // 6 = 240px, and becomes the edit button's height.
            val H = ceil(availableHeight / 6.0).toInt()
            val baseBottomMargin = paddingBottom + navBarHeight
            editButton.updateMarginBottom(baseBottomMargin)
            (editButton.layoutParams as FrameLayout.LayoutParams).height = H
            editButton.visibility = View.VISIBLE
            // Keeps the help text 20dp above the edit button's bottom margin.
            helpText?.updateMarginBottom(baseBottomMargin + viewUtil().dpToPx(20))
        }
    }

    fun scrollToToday(animated: Boolean) {
        val fragment = this.activeFragment
        fragment?.scrollToToday(animated)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Tells the child about the visibility change and allows the drawer only while this tab is
        // shown.
        activeFragment?.tabHiddenChanged(hidden)
        if (hidden) {
            (activity as TabbarActivity).disableDrawer()
        } else {
            (activity as TabbarActivity).enableDrawer()
        }
    }

    fun showHelpText() {
        val text = helpText
        // Does nothing until onCreateView has found the help text view; the animation itself runs
        // in the active child.
        if (text != null) {
            val activeFragment = this.activeFragment
            activeFragment?.showHelpText(text)
        }
    }
}
