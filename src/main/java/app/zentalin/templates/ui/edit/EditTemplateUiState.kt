/*
 * Holds the edit screen's state: the untouched template, the working copy, event changes, flags
 * for which apply-changes prompts show, and transient input flags in Inputs.
 */
package app.zentalin.templates.ui.edit

import app.zentalin.event.domain.EventChanges
import app.zentalin.shared.domain.models.Notification
import app.zentalin.templates.domain.Template

data class EditTemplateUiState(
  val isInitialTemplate: Boolean,
  private val original: Template,
  val edit: Template,
  val inputs: Inputs,
  val eventChanges: EventChanges = EventChanges(),
  val showApplyTimeChanges: Boolean = false,
  val showApplyAllDayChanges: Boolean = false,
  val showApplyBreakChanges: Boolean = false,
    val showApplyNotificationChanges: Boolean = false,
    val showApplyLocationChanges: Boolean = false,
) {

  /**
   * Computed once per instance, so each copy() recomputes it; an empty title gives false even when
   * other fields differ.
   */
  val hasChanges: Boolean = edit.title.isNotEmpty() && original != edit

  data class Inputs(
    val autoAbbr: Boolean,
    val showTitleSheet: Boolean = false,
    val highlightTitleRow: Boolean = false,
    val userDidEditTimes: Boolean = false,
    val notificationForEditSheet: Notification? = null,
    val savingChangesLoading: Boolean = false,
    val currentApplyDialog: ApplyDialog = ApplyDialog.None,
    val applyDialogLoading: Boolean = false,
    val showSelectTargetForCopyDialog: Boolean = false,
    val isDuplicating: Boolean = false
  )
}
