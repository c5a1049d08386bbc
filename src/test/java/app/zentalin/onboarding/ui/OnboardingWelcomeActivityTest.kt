/*
 * Drives a fresh, empty app from its launcher into onboarding, replaying each hop by hand because
 * Robolectric records started activities instead of creating them. The intent the launcher started
 * is fed to a built TabbarActivity. After an asynchronous wait, the tab bar starts the welcome
 * screen for a result, and Continue on the welcome screen starts the cards for a result. The
 * welcome screen closes only once the cards answer.
 */
package app.zentalin.onboarding.ui

import android.app.Activity
import android.content.Intent
import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The first start of an empty app opens the welcome screen; Continue leads to the cards, and finishing them closes it. */
@RunWith(RobolectricTestRunner::class)
class OnboardingWelcomeActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartShowsWelcomeWhichLeadsToTheCards() {
        Screens.noAnimations()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        // nextStartedActivity removes the intent LauncherActivity started from the queue, so it
        // must be read before anything else is started.
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        // Peeking leaves the intent queued for the next line to take; waitUntil keeps polling
        // until the tab bar has asked for it.
        Screens.waitUntil { shadowOf(tabbar).peekNextStartedActivityForResult() != null } // the popup waits for Room's answer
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
        // Answering the cards with RESULT_OK is what makes the welcome screen call finish; before
        // that it stays open.
        shadowOf(welcome).receiveResult(cards.intent, Activity.RESULT_OK, null)
        assertTrue(welcome.isFinishing)
    }
}
