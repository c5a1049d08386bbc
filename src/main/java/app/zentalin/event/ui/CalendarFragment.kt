/*
 * Hosts the calendar screen: it inflates the header buttons, embeds a MonthFragment as the active
 * child, and relays tab visibility, scroll-to-today and help-text requests to that child. The
 * search button appears only when the search service is available; otherwise the button container
 * is reshaped around the drawer button alone. Button margins and the edit button height depend on
 * the measured view height, so they are computed after layout and again on each configuration
 * change.
 */
package app.zentalin.event.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import app.zentalin.R
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.ui.base.BaseFragment
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.updateMarginBottom
import app.zentalin.common.utils.viewUtil
import app.zentalin.main.di.appModuleInstance
import app.zentalin.search.ui.CalendarSearchFragment

class CalendarFragment : BaseFragment() {

    private var helpText: TextView? = null
    /**
     * Set to the MonthFragment installed in onCreateView; other classes can read it, but only this
     * class assigns it.
     */
    var activeFragment: BaseCalendarFragment? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.calendar_fragment, container, false)

        val drawerButton = view.findViewById<ImageButton>(R.id.calendar_button_calendar_menu)
        val buttonsBackground = view.findViewById<FrameLayout>(R.id.calendar_buttons_background)

        drawerButton.setOnClickListener {
            // A fully transparent button container counts as hidden, so taps are ignored while it
            // is faded out.
            if (buttonsBackground.alpha == 0f) return@setOnClickListener

            (activity as TabbarActivity).openDrawer()
        }

        val searchButton = view.findViewById<ImageButton>(R.id.calendar_button_search)
        if (appModuleInstance.searchModule.zentalinSearchService.isAvailable()) {
            searchButton.setOnClickListener {
                if (buttonsBackground.alpha == 0f) return@setOnClickListener

                val fragmentManager = requireActivity().supportFragmentManager
                CalendarSearchFragment.showIn(fragmentManager)
            }
        } else {
            // Without search, the container shrinks to a single circular button, and the drawer
            // button is centred in it with no right margin.
            searchButton.visibility = View.GONE

            buttonsBackground.setBackgroundResource(R.drawable.elevated_circle_button_container)
            buttonsBackground.layoutParams.width = resources.getDimensionPixelSize(R.dimen.icon_button_container_size)
            
            val drawerLayoutParams = drawerButton.layoutParams as FrameLayout.LayoutParams
            drawerLayoutParams.width = resources.getDimensionPixelSize(R.dimen.pill_button_height)
            drawerLayoutParams.gravity = Gravity.CENTER
            drawerLayoutParams.rightMargin = 0
        }

        helpText = view.findViewById(R.id.calendar_help_text)

        val buttonEdit = view.findViewById<ImageButton>(R.id.calendar_button_edit)
        ViewUtil.setImageButtonPressed(buttonEdit, R.attr.editRoundBig, R.attr.editRoundBigPressed, requireContext())
        buttonEdit.setOnClickListener {
            val child = activeFragment
            // Edit mode opens only for children that support multi-edit and are not already
            // editing.
            if (child is BaseMultiEditFragment && child.isInEditMode == false) {
                (activity as TabbarActivity).showEditView(buttonEdit, buttonsBackground, child)
            }
        }

        // These positions depend on the view's measured height, which is known only once layout
        // has happened.
        view.waitForLayout {
            updateButtonPosition()
        }

        val newFragment = MonthFragment()
        childFragmentManager.beginTransaction().replace(R.id.calendar_container, newFragment).commit()
        activeFragment = newFragment

        (activity as TabbarActivity).enableDrawer()

        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (view == null) return
        requireView().waitForLayout {
            updateButtonPosition()
        }
    }

    private fun updateButtonPosition() {
        if (view == null) return

        // set drawer button top margin
        val buttonsBackground = requireView().findViewById<FrameLayout>(R.id.calendar_buttons_background)
        val edit = requireView().findViewById<ImageButton>(R.id.calendar_button_edit)

        val buttonContainerHeight = requireView().context.resources.getDimension(R.dimen.pill_button_container_height).toInt()
        val statusBarHeight = ViewUtil.get(requireView().context).getStatusBarHeight()
        // Centres the buttons vertically within the header, below the status bar. For example, a
        // 112px header, 80px container and 48px status bar give 56 - 40 + 48 = 64px.
        val marginTop = requireView().context.resources.getDimension(R.dimen.fragment_header_height).toInt() / 2 - buttonContainerHeight / 2 + statusBarHeight

        (buttonsBackground.layoutParams as FrameLayout.LayoutParams).topMargin = marginTop

        // set view and edit button bottom margin and height
        val naviBarHeight = requireView().context.viewUtil().getNaviBarHeight(requireContext())

        val bottomMargin = requireContext().resources.getDimension(R.dimen.month_padding_bottom).toInt()
        val headerHeight = requireContext().resources.getDimension(R.dimen.fragment_header_height).toInt()
        val headerFullHeight = headerHeight+requireContext().viewUtil().getStatusBarHeight()+requireView().context.resources.getDimension(R.dimen.month_header_height_card).toInt()
        // This is the space left for the month grid after removing the header (with its status bar
        // and card header), the bottom padding and the navigation bar.
        val calendarHeight = requireView().height - headerFullHeight - bottomMargin - naviBarHeight

        // The grid is treated as six rows and the height is rounded up, so a 601px grid gives
        // 101px cells and the edit button matches a full row.
        val cellHeight = Math.ceil(calendarHeight / 6.0).toInt()

        edit.updateMarginBottom(naviBarHeight+bottomMargin)
        (edit.layoutParams as FrameLayout.LayoutParams).height = cellHeight
        edit.visibility = View.VISIBLE

        // The help text sits 20dp above the same bottom inset used for the edit button.
        helpText?.updateMarginBottom(naviBarHeight+bottomMargin+viewUtil().dpToPx(20))
    }

    fun scrollToToday(animated: Boolean) {
        activeFragment?.scrollToToday(animated)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // The child learns about tab visibility first. Then the drawer is disabled while the
        // calendar tab is hidden and enabled again when it shows.
        activeFragment?.tabHiddenChanged(hidden)

        if (hidden) {
            (activity as TabbarActivity).disableDrawer()
        } else {
            (activity as TabbarActivity).enableDrawer()
        }
    }

    fun showHelpText() {
        // Does nothing until onCreateView has found the help text view and installed the child
        // fragment.
        val helpText = this.helpText ?: return
        val activeFragment = this.activeFragment ?: return
        activeFragment.showHelpText(helpText)
    }
}
