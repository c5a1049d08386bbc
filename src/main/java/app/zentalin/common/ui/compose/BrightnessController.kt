/*
 * Forces the activity window to full brightness while overrideBrightness is true, and puts back
 * the earlier value when the effect is disposed.
 */
package app.zentalin.common.ui.compose

import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

@Composable
fun BrightnessController(
    overrideBrightness: Boolean,
) {
    val activity = LocalActivity.current

    // The effect is keyed on the flag, so toggling it disposes the old effect, which restores
    // brightness, before the new one runs.
    DisposableEffect(overrideBrightness) {
        val currentWindow = activity?.window
        val layoutParams = currentWindow?.attributes
        val originalBrightness = layoutParams?.screenBrightness
        if (overrideBrightness && currentWindow != null) {
            layoutParams?.screenBrightness = 1f
            currentWindow.attributes = layoutParams
        }
        onDispose {
            if (overrideBrightness && currentWindow != null) {
                // -1f means no override on the window, used when the original value could not be
                // read.
                layoutParams?.screenBrightness = originalBrightness ?: -1f
                currentWindow.attributes = layoutParams
            }
        }
    }
}
