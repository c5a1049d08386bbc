/*
 * Holds one fixed composable: a Retry label that needs a RowScope receiver.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.zentalin.R

object `ComposableSingletons$QrCodeImageKt` {
    /**
     * Same content as the Retry label in the share-view object.
     */
    internal val `lambda$2108046171`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.Retry)
        )
    }
}
