/*
 * sharingTab signs a user in, stores one member, stores one active invite that member joined plus
 * any extra invites, and opens the Sharing tab. Each test then taps within that list. Started
 * activities are cleared at the end of setup, so each test reads only the intents its own taps
 * start.
 */
package app.zentalin.sharing.ui.invites

import android.content.Intent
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
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The Sharing tab of a signed-in user with one active invite that Jonas joined: share it (other apps, mail), and see who joined. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InviteSheetsTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Both the stored invite's link and the text tapped to open its share sheet.
     */
    private val inviteUrl = "https://invites.example/i/tok1"

    /**
     * Extra invites in [more] are placed before the joined invite in the stored list.
     */
    private fun sharingTab(vararg more: Invite): TabbarActivity {
        Screens.noAnimations()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        runBlocking {
            // With a stored user the tab shows the invite list instead of the login prompt.
            appModuleInstance.userModule.userRepository.createUser(User("me-1", "mia@mail.example", "Mia", "Berg", "DE", false))
            val jonas = AuthorizedUserId("u-2")
            val sharing = appModuleInstance.sharingModule.authorizedUsersRepository
            sharing.updateAuthorizedUsers(listOf(AuthorizedUser(jonas, "Jonas", "Keller", true, listOf(CalendarSharingPermission.NOTES), listOf(Calendar.DefaultJobCalendarId))))
            // Expires 86_400_000 ms, a day, from now, so the invite counts as active.
            sharing.updateActiveInvites(more.toList() + Invite("tok1", inviteUrl, "https://invites.example/dl", Date(System.currentTimeMillis() + 86_400_000),
                listOf(jonas), listOf(CalendarSharingPermission.NOTES), listOf(Calendar.DefaultJobCalendarId)))
        }
        Screens.tap(context.getString(R.string.sharing))
        Screens.settle(1000)
        shadowOf(context).clearNextStartedActivities()
        return tabbar
    }

    @Test
    fun shareInviteSheetSendsTheInviteLink() {
        sharingTab()
        Screens.tap(inviteUrl)
        assertTrue(context.getString(R.string.share_invite_share_title) in Screens.texts())
        Screens.tap(context.getString(R.string.share_invite_others))
        // The chooser carries the real send intent in EXTRA_INTENT, so the link is checked there.
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(inviteUrl))
        // Mail leaves the recipient empty
        Screens.tap(context.getString(R.string.share_invite_with_mail))
        val mail = shadowOf(context).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The mail intent has no recipient: the mailto URI starts with "mailto:?" and EXTRA_EMAIL
        // is an empty array.
        assertTrue(mail.data.toString().startsWith("mailto:?") && mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.isEmpty())
    }

    @Test
    fun joinedUsersSheetListsWhoJoinedAndOpensTheirDetails() {
        sharingTab()
        // The row label is the joined count followed by the joined text; here the count is one.
        Screens.tap("1 " + context.getString(R.string.invites_list_joined))
        assertTrue(context.getString(R.string.invites_joined_sheet_title) in Screens.texts())
        Screens.tap("Jonas Keller")
        val details = shadowOf(context).nextStartedActivity
        assertEquals(AuthorizedUserDetailsActivity::class.java.name, details.component!!.className)
        // The details screen gets the tapped member's id.
        assertEquals("u-2", details.getStringExtra("authorizedUserId"))
    }

    @Test
    fun anInviteWhoseLinkHasExpiredIsNotListed() {
        val expired = "https://invites.example/i/tok0"
        // Expired 60_000 ms ago, and placed before the active invite in the list.
        sharingTab(Invite("tok0", expired, "https://invites.example/dl", Date(System.currentTimeMillis() - 60_000),
            listOf(), listOf(CalendarSharingPermission.NOTES), listOf(Calendar.DefaultJobCalendarId)))
        // Waits until the list has drawn an invite, so the absence check below does not pass on an
        // empty screen.
        Screens.waitUntil { Screens.texts().any { it == inviteUrl || it == expired } }
        assertFalse(expired in Screens.texts())
    }
}
