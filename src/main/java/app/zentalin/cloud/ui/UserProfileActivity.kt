/*
 * Hosts the Compose navigation tree in an activity whose theme is the base theme passed through
 * applyXmlTheme. onCreate sets edge-to-edge and orientation before super.onCreate, then soft-input
 * mode and back handling, and then the content. Both the system back press and the in-app back
 * callback end with the slide-out transition.
 */
package app.zentalin.cloud.ui

import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.zentalin.common.ui.transparentEdgeToEdge
import app.zentalin.common.ui.theme.applyXmlTheme
import app.zentalin.common.ui.theme.configureOrientation
import app.zentalin.common.ui.theme.configureSoftInputMode
import app.zentalin.common.ui.theme.handleBackPresses
import app.zentalin.common.ui.theme.overridePendingTransitionSlideOut
import app.zentalin.common.ui.theme.ZentalinTheme

class UserProfileActivity : ComponentActivity() {

    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        return applyXmlTheme(theme)
    }

    fun closeView() {
        finish()
        overridePendingTransitionSlideOut()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        transparentEdgeToEdge()

        // Apply the orientation setting
        configureOrientation()

        super.onCreate(savedInstanceState)

        // Apply soft input mode
        configureSoftInputMode()

        // Handle back button
        onBackPressedDispatcher.handleBackPresses(this, { overridePendingTransitionSlideOut() })

        setContent {
            ZentalinTheme {
                // Shared-element transitions are off here, and onBackClick finishes this whole
                // activity through closeView.
                AppNavigation(sharedElementTransitions = false, onBackClick = { closeView() })
            }
        }
    }


}
