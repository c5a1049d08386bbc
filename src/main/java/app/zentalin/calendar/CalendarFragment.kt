/*
 * Hosts the calendar tab: it inflates a layout with share, view-options and edit buttons over a
 * child container, puts a MonthFragment into that container and keeps it as the active calendar
 * fragment. Taps on the buttons go to the activity (drawer, edit view) or start the PDF screen
 * with the shown month's range. After layout, and again on each configuration change, the buttons
 * are sized to one day column and placed against the status bar, header and navigation bar. Hiding
 * the tab disables the drawer and showing it enables it again.
 */
package app.zentalin.calendar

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

import app.zentalin.BaseFragment
import app.zentalin.MonthFragment
import app.zentalin.R
import app.zentalin.TabbarActivity
import app.zentalin.dp
import app.zentalin.pdf.CreatePdfActivity
import app.zentalin.util.CalUtil
import app.zentalin.util.ViewUtil
import app.zentalin.util.updateMarginBottom
import app.zentalin.util.viewUtil

class CalendarFragment: BaseFragment() {
    private var helpText: TextView? = null

    /**
     * Set only in onCreateView; the other methods forward to it with null-safe calls, so they do
     * nothing before it is set.
     */
    var activeFragment: BaseCalendarFragment? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.calendar_fragment, container, false)

        val shareButton = root.findViewById<ImageButton>(R.id.calendar_button_share)
        val viewOptionsButton = root.findViewById<ImageButton>(R.id.calendar_button_view_options)
        val buttonsHolderBackground = root.findViewById<FrameLayout>(R.id.calendar_buttons_background)

        viewOptionsButton.setOnClickListener {
            // A parent faded to alpha 0 makes the tap do nothing, so buttons that are faded out
            // ignore taps.
            if ((viewOptionsButton.parent as View?)?.alpha != 0f)
                (activity as TabbarActivity).openDrawer()
        }

        shareButton.setOnClickListener {
            if ((shareButton.parent as View?)?.alpha != 0f) {
                val intent = Intent(context, CreatePdfActivity::class.java)
                val shareContext = activeFragment?.activeReferenceDay()
                // Without a reference day the activity starts with no range extras.
                if (shareContext != null) {
                    val month = CalUtil.get(requireContext()).calendarMonthFor(shareContext.month, shareContext.year)
                    val start = month.calendarDayForDay(1)
                    // The range runs from day 1 to the month's last day, so a 30-day month gives
                    // days 1 and 30, both sent as date ints.
                    val end = month.calendarDayForDay(month.getNumberOfDaysInMonth())
                    intent.putExtra("rangeStart", start.toDateInt())
                    intent.putExtra("rangeEnd", end.toDateInt())
                }
                startSlideActivity(intent)
            }
        }

        helpText = root.findViewById(R.id.calendar_help_text)

        val editButton = root.findViewById<ImageButton>(R.id.calendar_button_edit)
        ViewUtil.setImageButtonPressed(editButton, R.attr.editRoundBig, R.attr.editRoundBigPressed, requireContext())

        // Only a fragment that is a BaseMultiEditFragment opens the edit view; for any other, the
        // tap has no effect.
        editButton.setOnClickListener {
            (activeFragment as? BaseMultiEditFragment)?.let {
                (activity as TabbarActivity).showEditView(editButton, buttonsHolderBackground, it)
            }
        }

        // Measured sizes are zero until the first layout pass, so positioning waits for it.
        waitForLayout(root) {
            updateButtonPosition()
        }

        // initialize month calendar
        val frag = MonthFragment()
        childFragmentManager.beginTransaction().replace(R.id.calendar_container, frag).commit()
        // commit() only schedules the transaction, so the child may not be attached yet when this
        // reference is stored.
        this.activeFragment = frag

        (activity as TabbarActivity).enableDrawer()

        return root
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view?.let {
            waitForLayout(it) {
                updateButtonPosition()
            }
        }
    }

    private fun updateButtonPosition() {
        // The deferred callback can run after the view is gone.
        if (view == null) return

        val shareButton = requireView().findViewById<ImageButton>(R.id.calendar_button_share)
        val viewOptionsButton = requireView().findViewById<ImageButton>(R.id.calendar_button_view_options)
        val buttonsHolderBackground = requireView().findViewById<FrameLayout>(R.id.calendar_buttons_background)
        val editButton = requireView().findViewById<ImageButton>(R.id.calendar_button_edit)

        // One day column: width minus 9dp on each side, split into 7 and rounded up; at 1080 px
        // and density 3 that is (1080 - 54) / 7 = 146.57, so 147.
        val sf = Math.ceil(((requireView().measuredWidth - (9 * requireView().context.resources.displayMetrics.density).toInt() * 2) / 7.0)).toInt() // 7 = days

        viewOptionsButton.layoutParams.width = sf
        shareButton.layoutParams.width = sf
        // The background spans both side buttons.
        buttonsHolderBackground.layoutParams.width = 2 * sf

        val hButton = 44.dp
        // Centers the 44dp buttons in the header below the status bar: status bar height plus half
        // the header, minus half a button.
        val margin = ViewUtil.get(requireView().context).statusBarHeight + requireView().context.resources.getDimension(R.dimen.fragment_header_height).toInt() / 2 - hButton / 2
        (buttonsHolderBackground.layoutParams as FrameLayout.LayoutParams).topMargin = margin
        buttonsHolderBackground.setBackgroundColor(Color.TRANSPARENT)

        val navigationBarHeight = requireView().context.viewUtil().getNaviBarHeight(requireContext())
        val marginBottom = requireContext().resources.getDimension(R.dimen.month_padding_bottom).toInt()
        val occupiedHeight = requireContext().resources.getDimension(R.dimen.fragment_header_height).toInt() + requireContext().viewUtil().statusBarHeight + requireView().context.resources.getDimension(R.dimen.month_header_height_card).toInt()
        // One week row: the height left after header, status bar, month header, bottom padding and
        // navigation bar, split into 6 and rounded up; 2000 - 600 - 40 - 120 = 1240 gives 207.
        val cellHeight = Math.ceil(((requireView().height - occupiedHeight - marginBottom - navigationBarHeight) / 6.0)).toInt() // 6 = weeks
        // Keeps the edit button above the navigation bar.
        editButton.updateMarginBottom(marginBottom + navigationBarHeight)
        (editButton.layoutParams as FrameLayout.LayoutParams).height = cellHeight
        // Shown only after it has been sized.
        editButton.visibility = View.VISIBLE

        helpText?.let {
            // The help text sits 20dp above the edit button's bottom edge.
            it.updateMarginBottom(marginBottom + navigationBarHeight + viewUtil().dpToPx(20))
        }
    }

    fun scrollToToday(animated: Boolean) {
        activeFragment?.scrollToToday(animated)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        activeFragment?.tabHiddenChanged(hidden)
        // Tab switches reach the active fragment first, then toggle the drawer.
        if (hidden)
            (activity as TabbarActivity).disableDrawer()
        else
            (activity as TabbarActivity).enableDrawer()
    }

    fun showHelpText() {
        // Nothing happens before the view exists or without an active fragment.
        helpText?.let {
            activeFragment?.showHelpText(it)
        }
    }
}
