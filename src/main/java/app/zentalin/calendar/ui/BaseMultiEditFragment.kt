/*
 * Holds the shared edit-bar state for calendar fragments: which multi-select action is active, the
 * chosen start and end days, and the picked template or rotation. Edit-bar callbacks set a mode
 * and call startMultiSelection, which clears the day range and shows a "select start" hint. Once
 * both days are picked, one of the confirm methods either shows a ConfirmationDialog or, after a
 * short delay, applies the change through the calendar repository and then calls
 * resetMultiSelection. Repositories are assigned in onCreate, so nothing may use them before then,
 * and every repository call blocks the calling thread through runBlocking.
 */
package app.zentalin.calendar.ui

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.content.res.AppCompatResources

import app.zentalin.R
import app.zentalin.calendar.domain.AndroidCalendarRepository
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.DefaultCalendarRepository
import app.zentalin.calendar.domain.models.Rotation
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.utils.TimeInterval
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.rotations.domain.RotationRepository
import app.zentalin.rotations.ui.EditRotationActivity
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.ui.EditTemplateActivity

import kotlinx.coroutines.runBlocking

abstract class BaseMultiEditFragment : BaseCalendarFragment(), DaySelectionFragment.DaySelectionCallback, EditViewItemListener {

    /**
     * Assigned by inject from onCreate; reading any of these lateinit fields earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var calendarRepository: CalendarRepository
    lateinit var rotationRepository: RotationRepository
    lateinit var androidCalendarRepository: AndroidCalendarRepository

    lateinit var templateRepository: TemplateRepository

    /**
     * Set by showSelectedDayListView and cleared in onDaySelectionDidClose, so it is non-null only
     * while the day popup is attached.
     */
    var daySelectionFragment: DaySelectionFragment? = null
        private set
    var selectedDay: CalendarDay? = null
    /**
     * The day range for the current multi-select action, where a null start means nothing is
     * picked yet. startMultiSelection, resetMultiSelection and editViewClosePressed always clear
     * the start and end together.
     */
    var selectedMultiEditDayStart: CalendarDay? = null
    var selectedMultiEditDayEnd: CalendarDay? = null
    private var EDIT_TEMPLATE_REQUEST_CODE = 11

    var isInEditMode = false
        private set
    var isInEditViewMultiMode = false
        private set

    /**
     * Tells what a start/end day selection will do; none means no multi-selection is running.
     */
    var editViewMultiSelectMode = EditViewMultiSelectMode.none
        private set
    var selectedTemplate: Template? = null
        private set
    var selectedTemplateStartTime: TimeInterval? = null
        private set
    var selectedTemplateEndTime: TimeInterval? = null
        private set
    var selectedRotation: Rotation? = null
        private set
    /**
     * Passed to deleteEvents when a delete is confirmed, so it must be non-null by then or the !!
     * throws.
     */
    var selectedMultiEditEntries: List<Any?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inject(appModuleInstance)
    }

    /**
     * Open so a subclass can take its repositories from a different AppModule.
     */
    open fun inject(appModule: AppModule) {
        androidCalendarRepository = appModule.calendarModule.androidCalendarRepository
        calendarRepository = appModule.calendarModule.calendarRepository
        rotationRepository = appModule.rotationModule.rotationRepository
        templateRepository = appModule.templateModule.templateRepository
    }

    fun showSelectedDayListView(
        x: Float,
        y: Float,
        expandToTop: Boolean,
        day: CalendarDay,
        boxPaddingLeft: Float,
        includeAd: Boolean,
    ) {
        // The arrow is placed at x, y, and the box is indented by boxPaddingLeft inside the
        // overlay.
        daySelectionFragment = DaySelectionFragment(includeAd, day).also {
            it.arrowY = y
            it.arrowX = x
            it.boxX = boxPaddingLeft
            it.expandToTop = expandToTop
            it.callback = this
        }

        // replace drops any popup already in the overlay container. requireParentFragment throws
        // if this fragment has no parent fragment.
        requireParentFragment().childFragmentManager.beginTransaction()
                .replace(R.id.calendar_overlay_container, daySelectionFragment!!)
                .commit()
    }

    override fun onDaySelectionWillClose() {
        selectedDay = null
    }

    override fun onDaySelectionDidClose() {
        if (daySelectionFragment != null) {
            // commitAllowingStateLoss lets the removal go through even when the close ends after
            // the host's state was saved.
            requireParentFragment().childFragmentManager.beginTransaction()
                    .remove(daySelectionFragment!!)
                    .commitAllowingStateLoss()
        }
        daySelectionFragment = null
    }

    /**
     * The base class only sets the flag and adds no actions, and duration is unused here. An
     * override can return lambdas for the caller to run.
     */
    open fun enterEditMode(duration: Long): List<() -> Unit> {
        isInEditMode = true
        return emptyList()
    }

    open fun exitEditMode(duration: Long): List<() -> Unit> {
        isInEditMode = false
        return emptyList()
    }

    fun showEditInfo(infoText: String, image: Drawable) {
        (activity as TabbarActivity?)?.showEditInfo(infoText, image)
    }

    fun hideEditInfo(animated: Boolean) {
        (activity as TabbarActivity?)?.hideEditInfo(animated)
    }

    override fun editViewCopyPressed() {
        // Copy clears any rotation left from an earlier pick, but paste and delete keep it.
        editViewMultiSelectMode = EditViewMultiSelectMode.copy
        selectedRotation = null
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

    override fun editViewSelectedRotationTemplate(rotationUUID: String?) {
        // A null UUID means the rotation was deselected. The selection is reset without touching
        // the tab bar, and the hint is hidden.
        if (rotationUUID == null) {
            resetMultiSelection()
            hideEditInfo(true)
        } else {
            // Blocks until the lookup returns. applyTemplateRotation later does nothing if this
            // stays null.
            selectedRotation = runBlocking { rotationRepository.findRotationByUuid(rotationUUID) }
            editViewMultiSelectMode = EditViewMultiSelectMode.rotation
            startMultiSelection()
        }
    }


    /**
     * Enters multi mode and switches the tab bar at once. Going back switches it after a 50 ms
     * delay instead.
     */
    override fun onMorePressed() {
        editViewMultiModePressed(true)
        (activity as TabbarActivity?)?.editViewModeSwitch()
    }

    override fun onBackPressed() {
        editViewMultiModePressed(false)
        Handler(Looper.getMainLooper()).postDelayed({ (activity as TabbarActivity?)?.editViewModeSwitch() }, 50)
    }

    /**
     * Clears the template, the day range and both flags, but leaves editViewMultiSelectMode and
     * selectedRotation as they are.
     */
    fun editViewClosePressed() {
        selectedTemplate = null
        selectedTemplateStartTime = null
        selectedTemplateEndTime = null
        selectedMultiEditDayStart = null
        selectedMultiEditDayEnd = null
        isInEditViewMultiMode = false
        isInEditMode = false
    }

    /**
     * The template editor is started for a result with EDIT_TEMPLATE_REQUEST_CODE, while the
     * rotation editor below is started without one. Both slide in.
     */
    override fun onNewShiftPressed() {
        val i = Intent(context, EditTemplateActivity::class.java)
        startActivityForResult(i, EDIT_TEMPLATE_REQUEST_CODE)
        activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    override fun onNewRotationPressed() {
        val i = Intent(context, EditRotationActivity::class.java)
        startActivity(i)
        activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    override fun scrollEditViewToItem(position: Int, offset: Int) {
        (activity as TabbarActivity?)?.scrollEditViewToItem(position, offset);
    }

    /**
     * A positive count shows a dialog labelled with that count, and either button resets the
     * selection together with the tab bar. With zero or fewer there is nothing to delete, so the
     * reset just runs after 200 ms.
     */
    fun confirmDeleteShifts(numberOfShiftsToDelete: Int) {

        if (numberOfShiftsToDelete > 0) {
            val confirmationDialog = ConfirmationDialog()
            confirmationDialog.setConfirmButtonText(requireContext().resources.getString(R.string.delete_lu_shifts, numberOfShiftsToDelete))
            confirmationDialog.setCallback(object : ConfirmationDialogCallback {
                override fun onConfirmButtonClick() {
                    // The cast assumes the injected repository is a DefaultCalendarRepository; any
                    // other type throws ClassCastException.
                    runBlocking { (calendarRepository as DefaultCalendarRepository).deleteEvents(selectedMultiEditEntries!!) }
                    viewUtil().playInsertSound(activity)
                    resetMultiSelection(true)
                }

                override fun onCancelButtonClick() {
                    resetMultiSelection(true)
                }
            })
            showCard(confirmationDialog)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({ resetMultiSelection(true) }, 200)
        }
    }

    /**
     * The count is the number of existing entries in the range. The first button replaces them and
     * the second keeps them.
     */
    fun confirmTemplateRotation(numberOfShiftsToDelete: Int) {

        if (numberOfShiftsToDelete > 0) {
            val confirmationDialog = ConfirmationDialog()
            confirmationDialog.setConfirmButtonText(requireContext().resources.getString(R.string.delete_existing_entries))
            confirmationDialog.setConfirmButton2Text(requireContext().resources.getString(R.string.keep_existing_entries))
            confirmationDialog.setCallback(object : ConfirmationDialogCallback {
                override fun onConfirmButtonClick() {
                    applyTemplateRotation(true)
                }

                override fun onConfirmButton2Click() {
                    applyTemplateRotation(false)
                }

                override fun onCancelButtonClick() {
                    // Cancel keeps the start day, drops only the end, redraws, and asks for a new
                    // end day.
                    selectedMultiEditDayEnd = null
                    reloadAllPages()
                    showEditInfo(requireContext().getString(R.string.select_end), AppCompatResources.getDrawable(requireContext(), R.drawable.select_end)!!)
                }
            })
            showCard(confirmationDialog)
        } else {
            // With no existing entries, nothing needs deleting, so the rotation is applied keeping
            // entries after 200 ms.
            Handler(Looper.getMainLooper()).postDelayed({ applyTemplateRotation(false) }, 200)
        }
    }

    fun applyTemplateRotation(deleteExisting: Boolean) {
        // If the start, end or rotation is missing, nothing is applied and the selection is not
        // reset either.
        if (selectedMultiEditDayStart != null && selectedMultiEditDayEnd != null && selectedRotation != null) {
            runBlocking { calendarRepository.applyTemplateRotation(selectedMultiEditDayStart!!, selectedMultiEditDayEnd!!, selectedRotation!!, deleteExisting) }
            viewUtil().playInsertSound(activity)
            resetMultiSelection(true)
        }
    }

    /**
     * Same dialog as confirmTemplateRotation, but cancel here drops the whole selection rather
     * than just the end day.
     */
    fun confirmPaste(numberOfShiftsToDelete: Int) {

        if (numberOfShiftsToDelete > 0) {
            val confirmationDialog = ConfirmationDialog()
            confirmationDialog.setConfirmButtonText(requireContext().resources.getString(R.string.delete_existing_entries))
            confirmationDialog.setConfirmButton2Text(requireContext().resources.getString(R.string.keep_existing_entries))
            confirmationDialog.setCallback(object : ConfirmationDialogCallback {
                override fun onConfirmButtonClick() {
                    applyPaste(true)
                }

                override fun onConfirmButton2Click() {
                    applyPaste(false)
                }

                override fun onCancelButtonClick() {
                    resetMultiSelection(true)
                }
            })
            showCard(confirmationDialog)
        } else {
            // With nothing to overwrite, deleteExisting is true here, unlike the false used by the
            // rotation path.
            Handler(Looper.getMainLooper()).postDelayed({ applyPaste(true) }, 200)
        }
    }

    fun applyPaste(deleteExisting: Boolean) {
        // Only the start day is used, because the paste item carries the copied span. The host
        // must be a TabbarActivity with a non-null adapter and paste item, or this throws.
        val adapter = (activity as TabbarActivity).editViewAdapter!!
        val pasteItem = adapter.pasteItem
        runBlocking { calendarRepository.applyPaste(selectedMultiEditDayStart!!, pasteItem!!, deleteExisting) }
        viewUtil().playInsertSound(activity)
        resetMultiSelection(true)
    }

    fun createMultiSelectionPaste() {
        // Builds the paste item from the copied range before the reset below clears that range.
        val item = runBlocking { calendarRepository.createPasteItem(selectedMultiEditDayStart!!, selectedMultiEditDayEnd!!) }
        Handler(Looper.getMainLooper()).postDelayed({
            // Order matters: resetMultiSelection sets the mode to none and redraws, so paste is
            // set only after it. The item reaches the tab bar 100 ms later still, after its own
            // reset via restMultiSelection.
            resetMultiSelection(true)
            editViewMultiSelectMode = EditViewMultiSelectMode.paste
            Handler(Looper.getMainLooper()).postDelayed({ (activity as TabbarActivity?)?.updatePasteItem(item) }, 100)
        }, 100)
    }

    private fun startMultiSelection() {
        // Pages are redrawn only if a start day was highlighted. For example, switching from copy
        // to delete before any day is tapped causes no reload.
        val reloadCalendar = selectedMultiEditDayStart != null
        selectedMultiEditDayStart = null
        selectedMultiEditDayEnd = null
        if (reloadCalendar) {
            reloadAllPages()
        }
        // The context check lets this run while the fragment is detached; the hint is then
        // skipped.
        if (context != null) {
            showEditInfo(requireContext().getString(R.string.select_start), AppCompatResources.getDrawable(requireContext(), R.drawable.select_start)!!)
        }

    }

    override fun editViewSelectedTemplate(templateUUID: String?, startTime: TimeInterval?, endTime: TimeInterval?) {
        // Cleared first so a null UUID deselects the template. The times are stored either way.
        selectedTemplate = null
        if (templateUUID != null) {
            selectedTemplate = runBlocking { templateRepository.findTemplateByUuid(templateUUID) }
        }

        selectedTemplateStartTime = startTime
        selectedTemplateEndTime = endTime
        hideEditInfo(true)
    }

    override fun showCard(fragment: InteractionFragment) {
        showCardFragment(fragment)
    }

    /**
     * Unlike the other activity calls, this cast is non-null and throws if the fragment is
     * detached.
     */
    private fun showCardFragment(cardFragment: InteractionFragment) {
        (activity as BaseActivity).showCard(cardFragment)
    }

    private fun resetMultiSelection() {
        resetMultiSelection(false)
    }

    fun resetMultiSelection(resetTabbar: Boolean) {
        selectedMultiEditDayStart = null
        selectedMultiEditDayEnd = null
        val oldMode = editViewMultiSelectMode
        // Redraws only when leaving one of the four listed modes, so a second call in a row finds
        // none and does not reload.
        if (oldMode != EditViewMultiSelectMode.none) {
            editViewMultiSelectMode = EditViewMultiSelectMode.none
            if (oldMode == EditViewMultiSelectMode.copy || oldMode == EditViewMultiSelectMode.delete || oldMode == EditViewMultiSelectMode.rotation || oldMode == EditViewMultiSelectMode.paste) {
                reloadAllPages()
            }
        }
        // Only callers passing true also clear the selection on the tab bar. The private overload
        // passes false.
        if (resetTabbar) {
            (activity as TabbarActivity?)?.restMultiSelection()
        }
    }

    private fun editViewMultiModePressed(multiEditMode: Boolean) {
        // Entering or leaving multi mode always drops the picked template; only leaving also
        // resets the selection without the tab bar.
        selectedTemplate = null
        selectedTemplateStartTime = null
        selectedTemplateEndTime = null
        isInEditViewMultiMode = multiEditMode
        if (!multiEditMode) {
            resetMultiSelection()
            editViewMultiSelectMode = EditViewMultiSelectMode.none
        }
    }

}
