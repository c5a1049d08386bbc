/*
 * Shows and edits the calendar export settings: an enable toggle, the target calendar, the shift
 * calendars, the event calendar and a status cell that offers export, deletion or live progress.
 * Choices go into the "selected" preference fields, and export runs through CalendarExportManager
 * once they differ from the "active" ones. rebuildList decides which rows exist, and
 * onBindSettingsViewHolder fills them by fixed position. A main-thread Handler reruns
 * updateSyncStatusLabel every second while the screen is resumed, and a broadcast receiver also
 * triggers it. That method writes into status-cell views cached during binding.
 */
package app.zentalin.export.ui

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
import app.zentalin.R
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.dialog.MessageDialogFragment
import app.zentalin.common.ui.theme.startSlideActivityForResult
import app.zentalin.common.ui.view.TextViewButton
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.ui.EventCalendarList
import app.zentalin.event.ui.EventCalendarListParent
import app.zentalin.export.domain.CalendarExportManager
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import java.util.TimeZone

class CalendarSyncActivity : BaseSettingsActivity(), EventCalendarListParent {

    /**
     * Created lazily by startRepeatingTask and kept for the activity's life; statusChecker reposts
     * itself through it.
     */
    var timer: Handler? = null
        private set

    private val DEFAULT_CALENDAR_REQUEST_CODE = 200
    private val EVENT_CALENDAR_REQUEST_CODE = 201

    val mInterval = 1000; // 1 second

    private lateinit var calendarExportManager: CalendarExportManager
    private lateinit var androidEventRepository: AndroidEventRepository

    lateinit var calendarList: EventCalendarList
    lateinit var timeZone: TimeZone

    /**
     * Set when sync is turned off while an active export calendar existed, so the delete button
     * can be offered; cleared by the delete completion callback.
     */
    var showDelete = false

    /**
     * Guards against starting a second export or delete before the manager's completion callback
     * resets it.
     */
    var startProcessRunning = false

    /**
     * Serializes every entry of calendarsSync so the pickers can receive the calendars as a
     * string-array extra.
     */
    fun calendarStringArray() = calendarList.calendarsSync.map { it.serializerCalendar() }.toTypedArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before anything touches calendarExportManager or androidEventRepository, which
        // are lateinit and set only here.
        inject(appModuleInstance)

        val syncStatusReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Defers the refresh by 50 ms on the main looper rather than updating inside
                    // onReceive.
                    Handler(Looper.getMainLooper()).postDelayed({
                        updateSyncStatusLabel()
                    }, 50)
                }
            }

        registerReceiver(syncStatusReceiver,
            IntentFilter(Constants.CALENDAR_SYNC_STATUS_CHANGE), RECEIVER_EXPORTED)
        // Kept so onDestroy can unregister the same instance.
        this.syncStatusReceiver = syncStatusReceiver

        // Copies the active configuration into the editable selection, so the screen opens with
        // the selection matching the active one and no export button showing.
        preferences().selectedCalendarSyncCalendarId = preferences().activeCalendarSyncCalendarId
        preferences().selectedCalendarSyncShiftCalendarIds = preferences().activeCalendarSyncShiftCalendarIds
        preferences().selectedCalendarSyncEventCalendarId = preferences().activeCalendarSyncEventCalendarId

        calendarList = EventCalendarList(
            this,
            androidEventRepository,
            false, false,
            applicationContext
        )

        timeZone = TimeZone.getDefault()
    }

    override fun onPause() {
        super.onPause()
        stopRepeatingTask()
    }

    override fun onResume() {
        super.onResume()
        // check default calendar
        updateSelectedCalendarWithSystemPrimaryIfEmpty()
        // Rebuilds on every resume because permission or preferences may have changed while the
        // screen was hidden.
        rebuildList()
        // Balanced by stopRepeatingTask in onPause; calling it twice without stopping would queue
        // two self-reposting runs.
        startRepeatingTask();
    }

    /**
     * Requires both the stored enable flag and calendar permission; without either, the calendar
     * rows 2–4 are left out of the list.
     */
    fun canRunExport(): Boolean {
        return if (isSyncEnabled() && calendarList.hasPermission()) {
            true;
        } else false;
    }

    /**
     * Linear search over calendarList.calendars; a null id or an id with no match yields null,
     * which the rows show as empty text.
     */
    fun calendarById(calendarId: String?): EventCalendar? {
        for (cal in calendarList.calendars)
            if (cal.id == calendarId)
                return cal
        return null
    }

    /**
     * Fills in the default calendar only when permission exists and none is selected, taking the
     * first calendar flagged primary; if none is primary, nothing changes.
     */
    fun updateSelectedCalendarWithSystemPrimaryIfEmpty() {
        if (calendarList.hasPermission()) {
            val calendarsSync: List<EventCalendar> = calendarList.calendarsSync
            if (preferences().selectedCalendarSyncCalendarId == null)
                for (cal in calendarList.calendars) {
                    if (cal.primary) {
                        preferences().selectedCalendarSyncCalendarId = cal.id
                        return
                    }
                }
        }
    }

    /**
     * Builds row 0 as header and row 1 as the enable toggle, then rows 2–4 only when export can
     * run, then an optional status cell. That status cell lands at index 5 or 2. Binding checks
     * for SyncStatusConfigHolder before position, so index 2 cannot be mistaken for the default
     * calendar row.
     */
    fun rebuildList() {
        list.clear()

        // SYNC ENABLED
        list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))
        list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))

        if (canRunExport()) {
            // DEFAULT CALENDAR
            list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))

           // SHIFT CALENDARS
            list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))

            // EVENT CALENDAR
            list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))

        }
        // The status cell is added only when one of its modes applies; otherwise the list ends
        // after the settings rows.
        if (showSyncNowButon() || showStatus() || showDeleteButton() || showManualDeleteButton()) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_1.id))
        }
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindSettingsViewHolder(holder, position)
        if (holder is SyncStatusConfigHolder) {

            // Holders are recycled, so every view's visibility is reset before the branches below
            // hide what they don't need.
            holder.progress.visibility = View.VISIBLE
            holder.button.visibility = View.VISIBLE
            holder.text1.visibility = View.VISIBLE
            holder.text2.visibility = View.VISIBLE
            holder.status.visibility = View.VISIBLE
            holder.delete.visibility = View.GONE
            holder.cancel.visibility = View.GONE

            // Keeps only the last segment of the zone id and turns underscores into spaces, e.g.
            // "America/New_York" becomes "New York".
            holder.text1.text = this.getString(R.string.time_zone) + " " + timeZone.id.split("/").last().replace("_", " ")
            holder.text2.text = this.getString(R.string.past_months_will_not_be_synced)
            if (showSyncNowButon()) {
                holder.progress.visibility = View.GONE
                holder.status.visibility = View.GONE
                holder.button.background = this.getDrawable(R.drawable.round_button_positive_selector)
                holder.button.text = this.getString(R.string.start_export)
                holder.button.setOnClickListener {
                    startSync()
                }
            } else if (showDeleteButton()) {
                holder.status.visibility = View.GONE
                holder.progress.visibility = View.GONE
                holder.button.background = this.getDrawable(R.drawable.round_button_delete_selector)
                holder.button.text = this.getString(R.string.delete_exported_shifts)
                holder.button.setOnClickListener {
                    showConfirmDeleteDialog()
                }
            } else if (showStatus()) {
                holder.button.visibility = View.GONE
                // Only this branch caches the views, so updateSyncStatusLabel updates them only
                // after a status cell has been bound in status mode.
                syncStatusLabel = holder.status
                syncStatusFooter1 = holder.text1
                syncStatusFooter2 = holder.text2
                syncStatusCancel = holder.cancel
                progressBar = holder.progress
                updateSyncStatusLabel()
            } else if (showManualDeleteButton()) {
                holder.delete.text = "Manually delete exported entries"
                holder.delete.setOnClickListener {
                }

                holder.progress.visibility = View.GONE
                holder.delete.visibility = View.VISIBLE
                holder.text1.visibility = View.GONE
                holder.text2.visibility = View.GONE
                holder.status.visibility = View.GONE
                holder.button.visibility = View.GONE
            }
        } else if (holder is BaseSettingsActivity.BaseSettingsCellHolder) {
            // Export Enabled
            if (position == 1) {
                holder.label.text = this.getString(R.string.enable_export)

                var res = R.drawable.icon_check_off
                // The check mark reflects the same two conditions as canRunExport.
                if (isSyncEnabled() && calendarList.hasPermission()) {
                    res = R.drawable.icon_check_on
                }

                ViewUtil.colorImageSecondary(holder.image, res, holder.itemView.context)
                holder.itemView.setOnClickListener {
                    // Without permission a tap never toggles. If the system will no longer prompt,
                    // an explanation dialog is shown, and the permission request is made in both
                    // cases; onRequestPermissionsResult then enables sync.
                    if (calendarList.hasPermission() == false) {
                        if (calendarList.unableToAskForPermission()) {
                            var newFragment = MessageDialogFragment()
                            newFragment.title = this.getString(R.string.oops)
                            // The shared message text is adjusted by swapping the word "iOS" for
                            // "Android".
                            newFragment.message = this.getString(R.string.permission_warning)
                                .replace("iOS", "Android")

                            newFragment.button1callback = {
                                newFragment.dismiss()
                            }
                            newFragment.show(supportFragmentManager, "MessageDialog")
                        }

                        calendarList.requestPersmission()
                        return@setOnClickListener
                    }
                    // The toggle and all picker rows ignore taps while an export runs or waits for
                    // the system sync.
                    if (isSyncInProgress()) {
                        return@setOnClickListener
                    }
                    setSynEnabled(!isSyncEnabled())
                    // Needed after enabling, since setSynEnabled rebuilds only on the disable
                    // path.
                    this.rebuildList()
                }
            } else if (position == 2) {
                holder.label.text = this.getString(R.string.default_calendar)
                // measure(0, 0) uses unspecified constraints to get the label's natural width.
                // That width plus 90 dp is subtracted from the list width to cap the value, e.g.
                // 1080 − (300 + 270 at density 3) gives 510 px before ellipsizing.
                holder.label.measure(0, 0);
                val mLabelWidth = holder.label.measuredWidth + viewUtil().dpToPx(90);
                holder.value.maxWidth = recyclerView.width - mLabelWidth
                holder.value.setEllipsize(TextUtils.TruncateAt.END);

                holder.value.text = calendarById(preferences().selectedCalendarSyncCalendarId)?.name
                holder.setImageDrawable(this.getDrawable(R.drawable.icon_detail))
                ViewUtil.colorImageSecondary(holder.image, holder.itemView.context)
                holder.itemView.setOnClickListener {

                    if (isSyncInProgress()) {
                        return@setOnClickListener
                    }

                    val intent = Intent(applicationContext, AndroidCalendarsActivity::class.java)
                    intent.putExtra("includeEmpty", false)

                    // pass selected default
                    intent.putExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA, preferences().selectedCalendarSyncCalendarId)
                    intent.putExtra("calendars", calendarStringArray())

                    startSlideActivityForResult(intent, DEFAULT_CALENDAR_REQUEST_CODE)
                }
            } else if (position == 3) {
                holder.label.text = this.getString(R.string.shift_calendars)
                // Shows the number of entries in the selected shift calendar map, e.g. two entries
                // show "2"; null or empty shows nothing.
                var shiftCalendarCount = if (preferences().selectedCalendarSyncShiftCalendarIds.isNullOrEmpty()) ""
                else  preferences().selectedCalendarSyncShiftCalendarIds!!.size.toString()

                holder.setImageDrawable(this.getDrawable(R.drawable.icon_detail))

                holder.value.text = shiftCalendarCount

                ViewUtil.colorImageSecondary(holder.image, holder.itemView.context)

                holder.itemView.setOnClickListener {
                    if (isSyncInProgress()) {
                        return@setOnClickListener
                    }

                    val intent = Intent(applicationContext, ShiftCalendarActivity::class.java)
                    intent.putExtra("calendars", calendarStringArray())
                    intent.putExtra("defaultCalendarId", preferences().selectedCalendarSyncCalendarId)
                    startSlideActivityForResult(intent, DEFAULT_CALENDAR_REQUEST_CODE)
                }
            } else if (position == 4) {
                holder.label.text = this.getString(R.string.event_calendar)
                holder.label.measure(0, 0);
                val mLabelWidth = holder.label.measuredWidth + viewUtil().dpToPx(90);
                holder.value.maxWidth = recyclerView.width - mLabelWidth
                holder.value.setEllipsize(TextUtils.TruncateAt.END);

                val noneCalendar = EventCalendar.noneCalendar(applicationContext)
                // The "none" choice is not among the device calendars, so it is matched by id and
                // named here instead of through calendarById.
                if (preferences().selectedCalendarSyncEventCalendarId == noneCalendar.id)
                    holder.value.text = noneCalendar.name
                else
                    holder.value.text = calendarById(preferences().selectedCalendarSyncEventCalendarId)?.name

                holder.setImageDrawable(this.getDrawable(R.drawable.icon_detail))
                ViewUtil.colorImageSecondary(holder.image, holder.itemView.context)

                holder.itemView.setOnClickListener {
                    if (isSyncInProgress()) {
                        return@setOnClickListener
                    }

                    val intent = Intent(applicationContext, AndroidCalendarsActivity::class.java)
                    // Unlike the default calendar picker, this one allows an empty choice.
                    intent.putExtra("includeEmpty", true)
                    intent.putExtra("defaultCalendarId", preferences().selectedCalendarSyncCalendarId)

                    // pass selected event calendar
                    intent.putExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA, preferences().selectedCalendarSyncEventCalendarId)
                    intent.putExtra("calendars", calendarStringArray())

                    startSlideActivityForResult(intent, EVENT_CALENDAR_REQUEST_CODE)
                }
            }
        }
    }

    /**
     * Confirmation starts the manager with no target calendar, an empty shift map, no event
     * calendar and the final flag true. On completion the delete offer is dropped and the list
     * rebuilt.
     */
    private fun showConfirmDeleteDialog() {
        val confirmationDialog = ConfirmationDialog()
        confirmationDialog.confirmButtonText = (
            applicationContext.resources.getString(R.string.Delete))

        confirmationDialog.callback = (object : ConfirmationDialogCallback {
            override fun onConfirmButtonClick() {
                startProcessRunning = true

                calendarExportManager.startSyncForCalendar(
                    null,
                    mutableMapOf<String, String>(),
                    null,
                    timeZone,
                    true) {
                    showDelete = false
                    startProcessRunning = false
                    rebuildList()
                }
            }
        })

        showCard(confirmationDialog)
    }

    /**
     * Reached only from the export button, which appears only when a target calendar is selected,
     * so the non-null assertion below holds on that path.
     */
    fun startSync() {
        if (startProcessRunning)
            return

        startProcessRunning = true

        calendarExportManager.startSyncForCalendar(
            preferences().selectedCalendarSyncCalendarId!!,
            preferences().selectedCalendarSyncShiftCalendarIds ?: mutableMapOf<String, String>(),
            preferences().selectedCalendarSyncEventCalendarId,
            timeZone,
            false) {
            // The completion callback clears the guard and rebuilds so the status cell reflects
            // the new active configuration.
            startProcessRunning = false
            rebuildList()
        }
        rebuildList()
    }

    fun isSyncEnabled() = Preferences.get(applicationContext).calendarSyncEnabled

    /**
     * True while the manager is exporting or still waiting for the system sync to finish.
     */
    fun isSyncInProgress() =
        if (calendarExportManager.isRunning() || calendarExportManager.isWaitingForSystemSyncFinish())
            true else false

    /**
     * Called every second and on each broadcast. In progress, it blanks the footers, shows the
     * spinner and shows the in-progress text. When idle with a recorded last run, it shows that
     * date and hides the spinner. With neither, the label is emptied and the spinner left as it
     * was.
     */
    fun updateSyncStatusLabel() {
        val syncInProgress = isSyncInProgress()
        val lastSync = preferences().calendarSyncLastRun

        if (syncStatusFooter1 != null) {
            syncStatusFooter1?.text = this.getString(R.string.time_zone) + " " + timeZone.id.split("/").last().replace("_", " ")
        }
        if (syncStatusFooter2 != null) {
            syncStatusFooter2?.text = this.getString(R.string.past_months_will_not_be_synced)
        }

        // The cancel view and footer click are always reset here, so no earlier handler survives
        // an update.
        syncStatusFooter1?.setOnClickListener(null)
        syncStatusCancel?.visibility = View.GONE

        var string = ""

        if (syncInProgress) {
            if (syncStatusFooter1 != null)
                syncStatusFooter1?.text = ""

            if (syncStatusFooter2 != null)
                syncStatusFooter2?.text = ""

            progressBar?.visibility = View.VISIBLE
            string = getString(R.string.export_in_progress)
        } else if (!syncInProgress && lastSync != null) {
            string = getString(R.string.last_export) +
                    " " + CalUtil.get(applicationContext).formatShortDateAndTime(lastSync)
            progressBar?.visibility = View.GONE
        }
        syncStatusLabel?.text = string
    }

    override fun onDestroy() {
        super.onDestroy()

        // Null only if onCreate did not get as far as registering.
        syncStatusReceiver?.let {
            unregisterReceiver(it)
        }
    }

    override fun headline(): String {
        return this.getString(R.string.ios_calendar_export)
    }

    /**
     * Only a granted permission changes state; it turns sync on and picks the primary calendar as
     * the default if none is chosen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (calendarList.hasPermission()) {
            Log.d("didGrantAccessForCalendar")
            setSynEnabled(true)
            updateSelectedCalendarWithSystemPrimaryIfEmpty()
        }
    }

    /**
     * Disabling clears through disableCalendarSync and rebuilds. If an active export calendar
     * existed beforehand, showDelete is set first so the status cell offers deletion. Enabling
     * only fills a missing default calendar.
     */
    fun setSynEnabled(value: Boolean) {
        preferences().calendarSyncEnabled = value
        if (value == false) {
            if (preferences().activeCalendarSyncCalendarId != null)
                showDelete = true
            preferences().disableCalendarSync()
            rebuildList()
        } else
            updateSelectedCalendarWithSystemPrimaryIfEmpty()
    }

    /**
     * Offered only while sync is off and a previous export was active when it was turned off.
     */
    fun showDeleteButton() = (!isSyncEnabled() && showDelete)

    /**
     * The export button needs sync on, no run in progress, a chosen target calendar and a
     * selection that differs from the active one; e.g. active "A", user picks "B".
     */
    fun showSyncNowButon() = (isSyncEnabled() && !isSyncInProgress() &&
            (preferences().selectedCalendarSyncCalendarId != null) && !calendarSyncSelectionMatchesActive())
    fun showManualDeleteButton(): Boolean {
        if ((showDeleteButton() || showSyncNowButon() || showStatus())) { }
        return false
    }

    /**
     * Status mode wins whenever a run is in progress; otherwise it needs sync on, a target
     * calendar and a selection equal to the active one.
     */
    fun showStatus(): Boolean {
        if (isSyncInProgress())
            return true
        return if ((isSyncEnabled() && (preferences().selectedCalendarSyncCalendarId != null) && calendarSyncSelectionMatchesActive())) true else false
    }

    /**
     * Compares target calendar, shift map and event calendar; a null target skips the first check.
     * A null active shift map counts as empty, so an empty selection still matches it.
     */
    fun calendarSyncSelectionMatchesActive(): Boolean {
        if ((preferences().selectedCalendarSyncCalendarId != null) &&
            (preferences().selectedCalendarSyncCalendarId != preferences().activeCalendarSyncCalendarId)) { return false }

        if ((preferences().selectedCalendarSyncShiftCalendarIds ?: mutableMapOf<String, String>()) != (preferences().activeCalendarSyncShiftCalendarIds ?: mutableMapOf<String, String>() )) {
            return false
        }

        if (preferences().selectedCalendarSyncEventCalendarId != preferences().activeCalendarSyncEventCalendarId)
            return false

        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        // Only the status cell uses a custom layout; every other type goes to the base activity.
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view: View = parent.inflate(R.layout.calendar_sync_status_cell, false)
            return SyncStatusConfigHolder(view)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun isHeaderOrFooter(position: Int): Boolean {
        // Reports the status cell to the base class as a header or footer.
        if (adapter.getItemViewType(position) == BaseSettingsCellType.CUSTOM_1.id)
            return true
        return super.isHeaderOrFooter(position)
    }

    fun startRepeatingTask() {
        if (timer == null)
            timer = Handler(Looper.getMainLooper())
        // Runs once immediately, and each run schedules the next one second later.
        statusChecker.run()
    }

    fun stopRepeatingTask() {
        // Removes pending reposts; the Handler itself is kept for the next resume.
        timer?.removeCallbacks(statusChecker)
    }

    /**
     * Re-posts itself through timer every mInterval milliseconds, i.e. once per second, until
     * stopRepeatingTask removes it.
     */
    private val statusChecker: Runnable = object : Runnable {
        override fun run() {
            try {
                updateSyncStatusLabel()
            } finally {
                // 100% guarantee that this always happens, even if
                // your update method throws an exception
                timer?.postDelayed(this, mInterval.toLong())
            }
        }
    }
    /**
     * Looks up the status cell's views once per inflated layout so rebinding does not search
     * again.
     */
    class SyncStatusConfigHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button = view.findViewById<Button>(R.id.calendar_sync_status_button)
        val text1 = view.findViewById<TextView>(R.id.calendar_sync_status_text_1)
        val text2 = view.findViewById<TextView>(R.id.calendar_sync_status_text_2)
        val cancel = view.findViewById<TextViewButton>(R.id.calendar_sync_status_cancel)
        val status = view.findViewById<TextView>(R.id.calendar_sync_status_label)
        val delete = view.findViewById<TextView>(R.id.calendar_sync_status_delete)
        val progress = view.findViewById<ProgressBar>(R.id.calendar_sync_status_progress)
    }

    /**
     * Views from the most recently bound status cell; they stay null until one is bound in status
     * mode, and the safe calls then skip updates.
     */
    private var syncStatusFooter1: TextView? = null
    private var syncStatusFooter2: TextView? = null
    private var syncStatusLabel: TextView? = null
    private var syncStatusReceiver: BroadcastReceiver? = null
    private var syncStatusCancel: TextViewButton? = null
    private var progressBar: ProgressBar? = null

    /**
     * Ignores cancelled pickers. For the two picker codes the result intent is required and its
     * selected id replaces the matching selection; any other code just rebuilds.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == DEFAULT_CALENDAR_REQUEST_CODE) {
                val selectedCalendarId =
                    data!!.getStringExtra(
                        AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA,
                    )

                preferences().selectedCalendarSyncCalendarId = selectedCalendarId
                rebuildList()
            } else if (requestCode == EVENT_CALENDAR_REQUEST_CODE) {
                val selectedCalendarId =
                    data!!.getStringExtra(
                        AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA,
                    )
                preferences().selectedCalendarSyncEventCalendarId = selectedCalendarId
                rebuildList()
            } else {
                rebuildList()
            }
        }
    }

    /**
     * Pulls the export manager and event repository from the app module; called from onCreate
     * before any use.
     */
    fun inject(appModule: AppModule) {
        calendarExportManager = appModule.calendarExportModule.calendarExportManager
        androidEventRepository = appModule.eventModule.androidEventRepository
    }
}
