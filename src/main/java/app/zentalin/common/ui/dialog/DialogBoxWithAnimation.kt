/*
 * Converts a Dp value to pixels as a Float, using the current composition's screen density.
 */
package app.zentalin.common.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

@Composable
fun Dp.dpToPxFloat(): Float {
    val dp = this
    return with(LocalDensity.current) { (dp.toPx()) }
}
