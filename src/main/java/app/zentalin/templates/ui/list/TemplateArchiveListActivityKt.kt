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

@Composable
fun TemplateArchiveScreen() {
  ZentalinScreen {
    Column {
      NavigationHeader(title = stringResource(id = R.string.Settings_Archive))
      TemplateList()
    }
  }
}
