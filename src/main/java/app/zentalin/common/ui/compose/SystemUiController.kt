/*
 * Lets composables switch the status bar icons between light and dark for the hosting activity's
 * window.
 */
package app.zentalin.common.ui.compose

import android.app.Activity
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat

class SystemUiController(
    private val activity: Activity?,
    private val view: View,
) {
    /**
     * Built on first access from the activity's window; it stays null when no activity is given,
     * so setStatusBarLight then does nothing.
     */
    private val insetsController: WindowInsetsControllerCompat? by lazy {
        activity?.let { WindowInsetsControllerCompat(it.window, view) }
    }

    fun setStatusBarLight(light: Boolean) {
        insetsController?.isAppearanceLightStatusBars = light
    }
}
