/*
 * Runs the calendar's multi edit workflow. An edit view button sets editViewMultiSelectMode, and
 * startMultiSelection clears the day range and prompts for a start day. Once a range is chosen,
 * each confirm method shows a ConfirmationDialog when existing shifts are affected, or otherwise
 * goes on after a 200 ms delay. The apply methods write through database, play a sound and call
 * resetMultiSelection. The Realm-backed database lives from onCreate to onDestroy, and batch
 * processing runs from enterEditMode to editViewClosePressed. Tab bar prompts, scrolling and paste
 * items go through the host TabbarActivity.
 */
package app.zentalin

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.zentalin.calendar.BaseCalendarFragment
import app.zentalin.calendar.DaySelectionFragment
import app.zentalin.db.AndroidCalendarDatabase
import app.zentalin.db.Database
import app.zentalin.db.DatabaseChangeSource
import app.zentalin.db.EventDatabase
import app.zentalin.db.PasteItem
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Template
import app.zentalin.db.TemplateRotation
import app.zentalin.model.CalendarDay
import app.zentalin.templates.EditRotationActivity
import app.zentalin.util.TimeInterval

/**
 * Subclasses may override enterEditMode and exitEditMode. The base versions ignore duration, flip
 * isInEditMode and return an empty list.
 */
abstract class BaseMultiEditFragment : BaseCalendarFragment(), DaySelectionFragment.DaySelectionCallback, EditViewItemListener {
    /**
     * Opened in onCreate and closed in onDestroy, so it may only be used between those two calls.
     */
    lateinit var database: Database
    /**
     * Holds the overlay created by showSelectedDayListView until onDaySelectionClose sets it back
     * to null.
     */
    var daySelectionFragment: DaySelectionFragment? = null
        private set
    lateinit var eventDatabase: EventDatabase
    var selectedDay: CalendarDay? = null
    var isInEditMode: Boolean = false
        private set

    // true while the multi edit view is active; this can differ from isInEditMode
    var isInEditViewMultiMode: Boolean = false
        private set

    /**
     * Passed whole to database.deleteEvents when a delete is confirmed, so it must be non-null by
     * then or the !! throws.
     */
    var selectedMultiEditEntries: List<Any>? = null
    /**
     * Start of the selected range. startMultiSelection, resetMultiSelection and
     * editViewClosePressed clear it, and applyPaste and createMultiSelectionPaste require it
     * non-null.
     */
    var selectedMultiEditDayStart: CalendarDay? = null
    var selectedMultiEditDayEnd: CalendarDay? = null
    var selectedTemplate: Template? = null
        private set
    var selectedTemplateStartTime: TimeInterval? = null
        private set
    var selectedTemplateEndTime: TimeInterval? = null
        private set
    /**
     * Request code for the template editor started by onNewShiftPressed.
     */
    private var EDIT_TEMPLATE_REQUEST_CODE = 11
    var selectedTemplateRotation: TemplateRotation? = null
        private set
    /**
     * The action the current range selection will perform. none means no range selection is in
     * progress.
     */
    var editViewMultiSelectMode: EditViewMultiSelectMode = EditViewMultiSelectMode.none
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // context!! throws if the fragment has no context when it is created.
        database = RealmDatabase(context!!)
        eventDatabase = AndroidCalendarDatabase.get(context!!) as EventDatabase
    }

    override fun onDestroy() {
        super.onDestroy()
        database.close()
    }

    fun showSelectedDayListView(x: Float,
                                y: Float,
                                expandToTop: Boolean,
                                day: CalendarDay,
                                boxPaddingLeft: Float) {
        // A fresh overlay is built on every call. replace swaps out whatever was in
        // calendar_overlay_container of the parent's child fragment manager.
        daySelectionFragment = DaySelectionFragment()
        daySelectionFragment!!.setArrowY(y)
        daySelectionFragment!!.setArrowX(x)
        daySelectionFragment!!.setBoxX(boxPaddingLeft)
        daySelectionFragment!!.setDay(day)
        daySelectionFragment!!.setExpandToTop(expandToTop)
        daySelectionFragment!!.setCallback(this)

        // parentFragment!! requires this fragment to be nested inside another fragment.
        val transaction = parentFragment!!.childFragmentManager.beginTransaction()
        transaction
                .replace(R.id.calendar_overlay_container, daySelectionFragment!!)
                .commit()
    }

    override fun onDaySelectionClose() {
        selectedDay = null
        daySelectionFragment = null // no longer needed
    }

    open fun enterEditMode(duration: Long): List<Any> {
        // The batch started here is stopped only in editViewClosePressed, with user as the change
        // source.
        database.startBatchProcessing()
        isInEditMode = true

        return listOf()
    }

    open fun exitEditMode(duration: Long): List<Any> {
        isInEditMode = false

        return listOf()
    }

    /**
     * Show and hide the instruction during multi selection
     */
    fun showEditInfo(infoText: String, image: Drawable) {
        (activity as TabbarActivity?)?.showEditInfo(infoText, image)
    }

    fun hideEditInfo(animated: Boolean) {
        (activity as TabbarActivity?)?.hideEditInfo(animated)
    }

    /**
     * Copy drops any previously chosen rotation before a new range selection starts.
     */
    override fun editViewCopyPressed() {
        editViewMultiSelectMode = EditViewMultiSelectMode.copy
        selectedTemplateRotation = null
        startMultiSelection()
    }

    override fun editViewPastePressed() {
        editViewMultiSelectMode = EditViewMultiSelectMode.paste
        startMultiSelection()
    }

    override fun editViewDeletePressed() {
        editViewMultiSelectMode = EditViewMultiSelectMode.delete
        startMultiSelection()
    }

    /**
     * A null UUID ends the selection and hides the prompt without resetting the tab bar. Otherwise
     * the rotation is loaded and a range selection starts in templateRotation mode.
     */
    override fun editViewSelectedRotationTemplate(rotationUUID: String?) {
        if (rotationUUID == null) {
            // User cleared selection or selected rotation item
            resetMultiSelection()
            hideEditInfo(true)
        } else {
            // User chose item from rotations
            selectedTemplateRotation = database.findTemplateRotationByUuid(rotationUUID, true)

            editViewMultiSelectMode = EditViewMultiSelectMode.templateRotation
            startMultiSelection()
        }
    }

    override fun onMorePressed() {
        // Multi mode is switched on before the activity swaps screens, with no delay here, unlike
        // onBackPressed.
        editViewMultiModePressed(true)
        (activity as TabbarActivity?)?.editViewModeSwitch()
    }

    override fun onBackPressed() {
        // Leaving multi mode also clears the selection. The screen switch is posted 50 ms later on
        // the main looper, so it runs after this method returns.
        editViewMultiModePressed(false)

        // switch the screens after a short delay
        val that = this
        Handler(Looper.getMainLooper()).postDelayed({
            (that.activity as TabbarActivity?)?.editViewModeSwitch()
        }, 50)
    }

    override fun onNewShiftPressed() {
        var intent = Intent(context, EditTemplateActivity::class.java)
        startActivityForResult(intent, EDIT_TEMPLATE_REQUEST_CODE)

        activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    /**
     * Started without a request code, so unlike onNewShiftPressed no result comes back to this
     * fragment.
     */
    override fun onNewRotationPressed() {
        var intent = Intent(context, EditRotationActivity::class.java)
        startActivity(intent)

        activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    override fun scrollEditViewToItem(position: Int, offset: Int) {
        (activity as TabbarActivity?)?.scrollEditViewToItem(position, offset)
    }

    /**
     * A positive count opens a confirmation whose button text has the count formatted in, for
     * example 3 for three shifts. Zero or less skips the dialog and only resets the selection
     * after 200 ms.
     */
    fun confirmDeleteShifts(numberOfShiftsToDelete: Int) {
        if (numberOfShiftsToDelete > 0) {
            val dialog = ConfirmationDialog()
            dialog.setConfirmButtonText(context!!.resources.getString(R.string.delete_lu_shifts, numberOfShiftsToDelete))
            dialog.setCallback(object : ConfirmationDialogCallback {
                override fun onConfirmButtonClick() {
                    // delete the selected shifts
                    val that = this@BaseMultiEditFragment
                    // Deletes every entry in selectedMultiEditEntries. The !! throws if the
                    // entries were never set.
                    database.deleteEvents(that.selectedMultiEditEntries!!)
                    viewUtil().playInsertSound(that.activity)

                    // reset the selection start and end date and tab bar info
                    resetMultiSelection(true)
                }

                override fun onCancelButtonClick() {
                    // reset the selection start and end date and tab bar info
                    resetMultiSelection(true)
                }
            })
            showCard(dialog)
        } else {
            // if nothing was selected, reset the selection anyway
            val that = this
            Handler(Looper.getMainLooper()).postDelayed({
                // reset the selection start and end date and tab bar info
                that.resetMultiSelection(true)
            }, 200)
        }
    }

    /**
     * Here the count only decides whether to ask. With existing entries the user picks delete or
     * keep. With none, the rotation is applied after 200 ms and existing entries are kept.
     */
    fun confirmTemplateRotation(numberOfShiftsToDelete: Int) {
        if (numberOfShiftsToDelete > 0) {
            val dialog = ConfirmationDialog()
            dialog.setConfirmButtonText(context!!.resources.getString(R.string.delete_existing_entries))
            dialog.setConfirmButton2Text(context!!.resources.getString(R.string.keep_existing_entries))
            dialog.setCallback(object : ConfirmationDialogCallback {
                override fun onConfirmButtonClick() {
                    applyTemplateRotation(true)
                }

                override fun onConfirmButton2Click() {
                    applyTemplateRotation(false)
                }

                // Cancel keeps the start day and the mode and drops only the end day. It then
                // reloads the pages and prompts for a new end day.
                override fun onCancelButtonClick() {
                    // reset the end date selection
                    selectedMultiEditDayEnd = null
                    reloadAllPages()
                    showEditInfo(context!!.getString(R.string.select_end), context!!.getDrawable(R.drawable.select_end)!!)
                }
            })
            showCard(dialog)
        } else {
            val that = this
            Handler(Looper.getMainLooper()).postDelayed({ // nothing to delete, apply the rotation directly
                that.applyTemplateRotation(false)
            }, 200)
        }
    }

    fun applyTemplateRotation(deleteExisting: Boolean) {
        // If the start, end or rotation is missing, nothing happens, not even a reset, so the
        // selection stays as it is.
        if (selectedMultiEditDayStart != null && selectedMultiEditDayEnd != null && selectedTemplateRotation != null) {

            database.applyTemplateRotation(selectedMultiEditDayStart!!, selectedMultiEditDayEnd!!, selectedTemplateRotation!!, deleteExisting)

            viewUtil().playInsertSound(activity)

            // reset the selection start and end date and tab bar info
            resetMultiSelection(true)
        }
    }

    /**
     * With no existing entries the paste runs after 200 ms with deleteExisting set to true.
     * confirmTemplateRotation passes false in the same case.
     */
    fun confirmPaste(numberOfShiftsToDelete: Int) {
        if (numberOfShiftsToDelete > 0) {
            val dialog = ConfirmationDialog()
            dialog.setConfirmButtonText(context!!.resources.getString(R.string.delete_existing_entries))
            dialog.setConfirmButton2Text(context!!.resources.getString(R.string.keep_existing_entries))
            dialog.setCallback(object : ConfirmationDialogCallback {
                override fun onConfirmButtonClick() {
                    applyPaste(true)
                }

                override fun onConfirmButton2Click() {
                    applyPaste(false)
                }

                override fun onCancelButtonClick() {
                    // reset the selection start and end date and tab bar info
                    resetMultiSelection(true)
                }
            })
            showCard(dialog)
        } else {
            val that = this
            Handler(Looper.getMainLooper()).postDelayed({ // nothing to delete, apply the paste directly
                that.applyPaste(true)
            }, 200)
        }
    }

    fun applyPaste(deleteExisting: Boolean) {
        // Requires the host activity to be a TabbarActivity whose adapter holds a paste item. A
        // null at either step throws. Only the start day is passed to the database.
        val adapter = (activity as TabbarActivity).editViewAdapter!!
        val pasteItem = adapter.pasteItem!!

        database.applyPaste(selectedMultiEditDayStart!!, pasteItem, deleteExisting)
        viewUtil().playInsertSound(activity)
        resetMultiSelection(true)
    }

    fun createMultiSelectionPaste() {
        // The paste item is built from the range now, because the reset posted below clears start
        // and end.
        val pasteRotation: PasteItem = database.createPasteItemFrom(selectedMultiEditDayStart!!, selectedMultiEditDayEnd!!)

        // reset the copy selection, then switch to paste mode and hand the new item to the tab bar
        val that = this
        // Two chained 100 ms posts. The first resets the selection, which sets the mode to none
        // and reloads the pages, and then sets paste mode. The second hands the item to the
        // activity 100 ms after that.
        Handler(Looper.getMainLooper()).postDelayed({
            that.resetMultiSelection(true)
            that.editViewMultiSelectMode = EditViewMultiSelectMode.paste
            Handler(Looper.getMainLooper()).postDelayed({
                (that.activity as TabbarActivity?)?.updatePasteItem(pasteRotation)
            }, 100)
        }, 100)
    }

    /**
     * Only clears the range and prompts for a start day. The caller must set
     * editViewMultiSelectMode first, as the editView*Pressed handlers do.
     */
    fun startMultiSelection() {
        // clear any previous range selection
        val needsReload = selectedMultiEditDayStart != null
        selectedMultiEditDayStart = null
        selectedMultiEditDayEnd = null

        // reload what's being shown now to make sure there's no old selection shown
        if (needsReload) {
            reloadAllPages()
        }

        // prompt user to select start day of range
        if (context != null) {
            showEditInfo(context!!.getString(R.string.select_start), context!!.getDrawable(R.drawable.select_start)!!)
        }
    }

    /**
     * A null UUID leaves no template selected, yet the start and end times are still stored.
     */
    override fun editViewSelectedTemplate(templateUUID: String?, startTime: TimeInterval?, endTime: TimeInterval?) {
        selectedTemplate = null
        if (templateUUID != null) {
            selectedTemplate = database.findTemplateByUuid(templateUUID)
        }

        selectedTemplateStartTime = startTime
        selectedTemplateEndTime = endTime
        hideEditInfo(true)
    }

    override fun showCard(fragment: InteractionFragment) {
        showCardFragment(fragment)
    }

    fun showCardFragment(cardFragment: InteractionFragment) {
        // The cast throws if the host activity is not a BaseActivity.
        var activity = (activity as BaseActivity)
        activity.showCard(cardFragment)
    }

    /**
     * Reset all multi selection information: start date, end date and selection mode. This does not trigger any database operations or actions.
     */
    fun resetMultiSelection() {
        resetMultiSelection(false)
    }

    /**
     * Reset all multi selection information: start date, end date and selection mode. This does not trigger any database operations or actions.
     */
    fun resetMultiSelection(resetTabbar: Boolean) {
        selectedMultiEditDayStart = null
        selectedMultiEditDayEnd = null

        // Only a mode other than none triggers the reset. The condition below lists all four other
        // modes, so every real reset reloads the pages.
        if (editViewMultiSelectMode != EditViewMultiSelectMode.none) {
            val previousSelectionMode = editViewMultiSelectMode
            editViewMultiSelectMode = EditViewMultiSelectMode.none

            // Reload the calendar so that the previous selection isn't shown anymore
            if(previousSelectionMode == EditViewMultiSelectMode.copy || previousSelectionMode == EditViewMultiSelectMode.delete || previousSelectionMode == EditViewMultiSelectMode.templateRotation || previousSelectionMode == EditViewMultiSelectMode.paste) {
                reloadAllPages()
            }
        }

        // With false, only local state changes and the tab bar overlay keeps showing its
        // selection.
        if (resetTabbar) {
            val that = this
            // reset tab bar overlay
            (that.activity as TabbarActivity?)?.restMultiSelection()
        }
    }

    /**
     * Clears the chosen template on every call. Switching off also resets the range without
     * touching the tab bar and forces the mode to none.
     */
    fun editViewMultiModePressed(multiEditMode: Boolean) {
        selectedTemplate = null
        selectedTemplateStartTime = null
        selectedTemplateEndTime = null
        // show the edit options
        isInEditViewMultiMode = multiEditMode

        // if the multi edit overlay is not being shown, reset the selection
        if (!multiEditMode) {
            resetMultiSelection()
            editViewMultiSelectMode = EditViewMultiSelectMode.none
        }
    }

    /**
     * Clears the range and the template but leaves editViewMultiSelectMode unchanged. It ends both
     * edit modes and stops the batch begun in enterEditMode.
     */
    fun editViewClosePressed() {
        // nothing is selected when closing the overlay
        selectedTemplate = null
        selectedTemplateStartTime = null
        selectedTemplateEndTime = null
        selectedMultiEditDayStart = null
        selectedMultiEditDayEnd = null

        isInEditViewMultiMode = false
        isInEditMode = false
        database.stopBatchProcessing(DatabaseChangeSource.user, true)
    }
}
