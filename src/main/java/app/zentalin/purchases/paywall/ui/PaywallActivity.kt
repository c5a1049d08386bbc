/*
 * Hosts the paywall Compose screen in its own activity and closes it with a slide-down transition.
 * In onCreate, edge-to-edge and Rive initialization run first, then back handling and orientation
 * are set before super.onCreate, and the soft-input mode after it, before the content is set. The
 * back gesture and the screen's onClose callback both finish the activity the same way, so the
 * exit animation matches.
 */
package app.zentalin.purchases.paywall.ui

import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.startup.AppInitializer
import app.rive.runtime.kotlin.RiveInitializer
import app.zentalin.ui.theme.ZentalinTheme
import app.zentalin.ui.theme.applyXmlTheme
import app.zentalin.ui.theme.configureOrientation
import app.zentalin.ui.theme.configureSoftInputMode
import app.zentalin.ui.theme.overridePendingTransitionSlideDown

class PaywallActivity : ComponentActivity() {

    override fun getTheme(): Resources.Theme = applyXmlTheme(super.getTheme())

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        // Initializes the Rive runtime through App Startup before any content is composed, so the
        // screen can use Rive views.
        AppInitializer.getInstance(applicationContext).initializeComponent(RiveInitializer::class.java)

        // Callbacks for default back navigation gestures
        onBackPressedDispatcher.addCallback(this) {
            overridePendingTransitionSlideDown()
            finish()
        }

        // Apply activity flags like orientation, etc
        configureOrientation()

        super.onCreate(savedInstanceState)

        // Apply window flags like softInputMode
        configureSoftInputMode()

        setContent {
            ZentalinTheme {
                PaywallScreen(
                    enabled = true,
                    onClose = {
                        overridePendingTransitionSlideDown()
                        finish()
                    }
                )
            }
        }
    }
}
