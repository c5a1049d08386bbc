/*
 * Runs a full sharing round trip between two accounts on a ServerSession server. The owner stores
 * a shift, creates two invites through the Sharing tab, and waits until both invites and the shift
 * have synced. The second account then opens the last invite's link and joins. The owner then
 * removes that reader through direct server calls, and the test expects the reader's copy to
 * vanish. startServer and stopServer give each test its own session and end it afterwards.
 */
package app.zentalin.sharing

import android.content.Intent
import android.net.Uri
import androidx.activity.findViewTreeOnBackPressedDispatcherOwner
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.cloud.ui.ServerSession
import app.zentalin.cloud.ui.call
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.event.ui.storeShift
import app.zentalin.main.di.appModuleInstance
import app.zentalin.host.Screens
import app.zentalin.main.DeeplinkActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Calendar sharing against the stand-in server (STAGE build): two invites made on the Sharing tab, a link opened by another account, and its end. */
@RunWith(RobolectricTestRunner::class)
class SharingServerTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var session: ServerSession

    @Before
    fun startServer() {
        session = ServerSession()
    }

    /** The app's socket stops retrying too, so no later test hears it. */
    @After
    fun stopServer() {
        appModuleInstance.cloudSyncModule.webSocketDelegator.disconnectLiveQuery()
        session.server.shutdown()
    }

    @Test
    fun anInviteLinkSharesTheCalendarUntilTheOwnerRemovesTheReader() {
        session.createAccount("ann@mail.example", "Ann", "Lee")
        session.createAccount("ben@mail.example", "Ben", "Roe")
        val app = appModuleInstance
        val ann = session.logIn("ann@mail.example")
        // The owner's id, read right after login; later used for the owner's data in the server
        // store and for the reader's copy of the shift.
        val annId = app.userModule.tokenManager.userId!!
        val shift = storeShift(CalendarDay(14, 9, 2026), "Early")
        // Ann makes an invite on the Sharing tab, closes the sheet (back) and makes a second one in a new sheet
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, Intent(context, TabbarActivity::class.java)).setup().get()
        Screens.tap(tabbar, context.getString(R.string.sharing))
        // The first pass taps the button of the empty invite list, and the second taps the button
        // the list shows once it holds an invite. Each pass confirms with Continue.
        for (button in listOf(R.string.invite_list_create_invite_button, R.string.invites_list_new_invite)) {
            Screens.tap(context.getString(button))
            Screens.tap(context.getString(R.string.Continue))
            val link = context.getString(R.string.share_invite_share_qrcode)
            // The share text appears only once the sheet has its link, so this also waits for the
            // server's answer.
            session.waitFor(link)
            // The newest window showing that text is the open invite sheet; pressing back through
            // its own dispatcher closes only that sheet.
            val sheet = Screens.windows().last { link in Screens.texts(it) }
            sheet.findViewTreeOnBackPressedDispatcherOwner()!!.onBackPressedDispatcher.onBackPressed()
        }
        val invites = app.sharingModule.authorizedUsersRepository
        Screens.waitUntil(20) { runBlocking { invites.observeActiveInvites().first() }.size == 2 }
        val invite = runBlocking { invites.observeActiveInvites().first() }.last()
        // Reads the store while holding the server's monitor, and waits until the owner's events
        // hold the shift, so logging out does not cut off the upload.
        Screens.waitUntil(20) { synchronized(session.server) { shift.uuid in session.server.store.data(annId).of("events") } }
        session.logOut(ann)

        // Ben opens the link: the app's deep link, then the calendar with the invite
        session.logIn("ben@mail.example")
        val benId = app.userModule.tokenManager.userId!!
        // Drops activities started during the owner's part, so the two reads below return what the
        // deep link starts.
        shadowOf(context).clearNextStartedActivities()
        Robolectric.buildActivity(DeeplinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(invite.inviteUrl))).setup()
        // Each activity is built from the intent the one before it started: deep link, then
        // launcher, then tab bar.
        Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        Robolectric.buildActivity(TabbarActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        session.waitFor(context.getString(R.string.accept_invite_title, "Ann Lee"))
        Screens.tap(context.getString(R.string.accept_invite_join_button))
        session.waitFor(context.getString(R.string.accept_invite_success))
        val shared = app.sharingModule.sharedCalendarRepository
        val events = app.eventModule.zentalinEventRepository
        // The shared copy is looked up under the owner's id, not the reader's.
        Screens.waitUntil(20) { runBlocking { events.findEventByUuid(shift.uuid, annId) } != null }
        assertEquals(listOf("Ann Lee"), runBlocking { shared.getOwnerUsers() }.map { it.name })
        assertEquals(listOf(Calendar.DefaultJobCalendarId), runBlocking { shared.observeSharedCalendars().first() }.map { it.calendarId })

        // Ann, on another device, finds Ben among the users she shares with and removes him: his copy goes
        val annLogin = session.server.call("login", """{"username":"ann@mail.example","password":"secret-1","deviceType":"android"}""")
        val users = session.server.call("v2/authorizedUsers", null, annLogin).asJsonArray
        assertEquals(listOf(benId), users.map { it.asJsonObject["authorizedUserId"].asString })
        session.server.call("removeAuthorizedUser", """{"authorizedUserId":"$benId"}""", annLogin)
        // Removal reaches the app asynchronously, so the owner list is polled until empty before
        // the event check.
        Screens.waitUntil(20) { runBlocking { shared.getOwnerUsers() }.isEmpty() }
        assertNull(runBlocking { events.findEventByUuid(shift.uuid, annId) })
    }
}
