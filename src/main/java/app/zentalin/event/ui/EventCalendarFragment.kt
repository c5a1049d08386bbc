/*
 * Shows a card-style list of device calendars. It works in one of two modes: single selection
 * through `selectedCalendarId`, or multi-check when `checkedCalendarIds` is non-null.
 * `preloadView` must run before the view is created, because it builds the `lateinit`
 * `calendarList` that `onCreateView`, `onResume` and the adapter all read. When calendar
 * permission is missing, the adapter puts a settings row at position 0 and shifts every calendar
 * index by one. Taps either toggle ids, which are reported as a set on dismiss, or pick one id,
 * which dismisses the card and reports that id. Without pro features, every calendar except
 * `ZENTALIN_CALENDAR_ID` opens the paywall instead.
 */
package app.zentalin.event.ui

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
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.clipCorners
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.purchase.paywall.ui.showPaywall
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase

/**
 * The primary constructor leaves `checkedCalendarIds` null, so it builds the single-selection
 * mode.
 */
class EventCalendarFragment(var selectedCalendarId: String?, private val includeZentalin: Boolean): InteractionFragment(), EventCalendarListParent {

    /**
     * A non-null value switches on checked mode; taps add and remove ids in this set in place.
     */
    var checkedCalendarIds: MutableSet<String>? = null
        private set

    /**
     * `toMutableSet` makes a new set, so toggles made here do not change the set the caller passed
     * in.
     */
    constructor(checkedCalendarIds: Set<String>, includeZentalin: Boolean): this(null, includeZentalin) {
        this.checkedCalendarIds = checkedCalendarIds.toMutableSet()
    }

    private lateinit var proFeaturesActive: ProFeaturesActiveUseCase
    private lateinit var androidEventRepository: AndroidEventRepository

    var onCalendarChanged: OnCalendarChanged? = null
    var onCalendarsChanged: OnCalendarsChanged? = null

    lateinit var calendarList: EventCalendarList

    var recyclerView: RecyclerView? = null
        private set

    private var isExternalEvent = true
    private var valueSection = TimeInterval(-1.0)

    /**
     * Injecting at construction makes `androidEventRepository` available to `preloadView`, which
     * runs before any view exists.
     */
    init {
        inject(appModuleInstance)
    }

    fun checkedMode(): Boolean = checkedCalendarIds != null

    /**
     * In checked mode the listener gets the final set after the card closes. In single mode the
     * click handler reports the choice itself.
     */
    override fun dismiss() {
        if (checkedMode()) {
            super.dismiss()
            // `toSet` hands over a snapshot, so later edits to the mutable set do not reach the
            // listener.
            onCalendarsChanged?.calendarsChanged(checkedCalendarIds!!.toSet())
        } else {
            super.dismiss()
        }
    }

    fun inject(appModule: AppModule) {
        proFeaturesActive = appModule.proVerificationModule.proFeaturesActive
        androidEventRepository = appModule.eventModule.androidEventRepository
    }

    /**
     * This also receives the return from the app settings screen opened with request code 99, so a
     * permission granted there shows up after the reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        calendarList.reloadCalendars(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val origView = inflater.inflate(R.layout.card_list_fragment, container, false)
        val view = origView as ViewGroup

        setupCard(view)

        // I want corners in here
        val holderView: View = view.findViewById(R.id.fragment_main)
        holderView.clipCorners(resources.getDimension(R.dimen.corner_radius_card_large))

        // Setup texts
        val title: TextView = view.findViewById(R.id.card_list_header_text)
        title.text = getString(R.string.Calendar)

        // Setup Close Button
        val closeButton: Button = view.findViewById(R.id.close_card_button)
        val params = closeButton.layoutParams as RelativeLayout.LayoutParams
        // The close button's bottom margin grows by the navigation bar height. For example, a 16
        // px margin with a 48 px bar becomes 64.
        val bottomMargin = params.bottomMargin + viewUtil().getNaviBarHeight(requireContext())
        params.bottomMargin = bottomMargin
        closeButton.layoutParams = params
        closeButton.setOnClickListener {
            dismiss()
        }

        // `translationY` animates from below the screen (bar height plus 60 dp in pixels) to minus
        // the new bottom margin; with the numbers above, it ends at -64 px.
        val cbAnimation = ObjectAnimator.ofFloat(closeButton, "translationY",(viewUtil().getNaviBarHeight(requireContext()) + viewUtil().dpToPx(60f)).toFloat(), bottomMargin.toFloat() * -1)
        cbAnimation.duration = resources.getInteger(R.integer.close_button_up_animation_time).toLong()
        cbAnimation.startDelay = resources.getInteger(R.integer.close_button_up_start_delay).toLong()
        cbAnimation.interpolator = OvershootInterpolator(0.7f)
        cbAnimation.start()

        recyclerView = view.findViewById(R.id.card_list_recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = EventCardAdapter()
        // Adds 40 dp of space only below the last item. `state.itemCount` includes the permission
        // row when that row is shown.
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val lastPosition = state.itemCount - 1
                if (parent.getChildAdapterPosition(view) == lastPosition) {
                    outRect.bottom = viewUtil().dpToPx(40)
                }
            }
        })

        // The answer arrives in `onRequestPermissionsResult`, which reloads the list.
        if (!calendarList.hasPermission()) {
            calendarList.requestPersmission()
        }

        return view
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        calendarList.reloadCalendars(false)
    }

    override fun onResume() {
        super.onResume()
        // Reload the calendars once the close button animation is done
        val sdfAnimationTime = resources.getInteger(R.integer.close_button_up_animation_time).toLong()
        val sdfStartDelay = resources.getInteger(R.integer.close_button_up_start_delay).toLong()
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            calendarList.reloadCalendars(false)
        }, sdfAnimationTime + sdfStartDelay)
    }

    /**
     * Must be called before the fragment's view is created. Reading the `lateinit` `calendarList`
     * earlier throws. Here `recyclerView` is still null, so `rebuildList` does nothing until the
     * adapter exists.
     */
    fun preloadView(context: Context) {
        calendarList = EventCalendarList(this, androidEventRepository, false, includeZentalin, context)
        if(checkedMode()) {
            // Only checked mode lists read-only calendars.
            calendarList.includeReadOnly = true
        }
        calendarList.reloadCalendars(true)
        rebuildList()
    }

    /**
     * Redraws every row, because any reload can change both the calendar list and whether the
     * permission row is shown.
     */
    override fun rebuildList() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    inner class EventCardAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * One extra item is added for the permission row; for example, three calendars without
         * permission give four items.
         */
        override fun getItemCount(): Int {
            var result = calendarList.calendars.size
            if (!calendarList.hasPermission()) {
                result++
            }
            return result
        }

        /**
         * Type 2 is the settings row, which appears only at position 0 while permission is
         * missing; every other row is type 1.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0 && !calendarList.hasPermission()) {
                return 2
            } else {
                return 1
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is EventCalendarCellHolder) {
                val fragment = this@EventCalendarFragment
                var adjustedPosition = position
                // Undoes the shift from the permission row: without permission, position 1 maps to
                // calendar index 0.
                if(!fragment.calendarList.hasPermission()) {
                    adjustedPosition--
                }
                val calendar = fragment.calendarList.calendars[adjustedPosition]

                var iconID: Int
                if(fragment.checkedMode()) {
                    iconID = R.drawable.icon_check_off
                    if(fragment.checkedCalendarIds!!.contains(calendar.id)) {
                        iconID = R.drawable.icon_check_on
                    }
                } else {
                    iconID = R.drawable.icon_select_off
                    if(fragment.selectedCalendarId == calendar.id) {
                        iconID = R.drawable.icon_select_on
                    }
                }

                // An account header appears only when the account name differs from the previous
                // calendar's. This groups rows correctly only if `calendars` keeps each account's
                // entries next to each other; for example, accounts A, A, B show headers on rows 0
                // and 2.
                if(adjustedPosition > 0 && fragment.calendarList.calendars[adjustedPosition - 1].accountName == calendar.accountName) {
                    holder.header.visibility = View.GONE
                } else {
                    holder.header.visibility = View.VISIBLE
                    holder.headerTitle.text = calendar.accountName.uppercase()
                }
                holder.title.text = calendar.name
                // Without active pro features, every calendar except the Zentalin one carries
                // the pro badge.
                if(calendar.id != Constants.ZENTALIN_CALENDAR_ID && !fragment.proFeaturesActive.get()) {
                    holder.pro.visibility = View.VISIBLE
                } else {
                    holder.pro.visibility = View.GONE
                }
                holder.itemView.setOnClickListener {
                    // A badged row opens the paywall and changes neither the selection nor the
                    // checked set.
                    if(holder.pro.visibility == View.VISIBLE) {
                        showPaywall(requireActivity())
                        return@setOnClickListener
                    }
                    // Checked mode toggles membership and redraws but keeps the card open; the set
                    // is reported in `dismiss`.
                    if(fragment.checkedMode()) {
                        if(fragment.checkedCalendarIds!!.contains(calendar.id)) {
                            fragment.checkedCalendarIds!!.remove(calendar.id)
                        } else {
                            fragment.checkedCalendarIds!!.add(calendar.id)
                        }
                        fragment.recyclerView?.adapter?.notifyDataSetChanged()
                    } else {
                        // The selection is stored before `dismiss`, so the listener receives the
                        // id that was just tapped.
                        fragment.selectedCalendarId = calendar.id
                        fragment.recyclerView?.adapter?.notifyDataSetChanged()
                        fragment.dismiss()
                        fragment.onCalendarChanged?.calendarChanged(fragment.selectedCalendarId!!)
                    }
                }
                // The check or select icon is drawn with the calendar's own color.
                ViewUtil.colorImage(holder.check, iconID, calendar.color, holder.itemView.context)
            } else if (holder is EventCalendarSettingsHolder) {
                val fragment = this@EventCalendarFragment
                holder.text?.setLineSpacing(0f, 1f)
                // The shared strings mention iOS, so "iOS" is swapped for "Android" in both the
                // text and the button label.
                holder.text?.text = fragment.getString(R.string.permission_warning).replace("iOS", "Android")
                holder.button?.text = fragment.getString(R.string.ios_settings).replace("iOS", "Android")
                holder.button?.setOnClickListener {
                    // Opens this app's details page in system settings. Request code 99 leads back
                    // to `onActivityResult`, which reloads the list.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", activity!!.packageName, null)
                    intent.data = uri
                    startActivityForResult(intent, 99)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any view type other than 1 inflates the permission settings row.
            return if(viewType == 1) {
                val view = parent.inflate(R.layout.event_calendar_cell, false)
                EventCalendarCellHolder(view)
            } else {
                val view = parent.inflate(R.layout.alert_header_settings, false)
                EventCalendarSettingsHolder(view)
            }
        }
    }

    class EventCalendarCellHolder(view: View): RecyclerView.ViewHolder(view) {
        val title: TextView = itemView.findViewById(R.id.event_calendar_title)
        val check: ImageView = itemView.findViewById(R.id.event_calendar_check)
        val pro: ImageView = itemView.findViewById(R.id.event_calendar_pro)
        val header: View = itemView.findViewById(R.id.event_calendar_header)
        val headerTitle: TextView = itemView.findViewById(R.id.event_calendar_header_title)
    }

    class EventCalendarSettingsHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These lookups are nullable, so binding tolerates a layout that lacks either view.
         */
        val text: TextView? = view.findViewById(R.id.alert_header_settings_text)
        val button: Button? = view.findViewById(R.id.alert_header_settings_button)
    }

    /**
     * As `fun interface`s, both listeners can be set with a lambda.
     */
    fun interface OnCalendarChanged {
        fun calendarChanged(calendarId: String)
    }

    fun interface OnCalendarsChanged {
        fun calendarsChanged(checkedCalendarIds: Set<String>)
    }
}
