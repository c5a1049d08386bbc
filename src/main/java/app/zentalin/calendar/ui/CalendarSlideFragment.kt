/*
 * Shows a drawer panel for choosing which calendars feed the app: a header, a fixed Zentalin row,
 * then either the device calendars or a single permission row. preloadView builds an
 * EventCalendarList with this fragment as its parent and fills list through rebuildList.
 * onCreateView hands that same list to CalendarSlideRecyclerAdapter, which picks a layout for each
 * row type and binds rows from preferences and calendarList. Clicks write choices to Preferences
 * and call rebuildList to redraw. Toggling device calendars needs pro features, otherwise a
 * paywall opens, and pro status changes redraw every row while the view is started.
 */
package app.zentalin.calendar.ui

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
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import app.zentalin.R
import app.zentalin.calendar.domain.AndroidCalendarRepository
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.clipLeftCorners
import app.zentalin.common.utils.updateMarginBottom
import app.zentalin.common.utils.updateMarginTop
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.purchase.paywall.ui.showPaywall
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class CalendarSlideFragment : Fragment(), EventCalendarListParent {

  /**
   * Row models shared with the adapter. rebuildList and unloadView change this instance in place
   * and then call notifyDataSetChanged, because the adapter holds this same list.
   */
  private val list: MutableList<BaseTableCell> = ArrayList()
  /**
   * Stays null until onCreateView runs, so redraws requested before then are skipped by the safe
   * calls.
   */
  var adapter: CalendarSlideRecyclerAdapter? = null
    private set

  private lateinit var proFeaturesActive: ProFeaturesActiveUseCase
  private lateinit var androidCalendarRepository: AndroidCalendarRepository
  private lateinit var prefs: Preferences

  /**
   * Guards preloadView so the calendar list is built only once until unloadView resets it.
   */
  private var didPreload = false
  /**
   * Set only by preloadView. rebuildList, drawerOpened and the result callbacks read it, so
   * preloadView must run first or Kotlin throws for the uninitialized property.
   */
  lateinit var calendarList: EventCalendarList

  /**
   * Dependencies are injected at construction, so the lateinit services are set before any
   * lifecycle callback or preloadView.
   */
  init {
    inject(appModuleInstance)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Collection runs only while the view is at least started and restarts after each restart. A
    // pro status change then redraws the badges and check icons without the collector outliving
    // the view.
    viewLifecycleOwner.lifecycleScope.launch {
      repeatOnLifecycle(Lifecycle.State.STARTED) {
        proFeaturesActive.observe().collectLatest {
          adapter?.notifyDataSetChanged()
        }
      }
    }
  }

  fun preloadView(context: Context) {
    if (didPreload.not()) {
      calendarList = EventCalendarList(this, androidCalendarRepository, true, false, context)
      calendarList.reloadCalendars(true)
      rebuildList()
      didPreload = true
    }
  }

  /**
   * Empties the rows and clears didPreload, so the next preloadView creates a new
   * EventCalendarList and rebuilds.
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

    // A tap on the panel background, outside any row, closes the drawer. The cast throws if the
    // host activity is not a TabbarActivity.
    view.setOnClickListener {
      (activity as TabbarActivity).closeDrawer()
    }

    // The list starts below the header and status bar, overlapping them by 10 dp. With a 168 px
    // header, a 72 px status bar and 10 dp at 30 px, the top margin is 210 px.
    val topInset = (requireContext().resources.getDimension(R.dimen.fragment_header_height).toInt() + viewUtil().getStatusBarHeight()-viewUtil().dpToPx(10))
    val recyclerView = view.findViewById<RecyclerView>(R.id.calendar_slide_list)
    adapter = CalendarSlideRecyclerAdapter()
    recyclerView.updateMarginTop(topInset)
    // The bottom margin keeps the last rows above the navigation bar.
    recyclerView.updateMarginBottom(viewUtil().getNaviBarHeight(requireContext()))
    recyclerView.clipLeftCorners(resources.getDimension(R.dimen.corner_radius_card_large))
    recyclerView.layoutManager = LinearLayoutManager(view.context)
    recyclerView.adapter = adapter
    recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
      override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
      ) {
        // Only the last row gets 20 dp of bottom space, so the list ends with padding under its
        // final row.
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
          outRect.bottom = viewUtil().dpToPx(20)
        }
      }
    })
    adapter?.submitList(list)

    return view
  }

  /**
   * Reloads calendars with refresh set to false each time the drawer opens, which needs
   * calendarList set by preloadView.
   */
  fun drawerOpened() {
    calendarList.reloadCalendars(refresh = false)
  }

  /**
   * Rebuilds every row from scratch. With permission and three device calendars this gives five
   * rows: the header, the Zentalin row, then calendars at positions 2 to 4.
   */
  override fun rebuildList() {

    list.clear()

    // Each cell's first value is its position. The header and Zentalin rows are always present.
    list.add(BaseTableCell(list.size, CalendarSlideViewType.HEADER.id))

    list.add(BaseTableCell(list.size, CalendarSlideViewType.CALENDAR.id))

    // Without permission, one row follows the Zentalin row. It links to app settings if the
    // permission can no longer be requested, or asks for it otherwise.
    if (calendarList.hasPermission()) {
      // Only the count matters here; the adapter reads each calendar again by its position when
      // binding.
      for (calendar in calendarList.getCalendars()) {
        list.add(BaseTableCell(list.size, CalendarSlideViewType.CALENDAR.id))
      }
    } else {
      if (calendarList.unableToAskForPermission()) {
        list.add(BaseTableCell(list.size, CalendarSlideViewType.SETTINGS.id))
      } else {
        list.add(BaseTableCell(list.size, CalendarSlideViewType.MORE.id))
      }
    }

    // Full redraw, because the same list instance was changed in place.
    adapter?.notifyDataSetChanged()
  }


  //region View

  fun viewUtil(): ViewUtil {
    // Needs the fragment attached to an activity; activity!! throws otherwise.
    return ViewUtil.get(activity!!)
  }

  //endregion

  //region ActivityResult


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Reloads for any request code and result, which covers the return from the settings screen
    // opened by the SETTINGS row.
    calendarList.reloadCalendars(refresh = false)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Reloads after any permission dialog, such as the one started from the MORE row, so the rows
    // follow the new permission state.
    calendarList.reloadCalendars(refresh = false)
  }


  //endregion

  fun inject(appModule: AppModule) {
    proFeaturesActive = appModule.proVerificationModule.proFeaturesActive
    androidCalendarRepository = appModule.calendarModule.androidCalendarRepository
    prefs = appModule.preferences
  }


  //region RecyclerViewAdapter

  enum class CalendarSlideViewType(id: Int) {
    HEADER(1),
    CALENDAR(3),
    MORE(4),
    SETTINGS(5);

    /**
     * This id is stored as each cell's type and returned by getItemViewType; onCreateViewHolder
     * compares against it to choose a layout.
     */
    val id: Int = id
  }

  /**
   * Inner, so binding can read prefs, calendarList and proFeaturesActive and can call rebuildList.
   */
  inner class CalendarSlideRecyclerAdapter :
    ListAdapter<BaseTableCell, ViewHolder>(ViewUtil.baseTableDiff()) {

    /**
     * Any view type other than HEADER, MORE or SETTINGS gets the calendar layout, including the
     * Zentalin row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      val inflater = LayoutInflater.from(parent.context)

      if (viewType == CalendarSlideViewType.HEADER.id) {
        val view = inflater.inflate(R.layout.calendar_slide_header, parent, false)
        return HeaderViewHolder(view)
      }

      if (viewType == CalendarSlideViewType.MORE.id) {
        val view =
          inflater.inflate(R.layout.calendar_slide_more, parent, false)
        return MoreViewHolder(view)
      }

      if (viewType == CalendarSlideViewType.SETTINGS.id) {
        val view =
          inflater.inflate(R.layout.calendar_slide_settings, parent, false)
        return SettingsViewHolder(view)
      }

      val view =
        inflater.inflate(R.layout.calendar_slide_calendar, parent, false)
      return CalendarViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
      return getItem(position).type
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

      if (holder is HeaderViewHolder) {
        // The header layout has nothing to bind.
        return
      }

      if (holder is CalendarViewHolder) {
        // Position 1 is the Zentalin row, which uses the CALENDAR layout but is bound from
        // preferences, not from the calendar list.
        if (position == 1) {

          val calendarActiveId = R.drawable.icon_check_on

          // The Zentalin row is checked unless the skip preference is set, and its check uses the
          // default event color.
          val checkIconId: Int = if (prefs.getCalendarSkipZentalin()) {
            R.drawable.icon_check_off
          } else {
            calendarActiveId
          }

          holder.header.visibility = View.GONE

          holder.title.text = "Zentalin"
          holder.pro.visibility = View.GONE
          holder.itemView.setOnClickListener {
            // Flips the skip preference and rebuilds so the check icon redraws.
            prefs.setCalendarSkipZentalin(!prefs.getCalendarSkipZentalin())
            rebuildList()
          }

          ViewUtil.colorImage(holder.check, checkIconId, Color.parseColor(Constants.COLOR_EVENT_DEFAULT), holder.itemView.context)

        } else {

          // Rows 0 and 1 are the header and the Zentalin row, so device calendars start at
          // position 2. Position 4 reads getCalendars()[2] and compares it with [1].
          val calendar = calendarList.getCalendars()[position - 2]
          // Unchecked by default: without pro features every device calendar shows unchecked,
          // whatever ids are stored as active.
          var checkIconId = R.drawable.icon_check_off

          if (proFeaturesActive.get()) {
            val calendarActive = calendar.id in prefs.getCalendarActiveIds()

            if (calendarActive) {
              checkIconId = R.drawable.icon_check_on
            }
          }

          // Position 2 is the first device calendar and has no predecessor, so its account header
          // always shows.
          val previousCalendar: EventCalendar? = if (position-2 > 0) {
             calendarList.getCalendars()[position-3]
          } else {
            null
          }

          // Calendars of the same account that follow each other share one header. If positions 2
          // and 3 match in account name and type, position 2 shows the header and position 3 hides
          // it.
          if (previousCalendar != null && previousCalendar.accountName == calendar.accountName && previousCalendar.accountType == calendar.accountType) {
            holder.header.visibility = View.GONE
          } else {
            holder.header.visibility = View.VISIBLE
          }

          holder.headerTitle.text = calendar.accountName.uppercase();

          holder.title.text = calendar.name

          if (!proFeaturesActive.get()) {

            holder.pro.visibility = View.VISIBLE

            // Without pro features the row shows the pro badge, and a tap opens the paywall
            // instead of toggling.
            holder.itemView.setOnClickListener{
              showPaywall(requireActivity())
            }
          } else {

            holder.pro.visibility = View.GONE

            // Toggles this calendar's id in a copy of the active id set, saves the copy, then
            // rebuilds so the check redraws.
            holder.itemView.setOnClickListener{
              val id = calendar.id
              val calendars = prefs.getCalendarActiveIds().toMutableSet()
              if (id !in calendars) {
                calendars.add(id)
              } else {
                calendars.remove(id)
              }
              prefs.setCalendarActiveIds(calendars)

              rebuildList()
            }
          }


          // The check icon is tinted with the calendar's own color.
          ViewUtil.colorImage(holder.check, checkIconId, calendar.color, holder.itemView.context)
        }

        return
      }

      if (holder is MoreViewHolder) {
        // Asks for calendar permission. The answer arrives in onRequestPermissionsResult, which
        // reloads the calendars.
        holder.button.setOnClickListener {
          calendarList.requestPersmission()
        }

        return
      }

      if (holder is SettingsViewHolder) {
        // Resets line spacing to no extra space and a multiplier of 1.
        holder.text.setLineSpacing(0.0f, 1.0f)
        // Every occurrence of iOS in the shared strings is replaced with Android before display.
        holder.text.text = getString(R.string.permission_warning).replace("iOS", "Android")
        holder.button.text = getString(R.string.ios_settings).replace("iOS", "Android")
        holder.button.setOnClickListener {
          // Opens this app's details page in system settings. The result comes back to
          // onActivityResult, which reloads the calendars.
          val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
          intent.data = Uri.fromParts("package", activity!!.packageName, null)
          startActivityForResult(intent, 99)
        }
      }
    }
  }


  class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
    private val title: TextView = itemView.findViewById(R.id.calendar_slide_header_title)
  }

  /**
   * Both the Zentalin row and the device calendar rows use these views. header is the account
   * header shown above the first calendar of each account.
   */
  class CalendarViewHolder(itemView: View) : ViewHolder(itemView) {
    val title: TextView = itemView.findViewById(R.id.calendar_slide_calendar_title)
    val check: ImageView = itemView.findViewById(R.id.calendar_slide_calendar_check)
    val pro: ImageView = itemView.findViewById(R.id.calendar_slide_calendar_pro)
    val header: View = itemView.findViewById(R.id.calendar_slide_calendar_header)
    val headerTitle: TextView = itemView.findViewById(R.id.calendar_slide_calendar_header_title)
  }

  class MoreViewHolder(itemView: View) : ViewHolder(itemView) {
    val button: Button = itemView.findViewById(R.id.calendar_slide_more_button)
  }

  class SettingsViewHolder(itemView: View) : ViewHolder(itemView) {
    val button: Button = itemView.findViewById(R.id.calendar_slide_settings_button)
    val text: TextView = itemView.findViewById(R.id.calendar_slide_settings_text)
  }

  //endregion
}
