/*
 * Derives a corner radius for content inset from the screen edge, from the bottom-left display
 * corner minus a padding, held between 16dp and maxCornerRadius.
 */
package app.zentalin.common.ui.compose

import android.os.Build
import android.view.RoundedCorner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun rememberDeviceDynamicCornerRadius(
    paddingFromBorder: Dp,
    maxCornerRadius: Dp,
): Dp {
    val view = LocalView.current
    val density = LocalDensity.current
    // Keyed on the view only, so a later change to paddingFromBorder or maxCornerRadius does not
    // recompute it.
    val deviceCornerRadius = remember(view) {
        var result = maxCornerRadius
        // Rounded-corner insets need Android 12 (S); on older versions, or when no corner is
        // reported, maxCornerRadius is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                val insets = view.rootWindowInsets?.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT)
                if (insets != null) {
                    // The reported radius is in pixels, so it is converted with the current
                    // density.
                    val fromWindow = with (density) { insets.radius.toDp() }

                    // Example: a 40dp screen corner with 12dp padding gives 28dp, at least
                    // 16dp and at most maxCornerRadius.
                    val new = fromWindow - paddingFromBorder

                    result = minOf(maxOf(new, 16.dp), maxCornerRadius)
                }
            } catch (e: Throwable) {
                // Fall back to maxCornerRadius
            }
        }
        result
    }

    return deviceCornerRadius
}
