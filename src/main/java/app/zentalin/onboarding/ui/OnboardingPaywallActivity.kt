/*
 * Hosts the paywall shown during onboarding and tells its caller how the user left it. The system
 * back gesture reports a cancel, while the paywall screen's own back action reports success, and
 * each exit plays its own slide transition before finishing. Callers start it through the nested
 * Contract, which hands back the raw result code.
 */
package app.zentalin.onboarding.ui

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.startup.AppInitializer
import app.rive.runtime.kotlin.RiveInitializer
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.theme.applyXmlTheme
import app.zentalin.common.ui.theme.configureOrientation
import app.zentalin.common.ui.theme.configureSoftInputMode
import app.zentalin.common.ui.theme.overridePendingTransitionSlideOut
import app.zentalin.common.ui.theme.overridePendingTransitionSlideOutForward
import app.zentalin.common.ui.transparentEdgeToEdge
import app.zentalin.purchase.paywall.ui.PaywallOrigin
import app.zentalin.purchase.paywall.ui.PaywallScreen

class OnboardingPaywallActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        transparentEdgeToEdge()

        // Initialize Rive eagerly, before the first Rive file is loaded
        AppInitializer.getInstance(applicationContext).initializeComponent(RiveInitializer::class.java)

        // System back counts as cancelling, so the caller receives RESULT_CANCELED.
        onBackPressedDispatcher.addCallback(this) {
            overridePendingTransitionSlideOut()
            setResult(RESULT_CANCELED)
            finish()
        }

        configureOrientation()

        super.onCreate(savedInstanceState)

        configureSoftInputMode()

        setContent {
            ZentalinScreen {
                // Leaving through the paywall screen itself reports RESULT_OK, unlike the system
                // back path above.
                PaywallScreen(
                    origin = PaywallOrigin.Onboarding,
                    onClose = {
                        overridePendingTransitionSlideOutForward()
                        setResult(RESULT_OK)
                        finish()
                    },
                )
            }
        }
    }

    /**
     * Every theme lookup goes through applyXmlTheme, which wraps the theme the superclass
     * resolves.
     */
    override fun getTheme(): Resources.Theme = applyXmlTheme(super.getTheme())

    /**
     * Returns the activity's result code unchanged, either RESULT_OK or RESULT_CANCELED from the
     * two exits, and ignores the result Intent.
     */
    class Contract : ActivityResultContract<Unit, Int>() {
        override fun createIntent(context: Context, input: Unit): Intent = Intent(context, OnboardingPaywallActivity::class.java)

        override fun parseResult(resultCode: Int, intent: Intent?): Int = resultCode
    }
}
