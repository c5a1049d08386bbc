/*
 * Signs a user in with no invites, opens the Sharing tab and creates an invite through the sheet.
 * With no server the request fails; the test expects the oops title and a retry button, and no
 * invite stored.
 */
package app.zentalin.sharing.ui.invites.create

import android.content.Intent
import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.user.domain.models.User
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A signed-in user with no invites creates one: pick what to share, continue; with no server the sheet shows the error and nothing is stored. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateInviteSheetTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun createInviteWithoutServerShowsErrorAndStoresNothing() {
        Screens.noAnimations()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        // Created after the tab bar is open, before the Sharing tab is shown, so the tab opens as
        // signed in.
        runBlocking { appModuleInstance.userModule.userRepository.createUser(User("me-1", "mia@mail.example", "Mia", "Berg", "DE", false)) }
        Screens.tap(tabbar, context.getString(R.string.sharing))

        // This is the empty list's button, which the user with no invites sees.
        Screens.tap(context.getString(R.string.invite_list_create_invite_button))
        Screens.tap(context.getString(R.string.Continue))
        // Uses the lowercase retry string, a different resource from Retry.
        Screens.waitUntil(20) { context.getString(R.string.retry) in Screens.texts() }
        assertTrue(Screens.texts().toString(), context.getString(R.string.oops) in Screens.texts())
        // A failed create must leave no invite in the repository.
        assertFalse(runBlocking { appModuleInstance.sharingModule.authorizedUsersRepository.hasInvites() })
    }
}
