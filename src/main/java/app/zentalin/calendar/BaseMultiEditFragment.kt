/*
 * Runs the calendar's multi-day edit mode. It keeps a chosen start and end day and a mode (copy,
 * paste, delete or template rotation), and turns the edit view's button presses into selection
 * resets, confirmation cards and database writes. A button handler sets editViewMultiSelectMode
 * and calls startMultiSelection, which clears the range and asks for a start day. Once the public
 * day fields are filled, a confirm method either shows a ConfirmationDialog or, when nothing would
 * be overwritten, posts the action after 200 ms. Every completed apply plays a sound and ends in
 * resetMultiSelection(true). The database is opened in onCreate and closed in onDestroy, and batch
 * processing runs from enterEditMode until editViewClosePressed.
 */
package app.zentalin.calendar

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.content.res.AppCompatResources
import app.zentalin.BaseActivity
import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.EditTemplateActivity
import app.zentalin.EditViewItemListener
import app.zentalin.InteractionFragment
import app.zentalin.R
import app.zentalin.TabbarActivity
import app.zentalin.db.AndroidCalendarDatabase
import app.zentalin.db.Database
import app.zentalin.db.DatabaseChangeSource
import app.zentalin.db.EventDatabase
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Template
import app.zentalin.db.TemplateRotation
import app.zentalin.model.CalendarDay
import app.zentalin.templates.EditRotationActivity
import app.zentalin.util.TimeInterval

abstract class BaseMultiEditFragment : BaseCalendarFragment(), DaySelectionFragment.DaySelectionCallback, EditViewItemListener {
   /**
    * Request code that tags the template editor launched from onNewShiftPressed, so its result can
    * be matched.
    */
   private var EDIT_TEMPLATE_REQUEST_CODE = 11

   /**
    * Both databases are assigned in onCreate, and reading them earlier throws
    * UninitializedPropertyAccessException.
    */
   lateinit var database: Database
   lateinit var eventDatabase: EventDatabase

   /**
    * True only between onMorePressed and onBackPressed or editViewClosePressed, through
    * editViewMultiModePressed.
    */
   var isInEditViewMultiMode = false
      private set
   /**
    * Mode chosen by the last edit-view button. It goes back to none through resetMultiSelection,
    * and createMultiSelectionPaste then sets it to paste.
    */
   var editViewMultiSelectMode = EditViewMultiSelectMode.none
      private set
   /**
    * Template and optional times for single-day edits, cleared whenever multi mode is toggled or
    * the edit view closes.
    */
   var selectedTemplate : Template? = null
      private set
   var selectedTemplateStartTime : TimeInterval? = null
      private set
   var selectedTemplateEndTime : TimeInterval? = null
      private set
   /**
    * Set only when a rotation uuid is chosen, and cleared by copy. applyTemplateRotation does
    * nothing while this is null.
    */
   var selectedTemplateRotation : TemplateRotation? = null
      private set
   /**
    * Start and end of the multi-day range. Both are cleared by startMultiSelection and
    * resetMultiSelection. Cancelling the rotation dialog clears only the end, so the user picks a
    * new end and keeps the start.
    */
   var selectedMultiEditDayStart : CalendarDay? = null
   var selectedMultiEditDayEnd : CalendarDay? = null
   /**
    * Entries removed when a delete is confirmed. The confirm handler uses !!, so this must be set
    * before the dialog's confirm button is pressed.
    */
   var selectedMultiEditEntries: List<EventEntity>? = null
   var isInEditMode:Boolean = false
      private set

   /**
    * Cleared as soon as the day popup starts to close, before it is removed.
    */
   var selectedDay: CalendarDay? = null

   var daySelectionFragment : DaySelectionFragment? = null
      private set

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)

      // Each onCreate opens a new RealmDatabase, and onDestroy closes that same instance.
      database = RealmDatabase(requireContext())
      eventDatabase = AndroidCalendarDatabase.get(requireContext())
   }

   override fun onDestroy() {
      super.onDestroy()
      database.close()
   }

   /**
    * Builds the day popup, passes it the arrow and box positions, and replaces whatever sits in
    * the parent's calendar_overlay_container, so only one popup lives there. The reference is kept
    * so onDaySelectionDidClose can remove it. requireParentFragment throws if this fragment is not
    * nested.
    */
   fun showSelectedDayListView(x: Float, y: Float, expandToTop: Boolean, day: CalendarDay, boxPaddingLeft: Float, includeAd: Boolean) {

      val fragment = DaySelectionFragment(includeAd)
      this.daySelectionFragment = fragment
      fragment.arrowY = y
      fragment.arrowX = x
      fragment.boxX = boxPaddingLeft
      fragment.day = day
      fragment.expandToTop = expandToTop
      fragment.callback = this

      val transaction = requireParentFragment().childFragmentManager.beginTransaction()
      transaction.replace(R.id.calendar_overlay_container, fragment).commit()
   }

   override fun onDaySelectionWillClose() {
      selectedDay = null
   }

   override fun onDaySelectionDidClose() {
      // commitAllowingStateLoss lets the removal go through even after state was saved. With no
      // popup shown, nothing is committed.
      this.daySelectionFragment?.also {
         val transaction = requireParentFragment().childFragmentManager.beginTransaction()
         transaction.remove(it).commitAllowingStateLoss()
      }
      this.daySelectionFragment = null
   }

   /**
    * Starts database batch processing. The matching stop is in editViewClosePressed, not
    * exitEditMode, so changes stay batched until the edit view closes. The base version ignores
    * duration and returns an empty list.
    */
   open fun enterEditMode(duration: Long): List<Any> {
      database.startBatchProcessing()
      isInEditMode = true
      return emptyList()
   }

   open fun exitEditMode(duration: Long): List<Any> {
      isInEditMode = false
      return emptyList()
   }

   fun showEditInfo(infoText: String, image: Drawable) {
      // The nullable cast returns quietly only when detached; an activity of another type would
      // throw ClassCastException.
      val tabbar = activity as TabbarActivity? ?: return
      tabbar.showEditInfo(infoText, image)
   }

   fun hideEditInfo(animated: Boolean) {
      val tabbar = activity as TabbarActivity? ?: return
      tabbar.hideEditInfo(animated);
   }

   override fun editViewCopyPressed() {
      editViewMultiSelectMode = EditViewMultiSelectMode.copy;
      // Copy drops any earlier rotation so it cannot carry into this selection.
      selectedTemplateRotation = null;
      startMultiSelection();
   }

   override fun editViewPastePressed() {
      editViewMultiSelectMode = EditViewMultiSelectMode.paste;
      startMultiSelection();
   }

   override fun editViewDeletePressed() {
      editViewMultiSelectMode = EditViewMultiSelectMode.delete;
      startMultiSelection();
   }

   override fun editViewSelectedRotationTemplate(rotationUUID: String?) {
      // A null uuid means the rotation was deselected. The selection is reset without touching the
      // tab bar, and the prompt is hidden.
      if (rotationUUID == null) {
         resetMultiSelection()
         hideEditInfo(true)
         return
      }
      selectedTemplateRotation = database.findTemplateRotationByUuid(rotationUUID, true)
      
      editViewMultiSelectMode = EditViewMultiSelectMode.templateRotation;
      startMultiSelection();
   }

   override fun onMorePressed() {
      editViewMultiModePressed(true);
      val tabbar = activity as TabbarActivity? ?: return
      tabbar.editViewModeSwitch();
   }

   /**
    * Leaves multi mode at once, but switches the tab bar 50 ms later. The posted lambda checks the
    * activity again because the fragment may have detached in between.
    */
   override fun onBackPressed() {
      editViewMultiModePressed(false);
      Handler(Looper.getMainLooper()).postDelayed(Runnable { 
         val tabbar = activity as TabbarActivity? ?: return@Runnable
         tabbar.editViewModeSwitch();
      }, 50)
   }

   override fun onNewShiftPressed() {
      val intent = Intent(context, EditTemplateActivity::class.java)
      startActivityForResult(intent, EDIT_TEMPLATE_REQUEST_CODE)

      // The slide-in animation is set right after the start so it applies to this transition.
      activity?.let {
         it.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
      }
   }

   override fun onNewRotationPressed() {
      val intent = Intent(context, EditRotationActivity::class.java)
      startActivity(intent)

      activity?.let {
         it.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
      }
   }

   override fun scrollEditViewToItem(position: Int, offset: Int) {
      val tabbar = activity as TabbarActivity? ?: return
      tabbar.scrollEditViewToItem(position, offset)
   }

   /**
    * With a positive count, shows a card whose confirm deletes selectedMultiEditEntries and whose
    * cancel only resets. For example, 3 puts 3 into the delete_lu_shifts button text. With 0
    * nothing is deleted, and the reset runs after 200 ms.
    */
   fun confirmDeleteShifts(numberOfShiftsToDelete: Int) {
      if (numberOfShiftsToDelete > 0) {
         val confirmationFragment = ConfirmationDialog();
         confirmationFragment.setConfirmButtonText(requireContext().resources.getString(R.string.delete_lu_shifts, numberOfShiftsToDelete));
         confirmationFragment.callback = object : ConfirmationDialogCallback {
            override fun onConfirmButtonClick() {
               database.deleteEvents(selectedMultiEditEntries!!)
               viewUtil().playInsertSound(getActivity())
               resetMultiSelection(true)
            }
   
            override fun onCancelButtonClick() {
               resetMultiSelection(true)
            }
         }
         showCard(confirmationFragment);
      }
      else {
         Handler(Looper.getMainLooper()).postDelayed(Runnable { 
            resetMultiSelection(true)
         }, 200)
      }
   }

   /**
    * With shifts in the way, offers delete-existing, keep-existing or cancel. Cancel keeps the
    * start day, clears the end, reloads and asks for a new end. With 0, the rotation is applied
    * after 200 ms without deleting.
    */
   fun confirmTemplateRotation(numberOfShiftsToDelete: Int) {
      if (numberOfShiftsToDelete > 0) {
         val confirmationFragment = ConfirmationDialog();
         confirmationFragment.setConfirmButtonText(requireContext().resources.getString(R.string.delete_existing_entries));
         confirmationFragment.setConfirmButton2Text(requireContext().resources.getString(R.string.keep_existing_entries));
         confirmationFragment.callback = object : ConfirmationDialogCallback {
            override fun onConfirmButtonClick() {
               applyTemplateRotation(true)
            }
   
            override fun onConfirmButton2Click() {
               applyTemplateRotation(false)
            }
   
            override fun onCancelButtonClick() {
               selectedMultiEditDayEnd = null
               reloadAllPages();
               showEditInfo(requireContext().getString(R.string.select_end), AppCompatResources.getDrawable(requireContext(), R.drawable.select_end)!!)
            }
         }
         showCard(confirmationFragment);
      }
      else {
         Handler(Looper.getMainLooper()).postDelayed(Runnable { 
            applyTemplateRotation(false)
         }, 200)
      }
   }


   fun applyTemplateRotation(deleteExisting: Boolean) {
      // If any of the three values is null, nothing is written and no reset happens, so the
      // selection stays as it was.
      if (selectedMultiEditDayStart != null && selectedMultiEditDayEnd != null && selectedTemplateRotation != null) {
         val database = this.database;
         database.applyTemplateRotation(selectedMultiEditDayStart!!, selectedMultiEditDayEnd!!, selectedTemplateRotation!!, deleteExisting);
         viewUtil().playInsertSound(getActivity())
         resetMultiSelection(true);
      }
   }

   /**
    * With overlapping shifts the user chooses whether to delete them. With 0 the paste is applied
    * after 200 ms with deleteExisting true.
    */
   fun confirmPaste(numberOfShiftsToDelete: Int) {
      if (numberOfShiftsToDelete > 0) {
         val confirmationFragment = ConfirmationDialog();
         confirmationFragment.setConfirmButtonText(requireContext().resources.getString(R.string.delete_existing_entries));
         confirmationFragment.setConfirmButton2Text(requireContext().resources.getString(R.string.keep_existing_entries));
         confirmationFragment.callback = object : ConfirmationDialogCallback {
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
         showCard(confirmationFragment);
      }
      else {
         Handler(Looper.getMainLooper()).postDelayed(Runnable { 
            applyPaste(true)
         }, 200)
      }
   }

   fun applyPaste(deleteExisting: Boolean) {
      // Needs a TabbarActivity with an adapter, a paste item and a start day; any null throws.
      // Only the start day is passed, and the paste item sets how far the paste reaches.
      val adapter = (activity as TabbarActivity).editViewAdapter!!
      val pasteItem = adapter.pasteItem
      val database = this.database
      database.applyPaste(selectedMultiEditDayStart!!, pasteItem!!, deleteExisting)
      viewUtil().playInsertSound(getActivity())
      resetMultiSelection(true)
   }

   fun createMultiSelectionPaste() {
      val database = this.database
      // The item is built at once, while both days are still set; the delayed reset below clears
      // them.
      val pasteItem = database.createPasteItemFrom(selectedMultiEditDayStart!!, selectedMultiEditDayEnd!!)

      // Reset the selection first, then switch to paste mode and hand the new item to the tab bar
      Handler(Looper.getMainLooper()).postDelayed(Runnable { 
         resetMultiSelection(true)
         // This must follow the reset, because resetMultiSelection forces the mode to none, and in
         // the other order paste mode would be lost.
         editViewMultiSelectMode = EditViewMultiSelectMode.paste;
         Handler(Looper.getMainLooper()).postDelayed(Runnable { 
            val tabbar = activity as TabbarActivity? ?: return@Runnable
            tabbar.updatePasteItem(pasteItem)
         }, 100)
      }, 100)
   }

   /**
    * Clears the template, range and flags, then stops batch processing with user as the change
    * source. The multi-select mode and rotation are left as they are.
    */
   fun editViewClosePressed() {
      selectedTemplate = null;
      selectedTemplateStartTime = null;
      selectedTemplateEndTime = null;
      selectedMultiEditDayStart = null;
      selectedMultiEditDayEnd = null;
      isInEditViewMultiMode = false;
      isInEditMode = false;
      database.stopBatchProcessing(DatabaseChangeSource.user, true);
   }


   private fun startMultiSelection() {
      // Pages are reloaded only if a start day had been chosen, so they redraw without the old
      // range.
      val hadSelectedStartDay = selectedMultiEditDayStart != null;
      selectedMultiEditDayStart = null;
      selectedMultiEditDayEnd = null;
      if (hadSelectedStartDay) {
         reloadAllPages();
      }
      // The prompt is skipped while detached, since requireContext would throw.
      if (context != null) {
         showEditInfo(requireContext().getString(R.string.select_start), AppCompatResources.getDrawable(requireContext(), R.drawable.select_start)!!)
      }
   }

   /**
    * A null uuid leaves the template null. The times are stored either way, and the prompt is
    * hidden.
    */
   override fun editViewSelectedTemplate(templateUUID: String?, startTime: TimeInterval?, endTime: TimeInterval?) {
      selectedTemplate = null;
      if (templateUUID != null) {
         selectedTemplate = database.findTemplateByUuid(templateUUID);
      }
      selectedTemplateStartTime = startTime;
      selectedTemplateEndTime = endTime;
      hideEditInfo(true)
   }

   override fun showCard(fragment: InteractionFragment) {
      showCardFragment(fragment)
   }

   private fun showCardFragment(cardFragment: InteractionFragment) {
      val baseActivity = activity as BaseActivity
      baseActivity.showCard(cardFragment)
   }

   private fun resetMultiSelection() {
      resetMultiSelection(false);
   }

   /**
    * Pages are reloaded only when the previous mode was copy, delete, templateRotation or paste,
    * and are not reloaded for none. The tab bar is reset only when asked and while attached.
    */
   fun resetMultiSelection(resetTabbar: Boolean) {
      selectedMultiEditDayStart = null;
      selectedMultiEditDayEnd = null;

      if (editViewMultiSelectMode != EditViewMultiSelectMode.none) {
         val oldMultiSelectMode = editViewMultiSelectMode;
         editViewMultiSelectMode = EditViewMultiSelectMode.none;
         if (oldMultiSelectMode == EditViewMultiSelectMode.copy || oldMultiSelectMode == EditViewMultiSelectMode.delete || oldMultiSelectMode == EditViewMultiSelectMode.templateRotation || oldMultiSelectMode == EditViewMultiSelectMode.paste) {
            this.reloadAllPages();
         }
      }

      if (resetTabbar) {
         val tabbar = activity as TabbarActivity? ?: return
         tabbar.restMultiSelection();
      }
   }

   /**
    * Both directions clear the template choice. Leaving multi mode also resets the selection
    * without resetting the tab bar.
    */
   private fun editViewMultiModePressed(multiMode: Boolean) {
      selectedTemplate = null;
      selectedTemplateStartTime = null;
      selectedTemplateEndTime = null;
      isInEditViewMultiMode = multiMode;
      if (!isInEditViewMultiMode) {
         resetMultiSelection();
         editViewMultiSelectMode = EditViewMultiSelectMode.none;
      }
   }
}
