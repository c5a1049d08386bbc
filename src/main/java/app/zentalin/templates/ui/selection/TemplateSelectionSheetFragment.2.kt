/*
 * Shows the template picker in a bottom sheet. The outer composable wraps the content in a sheet
 * that uses the caller's dismiss callback. The content builds a view model for the given day and
 * shift, which supplies the filtered template list. Tapping a template gives haptic feedback,
 * hands the template to the view model and then closes the sheet.
 */
package app.zentalin.templates.ui.selection

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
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

/**
 * Presents a sheet with a list of templates to select.
 * After selecting, it will update the selected shift or create a new one.
 */
@Composable
fun TemplateSelectionSheet(day: CalendarDay, selectedShift: Event?, dismiss: () -> Unit) {
    SuperSheet(
        dismiss = dismiss
    ) {
        TemplateSelectionSheetContent(
            day = day,
            shift = selectedShift
        )
    }
}

@Composable
private fun TemplateSelectionSheetContent(day: CalendarDay, shift: Event?) {
    // The initializer lambda runs only when no view model of this type is stored yet in the
    // current owner, so later day or shift values do not rebuild it.
    val model = viewModel<TemplateSelectionViewModel> {
        TemplateSelectionViewModel.Factory.create(
            day = day,
            selectedEntry = shift,
            appModule = appModuleInstance
        )
    }
    val closeSheet = LocalCloseBottomSheet.current
    Scaffold(
        topBar = { TemplateSelectionSheetTitle() },
        containerColor = Theme.colors.backgroundSecondary
    ) { padding ->
        val haptics = LocalHapticFeedback.current
        GroupedTemplateList(
            model.templatesDataSource,
            GroupedTemplateListMode.Selection,
            false,
            {
                // Haptic and continue.
                haptics.performHapticFeedback(HapticFeedbackType.VirtualKey)
                model.handleUiEvent(TemplateSelectionUiEvent.TemplateSelected(it))
                // The sheet closes only after the event is handed over, and the save itself runs
                // in the view model's coroutine.
                closeSheet()
            },
            shift,
            padding
        )
    }
}
