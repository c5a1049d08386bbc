/*
 * Shows a card listing alert offsets, marks the currently selected one and, when a row is tapped,
 * stores that choice, reports it through the listener and closes the card. When notifications look
 * disabled for a non-external event, a settings header is inserted as row 0, which shifts every
 * alert row down by one. rebuildList recomputes that state on every resume and refreshes the
 * adapter. The inner adapter reads notificationsEnabled, times and valueSection straight from the
 * fragment, so those fields must be updated before notifying it.
 */
package app.zentalin

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.animation.ObjectAnimator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.util.CalUtil
import app.zentalin.util.Preferences
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.util.clipCorners

class AlertFragment : InteractionFragment() {

    /**
     * Called on every row tap with the newly chosen interval, before the card closes.
     */
    var onAlertChanged: OnAlertChanged? = null
    /**
     * When true, rebuildList skips all permission checks, so the settings header never appears.
     */
    var isExternalEvent: Boolean = false
    var recyclerView: RecyclerView? = null
        private set
    /**
     * Selected interval; each bound row is compared against it with == to choose the on or off
     * icon.
     */
    var valueSection: TimeInterval? = TimeInterval(-1.0)
    var notificationsEnabled: Boolean = true
        private set

    /**
     * Choices in display order; index 0 is always shown with the "None" string instead of
     * titleForAlarm, and the rest are built by adding minutes, hours or days.
     */
    val times = arrayListOf(
        TimeInterval(-1.0),
        TimeInterval(),
        TimeInterval().addMinutes(5),
        TimeInterval().addMinutes(15),
        TimeInterval().addMinutes(30),
        TimeInterval().addHours(1),
        TimeInterval().addHours(2),
        TimeInterval().addDays(1),
        TimeInterval().addDays(2),
        TimeInterval().addDays(7)
    )

    interface OnAlertChanged {
        fun alertChanged(section: TimeInterval?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.card_list_fragment, container, false) as ViewGroup
        setupCard(view)
        // corner radius
        clipCorners(
            view.findViewById(R.id.fragment_main),
            resources.getDimension(R.dimen.corner_radius_card_large)
        )

        val headerText = view.findViewById<TextView>(R.id.card_list_header_text)
        headerText.text = getString(R.string.Alert)
        val closeButton = view.findViewById<Button>(R.id.close_card_button)
        closeButton.setText(R.string.Cancel)
        val layoutParamsCloseBtn = closeButton.layoutParams as RelativeLayout.LayoutParams
        // The navigation bar height is added to the bottom margin so the button sits above the
        // system bar.
        layoutParamsCloseBtn.bottomMargin = layoutParamsCloseBtn.bottomMargin + viewUtil().getNaviBarHeight(requireContext())
        closeButton.layoutParams = layoutParamsCloseBtn
        closeButton.setOnClickListener { closeView() }
        // slide close button up from below the screen
        ObjectAnimator.ofFloat(
            closeButton,
            "translationY",
            viewUtil().getNaviBarHeight(requireContext()) + viewUtil().dpToPx(60f),
            layoutParamsCloseBtn.bottomMargin.toFloat() * -1
        ).apply {
            // The button starts below its laid-out spot by nav bar height plus 60dp and ends at
            // minus its margin; e.g. nav bar 48px, margin 16+48=64px and 60dp=120px at density 2
            // give a move from 168px to -64px.
            interpolator = OvershootInterpolator(0.7f)
            duration = resources.getInteger(R.integer.close_button_up_animation_time).toLong()
            startDelay = resources.getInteger(R.integer.close_button_up_start_delay).toLong()
            start()
        }
        // recycler view
        recyclerView = view.findViewById(R.id.card_list_recycler_view)
        // The adapter is set once here; later changes reach it only through notifyDataSetChanged.
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        recyclerView!!.adapter = AlertAdapter()
        return view
    }

    override fun onResume() {
        super.onResume()
        rebuildList()
    }

    /**
     * On API 33+ notifications count as off only after the app has already asked and permission is
     * still not granted, so the header stays hidden before the first request; older versions use
     * the system notification switch instead.
     */
    fun rebuildList() {
        notificationsEnabled = true
        if (!isExternalEvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // since API 33 we need to ask permission
                if (
                    Preferences.get(requireContext()).didAskForNotificationPermission &&
                    ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                ) {
                    notificationsEnabled = false
                }
            } else {
                notificationsEnabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
            }
        }
        // A full refresh is needed because both the row count and the type of row 0 can change.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Returns just the recycler view, or an empty list if onCreateView has not run yet.
     */
    override fun skipDragViews(): ArrayList<View> {
        val list = ArrayList<View>()
        recyclerView?.let { list.add(it) }
        return list
    }

    open class AlertHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView? = view.findViewById(R.id.alert_cell_text)
        val icon: ImageView? = view.findViewById(R.id.alert_cell_icon)
        var value: TimeInterval? = null
    }

    open class AlertHeaderSettingsHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView? = view.findViewById(R.id.alert_header_settings_text)
        val button: Button? = view.findViewById(R.id.alert_header_settings_button)
    }

    inner class AlertAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Type 2 is the settings header, only possible at position 0; every other row is type 1.
         */
        override fun getItemViewType(position: Int) : Int {
            if (position == 0 && !notificationsEnabled) {
                return 2
            }
            return 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any type other than 1 gets the header layout.
            return if (viewType == 1) {
                val itemView = parent.inflate(R.layout.alert_cell, false)
                AlertHolder(itemView)
            } else {
                val itemView = parent.inflate(R.layout.alert_header_settings, false)
                AlertHeaderSettingsHolder(itemView)
            }
        }

        /**
         * With ten choices this gives 10 rows, or 11 when the header is shown.
         */
        override fun getItemCount(): Int {
            var count = times.size
            if (!notificationsEnabled) {
                // add settings header
                count++
            }
            return count
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is AlertHolder) {
                // Undoes the header shift; e.g. with the header shown, position 3 maps to
                // times[2].
                var actualPosition = position
                if (!notificationsEnabled) {
                    actualPosition--
                }
                holder.value = times[actualPosition]

                if (actualPosition == 0) {
                    holder.text!!.text = this@AlertFragment.requireContext().resources.getString(R.string.None)
                } else {
                    holder.text!!.text = CalUtil.get(holder.itemView.context).titleForAlarm(holder.value!!)
                }
                if (holder.value == valueSection) {
                    ViewUtil.colorImageSecondary(holder.icon!!, R.drawable.icon_select_on, holder.itemView.context)
                } else {
                    ViewUtil.colorImageSecondary(holder.icon!!, R.drawable.icon_select_off, holder.itemView.context)
                }

                // Order matters here: the selection is stored and icons refreshed before the
                // listener sees the value, and the card closes last.
                holder.itemView.setOnClickListener {
                    valueSection = holder.value
                    recyclerView?.adapter?.notifyDataSetChanged()
                    onAlertChanged?.alertChanged(valueSection)
                    closeView()
                }
            } else if (holder is AlertHeaderSettingsHolder) {
                holder.text?.setLineSpacing(0f, 1f)
                // The permission text and button label come from shared strings and are adapted by
                // replacing "iOS" with "Android".
                holder.text?.text = getString(R.string.notification_permission).replace("iOS", "Android")
                holder.button?.text = getString(R.string.ios_settings).replace("iOS", "Android")
                holder.button?.setOnClickListener {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri: Uri = Uri.fromParts("package", activity!!.packageName, null)
                    intent.data = uri
                    // Opens the system details screen for this app; when the user comes back,
                    // onResume calls rebuildList, which removes the header if permission was
                    // granted.
                    startActivityForResult(intent, 99)
                }
            }
        }
    }
}
