/*
 * Runs the multi-day editing flow of a calendar fragment: an edit-view action (copy, paste, delete
 * or rotation) sets editViewMultiSelectMode and clears the start and end days, the confirm methods
 * then either show a ConfirmationDialog or schedule the action after 200 ms, and the apply methods
 * call ZentalinEventRepository, play a sound and call resetMultiSelection(true). That reset clears
 * the chosen days, returns the mode to none, reloads the calendar pages and tells the
 * TabbarActivity to reset too. Repositories are assigned in onCreate through inject, so they must
 * not be read before onCreate has run. Several repository calls are wrapped in runBlocking and
 * block the calling thread until they return.
 */
package app.zentalin.event.ui

import android.animation.Animator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.lifecycleScope

import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.ui.theme.startSlideUpActivity
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.EventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.rotations.domain.RotationRepository
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.rotations.ui.EditRotationActivity
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.ui.edit.EditTemplateActivity

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Acts as both the day popup's callback and the edit view's listener, so both kinds of UI events
 * end up changing the shared selection state below.
 */
abstract class BaseMultiEditFragment : BaseCalendarFragment(), DaySelectionFragment.DaySelectionCallback, EditViewItemListener {

    /**
     * Assigned only in inject; reading any of these before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var androidEventRepository: AndroidEventRepository
    lateinit var rotationRepository: RotationRepository
    lateinit var templateRepository: TemplateRepository
    lateinit var zentalinEventRepository: ZentalinEventRepository
    lateinit var notificationCenter: NotificationCenter

    /**
     * Set by enterEditMode and cleared by exitEditMode or editViewClosePressed.
     */
    var isInEditMode = false
        private set
    /**
     * Becomes true through onMorePressed and false through onBackPressed or editViewClosePressed.
     */
    var isInEditViewMultiMode = false
        private set

    /**
     * Cleared when the day popup reports that it is about to close.
     */
    var selectedDay: CalendarDay? = null
    var selectedTemplate: Template? = null
        private set
    var selectedTemplateStartTime: TimeInterval? = null
        private set
    var selectedTemplateEndTime: TimeInterval? = null
        private set
    var selectedRotation: Rotation? = null
        private set

    var daySelectionFragment: DaySelectionFragment? = null
        private set
    /**
     * Decides which action the next start/end selection feeds; none means no multi selection is
     * running.
     */
    var editViewMultiSelectMode: EditViewMultiSelectMode = EditViewMultiSelectMode.none
        private set
    /**
     * Reset on enterEditMode; if it is true at exitEditMode, a UserInteractedWithCalendar message
     * is posted.
     */
    var interactedWithCalendar = false
    /**
     * Start and end of the chosen range; paste uses only the start, copy and rotation need both.
     */
    var selectedMultiEditDayStart: CalendarDay? = null
    var selectedMultiEditDayEnd: CalendarDay? = null
    /**
     * Entries removed by the delete confirmation, which force-unwraps them, so they must be set
     * before its confirm button is pressed.
     */
    var selectedMultiEditEntries: List<Event>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appModuleInstance.also {
            inject(it)
        }
    }

    /**
     * Open, so an override can take its dependencies from the AppModule differently.
     */
    open fun inject(appModule: AppModule) {
        this.androidEventRepository = appModule.eventModule.androidEventRepository
        this.zentalinEventRepository = appModule.eventModule.zentalinEventRepository
        this.rotationRepository = appModule.rotationModule.rotationRepository
        this.templateRepository = appModule.templateModule.templateRepository
        this.notificationCenter = appModule.notificationCenter
    }


    /**
     * Builds a new DaySelectionFragment on each call, places its arrow at (x, y) and its box at
     * boxPaddingLeft, and swaps it into the parent fragment's overlay container, replacing any
     * popup already there; requireParentFragment throws if this fragment has no parent.
     */
    fun showSelectedDayListView(x: Float, y: Float, expandToTop: Boolean, day: CalendarDay, boxPaddingLeft: Float, includeAd: Boolean) {
        daySelectionFragment = DaySelectionFragment(includeAd, day)
        daySelectionFragment?.let { daySelityFragmentCopy ->
            daySelityFragmentCopy.arrowY = y
            daySelityFragmentCopy.arrowX = x
            daySelityFragmentCopy.boxX = boxPaddingLeft
            daySelityFragmentCopy.expandToTop = expandToTop
            daySelityFragmentCopy.callback = this
            requireParentFragment().childFragmentManager
                .beginTransaction()
                .replace(R.id.calendar_overlay_container, daySelityFragmentCopy)
                .commit()
        }
    }

    override fun onDaySelectionWillClose() {
        selectedDay = null
    }

    /**
     * Uses commitAllowingStateLoss so that a close arriving after the state was saved does not
     * throw; the reference is dropped either way.
     */
    override fun onDaySelectionDidClose() {
        daySelectionFragment?.let {
            requireParentFragment().childFragmentManager
                .beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }
        daySelectionFragment = null
    }

    /**
     * The base version starts no animation; overrides can return animators built with duration.
     */
    open fun enterEditMode(duration: Long): List<Animator> {
        isInEditMode = true
        interactedWithCalendar = false
        return emptyList()
    }

    /**
     * The message is posted 500 ms later in lifecycleScope, so it is dropped if the lifecycle ends
     * first, while isInEditMode is cleared at once.
     */
    open fun exitEditMode(duration: Long): List<Animator> {
        if (interactedWithCalendar) {
            lifecycleScope.launch {
                delay(500)
                notificationCenter.post(NotificationMessage.UserInteractedWithCalendar)
            }
        }
        isInEditMode = false
        return emptyList()
    }

    /**
     * The cast throws if the host activity is not a TabbarActivity and does nothing if no activity
     * is attached.
     */
    override fun showEditInfo(text: String, imageDrawable: Drawable?, frameColor: Int, textColor: Int) {
        (activity as TabbarActivity?)?.showEditInfo(text, imageDrawable, frameColor, textColor)
    }

    override fun hideEditInfo(animateTextChange: Boolean) {
        (activity as TabbarActivity?)?.hideEditInfo(animateTextChange)
    }

    /**
     * Clears selectedRotation so a rotation picked earlier is not carried into the copy.
     */
    override fun editViewCopyPressed() {
        editViewMultiSelectMode = EditViewMultiSelectMode.copy
        selectedRotation = null

        // Starte Multi Selektion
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
     * A null UUID ends the multi selection and hides the prompt; otherwise the rotation is loaded
     * synchronously before rotation mode starts.
     */
    override fun editViewSelectedRotationTemplate(rotationTemplateUUID: String?) {
        rotationTemplateUUID?.also { uuid ->

            // Hole Rotationstemplate aus der RotationRepository
            selectedRotation = runBlocking {
                rotationRepository.findRotationByUuid(uuid)
            };

            // Setze EditViewMultiSelectMode
            editViewMultiSelectMode = EditViewMultiSelectMode.rotation;

            // Starte Multi Selektion
            this.startMultiSelection();

        } ?: run {
            // Beende Multi Selektion
            this.resetMultiSelection()

            // Verstecke den Info Text
            this.hideEditInfo(true)
        }
    }

    /**
     * Local state switches to multi mode before the TabbarActivity switches its edit view.
     */
    override fun onMorePressed() {
        editViewMultiModePressed(true)
        (activity as TabbarActivity?)?.editViewModeSwitch()
    }

    /**
     * Selection state is reset at once, while the tab bar switch is posted 50 ms later on the main
     * looper.
     */
    override fun onBackPressed() {
        editViewMultiModePressed(false)
        Handler(Looper.getMainLooper()).postDelayed({
            (activity as TabbarActivity?)?.editViewModeSwitch()
        }, 50)
    }

    /**
     * jobCalendarId may be null; nothing starts if the fragment is detached.
     */
    override fun onNewShiftPressed(calendarUUID: String?) {
        val createShiftIntent = Intent(context, EditTemplateActivity::class.java)
        createShiftIntent.putExtra("modalActivity", true)
        createShiftIntent.putExtra("jobCalendarId", calendarUUID)
        activity?.let {
            it.startSlideUpActivity(createShiftIntent)
        }
    }

    override fun onNewRotationPressed() {
        val createRotationIntent = Intent(context, EditRotationActivity::class.java)
        createRotationIntent.putExtra("modalActivity", true)
        activity?.let {
            it.startSlideUpActivity(createRotationIntent)
        }
    }

    override fun scrollEditViewToItem(item: Int, yOffset: Int) {
        (activity as TabbarActivity?)?.scrollEditViewToItem(item, yOffset)
    }

    /**
     * With a positive count the dialog button shows that count, for example 3 shifts, and
     * confirming deletes selectedMultiEditEntries synchronously before the reset. With zero, only
     * the reset runs, 200 ms later.
     */
    fun confirmDeleteShifts(shiftsToDeleteCount: Int) {
        if (shiftsToDeleteCount > 0) {
            val confirmationDialog = ConfirmationDialog()
            confirmationDialog.confirmButtonText = requireContext().resources.getString(R.string.delete_lu_shifts, shiftsToDeleteCount)
            confirmationDialog.callback = object : ConfirmationDialogCallback {
                override fun onConfirmButtonClick() {
                    runBlocking {
                        zentalinEventRepository.deleteEvents(selectedMultiEditEntries!!)
                    }
                    viewUtil().playInsertSound(activity)
                    resetMultiSelection(true)
                }

                override fun onCancelButtonClick() {
                    resetMultiSelection(true)
                }
            }
            showCard(confirmationDialog)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                // Beende Multi Selektion
                resetMultiSelection(true)
            }, 200)
        }
    }

    /**
     * A positive count offers deleting or keeping existing entries; cancel clears only the end day
     * and asks for a new end, so the start day and rotation stay chosen. With zero, the rotation
     * is applied after 200 ms without deleting.
     */
    fun confirmTemplateRotation(shiftsToDeleteCount: Int) {
        if (shiftsToDeleteCount > 0) {
            // Vorhandene Einträge ersetzen
            val confirmationDialog = ConfirmationDialog()
            confirmationDialog.confirmButtonText = requireContext().resources.getString(R.string.delete_existing_entries)
            confirmationDialog.confirmButton2Text = requireContext().resources.getString(R.string.keep_existing_entries)
            confirmationDialog.callback = object : ConfirmationDialogCallback {
                override fun onConfirmButtonClick() {
                    applyTemplateRotation(true)
                }

                override fun onConfirmButton2Click() {
                    applyTemplateRotation(false)
                }

                override fun onCancelButtonClick() {
                    // Ende der Selektion dieser Position zurücksetzen
                    selectedMultiEditDayEnd = null

                    // Wähle erneut Ende
                    reloadAllPages()
                    showEditInfo(getString(R.string.select_end), AppCompatResources.getDrawable(requireContext(), R.drawable.select_end)!!)
                }
            }
            showCard(confirmationDialog)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                applyTemplateRotation(false)
            }, 200)
        }
    }

    /**
     * Does nothing, and does not reset, when start, end or rotation is missing; otherwise the
     * repository call runs in a coroutine and the sound and reset follow only after it returns.
     */
    fun applyTemplateRotation(deleteExisting: Boolean) {
        if (selectedMultiEditDayStart != null && selectedMultiEditDayEnd != null && selectedRotation != null) {

            // Führe Aktion aus
            lifecycleScope.launch {
                zentalinEventRepository.applyTemplateRotation(
                    selectedMultiEditDayStart!!,
                    selectedMultiEditDayEnd!!,
                    selectedRotation!!,
                    deleteExisting
                )
                viewUtil().playInsertSound(activity)
                resetMultiSelection(true)
            }
        }
    }

    /**
     * Unlike the rotation dialog, cancel here drops the whole selection. With zero conflicts,
     * applyPaste(true) runs after 200 ms.
     */
    fun confirmPaste(shiftsToDeleteCount: Int) {
        if (shiftsToDeleteCount > 0) {
            val confirmationDialog = ConfirmationDialog()
            confirmationDialog.confirmButtonText = requireContext().resources.getString(R.string.delete_existing_entries)
            confirmationDialog.confirmButton2Text = requireContext().resources.getString(R.string.keep_existing_entries)
            confirmationDialog.callback = object : ConfirmationDialogCallback {
                override fun onConfirmButtonClick() {
                    applyPaste(true)
                }

                override fun onConfirmButton2Click() {
                    applyPaste(false)
                }

                override fun onCancelButtonClick() {
                    resetMultiSelection(true)
                }
            }
            showCard(confirmationDialog)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                // Ausführen der Paste Aktion
                applyPaste(true)
            }, 200)
        }
    }

    /**
     * Takes the paste item from the TabbarActivity's edit view adapter; a missing activity,
     * adapter, paste item or start day throws NullPointerException. The call blocks until the
     * repository returns.
     */
    fun applyPaste(deleteExisting: Boolean) {
        val pasteItem = (activity!! as TabbarActivity).getEditViewAdapter()!!.pasteItem
        runBlocking {
            zentalinEventRepository.applyPaste(
                selectedMultiEditDayStart!!,
                pasteItem!!,
                deleteExisting
            )
        }
        viewUtil().playInsertSound(activity)
        resetMultiSelection(true)
    }

    /**
     * Builds the paste item from the copied range first, then after 100 ms resets the selection,
     * which sets the mode to none, and only afterwards sets paste mode, so the reset cannot undo
     * it. Another 100 ms later the item, if not null, goes to the TabbarActivity.
     */
    fun createMultiSelectionPaste() {
        val pasteItem = runBlocking {
            zentalinEventRepository.createPasteItem(
                selectedMultiEditDayStart!!,
                selectedMultiEditDayEnd!!
            )
        }
        Handler(Looper.getMainLooper()).postDelayed({
            // Verlasse MultiEdit Modus
            resetMultiSelection(true)

            // Warte kurz, bis der Tabbar MultiEdit Modus beendet wurde
            editViewMultiSelectMode = EditViewMultiSelectMode.paste
            Handler(Looper.getMainLooper()).postDelayed({
                pasteItem?.let { (activity as TabbarActivity?)?.updatePasteItem(it) }
            }, 100)
        }, 100)
    }

    /**
     * A chosen start day means the calendar shows a selection, so pages are reloaded to clear it;
     * the prompt is shown only while a context is attached.
     */
    private fun startMultiSelection() {
        val scrollToEnd = selectedMultiEditDayStart != null

        // Entferne die Start und End Selektionen
        selectedMultiEditDayStart = null
        selectedMultiEditDayEnd = null
        if (scrollToEnd) {
            reloadAllPages()
        }

        // Setze Title
        if (context != null) {
            showEditInfo(getString(R.string.select_start), AppCompatResources.getDrawable(requireContext(), R.drawable.select_start)!!)
        }
    }

    /**
     * Clearing first makes a null UUID deselect the template; the times are stored whether or not
     * a template was found.
     */
    override fun editViewSelectedTemplate(templateUUID: String?, selectedStartTime: TimeInterval?, selectedEndTime: TimeInterval?) {
        selectedTemplate = null

        templateUUID?.also { uuid ->

            // Hole Template aus der TemplateRepository
            selectedTemplate = runBlocking {
                templateRepository.findTemplateByUuid(uuid)
            };
        }

        selectedTemplateStartTime = selectedStartTime
        selectedTemplateEndTime = selectedEndTime
    }


    /**
     * Throws if no activity is attached or it is not a BaseActivity.
     */
    override fun showCard(cardFragment: InteractionFragment) {
        (activity!! as BaseActivity).showCard(cardFragment)
    }

    /**
     * With resetTabbar false only local state is reset and the TabbarActivity keeps its own multi
     * selection.
     */
    fun resetMultiSelection(resetTabbar: Boolean) {
        resetMultiSelection()

        if (resetTabbar) {
            (activity as TabbarActivity?)?.restMultiSelection()
        }
    }

    /**
     * Start and end are always cleared, but mode reset and page reload happen only while a mode is
     * active, so calling this twice reloads only once; selectedMultiEditEntries and
     * selectedRotation are left as they are.
     */
    private fun resetMultiSelection() {
        selectedMultiEditDayStart = null
        selectedMultiEditDayEnd = null
        if (editViewMultiSelectMode != EditViewMultiSelectMode.none) {
            // Reload is true only for copy, delete, rotation or paste.
            val reload = (editViewMultiSelectMode == EditViewMultiSelectMode.copy || editViewMultiSelectMode == EditViewMultiSelectMode.delete || editViewMultiSelectMode == EditViewMultiSelectMode.rotation || editViewMultiSelectMode == EditViewMultiSelectMode.paste)

            // Setze EditViewMultiSelectMode zurück
            editViewMultiSelectMode = EditViewMultiSelectMode.none

            // Reloade calendarFragment, um Selektion zurückzusetzen
            if (reload) {
                reloadAllPages()
            }
        }
    }

    /**
     * Template choices are dropped in both directions; leaving multi mode also ends any running
     * multi selection.
     */
    private fun editViewMultiModePressed(isMulti: Boolean) {
        // Reset Templates
        selectedTemplate = null
        selectedTemplateStartTime = null
        selectedTemplateEndTime = null
        isInEditViewMultiMode = isMulti
        if (!isMulti) {
            resetMultiSelection()
            editViewMultiSelectMode = EditViewMultiSelectMode.none
        }
    }

    /**
     * Clears templates, range and both mode flags directly, without reloading pages or notifying
     * the TabbarActivity.
     */
    fun editViewClosePressed() {
        // Reset Templates
        selectedTemplate = null
        selectedTemplateStartTime = null
        selectedTemplateEndTime = null
        selectedMultiEditDayStart = null
        selectedMultiEditDayEnd = null
        isInEditViewMultiMode = false
        isInEditMode = false
    }
}
