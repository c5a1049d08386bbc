/*
 * Shows a card with a scrollable list of device calendars, used either to pick one calendar or to
 * toggle a set of them. The constructor used chooses the mode: the String constructor sets
 * selectedCalendarId, while the Set constructor fills checkedCalendarIds, which turns checked mode
 * on. preloadView must run before onCreateView, because the lateinit calendarList is read there
 * and by the adapter. EventCardAdapter draws rows from calendarList.calendars, and when permission
 * is missing it puts a settings row at position 0 and shifts every calendar index by one. The
 * result goes out through onCalendarChanged or onCalendarsChanged when the card closes.
 */
package app.zentalin.calendar.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.calendar.domain.AndroidCalendarRepository
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.clipCorners
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.purchase.paywall.ui.showPaywall
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import java.util.Locale

class EventCalendarFragment(calId: String?) : InteractionFragment(), EventCalendarListParent {

  /**
   * Receives the chosen id after a single-select tap has closed the card.
   */
  interface OnCalendarChanged {
    fun calendarChanged(calendarId: String)
  }

  /**
   * Receives a copy of the checked ids each time a checked-mode card closes, including when
   * nothing changed.
   */
  interface OnCalendarsChanged {
    fun calendarsChanged(calendarIds: Set<String>)
  }

  private lateinit var proFeaturesActive: ProFeaturesActiveUseCase
  private lateinit var androidCalendarRepository: AndroidCalendarRepository
  lateinit var calendarList: EventCalendarList

  var onCalendarChanged: OnCalendarChanged? = null
  var onCalendarsChanged: OnCalendarsChanged? = null
  var recyclerView: RecyclerView? = null
    private set

  private var isExternalEvent: Boolean = true
  private var valueSection = TimeInterval(-1.0)

  var selectedCalendarId: String? = null
  var checkedCalendarIds: MutableSet<String>? = null
    private set

  /**
   * True only for instances built with the Set constructor, since checkedCalendarIds has a private
   * setter and is assigned nowhere else.
   */
  fun checkedMode(): Boolean = checkedCalendarIds != null

  /**
   * The init block runs before the secondary constructor's body, so the Set constructor first gets
   * selectedCalendarId = null and then its checked set.
   */
  init {
    inject(appModuleInstance)
    selectedCalendarId = calId
  }

  constructor(calendarIds: Set<String>) : this(null as String?) {
    // toMutableSet makes a new set, so toggling rows never alters the caller's set.
    this.checkedCalendarIds = calendarIds.toMutableSet()
  }

  /**
   * Builds calendarList and loads it; read-only calendars are included only in checked mode.
   */
  fun preloadView(context: Context) {
    calendarList = EventCalendarList(this, androidCalendarRepository, false, true, context)
    if (checkedMode()) calendarList.includeReadOnly = true
    calendarList.reloadCalendars(true)
    rebuildList()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.card_list_fragment, container, false) as ViewGroup

    this.setupCard(view)
    clipCorners(view.findViewById(R.id.fragment_main), resources.getDimension(R.dimen.corner_radius_card_large))

    // Setup header
    val headerText = view.findViewById<TextView>(R.id.card_list_header_text)
    headerText.text = getString(R.string.Calendar)


    val closeCardButton = view.findViewById<Button>(R.id.close_card_button)
    // Raises the close button by the navigation bar height so it sits above the bar.
    val parasm = (closeCardButton.layoutParams as RelativeLayout.LayoutParams)
    parasm.bottomMargin += viewUtil().getNaviBarHeight(this.requireContext())
    closeCardButton.layoutParams = parasm
    closeCardButton.setOnClickListener {
      closeView()
    }
    // Slides the button up from below its laid-out spot; e.g. with a 48px bar and a 16px original
    // margin it starts at 48px + 60dp down and ends 64px up, the negated enlarged margin.
    val objectAnimator1 = ObjectAnimator.ofFloat(
        closeCardButton,
        "translationY",
        viewUtil().getNaviBarHeight(this.requireContext()) + viewUtil().dpToPx(60F),
        parasm.bottomMargin.toFloat() * -1
    )
    objectAnimator1.duration = this.resources.getInteger(R.integer.close_button_up_animation_time).toLong()
    objectAnimator1.startDelay = this.resources.getInteger(R.integer.close_button_up_start_delay).toLong()
    objectAnimator1.interpolator = OvershootInterpolator(0.7F)
    objectAnimator1.start()


    recyclerView = view.findViewById(R.id.card_list_recycler_view)
    recyclerView?.layoutManager = LinearLayoutManager(activity)
    recyclerView?.adapter = EventCardAdapter()
    // state.itemCount counts the settings row too, so the extra 40dp always goes under the final
    // row, whichever kind it is.
    recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
      override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // After the last item, add extra bottom space
        if (parent.getChildAdapterPosition(view) == state.itemCount -1) {
          outRect.bottom = viewUtil().dpToPx(40)
        }
      }
    })

    // The permission answer arrives in onRequestPermissionsResult, which reloads the list.
    if (!calendarList.hasPermission()) {
      calendarList.requestPersmission()
    }

    return view
  }

  override fun onResume() {
    super.onResume()
    // The reload is delayed by the close button's start delay plus its animation time, so it runs
    // after that animation has ended.
    Handler(Looper.getMainLooper())
        .postDelayed({
          calendarList.reloadCalendars(false)
        }, (resources.getInteger(R.integer.close_button_up_animation_time) + resources.getInteger(R.integer.close_button_up_start_delay)).toLong())
  }

  override fun rebuildList() {
    recyclerView?.adapter?.notifyDataSetChanged()
  }

  /**
   * Returns the list as the only entry, or an empty list before onCreateView has set recyclerView.
   */
  override fun skipDragViews(): ArrayList<RecyclerView> {
    val skipViews = ArrayList<RecyclerView>()
    recyclerView?.let { skipViews.add(it) }
    return skipViews
  }

  /**
   * Reached on return from the app settings screen (request 99); it reloads for any requestCode,
   * because permission may have been changed there.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    calendarList.reloadCalendars(false)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    calendarList.reloadCalendars(false)
  }

  /**
   * Only checked mode reports here; single-select reports from its row click handler instead.
   */
  override fun closeView() {
    if (checkedMode()) {
      super.closeView {
        onCalendarsChanged?.calendarsChanged(checkedCalendarIds!!.toSet())
      }
    } else {
      super.closeView()
    }
  }

  fun inject(appModule: AppModule) {
    proFeaturesActive = appModule.proVerificationModule.proFeaturesActive
    androidCalendarRepository = appModule.calendarModule.androidCalendarRepository
  }

  class EventCalendarCellHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById(R.id.event_calendar_title)
    val check: ImageView = itemView.findViewById(R.id.event_calendar_check)
    val pro: ImageView = itemView.findViewById(R.id.event_calendar_pro)
    var header = itemView.findViewById<View>(R.id.event_calendar_header)
    var headerTitle = itemView.findViewById<TextView>(R.id.event_calendar_header_title)
  }

  /**
   * Both views are nullable because the layout lookup may not find them; binding uses safe calls.
   */
  class EventCalendarSettingsHolder(view: View) : RecyclerView.ViewHolder(view) {
    var text: TextView? = view.findViewById(R.id.alert_header_settings_text)
    var button: Button? = view.findViewById(R.id.alert_header_settings_button)
  }

  inner class EventCardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Type 2 is the permission settings row, shown only at position 0 while permission is missing;
     * every other row is type 1.
     */
    override fun getItemViewType(position: Int): Int {
      if (position == 0 && !calendarList.hasPermission()) {
        return 2
      }
      return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return when (viewType) {
        1 -> {
          val view = parent.inflate(R.layout.event_calendar_cell, false)
          EventCalendarCellHolder(view)
        }
        else -> {
          val view = parent.inflate(R.layout.alert_header_settings, false)
          EventCalendarSettingsHolder(view)
        }
      }
    }

    /**
     * Example: 3 calendars and no permission give 4 rows, with positions 1 to 3 mapping to
     * calendar indices 0 to 2.
     */
    override fun getItemCount(): Int = calendarList.calendars.size + if (!calendarList.hasPermission()) 1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      when(holder) {
        is EventCalendarCellHolder -> {
          val cell = holder
          val index = if (!calendarList.hasPermission()) position - 1 else position
          val calendar = calendarList.calendars[index] as EventCalendar

          // Set correct checked/selected image
          val iconCheckId = if (checkedMode()) {
            if (checkedCalendarIds!!.contains(calendar.id)) R.drawable.icon_check_on else R.drawable.icon_check_off
          } else {
            if (selectedCalendarId == calendar.id) R.drawable.icon_select_on else R.drawable.icon_select_off
          }

          // Build header/title (if first entry OR different account to previous entry) -----
          if (index <= 0 || (calendarList.calendars[index - 1] as EventCalendar).accountName != calendar.accountName) {
            cell.header.visibility = View.VISIBLE
            cell.headerTitle.text = calendar.accountName.uppercase(Locale.ROOT)
          } else {
            cell.header.visibility = View.GONE
          }

          // Set title
          cell.title.text = calendar.name

          // Every calendar except the app's own is badged as pro while pro features are inactive.
          if (calendar.id != Constants.ZENTALIN_CALENDAR_ID && !proFeaturesActive.get()) {
            cell.pro.visibility = View.VISIBLE
          } else {
            cell.pro.visibility = View.GONE
          }

          // Set click listener ----------------------------------------------------------------------------------
          cell.itemView.setOnClickListener {
            // The badge's visibility is the gate: a badged row opens the paywall and leaves the
            // selection unchanged.
            if (cell.pro.visibility == View.VISIBLE) {
              showPaywall(requireActivity())
              return@setOnClickListener
            }

            // Toggling only updates the set and redraws; the caller hears about it when the card
            // closes.
            if (checkedMode()) {
              if (checkedCalendarIds!!.contains(calendar.id)) {
                checkedCalendarIds!!.remove(calendar.id)
              } else {
                checkedCalendarIds!!.add(calendar.id)
              }
              recyclerView?.adapter?.notifyDataSetChanged()
            } else {
              // The id is stored and the list redrawn before closing, and the callback runs
              // through closeView's completion block.
              selectedCalendarId = calendar.id
              recyclerView?.adapter?.notifyDataSetChanged()
              closeView {
                onCalendarChanged?.calendarChanged(selectedCalendarId!!)
              }
            }
          }
          // Tints the check or select icon with the calendar's own color.
          ViewUtil.colorImage(cell.check, iconCheckId, calendar.color, holder.itemView.context)
        }
        is EventCalendarSettingsHolder -> {
          val cell = holder
          cell.text?.setLineSpacing(0F, 1F)
          // Reuses shared strings and swaps the word "iOS" for "Android" in them.
          cell.text?.text = getString(R.string.permission_warning).replace("iOS", "Android")
          cell.button?.text = getString(R.string.ios_settings).replace("iOS", "Android")
          cell.button?.setOnClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // Opens this app's system details screen; when it returns, onActivityResult reloads
            // the calendars.
            intent.data = Uri.fromParts("package", activity!!.packageName, null)
            this@EventCalendarFragment.startActivityForResult(intent, 99)
          }
        }
      }
    }
  }
}
