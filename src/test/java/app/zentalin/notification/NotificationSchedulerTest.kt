/*
 * Covers reminders from saving an event to the posted notification, using the real app module.
 * Saving a reminder stores an alarm request and sets an exact alarm. Firing that alarm posts the
 * notification and clears the request. The tests also check that alarms are set again after a
 * boot, after the daily refresh worker runs, and after the heartbeat alarm is lost. A pure test
 * checks how calculateNotifications turns direction, origin and seconds into dates. Scheduling
 * runs in the background, so most steps poll with waitUntil.
 */
package app.zentalin.notification

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import androidx.work.WorkManager
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.host.Screens
import app.zentalin.host.Screens.waitUntil
import app.zentalin.main.di.appModuleInstance
import app.zentalin.notification.data.receivers.BootReceiver
import app.zentalin.notification.data.workers.AlarmHeartbeatWorker
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.NotificationDirection
import app.zentalin.shared.domain.models.NotificationOrigin
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Reminders: an event's reminder becomes an exact alarm; the fired alarm posts the notification (AlarmReceiver). */
@RunWith(RobolectricTestRunner::class)
class NotificationSchedulerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val module = appModuleInstance
    /**
     * The stored alarm requests are the scheduler's own record of what it has set. Several tests
     * wait on it, because scheduling finishes after the call returns.
     */
    private val requests = module.notificationModule.alarmRequestRepository
    private val alarmManager = app.getSystemService(AlarmManager::class.java)!!
    private val alarms get() = shadowOf(alarmManager)
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * Tomorrow, so every reminder lies in the future no matter when the test runs.
     */
    private val tomorrow = CalendarDay.fromDate(Date()).calendarDayByAdding(1)
    /**
     * Tomorrow's midnight plus 9.5 hours is 09:30. That is the 10:00 start minus the 1800-second
     * reminder, and every alarm below is matched by this trigger time.
     */
    private val at0930 = tomorrow.toDate().time + 9 * 3_600_000L + 30 * 60_000L

    /**
     * Reads the stored requests, blocking so that waitUntil can poll it.
     */
    private fun stored() = runBlocking { requests.getScheduledAlarmRequests() }

    /** An event tomorrow 10:00–11:00 with a reminder 30 minutes before its start, as the edit sheet saves it. */
    private fun eventWithReminder(title: String) = runBlocking {
        module.calendarModule.calendarRepository.createDefaultCalendars()
        val events = module.eventModule.zentalinEventRepository
        // The TimeInterval arguments look like hours, minutes and seconds, giving 10:00 to 11:00
        // on one day; the !! expects creation to succeed.
        val event = events.createEvent(title, TimeInterval(10, 0, 0), TimeInterval(11, 0, 0), tomorrow, tomorrow)!!
        // 1800.0 is in seconds: the reminder fires 30 minutes before the start.
        events.updateNotifications(event, listOf(Notification("n1", NotificationDirection.Before, NotificationOrigin.Start, 1800.0, null)))
        event
    }

    @Test
    fun aReminderSetsAnExactAlarmWhoseFiringPostsTheNotificationAndCompletesIt() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // initialize() is what starts the scheduling that reacts to saved events. Without it, no
        // alarm would appear here.
        module.appInitializer.initialize()
        val event = eventWithReminder("Dentist")
        waitUntil { stored().isNotEmpty() }

        // single() fails if the reminder was set twice or not at all. Other alarms, such as the
        // heartbeat, are filtered out by their trigger time.
        val alarm = alarms.scheduledAlarms.single { it.triggerAtTime == at0930 }
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        alarms.fireAlarm(alarm)
        // An empty store after the firing shows the fired request was removed, not left to be set
        // again.
        waitUntil { stored().isEmpty() }

        val notification = posted.single()
        assertEquals("zentalin_alert_id", notification.channelId)
        assertEquals("Dentist", notification.extras.getString(android.app.Notification.EXTRA_TITLE))
        val body = notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)!!.toString()
        // The body must start with "Today at " and name the event's 10:00 start. The message text
        // is passed so a mismatch shows the actual body.
        assertTrue(body, body.startsWith("Today at ") && "10:00" in body)
        // The PendingIntent may hold several intents; the last one is the screen that opens on
        // tap, and it carries the event's uuid.
        val open = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(LauncherActivity::class.java.name, open.component!!.className)
        assertEquals(event.uuid, open.getStringExtra("uuid"))
    }

    @Test
    fun afterABootTheStoredRemindersAreSetAgain() {
        eventWithReminder("Night shift")
        module.notificationModule.notificationScheduler.enqueueRefresh()
        waitUntil { stored().isNotEmpty() }
        // Cancelling every alarm mimics a reboot. After this, only the boot receiver can bring the
        // 09:30 alarm back.
        alarms.scheduledAlarms.forEach { alarmManager.cancel(it.operation!!) }

        // An explicit broadcast goes only to BootReceiver, so this checks that the receiver alone
        // sets the alarms again.
        app.sendBroadcast(Intent("android.intent.action.BOOT_COMPLETED").setClass(app, BootReceiver::class.java))
        waitUntil { alarms.scheduledAlarms.any { it.triggerAtTime == at0930 } }
        assertTrue(module.notificationModule.notificationScheduler.isAlive())
    }

    @Test
    fun theAppStartEnqueuesTheDailyRefreshWhichSetsTheReminders() {
        eventWithReminder("Early shift")
        module.appInitializer.initialize()
        val work = WorkManager.getInstance(app)
        // Returns the unique periodic work only if it has the expected interval and has run at
        // least once. Before its first run, the next run time is still near now. After it, the
        // next run is about a period away. For the daily worker, the next run must be more than 12
        // hours away.
        fun ranOnce(name: String, period: Long) = work.getWorkInfosForUniqueWork(name).get().singleOrNull()
            ?.takeIf { it.periodicityInfo?.repeatIntervalMillis == period && it.nextScheduleTimeMillis > System.currentTimeMillis() + period / 2 }
        waitUntil { ranOnce("ALARM_MANAGER_REFRESH_WORKER", TimeUnit.DAYS.toMillis(1)) != null }
        waitUntil { alarms.scheduledAlarms.any { it.triggerAtTime == at0930 } }
        // The same app start also enqueues the heartbeat worker, every 2 hours, and it must have
        // run as well.
        assertTrue(ranOnce("ALARM_MANAGER_HEARTBEAT_WORKER", TimeUnit.HOURS.toMillis(2)) != null)
    }

    @Test
    fun theHeartbeatWorkerSetsTheAlarmsAgainOnceTheHeartbeatIsGone() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val scheduler = module.notificationModule.notificationScheduler
        eventWithReminder("Late shift")
        scheduler.enqueueRefresh()
        waitUntil { stored().isNotEmpty() }
        assertTrue(scheduler.isAlive())
        // A fired heartbeat posts nothing.
        val heartbeat = alarms.scheduledAlarms.single { it.triggerAtTime > System.currentTimeMillis() + 16 * 86_400_000L }
        alarms.fireAlarm(heartbeat)
        // Lets whatever the fired alarm started finish before checking that nothing was posted.
        Screens.idle()
        assertTrue(posted.isEmpty())
        // A force stop drops the app's alarms and pending intents: the heartbeat is gone.
        (alarms.scheduledAlarms.map { it.operation!! } + heartbeat.operation!!).forEach {
            alarmManager.cancel(it)
            it.cancel()
        }
        // With the heartbeat gone, the scheduler must report itself dead. The worker relies on
        // that to decide to set everything again.
        assertFalse(scheduler.isAlive())

        // Runs the worker that checks the heartbeat. Once it sees the heartbeat missing, the
        // reminder must come back along with a new heartbeat.
        AlarmHeartbeatWorker.enqueue(WorkManager.getInstance(app))
        waitUntil { alarms.scheduledAlarms.any { it.triggerAtTime == at0930 } }
        assertTrue(scheduler.isAlive())
    }

    @Test
    fun aRenamedEventReplacesItsAlarmAndItsStoredRequest() {
        module.appInitializer.initialize()
        val event = eventWithReminder("Meeting")
        waitUntil { stored().singleOrNull()?.title == "Meeting" }
        runBlocking { module.eventModule.zentalinEventRepository.updateTitle(event, "Team meeting") }
        // The stored request holds the title, so a rename shows up there once the update has been
        // processed.
        waitUntil { stored().singleOrNull()?.title == "Team meeting" }
        // Exactly one alarm at 09:30 means the old alarm was replaced. A second one would mean the
        // old title's alarm was left behind.
        assertEquals(1, alarms.scheduledAlarms.count { it.triggerAtTime == at0930 })
        // The request id joins the uuid, the title and the trigger time in milliseconds, so the
        // rename yields a new id.
        assertEquals(event.uuid + "-Team meeting-" + at0930, stored().single().id)
    }

    @Test
    fun reminderTimesFollowTheirDirectionOriginAndLocalDays() {
        val zone = TimeZone.getDefault()
        // Berlin's clocks jump forward on the night of the test day. The default zone is restored
        // in finally, so the change can't leak into other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        try {
            fun reminder(direction: NotificationDirection, origin: NotificationOrigin, seconds: Double) =
                Notification("n", direction, origin, seconds, null)
            // Turns a Berlin wall-clock time into the Date the calculation should produce.
            fun at(text: String) = Date.from(java.time.LocalDateTime.parse(text).atZone(java.time.ZoneId.of("Europe/Berlin")).toInstant())
            // Sunday 29 March 2026, 10:00–11:00; summer time began at 2:00 that night.
            val day = CalendarDay(29, 3, 2026)
            // Start 36,000 s is 10:00 and end 39,600 s is 11:00, not all-day. 900 s before the
            // start gives 09:45, and 900 s after the end gives 11:15. 86,400 s before the start
            // gives 10:00 on the 28th, the same wall-clock time a calendar day earlier. 90,000 s
            // gives 08:00, because 25 elapsed hours also cross the hour lost that night.
            val timed = listOf(
                reminder(NotificationDirection.Before, NotificationOrigin.Start, 900.0),
                reminder(NotificationDirection.After, NotificationOrigin.End, 900.0),
                reminder(NotificationDirection.Before, NotificationOrigin.Start, 86_400.0),
                reminder(NotificationDirection.Before, NotificationOrigin.Start, 90_000.0),
            ).calculateNotifications(day, 36_000.0, day, 39_600.0, false).map { it.date }
            // The order matches the input order, one date for each reminder.
            assertEquals(listOf(at("2026-03-29T09:45"), at("2026-03-29T11:15"), at("2026-03-28T10:00"), at("2026-03-28T08:00")), timed)
            // All-day: the day runs from its midnight to the next one.
            val allDay = listOf(
                reminder(NotificationDirection.Before, NotificationOrigin.Start, 3600.0),
                reminder(NotificationDirection.Before, NotificationOrigin.End, 0.0),
            ).calculateNotifications(day, 0.0, day, 0.0, true).map { it.date }
            // With all-day set, the start is the 29th at 00:00, so one hour before it is 23:00 on
            // the 28th. The end is the next midnight, 00:00 on the 30th.
            assertEquals(listOf(at("2026-03-28T23:00"), at("2026-03-30T00:00")), allDay)
        } finally {
            // Put back the zone that was default before the test changed it.
            TimeZone.setDefault(zone)
        }
    }
}
