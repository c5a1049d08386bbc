/*
 * Shows a bottom sheet where the user picks a template for a calendar day. TemplateSelectionSheet
 * wraps the content in SuperSheet. The content builds a TemplateSelectionViewModel and renders its
 * templates as a grouped selection list. A click gives haptic feedback, tells the view model which
 * template was chosen, and then closes the sheet.
 */
package app.zentalin.templates.ui.selection

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.lifecycle.viewmodel.compose.viewModel
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.theme.Theme
import app.zentalin.event.domain.models.Event
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.ui.list.GroupedTemplateList
import app.zentalin.templates.ui.list.GroupedTemplateListMode
import app.zentalin.templates.ui.list.GroupedTemplateUiEvent

@Composable
fun TemplateSelectionSheet(
  day: CalendarDay,
  event: Event?,
  onCancel: () -> Unit,
) {
  SuperSheet(
    onDismissRequest = onCancel,
  ) {
    TemplateSelectionSheetContent(
      day = day,
      selectedEntry = event,
    )
  }
}

/**
 * Also the content of TemplateSelectionSheetFragment, so it is internal rather than private.
 */
@Composable
internal fun TemplateSelectionSheetContent(
  day: CalendarDay,
  selectedEntry: Event?,
) {
  // The initializer runs only when no view model of this type is stored yet. Later recompositions
  // reuse the existing one, even if the day or event arguments change.
  val viewModel: TemplateSelectionViewModel = viewModel {
    TemplateSelectionViewModel.Factory.create(
      day = day,
      selectedEntry = selectedEntry,
      appModule = appModuleInstance,
    )
  }
  val closeSheet = LocalCloseBottomSheet.current
  val haptic = LocalHapticFeedback.current

  Scaffold(
    topBar = ComposableSingletons.topBar,
    containerColor = Theme.colors.backgroundSecondary,
  ) { paddingValues ->
    GroupedTemplateList(
      flow = viewModel.templatesDataSource,
      mode = GroupedTemplateListMode.Selection,
      false,
      handleUiEvent = remember(haptic, viewModel, closeSheet) {
        { event: GroupedTemplateUiEvent ->
          if (event is GroupedTemplateUiEvent.ClickTemplate) {
            haptic.performHapticFeedback(HapticFeedbackType.VirtualKey)
            // The selection is sent before closeSheet runs, so the view model receives it while the
            // sheet is still open.
            viewModel.handleUiEvent(TemplateSelectionUiEvent.TemplateSelected(event.template))
            closeSheet()
          }
        }
      },
      selectedEvent = selectedEntry,
      contentPadding = paddingValues,
    )
  }
}
