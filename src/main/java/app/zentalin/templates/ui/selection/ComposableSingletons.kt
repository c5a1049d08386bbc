/*
 * Holds the selection sheet's top bar as one shared composable lambda: a navigation header titled
 * with the shift string.
 */
package app.zentalin.templates.ui.selection

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.zentalin.R
import app.zentalin.common.ui.components.bars.NavigationHeader

internal object ComposableSingletons {
  val topBar: @Composable () -> Unit = {
    NavigationHeader(
      title = stringResource(id = R.string.Shift),
    )
  }
}
