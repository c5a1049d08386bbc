package app.zentalin.sharing.ui.invites

import android.content.Intent
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.sharing.domain.CalendarSharingPermission
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.AuthorizedUserId
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/** A member's details: the screen shows who it is; stopping the sharing without a server shows the error ("Oops" as its title) and keeps the member. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AuthorizedUserDetailsActivityTest {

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

    private fun windows(): List<View> =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").filter { it.isShown }

    private fun texts() = windows().flatMap { Screens.texts(it) }

    /** Lets time pass (Room answers on its own threads) until [done] holds. */
    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            if (done()) return true
            Thread.sleep(20)
            Screens.idle(100)
        }
        return done()
    }

    private fun tap(text: String) = assertTrue("$text not in ${texts()}", windows().reversed().any { Screens.tap(it, text) }).also { Screens.idle(300) }

    @Test
    fun stopSharingWithoutServerShowsErrorAndKeepsTheMember() {
        Screens.noAnimations()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val users = appModuleInstance.sharingModule.authorizedUsersRepository
        runBlocking {
            users.updateAuthorizedUsers(listOf(AuthorizedUser(AuthorizedUserId("u-2"), "Jonas", "Keller", false,
                listOf(CalendarSharingPermission.NOTES), listOf(Calendar.DefaultJobCalendarId))))
        }
        val intent = Intent(context, AuthorizedUserDetailsActivity::class.java).putExtra("authorizedUserId", "u-2")
        val activity = Robolectric.buildActivity(AuthorizedUserDetailsActivity::class.java, intent).setup().get()
        assertTrue(texts().toString(), waitFor { "Jonas Keller" in texts() })

        val stop = context.getString(R.string.authorized_user_details_stop_sharing)
        tap(stop)
        tap(stop) // the dialog's confirm button, shown over the screen
        val oops = context.getString(R.string.oops)
        waitFor { oops in texts() }
        val shown = texts()
        val error = shown.indexOfFirst { it.startsWith(context.getString(R.string.cloud_error)) }
        assertTrue(shown.toString(), error >= 0 && shown.indexOf(oops) in 0 until error)
        assertFalse(activity.isFinishing)
        assertTrue(runBlocking { users.hasAuthorizedUsers() })
    }
}
