/*
 * A settings screen for exporting shifts to Android calendars. It lets the user turn export on,
 * pick the default, shift and event calendars, start an export, or delete exported entries after
 * turning export off. Choices are held in "selected" preferences, which are copied from the
 * "active" ones in onCreate. Comparing selected with active decides whether the last row offers a
 * start button or shows status. The list is rebuilt by position in rebuildList and bound in
 * onBindSettingsViewHolder. Status text is refreshed by a broadcast receiver and by a one-second
 * Handler loop that runs from onResume to onPause.
 */
package app.zentalin.export

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.Constants
import app.zentalin.EventCalendarList
import app.zentalin.EventCalendarListParent
import app.zentalin.MessageDialogFragment
import app.zentalin.R
import app.zentalin.inflate
import app.zentalin.db.EventCalendar
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType.CUSTOM_1
import app.zentalin.settings.BaseSettingsCellType.HEADER_NO_TEXT
import app.zentalin.settings.BaseSettingsCellType.TEXT
import app.zentalin.util.BaseTableCell
import app.zentalin.util.CalUtil
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.ViewUtil
import app.zentalin.view.TextViewButton

import java.util.Date
import java.util.TimeZone

class CalendarSyncActivity: BaseSettingsActivity(), EventCalendarListParent {

    /**
     * Request codes that onActivityResult uses to tell results apart. 200 stores the returned id
     * as the default calendar and 201 as the event calendar.
     */
    private val DEFAULT_CALENDAR_REQUEST_CODE = 200
    private val EVENT_CALENDAR_REQUEST_CODE = 201

    /**
     * Views of the status row. They are captured in onBindSettingsViewHolder only when
     * showStatus() picks that row's status mode, so updateSyncStatusLabel can update them from the
     * timer or the broadcast. They stay null until then, and every use goes through safe calls.
     */
    private var progressBar: ProgressBar? = null
    private var syncStatusFooter1: TextView? = null
    private var syncStatusFooter2: TextView? = null
    private var syncStatusLabel: TextView? = null
    private var syncStatusCancel: TextViewButton? = null
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private var syncStatusReceiver: BroadcastReceiver? = null

    /**
     * Main-looper handler that drives statusChecker. startRepeatingTask creates it on first use,
     * and only this class can replace it.
     */
    var timer: Handler? = null
        private set
    /**
     * Polling interval of statusChecker, in milliseconds.
     */
    val mInterval = 1000
    /**
     * Blocks startSync from starting a second time until the sync manager's completion callback
     * clears it. The delete confirmation sets and clears it the same way.
     */
    var startProcessRunning = false
    /**
     * Set by setSynEnabled(false) when an active export calendar exists, and cleared once the
     * delete run finishes. While sync is disabled and this flag is set, the status row shows the
     * delete button.
     */
    var showDelete = false

    /**
     * Set in onCreate. Every permission check and calendar lookup goes through it, so nothing may
     * use it before onCreate.
     */
    lateinit var calendarList: EventCalendarList
    /**
     * Read once in onCreate. The zone sent to exports and shown in the footer therefore stays
     * fixed while this screen lives.
     */
    lateinit var timeZone: TimeZone

    /**
     * Serialises each calendar in calendarsSync to a string, so the pickers opened from rows 2, 3
     * and 4 receive the calendars as an intent extra.
     */
    fun calendarStringArray(): Array<String> {
        return calendarList.calendarsSync.map { calendar -> calendar.serializerCalendar()  }.toTypedArray()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The refresh is posted to the main looper 50 ms after the broadcast arrives, rather than
        // run inside onReceive.
        syncStatusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Handler(Looper.getMainLooper()).postDelayed({
                    updateSyncStatusLabel()
                }, 50L)
            }
        }
        registerReceiver(
            syncStatusReceiver,
            IntentFilter(Constants.CALENDAR_SYNC_STATUS_CHANGE),
            Context.RECEIVER_EXPORTED
        )

        // Copies the active export settings into the selected ones. The screen therefore starts
        // with calendarSyncSelectionMatchesActive() true, until the user changes a picker.
        preferences().selectedCalendarSyncCalendarId = preferences().activeCalendarSyncCalendarId
        preferences().selectedCalendarSyncShiftCalendarIds = preferences().activeCalendarSyncShiftCalendarIds
        preferences().selectedCalendarSyncEventCalendarId = preferences().activeCalendarSyncEventCalendarId

        calendarList = EventCalendarList(this, preview = false, skipZoommed = false, c =  applicationContext)

        timeZone = TimeZone.getDefault()
    }

    override fun onPause() {
        super.onPause()
        // Stops the polling loop while the screen is paused; onResume starts it again.
        stopRepeatingTask()
    }

    override fun onResume() {
        super.onResume()
        // A default calendar is filled in before rebuilding, so the first draw already shows it.
        // After that the one-second polling resumes.
        updateSelectedCalendarWithSystemPrimaryIfEmpty()
        rebuildList()
        this.startRepeatingTask()
    }

    /**
     * Rows 2 to 4 appear only when this is true: export is on and calendar permission is granted.
     */
    fun canRunExport(): Boolean {
        return isSyncEnabled() && calendarList.hasPermission()
    }

    /**
     * Returns null for a null id or for an id not among the loaded calendars.
     */
    fun calendarById(calendarId: String?): EventCalendar? {
        return calendarList.calendars.find{calendar -> calendar.id == calendarId}
    }

    /**
     * Without permission the calendars cannot be read, so nothing is chosen. Only a null selection
     * is replaced, by the first calendar flagged primary in list order. If no calendar is primary,
     * the selection stays null.
     */
    fun updateSelectedCalendarWithSystemPrimaryIfEmpty() {
        if(!calendarList.hasPermission()) {
            return
        }
        calendarList.calendarsSync
        if(preferences().selectedCalendarSyncCalendarId == null) {
            for(calendar in calendarList.calendars) {
                if(calendar.primary) {
                    preferences().selectedCalendarSyncCalendarId = calendar.id
                    break
                }
            }
        }
    }

    /**
     * Each cell's first argument is its index at insertion. Position 0 is the header, 1 is the
     * enable toggle, 2 to 4 are the pickers (only when canRunExport()), and the status row comes
     * last. Example: with export off and showDelete false, only positions 0 and 1 exist.
     * onBindSettingsViewHolder relies on these positions.
     */
    override fun rebuildList() {
        list.clear()

        list.add(BaseTableCell(list.size, HEADER_NO_TEXT.id))
        list.add(BaseTableCell(list.size, TEXT.id))
        if(canRunExport()) {
            list.add(BaseTableCell(list.size, TEXT.id))
            list.add(BaseTableCell(list.size, TEXT.id))
            list.add(BaseTableCell(list.size, TEXT.id))
        }
        // The status row is added only when one of its modes applies.
        if(showSyncNowButon() || showStatus() || showDeleteButton() || showManualDeleteButton()) {
            list.add(BaseTableCell(list.size, CUSTOM_1.id))
        }

        recyclerView.adapter?.notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindSettingsViewHolder(holder, position)

        when(holder) {
            is BaseSettingsActivity.BaseSettingsCellHolder -> {
                when(position) {
                    1 -> {
                        holder.label.text = getString(R.string.enable_export)
                        // The check icon is on only when export is enabled and permission is
                        // granted. Enabled without permission still shows it off.
                        val icon = if(isSyncEnabled() && calendarList.hasPermission()) R.drawable.icon_check_on else R.drawable.icon_check_off
                        ViewUtil.colorImageSecondary(holder.image, icon, holder.itemView.context)

                        // Without permission, a tap asks for it. When the system can no longer
                        // prompt, an explanation dialog is shown first. A grant is handled in
                        // onRequestPermissionsResult. With permission, a tap flips the enabled
                        // flag, unless a sync is in progress.
                        holder.itemView.setOnClickListener {
                            if(!calendarList.hasPermission()) {
                                if(calendarList.unableToAskForPermission()) {
                                    val messageDialog = MessageDialogFragment()
                                    messageDialog.setTitle(getString(R.string.oops))
                                    // Replaces each "iOS" in the message text with "Android".
                                    messageDialog.setMessage(getString(R.string.permission_warning).replace("iOS", "Android"))
                                    messageDialog.setButton1callback { messageDialog.dismiss() }
                                    messageDialog.show(supportFragmentManager, "MessageDialog")
                                }
                                calendarList.requestPersmission()
                            } else if(!isSyncInProgress()) {
                                setSynEnabled(!isSyncEnabled())
                                rebuildList()
                            }
                        }
                    }
                    2 -> {
                        holder.label.text = getString(R.string.default_calendar)

                        // Measuring with 0, 0 (unspecified) gives the label its natural width. The
                        // value gets the row width left after the label and 90 dp, and is cut at
                        // the end. Example: a 1080 px row, 270 px for 90 dp at density 3 and a 300
                        // px label leave 510 px.
                        holder.label.measure(0, 0)
                        val maxValueWidth = recyclerView.width - viewUtil().dpToPx(90) - holder.label.measuredWidth
                        holder.value.maxWidth = maxValueWidth
                        holder.value.ellipsize = TextUtils.TruncateAt.END

                        // Shows nothing when the selected id is null or no longer among the loaded
                        // calendars.
                        holder.value.text = calendarById(preferences().selectedCalendarSyncCalendarId)?.name ?: null
                        ViewUtil.colorImageSecondary(holder.image, R.drawable.icon_detail, holder.itemView.context)

                        holder.itemView.setOnClickListener {
                            if(!isSyncInProgress()) {
                                val intent = Intent(applicationContext, AndroidCalendarsActivity::class.java)
                                intent.putExtra("includeEmpty", false)
                                // The picker receives the current selection and the calendar list.
                                // The chosen id comes back in onActivityResult under the same
                                // extra key.
                                intent.putExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA, preferences().selectedCalendarSyncCalendarId)
                                intent.putExtra("calendars", calendarStringArray())
                                startSlideActivityForResult(intent, DEFAULT_CALENDAR_REQUEST_CODE)
                            }
                        }
                    }
                    3 -> {
                        holder.label.text = getString(R.string.shift_calendars)
                        // Shows how many entries the shift map has, or nothing when the map is
                        // null or empty.
                        holder.value.text = if(preferences().selectedCalendarSyncShiftCalendarIds.isNullOrEmpty()) "" else preferences().selectedCalendarSyncShiftCalendarIds!!.size.toString()
                        ViewUtil.colorImageSecondary(holder.image, R.drawable.icon_detail, holder.itemView.context)

                        holder.itemView.setOnClickListener {
                            if(!isSyncInProgress()) {
                                val intent = Intent(applicationContext, ShiftCalendarActivity::class.java)
                                intent.putExtra("calendars", calendarStringArray())
                                intent.putExtra("defaultCalendarId", preferences().selectedCalendarSyncCalendarId)
                                startSlideActivityForResult(intent, DEFAULT_CALENDAR_REQUEST_CODE)
                            }
                        }
                    }
                    4 -> {
                        holder.label.text = getString(R.string.event_calendar)
                        holder.label.measure(0, 0)
                        val maxValueWidth = recyclerView.width - viewUtil().dpToPx(90) - holder.label.measuredWidth
                        holder.value.maxWidth = maxValueWidth
                        holder.value.ellipsize = TextUtils.TruncateAt.END

                        // The "none" calendar is not among the loaded calendars, so its id is
                        // checked first and its name shown directly. Any other id is looked up.
                        val none = EventCalendar.noneCalendar(applicationContext)
                        if(preferences().selectedCalendarSyncEventCalendarId == none.id) {
                            holder.value.text = none.name
                        } else {
                            holder.value.text = calendarById(preferences().selectedCalendarSyncEventCalendarId)?.name ?: null
                        }
                        ViewUtil.colorImageSecondary(holder.image, R.drawable.icon_detail, holder.itemView.context)

                        holder.itemView.setOnClickListener {
                            if(!isSyncInProgress()) {
                                val intent = Intent(applicationContext, AndroidCalendarsActivity::class.java)
                                // Unlike row 2, this picker may offer an empty choice, and it also
                                // receives the default calendar id.
                                intent.putExtra("includeEmpty", true)
                                intent.putExtra("defaultCalendarId", preferences().selectedCalendarSyncCalendarId)
                                intent.putExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA, preferences().selectedCalendarSyncEventCalendarId)
                                intent.putExtra("calendars", calendarStringArray())
                                startSlideActivityForResult(intent, EVENT_CALENDAR_REQUEST_CODE)
                            }
                        }
                    }
                }
            }
            is SyncStatusConfigHolder -> {
                // Everything starts visible, with delete and cancel hidden, and each mode below
                // hides what it doesn't use. The branches are tested in order: the start button
                // wins over the delete button, which wins over the status.
                holder.progress.visibility = View.VISIBLE
                holder.button.visibility = View.VISIBLE
                holder.text1.visibility = View.VISIBLE
                holder.text2.visibility = View.VISIBLE
                holder.status.visibility = View.VISIBLE
                holder.delete.visibility = View.GONE
                holder.cancel.visibility = View.GONE

                // Keeps only the last segment of the zone id, with underscores as spaces. For
                // example, "America/New_York" gives "New York".
                holder.text1.text = getString(R.string.time_zone) + " " + timeZone.id.split("/").last().replace("_", " ")
                holder.text2.text = getString(R.string.past_months_will_not_be_synced)

                if(showSyncNowButon()) {
                    holder.progress.visibility = View.GONE
                    holder.status.visibility = View.GONE
                    holder.button.background = getDrawable(R.drawable.round_button_positive_selector)
                    holder.button.text = getString(R.string.start_export)

                    holder.button.setOnClickListener { startSync()}
                } else if(showDeleteButton()) {
                    holder.status.visibility = View.GONE
                    holder.progress.visibility = View.GONE
                    holder.button.background = getDrawable(R.drawable.round_button_delete_selector)
                    holder.button.text = getString(R.string.delete_exported_shifts)

                    holder.button.setOnClickListener { showConfirmDeleteDialog()}
                } else if(showStatus()) {
                    holder.button.visibility = View.GONE

                    // Only this mode hands the row's views to the fields, so later timer ticks and
                    // broadcasts update them. The other modes leave the fields as they were.
                    syncStatusLabel = holder.status
                    syncStatusFooter1 = holder.text1
                    syncStatusFooter2 = holder.text2
                    syncStatusCancel = holder.cancel
                    progressBar = holder.progress

                    updateSyncStatusLabel()
                } else if(showManualDeleteButton()) {
                    holder.delete.text = "Manually delete exported entries"
                    holder.delete.setOnClickListener { }
                    holder.progress.visibility = View.GONE
                    holder.delete.visibility = View.VISIBLE
                    holder.text1.visibility = View.GONE
                    holder.text2.visibility = View.GONE
                    holder.status.visibility = View.GONE
                    holder.button.visibility = View.GONE
                }
            }
        }
    }

    /**
     * On confirm, the sync manager runs in delete-only mode with a null calendar id and an empty
     * shift map. Its callback clears showDelete and the running flag and rebuilds the list, which
     * removes the delete button.
     */
    private fun showConfirmDeleteDialog(){
        val dialog = ConfirmationDialog()
        dialog.setConfirmButtonText(applicationContext.resources.getString(R.string.Delete))
        dialog.setCallback(object : ConfirmationDialogCallback {
            override fun onConfirmButtonClick() {
                startProcessRunning = true
                CalendarSyncManager[applicationContext].startSyncForCalendar(null, mutableMapOf<String, String>(), null, timeZone, true) {
                    showDelete = false
                    startProcessRunning = false
                    rebuildList()
                 }
            }
        })
        showCard(dialog)
    }

    /**
     * Returns at once while a start is pending. Otherwise it hands the selected ids to the sync
     * manager. selectedId must not be null; showSyncNowButon requires that before the button is
     * offered. The list is rebuilt right after the call and again in the completion callback.
     */
    fun startSync() {
        if (startProcessRunning) {
            return
        }
        startProcessRunning = true

        var selectedId = preferences().selectedCalendarSyncCalendarId
        // A null shift map is sent as an empty map.
        var selectedShiftIds = preferences().selectedCalendarSyncShiftCalendarIds ?: mutableMapOf<String, String>()
        var selectedEventId = preferences().selectedCalendarSyncEventCalendarId

        CalendarSyncManager[applicationContext].startSyncForCalendar(
            selectedId!!,
            selectedShiftIds,
            selectedEventId,
            timeZone,
            deleteOnly=false) {
                startProcessRunning = false
                rebuildList()
            }
        rebuildList()
    }

    fun isSyncEnabled(): Boolean {
        return Preferences[applicationContext].calendarSyncEnabled
    }

    /**
     * True while the manager is running and also while it waits for the system sync to finish. The
     * toggle and the pickers ignore taps in either state.
     */
    fun isSyncInProgress(): Boolean {
        return syncManager().isRunning() || syncManager().isWaitingForSystemSyncFinish()
    }

    /**
     * First resets the footers to zone and note and hides cancel, then sets the rest by state.
     * While running, the footers are blanked, progress is shown and the in-progress text is set.
     * When idle with a recorded last run, that time is shown and progress hidden. When idle with
     * no last run, the label is left empty. The timer and broadcasts call this often, and every
     * view may still be null.
     */
    fun updateSyncStatusLabel() {
        val isRunning = isSyncInProgress()
        val lastSync: Date? = preferences().calendarSyncLastRun

        syncStatusFooter1?.text = getString(R.string.time_zone) + " " + timeZone.id.split("/").last().replace("_", " ")
        syncStatusFooter2?.text = getString(R.string.past_months_will_not_be_synced)

        syncStatusFooter1?.setOnClickListener(null)
        syncStatusCancel?.visibility = View.GONE


        var text = ""
        if(isRunning) {
            syncStatusFooter1?.text = ""
            syncStatusFooter2?.text = ""
            progressBar?.visibility = View.VISIBLE
            text = getString(R.string.export_in_progress)
        } else if(!isRunning && lastSync != null) {
            text = getString(R.string.last_export) + " " + CalUtil[applicationContext].formatShortDateAndTime(lastSync)
            progressBar?.visibility = View.GONE
        }
        syncStatusLabel?.text = text
    }

    fun syncManager(): CalendarSyncManager {
        return CalendarSyncManager[applicationContext]
    }

    override fun onDestroy() {
        super.onDestroy()
        syncStatusReceiver?.let { unregisterReceiver(it) }
    }

    override fun headline(): String {
        return getString(R.string.ios_calendar_export)
    }

    /**
     * Handles the request made from row 1. On a grant, it turns export on and picks a primary
     * calendar if none is selected.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(calendarList.hasPermission()) {
            Log.d("didGrantAccessForCalendar")
            setSynEnabled(true)
            updateSelectedCalendarWithSystemPrimaryIfEmpty()
        }
    }

    /**
     * Turning off sets showDelete when an active export calendar exists; that id is read before
     * disableCalendarSync() is called. Turning on only fills in a default calendar and does not
     * rebuild the list itself.
     */
    fun setSynEnabled(value: Boolean) {
        preferences().calendarSyncEnabled = value
        if(!value) {
            if(preferences().activeCalendarSyncCalendarId != null) {
                showDelete = true
            }
            preferences().disableCalendarSync()
            rebuildList()
        } else {
            updateSelectedCalendarWithSystemPrimaryIfEmpty()
        }
    }

     fun showDeleteButton(): Boolean {
        return !isSyncEnabled() && showDelete
     }

    /**
     * The start button needs export on, no sync in progress, a selected calendar, and a selection
     * that differs from the active one. Once the two match, showStatus applies instead.
     */
    fun showSyncNowButon(): Boolean {
        return isSyncEnabled() && !isSyncInProgress() && preferences().selectedCalendarSyncCalendarId != null && !calendarSyncSelectionMatchesActive()
    }

    fun showManualDeleteButton(): Boolean {
        if(showDeleteButton() || showSyncNowButon() || showStatus()) {
            return false
        }
        return false
    }

    /**
     * A sync in progress always shows status. Otherwise the conditions are the start button's with
     * the match test reversed, so the two never both hold when idle.
     */
    fun showStatus(): Boolean {
        if(isSyncInProgress()) {
            return true
        }

        return isSyncEnabled() && preferences().selectedCalendarSyncCalendarId != null && calendarSyncSelectionMatchesActive()
    }

    /**
     * A null selected calendar counts as matching. A null shift map on either side is compared as
     * an empty map, so null and empty count as equal. Maps compare by their entries.
     */
    fun calendarSyncSelectionMatchesActive(): Boolean {
        return (preferences().selectedCalendarSyncCalendarId == null ||
                preferences().selectedCalendarSyncCalendarId == preferences().activeCalendarSyncCalendarId) &&
                (preferences().selectedCalendarSyncShiftCalendarIds ?: mutableMapOf<String, String>()) == (preferences().activeCalendarSyncShiftCalendarIds ?: mutableMapOf<String, String>()) &&
                preferences().selectedCalendarSyncEventCalendarId == preferences().activeCalendarSyncEventCalendarId
    }

    /**
     * The custom row type gets its own layout and holder. All other types are built by the base
     * class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == CUSTOM_1.id) {
            val view = parent.inflate(R.layout.calendar_sync_status_cell, false)
            return SyncStatusConfigHolder(view)
        } else {
            return super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Reports the status row as a header or footer. Other types defer to the base class.
     */
    override fun isHeaderOrFooter(position: Int): Boolean {
        if(adapter.getItemViewType(position) == CUSTOM_1.id) {
            return true
        } else {
            return super.isHeaderOrFooter(position)
        }
    }

    /**
     * Cancelled results change nothing. On OK from either picker code, data must be non-null. Any
     * other OK code only rebuilds the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (requestCode == DEFAULT_CALENDAR_REQUEST_CODE) {
                val id = data!!.getStringExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA)
                preferences().selectedCalendarSyncCalendarId = id
                rebuildList()
            } else if (requestCode == EVENT_CALENDAR_REQUEST_CODE) {
                val id = data!!.getStringExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA)
                preferences().selectedCalendarSyncEventCalendarId = id
                rebuildList()
            } else {
                rebuildList()
            }
        }
    }

    /**
     * Runs statusChecker at once, and it reposts itself every mInterval ms. Each call starts
     * another chain of posts, so calls must be paired with stopRepeatingTask, as onResume and
     * onPause do.
     */
    fun startRepeatingTask() {
        if(timer == null) {
            timer = Handler(Looper.getMainLooper())
        }
        statusChecker.run()
    }

    /**
     * Removes pending posts of statusChecker and keeps the handler for reuse.
     */
    fun stopRepeatingTask() {
        if(timer != null) {
            timer!!.removeCallbacks(statusChecker)
        }
    }

    /**
     * The finally block reposts even when the update throws, so one failure does not end the
     * polling.
     */
    private val statusChecker: Runnable = object : Runnable {
        override fun run() {
            try {
                updateSyncStatusLabel()
            } finally {
                if(timer != null) {
                    timer!!.postDelayed(this, mInterval.toLong())
                }
            }
        }
    }

    /**
     * Holds the status row's views, looked up once per inflation.
     */
    class SyncStatusConfigHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button: Button = view.findViewById(R.id.calendar_sync_status_button)
        val text1: TextView = view.findViewById(R.id.calendar_sync_status_text_1)
        val text2: TextView = view.findViewById(R.id.calendar_sync_status_text_2)
        val cancel: TextViewButton = view.findViewById(R.id.calendar_sync_status_cancel)
        val status: TextView = view.findViewById(R.id.calendar_sync_status_label)
        val delete: TextView = view.findViewById(R.id.calendar_sync_status_delete)
        val progress: ProgressBar = view.findViewById(R.id.calendar_sync_status_progress)
    }
}
