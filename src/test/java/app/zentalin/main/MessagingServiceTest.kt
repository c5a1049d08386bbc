package app.zentalin.main

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.core.os.bundleOf
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.cloud.silentpush.toDomain
import app.zentalin.main.di.appModuleInstance
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messaging (FCM service): new tokens, visible pushes shown as sharing notifications, silent pushes for sync. */
@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val module = appModuleInstance
    /**
     * create() runs the service's onCreate, so the callbacks below run on an initialised service.
     */
    private val service = Robolectric.buildService(MessagingService::class.java).create().get()
    /**
     * This is a getter, so every read returns the notifications posted up to that moment.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun aNewTokenIsStoredForUpload() {
        service.onNewToken("token-1")
        assertEquals("token-1", module.preferences.pushToken)
    }

    @Test
    fun aVisiblePushPostsASharingNotificationThatOpensTheInvites() {
        // Without this grant, posting can be refused on newer SDKs, and an empty list would mean
        // nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        service.onMessageReceived(RemoteMessage(bundleOf("gcm.n.e" to "1", "gcm.n.title" to "Anna", "gcm.n.body" to "shared her calendar")))

        val notification = posted.single()
        assertEquals("calendar_sharing_notifications", notification.channelId)
        assertEquals("Anna", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("shared her calendar", notification.extras.getString(Notification.EXTRA_TEXT))
        // contentIntent is a PendingIntent; its shadow keeps the Intent it was built from, so the
        // tap target can be checked without sending it.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals("ACTION_OPEN_INVITES", open.action)
        // The intent carries only an action, so it resolves through the manifest filters. That
        // proves a real tap lands on DeeplinkActivity.
        assertEquals(DeeplinkActivity::class.java.name, app.packageManager.resolveActivity(open, 0)!!.activityInfo.name)
    }

    @Test
    fun aSilentPushPostsNothingAndCarriesItsSyncRequest() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A message with data only and no title or body. The test gives it the permission anyway,
        // so an empty list shows the service chose not to post.
        val silent = RemoteMessage(bundleOf("operation" to "CHANGE", "calendarsChanged" to "TRUE", "syncCalendarIds" to "c1,c2"))
        service.onMessageReceived(silent)
        assertTrue(posted.isEmpty())

        val request = silent.toDomain()
        assertEquals("CHANGE", request.op)
        assertEquals(true, request.calendarsChanged)
        assertEquals(listOf(CalendarId("c1"), CalendarId("c2")), request.syncCalendarIds)
        // With only the operation key, the flag stays null rather than false, and the id list is
        // empty rather than null.
        val empty = RemoteMessage(bundleOf("operation" to "CHANGE")).toDomain()
        assertNull(empty.calendarsChanged)
        assertEquals(emptyList<CalendarId>(), empty.syncCalendarIds)
    }
}
