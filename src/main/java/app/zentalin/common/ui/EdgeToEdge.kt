/*
 * Turns on edge-to-edge drawing with fully transparent status and navigation bars, choosing dark
 * or light bar styling from the current night-mode setting.
 */
package app.zentalin.common.ui

import android.content.res.Configuration
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge

fun ComponentActivity.transparentEdgeToEdge() {
    // Masking uiMode to its night bits keeps other mode flags out of the check; an undefined or
    // "no" night mode counts as light.
    val isDarkMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    if (isDarkMode) {
        // Dark style keeps bar icons light over dark content.
        enableEdgeToEdge(
            SystemBarStyle.dark(Color.TRANSPARENT),
            SystemBarStyle.dark(Color.TRANSPARENT)
        )
    } else {
        // Light style draws bar icons dark, with both scrims transparent.
        enableEdgeToEdge(
            SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
        )
    }
}
