/*
 * Shows OptimizeNotificationsScreen as this activity's content, after calling the shared
 * transparentEdgeToEdge and enableSlideDownOnClose helpers on the activity.
 */
package app.zentalin.notification.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.zentalin.common.ui.theme.enableSlideDownOnClose
import app.zentalin.common.ui.transparentEdgeToEdge

class OptimizeNotificationsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transparentEdgeToEdge()
        enableSlideDownOnClose()
        // Content is set last, so both helpers have already run when the screen is composed.
        setContent { OptimizeNotificationsScreen() }
    }
}
