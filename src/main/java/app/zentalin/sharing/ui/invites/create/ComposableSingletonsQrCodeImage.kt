/*
 * Provides a RowScope lambda that shows the localized Retry string as plain Text with default
 * styling.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.zentalin.R

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsQrCodeImage {
  val retryTextLambda: @Composable RowScope.() -> Unit =
    @Composable
    {
      Text(
        text = stringResource(R.string.Retry),
      )
    }
}
