package app.zentalin.sharing.ui.invites

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.sharing.domain.CalendarSharingPermission
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.AuthorizedUserId
import app.zentalin.sharing.domain.models.Invite
import app.zentalin.user.domain.models.User
import java.util.Date
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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

/** The Sharing tab of a signed-in user with one active invite that Jonas joined: share it, and see who joined. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InviteSheetsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val inviteUrl = "https://invites.example/i/tok1"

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

    /** Lets time pass; sheets live in their own window, which Robolectric never draws, so Compose there re-measures only when drawn. */
    private fun settle(ms: Long = 300) {
        Thread.sleep(20)
        Screens.idle(ms)
        windows().filter { it.width > 0 && it.height > 0 }
            .forEach { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        Screens.idle()
    }

    private fun texts() = windows().flatMap { Screens.texts(it) }

    private fun tap(text: String) {
        for (i in 0 until 100) if (text in texts()) break else settle(100) // Room answers on its own threads
        assertTrue("$text not in ${texts()}", windows().reversed().any { Screens.tap(it, text) })
        settle()
    }

    private fun sharingTab(): TabbarActivity {
        Screens.noAnimations()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        runBlocking {
            appModuleInstance.userModule.userRepository.createUser(User("me-1", "mia@mail.example", "Mia", "Berg", "DE", false))
            val jonas = AuthorizedUserId("u-2")
            val sharing = appModuleInstance.sharingModule.authorizedUsersRepository
            sharing.updateAuthorizedUsers(listOf(AuthorizedUser(jonas, "Jonas", "Keller", true, listOf(CalendarSharingPermission.NOTES), listOf(Calendar.DefaultJobCalendarId))))
            sharing.updateActiveInvites(listOf(Invite("tok1", inviteUrl, "https://invites.example/dl", Date(System.currentTimeMillis() + 86_400_000),
                listOf(jonas), listOf(CalendarSharingPermission.NOTES), listOf(Calendar.DefaultJobCalendarId))))
        }
        tap(context.getString(R.string.sharing))
        settle(1000)
        shadowOf(context).clearNextStartedActivities()
        return tabbar
    }

    @Test
    fun shareInviteSheetSendsTheInviteLink() {
        sharingTab()
        tap(inviteUrl)
        assertTrue(context.getString(R.string.share_invite_share_title) in texts())
        tap(context.getString(R.string.share_invite_others))
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(inviteUrl))
    }

    @Test
    fun joinedUsersSheetListsWhoJoinedAndOpensTheirDetails() {
        sharingTab()
        tap("1 " + context.getString(R.string.invites_list_joined))
        assertTrue(context.getString(R.string.invites_joined_sheet_title) in texts())
        tap("Jonas Keller")
        val details = shadowOf(context).nextStartedActivity
        assertEquals(AuthorizedUserDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("u-2", details.getStringExtra("authorizedUserId"))
    }
}
