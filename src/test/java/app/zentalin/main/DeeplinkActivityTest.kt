/*
 * Checks the full hand-off for an invite link opened from outside the app. DeeplinkActivity is
 * started with an explicit VIEW intent. The test then checks three things: the activity it starts
 * next, that it finishes itself, and what it leaves behind in the shared app module (the
 * notification flow and a preference).
 */
package app.zentalin.main

import android.content.Intent
import android.net.Uri
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.main.di.appModuleInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An invite link opened from outside: DeeplinkActivity posts the invite and hands the link on to LauncherActivity. */
@RunWith(RobolectricTestRunner::class)
class DeeplinkActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun inviteLinkPostsInviteReceivedAndStartsTheLauncher() {
        // Setting the class makes the intent explicit, so it reaches DeeplinkActivity however the
        // manifest filters are set up.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://invites.example/i/abc"))
            .setClass(app, DeeplinkActivity::class.java)
        val activity = Robolectric.buildActivity(DeeplinkActivity::class.java, link).setup().get()

        // The application's shadow records started activities in order, so this pops the first one
        // the deeplink screen started.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, started.component!!.className)
        assertEquals(link.data, started.data)
        assertTrue(activity.isFinishing)
        // This takes the first message from the notification center. The 5-second timeout makes
        // the test fail instead of hanging if no invite was posted.
        val message = runBlocking { withTimeout(5_000) { appModuleInstance.notificationCenter.notifications.first() } }
        // The invite code is the path segment after /i/: "abc" from .../i/abc.
        assertEquals(NotificationMessage.InviteReceived("abc"), message)
        assertTrue(appModuleInstance.preferences.skipToCalendar)
    }
}
