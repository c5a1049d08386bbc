/*
 * Opens the tab bar the way the app does, switches to the Sharing tab with no account and waits
 * for the Google login button. It then saves a screenshot and checks that the email login button
 * starts SharingLoginActivity.
 */
package app.zentalin.sharing.ui

import android.content.Intent
import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import app.zentalin.sharing.ui.login.SharingLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The Sharing tab without an account: it shows its login prompt, and "Login with email" opens SharingLoginActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SharingRootFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds the launcher first and then the tab bar from the intent the launcher started, so the
     * tab bar gets that intent and its extras.
     */
    private fun openTabbar(): TabbarActivity {
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val next = shadowOf(context).nextStartedActivity
        return Robolectric.buildActivity(TabbarActivity::class.java, next).setup().get()
    }

    @Test
    fun sharingTabWithoutAccountShowsLoginAndOpensSharingLogin() {
        Screens.noAnimations()
        val tabbar = openTabbar()
        // Clears what the launcher started, so the read after the email tap sees only the activity
        // that tap starts.
        shadowOf(context).clearNextStartedActivities()
        assertTrue(Screens.tap(tabbar, context.getString(R.string.sharing)))
        val google = context.getString(R.string.login_with_google)
        Screens.waitUntil { google in Screens.texts(tabbar) } // Room answers on its own threads
        // Saves the rendered tab under this name; the NATIVE graphics mode lets the views actually
        // draw.
        Screens.shot(tabbar, "sharing-tab-no-user")
        assertTrue(Screens.tap(tabbar, context.getString(R.string.login_with_email)))
        val started = shadowOf(context).nextStartedActivity
        assertEquals(SharingLoginActivity::class.java.name, started.component!!.className)
    }
}
