/*
 * Shows the view model's template data source as a grouped list in normal mode, padded by a theme
 * top inset and the caller's bottom inset.
 */
package app.zentalin.templates.ui.list

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.appModuleInstance

@Composable
fun TemplateListTab(
    showHeaders: Boolean,
    bottomPadding: Dp
) {
    // The initializer runs only when no view model exists yet for this owner; recompositions reuse
    // the stored instance.
    val viewModel: TemplateListViewModel = viewModel {
        TemplateListViewModel.Factory.create(appModuleInstance)
    }

    // The top padding always comes from the theme; only the bottom inset varies with the caller.
    GroupedTemplateList(
        dataSource = viewModel.templatesDataSource,
        mode = GroupedTemplateListMode.Normal,
        showHeaders = showHeaders,
        contentPadding = PaddingValues(
            top = Theme.dimens.mediumContentPadding,
            bottom = bottomPadding
        )
    )
}
