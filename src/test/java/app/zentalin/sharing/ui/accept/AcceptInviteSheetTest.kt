/*
 * Posts an invite message before any activity exists, then opens the tab bar from the launcher's
 * intent. The test expects the accept sheet to show up and, with nothing to load from, to show an
 * error with Retry. A tap on the close label then removes the sheet. sheet() finds the sheet among
 * the tab bar's fragments and returns null once it is gone.
 */
package app.zentalin.sharing.ui.accept

import android.content.Intent
import app.zentalin.R
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * A received invite (the message DeeplinkActivity posts for /i/<token>) opens AcceptInviteSheet over the calendar;
 * with no server the invite can't load, the sheet shows the error with Retry, and a tap outside closes it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AcceptInviteSheetTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun sheet(tabbar: TabbarActivity) = tabbar.supportFragmentManager.fragments.filterIsInstance<AcceptInviteSheet>().firstOrNull()

    @Test
    fun receivedInviteOpensAcceptSheetWhichReportsTheLoadError() {
        Screens.noAnimations()
        // Posted before the tab bar is built, so the test relies on the message still being
        // delivered after the tab bar starts.
        appModuleInstance.notificationCenter.post(NotificationMessage.InviteReceived("abc"))
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        // Retry shows only once the load has failed, so this waits for the failure, not just for
        // the sheet.
        Screens.waitUntil(20) { context.getString(R.string.Retry) in Screens.texts() }
        assertNotNull(sheet(tabbar))
        // Only the start of the error text is fixed; the rest follows the failure.
        assertTrue(Screens.texts().any { it.startsWith(context.getString(R.string.cloud_error)) })
        Screens.tap("Close sheet")
        // The sheet is removed asynchronously, so the fragment list is polled.
        Screens.waitUntil { sheet(tabbar) == null }
    }
}
