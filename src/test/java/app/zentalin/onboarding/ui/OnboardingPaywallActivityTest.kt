package app.zentalin.onboarding.ui

import android.app.Activity
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.zentalin.R
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/** The paywall before the last onboarding card: it shows what Pro offers, and its close button hands RESULT_OK back to the cards; Pro stays off. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingPaywallActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Robolectric drops the looper's queue between tests, so Compose's UI dispatcher may still count a dispatch as posted: post it anew. */
    @Before
    fun wakeComposeDispatcher() {
        (AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher).let { ui ->
            ReflectionHelpers.setField(ui, "scheduledTrampolineDispatch", false)
            ReflectionHelpers.setField(ui, "scheduledFrameDispatch", false)
            ui.dispatch(EmptyCoroutineContext, Runnable {})
        }
    }

    /** Lets time pass until [done] holds: the app's work on its own threads (Room, network) runs on the clock, not on the looper's time. */
    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 150) if (done()) return true else { Thread.sleep(20); Screens.idle(100) }
        return done()
    }

    @Test
    fun closingThePaywallReturnsToTheCards() {
        Screens.noAnimations()
        val intent = OnboardingPaywallActivity.Contract().createIntent(context, Unit)
        val paywall = Robolectric.buildActivity(OnboardingPaywallActivity::class.java, intent).setup().get()
        waitFor { context.getString(R.string.pro_feature_pdf_export_title) in Screens.texts(paywall) }
        assertTrue(Screens.texts(paywall).toString(), context.getString(R.string.pro_feature_pdf_export_title) in Screens.texts(paywall))

        assertTrue(Screens.tap(paywall, context.getString(R.string.Close)))
        Screens.idle(300)
        assertTrue(paywall.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).resultCode)
        assertFalse(appModuleInstance.proVerificationModule.proFeaturesActive.get())
    }
}
