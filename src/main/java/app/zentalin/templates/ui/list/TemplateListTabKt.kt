/*
 * Shows grouped templates in normal mode, reading them from the flow of a TemplateListViewModel
 * built from the app module.
 */
package app.zentalin.templates.ui.list

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.appModuleInstance

/**
 * Tab showing the grouped template list in normal mode
 */
@Composable
fun TemplateListTab(editMode: Boolean, bottomPadding: Dp) {
    // viewModel() keeps one instance per owner, so the factory runs only when no instance exists
    // yet and recompositions reuse it.
    val viewModel: TemplateListViewModel = viewModel(
        factory = viewModelFactory {
            initializer { TemplateListViewModel.Factory.create(appModuleInstance) }
        }
    )

    // Sorting is allowed only while editMode is true; bottomPadding comes from the caller.
    GroupedTemplateList(
        flow = viewModel.templatesDataSource,
        mode = GroupedTemplateListMode.Normal,
        sortEnabled = editMode,
        contentPadding = PaddingValues(
            top = Theme.dimens.mediumContentPadding,
            bottom = bottomPadding
        )
    )
}
