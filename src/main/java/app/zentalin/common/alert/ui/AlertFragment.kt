/*
 * Shows a card with a list of alert times, reports the user's pick through the OnAlertChanged
 * listener, and closes itself. onCreateView builds the card, animates its cancel button and
 * attaches an AlertAdapter to recyclerView. Each onResume re-runs rebuildList, which recomputes
 * notificationsEnabled and refreshes the adapter. When notifications are off, the adapter puts a
 * settings header row at position 0 and shifts the time rows down by one. The selected row is
 * whichever entry of times equals valueSection.
 */
package app.zentalin.common.alert.ui

import android.Manifest
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.clipCorners

class AlertFragment : InteractionFragment() {

    /**
     * Called from a row click with the new valueSection, after the list has been refreshed and
     * before the card closes.
     */
    var onAlertChanged: OnAlertChanged? = null
    var valueSection: TimeInterval? = TimeInterval(-1.0)
    var recyclerView: RecyclerView? = null
        private set
    /**
     * Fixed choices in display order; the entry at index 0 is always labelled with the None
     * string, the rest by CalUtil.titleForAlarm.
     */
    val times = arrayListOf(TimeInterval(-1.0), TimeInterval(), TimeInterval().addMinutes(5),
        TimeInterval().addMinutes(15), TimeInterval().addMinutes(30), TimeInterval().addHours(1),
        TimeInterval().addHours(2), TimeInterval().addDays(1), TimeInterval().addDays(2), TimeInterval().addDays(7))
    var notificationsEnabled: Boolean = true
        private set

    // external events skip the notification permission check
    private var isExternalEvent = false

    /**
     * Takes effect at the next rebuildList call, which onResume makes.
     */
    fun setExternalEvent(value:Boolean) {
        isExternalEvent = value
    }

    interface OnAlertChanged {
        fun alertChanged(section: TimeInterval?)
    }

    override fun onResume() {
        super.onResume()
        rebuildList()
    }

    fun rebuildList() {
        // Reset first so that external events, which skip every check below, always count as
        // enabled and never get the header row.
        notificationsEnabled = true

        if(!isExternalEvent) {
            // On API 33 and above, notifications count as enabled until the app has asked for
            // POST_NOTIFICATIONS; after that, the current grant decides.
            if(android.os.Build.VERSION.SDK_INT >= 33) {
                notificationsEnabled =
                    if (Preferences.get(requireContext()).didAskForNotificationPermission) {
                        PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                    }
                    else {
                        true
                    }
            }
            else {
                // Below API 33 there is no runtime permission, so the system's per-app
                // notification switch decides instead.
                notificationsEnabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
            }
        }
        // The adapter reads notificationsEnabled for both its item count and its row types, so a
        // full refresh is needed when the header appears or disappears.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    // ------------------------------------------------------------------------
    // adapter
    // ------------------------------------------------------------------------

    inner class AlertAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            // With notifications off the count is 11 (ten times plus the header); otherwise it is
            // 10.
            return times.count() + if(notificationsEnabled) 0 else 1
        }

        override fun getItemViewType(position: Int): Int {
            // Type 2 is the settings header and only appears at the top; every other position is a
            // time row of type 1.
            if(position == 0 && !notificationsEnabled) {
                return 2
            }
            return 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 1) {
                val item = parent.inflate(R.layout.alert_cell, false)
                return AlertHolder(item)
            }

            //viewType == 2
            val item = parent.inflate(R.layout.alert_header_settings, false)
            return AlertHeaderSettingsHolder(item)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is AlertHolder) {
                // Removes the header offset: with notifications off, position 3 maps to times[2],
                // and position 1 maps to times[0], the None row.
                val systemPos = if(notificationsEnabled) position else position - 1
                holder.value = times[systemPos]
                if(systemPos == 0) {
                    holder.text!!.setText(requireContext().resources.getString(R.string.None))
                }
                else {
                    holder.text!!.setText(CalUtil.get(holder.itemView.context).titleForAlarm(holder.value!!))
                }

                // Marks only the row whose value equals the current selection; every other row
                // gets the off icon.
                if(holder.value == valueSection) {
                    ViewUtil.colorImageSecondary(holder.icon!!, R.drawable.icon_select_on, holder.itemView.context)
                }
                else {
                    ViewUtil.colorImageSecondary(holder.icon!!, R.drawable.icon_select_off, holder.itemView.context)
                }

                // Sets the selection, redraws the checkmarks, notifies the listener and then
                // closes the card, in that order.
                holder.itemView.setOnClickListener { _ ->
                    valueSection = holder.value
                    recyclerView?.adapter?.notifyDataSetChanged()
                    onAlertChanged?.alertChanged(valueSection)
                    closeView()
                }
            }
            else if (holder is AlertHeaderSettingsHolder) {
                holder.text?.setLineSpacing(0f, 1f)
                // Swaps every "iOS" in the shared strings for "Android" before showing them.
                holder.text?.setText(getString(R.string.notification_permission).replace("iOS", "Android"))
                holder.button?.setText(getString(R.string.ios_settings).replace("iOS", "Android"))
                holder.button?.setOnClickListener {
                    // Opens this app's system details page; returning from it triggers onResume,
                    // which re-runs rebuildList and can remove the header.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.setData(Uri.fromParts("package", activity!!.packageName, null))
                    startActivityForResult(intent, 99)
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // view holder using for our adapter
    // ------------------------------------------------------------------------

    open class AlertHolder (view: View) : RecyclerView.ViewHolder(view) {
        var value: TimeInterval? = null
        val text: TextView? = view.findViewById(R.id.alert_cell_text)
        val icon: ImageView? = view.findViewById(R.id.alert_cell_icon)
    }

    open class AlertHeaderSettingsHolder (view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView? = view.findViewById(R.id.alert_header_settings_text)
        val button: Button? = view.findViewById(R.id.alert_header_settings_button)
    }

    // ------------------------------------------------------------------------

    override fun skipDragViews(): ArrayList<View> {
        // Empty until onCreateView has assigned recyclerView.
        val v = ArrayList<View>()
        recyclerView?.let {
            v.add(it)
        }
        return v
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rv = inflater.inflate(R.layout.card_list_fragment, container, false) as ViewGroup

        setupCard(rv)
        val card = rv.findViewById<View>(R.id.fragment_main)
        // Throws if the layout has no fragment_main view.
        card!!.clipCorners(resources.getDimension(R.dimen.corner_radius_card_large))

        rv.findViewById<TextView>(R.id.card_list_header_text).setText(getString(R.string.Alert))
        val close = rv.findViewById<Button>(R.id.close_card_button)
        close.setText(R.string.Cancel)

        //push the close button above the navigation bar
        var layoutParams = close.layoutParams as RelativeLayout.LayoutParams
        // Adds the navigation bar height to the margin from the layout, so the button sits above
        // the bar.
        layoutParams.bottomMargin += viewUtil().getNaviBarHeight(requireContext())
        close.layoutParams = layoutParams

        close.setOnClickListener { _ -> closeView() }

        //slide the close button up from below the screen to its final margin
        val buttonAnimation = ObjectAnimator.ofFloat(close, "translationY", (viewUtil().dpToPx(60.0f) + viewUtil().getNaviBarHeight(requireContext())).toFloat(), -1 * layoutParams.bottomMargin.toFloat())
        buttonAnimation.interpolator = OvershootInterpolator(0.7f)
        buttonAnimation.duration = resources.getInteger(R.integer.close_button_up_animation_time).toLong()
        buttonAnimation.startDelay = resources.getInteger(R.integer.close_button_up_start_delay).toLong()
        buttonAnimation.start()

        // Assigned before any onResume, so rebuildList's refresh reaches this adapter.
        recyclerView = rv.findViewById(R.id.card_list_recycler_view)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        recyclerView!!.adapter = AlertAdapter()

        return rv
    }
}
