/*
 * Shows a drawer list of calendars the user can toggle: a header row, a fixed Zentalin row, then
 * either one row per device calendar or a single permission prompt row. preloadView creates the
 * EventCalendarList and fills the cell list; rebuildList regenerates those cells in place and
 * notifies the adapter whenever calendars, permissions or preferences change. Row taps write
 * either the skip-Zentalin flag or the set of active calendar ids into Preferences and then
 * rebuild. Toggling device calendars needs pro features, otherwise a tap opens the paywall, and a
 * collector on the pro state redraws every row while the view is started.
 */
package app.zentalin

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.db.EventCalendar
import app.zentalin.di.AppModule
import app.zentalin.di.appModuleInstance
import app.zentalin.purchases.paywall.ui.showPaywall
import app.zentalin.purchases.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.util.BaseTableCell
import app.zentalin.util.Preferences
import app.zentalin.util.ViewUtil
import app.zentalin.util.clipLeftCorners
import app.zentalin.util.updateMarginBottom
import app.zentalin.util.updateMarginTop
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class CalendarSlideFragment : Fragment(), EventCalendarListParent {
    /**
     * Assigned only in preloadView, so drawerOpened, rebuildList and the result callbacks throw
     * UninitializedPropertyAccessException if they run before the first preload.
     */
    lateinit var calendarList: EventCalendarList

    /**
     * This same ArrayList is handed to the adapter by submitList, so rebuildList and unloadView
     * edit it in place and then call notifyDataSetChanged.
     */
    private var list: ArrayList<BaseTableCell> = arrayListOf()
    /**
     * Stops repeated preloadView calls from rebuilding; unloadView clears it so the next preload
     * starts over.
     */
    private var didPreload = false
    /**
     * Null until onCreateView, so rebuildList or unloadView called earlier only change the cell
     * list.
     */
    var adapter: CalendarSlideRecyclerAdapter? = null
        private set

    /**
     * Filled by inject from onAttach; it gates the check icons and tap behaviour of device
     * calendar rows.
     */
    lateinit var proFeaturesActive: ProFeaturesActiveUseCase

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.inject(appModuleInstance)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every pro-state emission redraws all rows, because check icons, pro badges and click
        // handlers all depend on it.
        this.viewLifecycleOwner.lifecycleScope.launch {
            this@CalendarSlideFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                this@CalendarSlideFragment.proFeaturesActive.observe().collectLatest {
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Builds the calendar source and the cells once, ahead of the view being shown; later calls do
     * nothing until unloadView.
     */
    fun preloadView(context: Context) {
        if (!didPreload) {
            calendarList = EventCalendarList(this, true, false, context)
            calendarList.reloadCalendars(true)

            rebuildList()

            didPreload = true
        }
    }

    /**
     * Empties the rows and resets the flag so the next preloadView creates a fresh
     * EventCalendarList.
     */
    fun unloadView() {
        list.clear()
        adapter?.notifyDataSetChanged()

        didPreload = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.calendar_slide_fragment, container, false)

        // Tapping the fragment background closes the drawer; the cast fails unless the host
        // activity is a TabbarActivity.
        view.setOnClickListener {
            (this.activity as TabbarActivity).closeDrawer()
        }

        val controlBarHeight = requireContext().resources.getDimension(R.dimen.fragment_header_height).toInt()
        // Places the list under the header and status bar, overlapping by 10dp; e.g. a 168px
        // header, 72px status bar and dpToPx(10) of 30 give a 210px top margin.
        val top = controlBarHeight + this.viewUtil().getStatusBarHeight() - this.viewUtil().dpToPx(10)

        // This local RecyclerView shadows the cell list field of the same name.
        val list = view.findViewById<RecyclerView>(R.id.calendar_slide_list)

        this.adapter = CalendarSlideRecyclerAdapter()

        updateMarginTop(list, top)
        updateMarginBottom(list, this.viewUtil().getNaviBarHeight(requireContext()))
        clipLeftCorners(list, resources.getDimension(R.dimen.corner_radius_card_large))

        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter

        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adds 20dp of space only below the last row, so the final row can scroll clear of
                // the bottom edge.
                if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
                    outRect.bottom = viewUtil().dpToPx(20)
                }
            }
        })

        // Submits the field cell list, not the RecyclerView, which is why this.list is written
        // explicitly.
        this.adapter?.submitList(this.list)

        return view
    }

    /**
     * Re-reads calendars each time the drawer opens; preloadView must have run first.
     */
    fun drawerOpened() {
        this.calendarList.reloadCalendars(false)
    }

    // EventCalendarListParent
    override fun rebuildList() {
        list.clear()

        // Each cell's id is its index, so ids always equal adapter positions. onBindViewHolder
        // depends on the header being at 0 and the Zentalin row at 1.
        list.add(BaseTableCell(list.size, CalendarSlideViewType.HEADER.id))
        list.add(BaseTableCell(list.size, CalendarSlideViewType.CALENDAR.id))

        // With permission there is one CALENDAR cell per calendar, so three calendars give five
        // cells with ids 0 to 4; without permission a single prompt row follows.
        if (this.calendarList.hasPermission()) {
            for (cal in this.calendarList.getCalendars()) {
                list.add(BaseTableCell(list.size, CalendarSlideViewType.CALENDAR.id))
            }
        } else {
            // SETTINGS sends the user to the app settings screen when asking again is impossible,
            // while MORE asks for the permission directly.
            if (this.calendarList.unableToAskForPermission()) {
                list.add(BaseTableCell(list.size, CalendarSlideViewType.SETTINGS.id))
            } else {
                list.add(BaseTableCell(list.size, CalendarSlideViewType.MORE.id))
            }
        }

        this.adapter?.notifyDataSetChanged()
    }

    // helper
    fun viewUtil(): ViewUtil {
        // Both helpers use activity!!, so they throw if the fragment is detached.
        return ViewUtil.get(activity!!)
    }
    fun preferences(): Preferences {
        return Preferences.get(activity!!)
    }

    // results
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs for any request code, including the settings screen opened with 99, and reloads so
        // a permission changed there is picked up.
        this.calendarList.reloadCalendars(false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // After a permission prompt, reload so the rows switch between the prompt and the calendar
        // list.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        this.calendarList.reloadCalendars(false)
    }

    fun inject(appModule: AppModule) {
        // Must run before onViewCreated starts collecting, which onAttach ensures.
        proFeaturesActive = appModule.proVerificationModule.proFeaturesActive
    }

    // adapter
    inner class CalendarSlideRecyclerAdapter: ListAdapter<BaseTableCell, RecyclerView.ViewHolder>(ViewUtil.baseTableDiff()) {
        /**
         * Any view type other than HEADER, MORE or SETTINGS gets the calendar layout, which covers
         * the Zentalin row too.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            if (viewType == CalendarSlideViewType.HEADER.id) {
                val row = inflater.inflate(R.layout.calendar_slide_header, parent, false)
                return HeaderViewHolder(row)
            } else if (viewType == CalendarSlideViewType.MORE.id) {
                val row = inflater.inflate(R.layout.calendar_slide_more, parent, false)
                return MoreViewHolder(row)
            } else if (viewType == CalendarSlideViewType.SETTINGS.id) {
                val row = inflater.inflate(R.layout.calendar_slide_settings, parent, false)
                return SettingsViewHolder(row)
            } else {
                val row = inflater.inflate(R.layout.calendar_slide_calendar, parent, false)
                return CalendarViewHolder(row)
            }
        }

        /**
         * Header holders need no binding and fall through every branch.
         */
        override fun onBindViewHolder(holderGeneral: RecyclerView.ViewHolder, position: Int) {
            if (holderGeneral is CalendarViewHolder) {
                // Row 0 is the header and row 1 is this Zentalin row, so calendar rows start at
                // 2 and map to getCalendars()[position - 2].
                if (position == 1) { // Zentalin
                    var icon = R.drawable.icon_check_on
                    // Check is on unless the user chose to skip Zentalin events. A tap flips
                    // that preference.
                    if (preferences().getCalendarSkipZentalin()) {
                        icon = R.drawable.icon_check_off
                    }

                    val holder = holderGeneral as CalendarViewHolder
                    holder.header.visibility = View.GONE
                    holder.title.text = "Zentalin"
                    holder.pro.visibility = View.GONE

                    // Listeners are set again on each bind because holders are reused between
                    // positions.
                    holderGeneral.itemView.setOnClickListener {
                        preferences().setCalendarSkipZentalin(!preferences().getCalendarSkipZentalin())
                        rebuildList()
                    }

                    // check ImageView
                    ViewUtil.colorImage(holder.check, icon, Color.parseColor(Constants.COLOR_EVENT_DEFAULT), holderGeneral.itemView.context)
                } else {
                    // calendar
                    val cal = calendarList.getCalendars()[position - 2]

                    var icon = R.drawable.icon_check_off
                    // The check shows as on only with pro active and the id saved, so without pro
                    // every device calendar looks unchecked even if ids are stored.
                    if (proFeaturesActive.get() && preferences().getCalendarActiveIds().contains(cal.getId())) {
                        icon = R.drawable.icon_check_on
                    }

                    // An account header is shown only for the first calendar of a run with the
                    // same account name: for calendars A and B of account x and then C of account
                    // y at positions 2 to 4, rows 2 and 4 show headers and row 3 hides it.
                    if (position - 2 > 0 && (calendarList.getCalendars()[position - 3]).getAccountName() == cal.getAccountName()) {
                        (holderGeneral as CalendarViewHolder).header.visibility = View.GONE
                    } else {
                        (holderGeneral as CalendarViewHolder).header.visibility = View.VISIBLE
                    }

                    (holderGeneral as CalendarViewHolder).headerTitle.text = cal.getAccountName().uppercase()
                    holderGeneral.title.text = cal.getName()

                    // Without pro the badge is shown and the tap goes to the paywall instead of
                    // toggling.
                    if (proFeaturesActive.get() == false) {
                        holderGeneral.pro.visibility = View.VISIBLE

                        holderGeneral.itemView.setOnClickListener {
                            showPaywall(requireActivity())
                        }
                    } else {
                        holderGeneral.pro.visibility = View.GONE
                        holderGeneral.itemView.setOnClickListener {
                            val calendarId = cal.getId()
                            // Copies the saved set before changing it, then toggles membership: a
                            // missing id is added, a present id is removed.
                            val ids = preferences().getCalendarActiveIds().toMutableSet()

                            if (ids.contains(calendarId) == false) {
                                ids.add(calendarId)
                            } else {
                                ids.remove(calendarId)
                            }

                            preferences().setCalendarActiveIds(ids)

                            rebuildList()
                        }
                    }

                    // check ImageView
                    ViewUtil.colorImage(holderGeneral.check, icon, cal.getColor(), holderGeneral.itemView.context)
                }
            } else if (holderGeneral is MoreViewHolder) {
                // The outcome arrives in onRequestPermissionsResult, which reloads the calendars.
                holderGeneral.button.setOnClickListener {
                    calendarList.requestPersmission()
                }
            } else if (holderGeneral is SettingsViewHolder) {
                holderGeneral.text.setLineSpacing(0.0f, 1.0f)
                // Shared strings mention iOS, so the platform word is swapped before display.
                holderGeneral.text.text = getString(R.string.permission_warning).replace("iOS", "Android")
                holderGeneral.button.text = getString(R.string.ios_settings).replace("iOS", "Android")
                holderGeneral.button.setOnClickListener {
                    val settingsIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    val uri = Uri.fromParts("package", activity!!.packageName, null)

                    settingsIntent.data = uri
                    // Request code 99 is not checked in onActivityResult; any result triggers a
                    // reload.
                    startActivityForResult(settingsIntent, 99)
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // The view type comes from the cell's stored type, which matches a
            // CalendarSlideViewType id.
            return getItem(position).getType()
        }
    }

    /**
     * These ids are stored as cell types and compared in onCreateViewHolder, so each must be
     * distinct.
     */
    enum class CalendarSlideViewType(val id: Int) {
        HEADER(1),
        CALENDAR(3),
        MORE(4),
        SETTINGS(5)
    }

    class HeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.calendar_slide_header_title)
    }
    /**
     * Serves both the Zentalin row, which hides header and pro badge, and device calendar rows,
     * where header carries the account name.
     */
    class CalendarViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.calendar_slide_calendar_title)
        val check: ImageView = view.findViewById(R.id.calendar_slide_calendar_check)
        val pro: ImageView = view.findViewById(R.id.calendar_slide_calendar_pro)
        val header: View = view.findViewById(R.id.calendar_slide_calendar_header)
        val headerTitle: TextView = view.findViewById(R.id.calendar_slide_calendar_header_title)
    }
    class MoreViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val button: Button = view.findViewById(R.id.calendar_slide_more_button)
    }
    class SettingsViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val button: Button = view.findViewById(R.id.calendar_slide_settings_button)
        val text: TextView = view.findViewById(R.id.calendar_slide_settings_text)
    }
}
