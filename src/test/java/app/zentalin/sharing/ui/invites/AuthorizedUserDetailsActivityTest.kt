/*
 * Puts one member with NOTES permission on the default job calendar into the repository and opens
 * that member's details screen by id. It then taps stop sharing and confirms. With no server the
 * call fails, and the test expects an error titled by the oops string, the screen still open and
 * the member still stored.
 */
package app.zentalin.sharing.ui.invites

import android.content.Intent
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.sharing.domain.CalendarSharingPermission
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.AuthorizedUserId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** A member's details: the screen shows who it is; stopping the sharing without a server shows the error ("Oops" as its title) and keeps the member. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AuthorizedUserDetailsActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun stopSharingWithoutServerShowsErrorAndKeepsTheMember() {
        Screens.noAnimations()
        // Only the launcher's side effects are needed here; the activity it starts is never built.
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val users = appModuleInstance.sharingModule.authorizedUsersRepository
        runBlocking {
            users.updateAuthorizedUsers(listOf(AuthorizedUser(AuthorizedUserId("u-2"), "Jonas", "Keller", false,
                listOf(CalendarSharingPermission.NOTES), listOf(Calendar.DefaultJobCalendarId))))
        }
        // The screen finds its member by this extra, which must match the id stored above.
        val intent = Intent(context, AuthorizedUserDetailsActivity::class.java).putExtra("authorizedUserId", "u-2")
        val activity = Robolectric.buildActivity(AuthorizedUserDetailsActivity::class.java, intent).setup().get()
        Screens.waitUntil { "Jonas Keller" in Screens.texts() }

        val stop = context.getString(R.string.authorized_user_details_stop_sharing)
        // The first tap asks for confirmation; the second hits the dialog's button with the same
        // label.
        Screens.tap(stop)
        Screens.tap(stop) // the dialog's confirm button, shown over the screen
        val oops = context.getString(R.string.oops)
        Screens.waitUntil { oops in Screens.texts() }
        val shown = Screens.texts()
        val error = shown.indexOfFirst { it.startsWith(context.getString(R.string.cloud_error)) }
        // The title must come before the message in the text list, and the failure message prints
        // everything shown.
        assertTrue(shown.toString(), error >= 0 && shown.indexOf(oops) in 0 until error)
        assertFalse(activity.isFinishing)
        // The failed call must not remove the member locally.
        assertTrue(runBlocking { users.hasAuthorizedUsers() })
    }
}
