package app.zentalin.onboarding.ui

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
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
import org.robolectric.util.ReflectionHelpers

/** The first start of an empty app opens the welcome screen; Continue leads to the cards, and finishing them closes it. */
@RunWith(RobolectricTestRunner::class)
class OnboardingWelcomeActivityTest {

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
    fun firstStartShowsWelcomeWhichLeadsToTheCards() {
        Screens.noAnimations()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        waitFor { shadowOf(tabbar).peekNextStartedActivityForResult() != null } // the popup waits for Room's answer
        val popup = shadowOf(tabbar).nextStartedActivityForResult
        assertEquals(OnboardingWelcomeActivity::class.java.name, popup.intent.component!!.className)
        assertEquals(322, popup.requestCode)

        val welcome = Robolectric.buildActivity(OnboardingWelcomeActivity::class.java, popup.intent).setup().get()
        assertTrue(context.getString(R.string.WelcomeText) in Screens.texts(welcome))
        assertTrue(Screens.tap(welcome, context.getString(R.string.Continue)))
        val cards = shadowOf(welcome).nextStartedActivityForResult
        assertEquals(OnboardingCardsActivity::class.java.name, cards.intent.component!!.className)
        assertEquals(99, cards.requestCode)
        assertFalse(welcome.isFinishing)
        shadowOf(welcome).receiveResult(cards.intent, Activity.RESULT_OK, null)
        assertTrue(welcome.isFinishing)
    }
}
