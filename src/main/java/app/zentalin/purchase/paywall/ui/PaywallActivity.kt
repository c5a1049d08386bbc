/*
 * Hosts the paywall screen as a standalone activity. It sets up edge-to-edge drawing, the Rive
 * animation runtime, orientation and soft input mode, then shows the paywall with the default
 * origin. A back press and the close action both end the activity with a slide-down transition.
 */
package app.zentalin.purchase.paywall.ui

import android.content.res.Resources
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.startup.AppInitializer

import app.rive.runtime.kotlin.RiveInitializer
import app.zentalin.common.ui.transparentEdgeToEdge
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.theme.applyXmlTheme
import app.zentalin.common.ui.theme.configureOrientation
import app.zentalin.common.ui.theme.configureSoftInputMode
import app.zentalin.common.ui.theme.overridePendingTransitionSlideDown

class PaywallActivity : ComponentActivity() {

    override fun getTheme(): Resources.Theme {
        return applyXmlTheme(super.getTheme())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        transparentEdgeToEdge()

        // The Rive runtime is initialized before any content is set, so it is ready when the
        // paywall composes.
        AppInitializer
            .getInstance(applicationContext)
            .initializeComponent(RiveInitializer::class.java)

        // With this activity as the lifecycle owner, the enabled callback takes over back
        // handling, so the slide-down transition runs before finishing.
        onBackPressedDispatcher.addCallback(
            this
        ) {
            overridePendingTransitionSlideDown()
            finish()
        }
        configureOrientation()
        super.onCreate(savedInstanceState)

        configureSoftInputMode()

        setContent {
            ZentalinScreen {
                PaywallScreen(
                    origin = PaywallOrigin.Default,
                    onClose = {
                        overridePendingTransitionSlideDown()
                        finish()
                    },
                )
            }
        }
    }
}
