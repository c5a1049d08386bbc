/*
 * Starts the onboarding paywall with the intent its own result contract builds, then waits until a
 * Pro feature is shown. It taps Close and checks that the activity finishes with RESULT_OK. Pro
 * must stay inactive, because closing is not a purchase.
 */
package app.zentalin.onboarding.ui

import android.app.Activity
import app.zentalin.R
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The paywall before the last onboarding card: it shows what Pro offers, and its close button hands RESULT_OK back to the cards; Pro stays off. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingPaywallActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun closingThePaywallReturnsToTheCards() {
        // Turning off animations lets the close tap finish within the short wait below.
        Screens.noAnimations()
        // The contract takes no input, so Unit is passed. Building through it tests the same
        // intent a launching screen gets from the contract.
        val intent = OnboardingPaywallActivity.Contract().createIntent(context, Unit)
        val paywall = Robolectric.buildActivity(OnboardingPaywallActivity::class.java, intent).setup().get()
        // The PDF export feature title appears once the offer has loaded, so the Close tap does
        // not come too early.
        Screens.waitUntil { context.getString(R.string.pro_feature_pdf_export_title) in Screens.texts(paywall) }

        assertTrue(Screens.tap(paywall, context.getString(R.string.Close)))
        // Gives the close action 300 ms to run through before its result is checked.
        Screens.idle(300)
        assertTrue(paywall.isFinishing)
        // RESULT_OK lets the launching cards move on to the last card even though nothing was
        // bought.
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).resultCode)
        // Closing must not turn on Pro features.
        assertFalse(appModuleInstance.proVerificationModule.proFeaturesActive.get())
    }
}
