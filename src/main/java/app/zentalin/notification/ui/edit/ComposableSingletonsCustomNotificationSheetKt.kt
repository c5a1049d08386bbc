/*
 * Holds composable lambdas for the custom notification sheet. One renders a description as
 * centered text in the secondary text color. The rest form two nested chains: a full-size Surface
 * hosts a SuperModalBottomSheet, which hosts CustomNotificationSheetContent with fixed inputs and
 * empty callbacks. The two chains differ only in their configuration, Default or AndroidEvent.
 * Object properties initialize top to bottom, so each lambda must be declared after any lambda it
 * references, or it would read null.
 */
package app.zentalin.notification.ui.edit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import app.zentalin.common.ui.components.sheets.SuperModalBottomSheet
import app.zentalin.common.ui.theme.Theme
import app.zentalin.shared.domain.models.NotificationDirection
import app.zentalin.shared.domain.models.NotificationOrigin
import app.zentalin.shared.domain.models.NotificationUnit

/** Shared composable lambda instances used by the custom notification sheet. */
@OptIn(ExperimentalMaterial3Api::class)
internal object `ComposableSingletons$CustomNotificationSheetKt` {
  /**
   * Internal so the sheet itself can reuse this one instance; the text fills the width so that
   * centering applies across the whole sheet.
   */
  internal val `lambda$921241056`: @Composable (String) -> Unit = { description: String ->
    Text(
        text = description,
        modifier = Modifier.fillMaxWidth(),
        color = Theme.colors.textSecondary,
        textAlign = TextAlign.Center)
  }

  /**
   * Inputs(0, Minute, Before, Start) is a zero offset before the start. The two empty lambdas mean
   * any interaction changes nothing.
   */
  private val `lambda$-664353463`: @Composable ColumnScope.() -> Unit = {
    CustomNotificationSheetContent(
      CustomNotificationUiState(
        CustomNotificationUiState.Inputs(0, NotificationUnit.Minute, NotificationDirection.Before, NotificationOrigin.Start)
      ),
      {},
      {},
      CustomNotificationSheetConfiguration.Default
    )
  }

  /**
   * skipPartiallyExpanded = true leaves the sheet only fully expanded or hidden, and the dismiss
   * callback does nothing.
   */
  private val `lambda$-786270149`: @Composable () -> Unit = {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    SuperModalBottomSheet(
      {},
      sheetState = sheetState,
      dragHandle = null,
      content = `lambda$-664353463`
    )
  }

  /**
   * Wraps the Default chain in a surface that fills the available space.
   */
  private val `lambda$-1895392266`: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.fillMaxSize(),
      content = `lambda$-786270149`
    )
  }

  /**
   * Same fixed inputs as the Default content, but rendered with the AndroidEvent configuration.
   */
  private val `lambda$-904765676`: @Composable ColumnScope.() -> Unit = {
    CustomNotificationSheetContent(
      CustomNotificationUiState(
        CustomNotificationUiState.Inputs(0, NotificationUnit.Minute, NotificationDirection.Before, NotificationOrigin.Start)
      ),
      {},
      {},
      CustomNotificationSheetConfiguration.AndroidEvent
    )
  }

  /**
   * Mirrors the Default sheet host and differs only in the content it embeds.
   */
  private val `lambda$347027206`: @Composable () -> Unit = {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    SuperModalBottomSheet(
      {},
      sheetState = sheetState,
      dragHandle = null,
      content = `lambda$-904765676`
    )
  }

  /**
   * Outermost lambda of the AndroidEvent chain.
   */
  private val `lambda$1076664897`: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.fillMaxSize(),
      content = `lambda$347027206`
    )
  }
}
