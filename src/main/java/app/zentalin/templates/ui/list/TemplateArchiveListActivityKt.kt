/*
 * Composes the archive screen: a navigation header titled from the archive string resource,
 * stacked above the template list inside ZentalinScreen.
 */
package app.zentalin.templates.ui.list

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.zentalin.R
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.main.di.appModuleInstance
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

@Composable
fun TemplateArchiveScreen() {
  ZentalinScreen {
    Column {
      NavigationHeader(title = stringResource(id = R.string.Settings_Archive))
      TemplateList()
    }
  }
}

/**
 * The archived templates, grouped by job, in archive mode.
 */
@Composable
fun TemplateList() {
  val viewModel: TemplateArchiveListViewModel = viewModel(
    factory = viewModelFactory {
      initializer { TemplateArchiveListViewModel.Factory.create(appModuleInstance) }
    }
  )
  GroupedTemplateList(
    flow = viewModel.templatesDataSource,
    mode = GroupedTemplateListMode.Archive,
    sortEnabled = false,
  )
}
