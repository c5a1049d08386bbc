/*
 * Builds one SystemUiController per activity and keeps it across recompositions, so a change of
 * view alone does not recreate it.
 */
package app.zentalin.common.ui.compose

import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

@Composable
fun rememberSystemUiController(): SystemUiController {
    val activity = LocalActivity.current
    val view = LocalView.current
    return remember(activity) { SystemUiController(activity, view) }
}
