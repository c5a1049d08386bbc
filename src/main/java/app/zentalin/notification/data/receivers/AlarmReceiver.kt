/*
 * Turns an alarm broadcast into a user notification and reports the alarm request as completed.
 * onReceive first sets up the app module and injects the repository and coroutine scope. It then
 * drops heartbeat broadcasts and any intent that lacks notificationUuid or title. When
 * alarmRequestId is present, completion runs in a coroutine kept alive through goAsync, while the
 * notification is built and posted synchronously. The notification id and the PendingIntent
 * request code both come from the hash of notificationUuid.
 */
package app.zentalin.notification.data.receivers

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.annotation.VisibleForTesting
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.utils.Log
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import app.zentalin.notification.domain.AlarmRequestRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AlarmReceiver : BroadcastReceiver() {

    /**
     * Both lateinit fields are set only by inject, which onReceive calls on every broadcast before
     * it uses them.
     */
    private lateinit var alarmRequestRepository: AlarmRequestRepository
    private lateinit var scope: CoroutineScope

    private fun showNotification(
        context: Context,
        notificationId: String,
        title: String,
        body: String,
        uuid: String,
        recurrenceDate: Int,
    ) {
        val importance = NotificationManagerCompat.IMPORTANCE_HIGH
        val channel = NotificationChannel(CHANNEL_ID, "Zentalin Alert", importance).apply {
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            setShowBadge(false)
        }
        NotificationManagerCompat.from(context).createNotificationChannel(channel)

        val contentIntent = Intent(context, LauncherActivity::class.java).apply {
            putExtra("uuid", uuid)
            // A recurrenceDate of 0 is the default onReceive uses when the extra is missing, so in
            // that case the extra is left out for LauncherActivity.
            if (recurrenceDate > 0) {
                putExtra("recurrenceInstanceDateInt", recurrenceDate)
            }
        }

        // Equal notificationUuid values give the same hash ("a" hashes to 97). A repeated alarm
        // therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the
        // extras of its PendingIntent.
        val notId = notificationId.hashCode()
        val contentPendingIntent = TaskStackBuilder.create(context).run {
            addNextIntentWithParentStack(contentIntent)
            getPendingIntent(
                notId,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(title)
            .setContentText(body)
            .setColor(context.getColor(R.color.notification))
            .setSmallIcon(R.drawable.notification_icon)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setGroup("app.zentalin.ALERT")
            .setContentIntent(contentPendingIntent)
            .build()

        // Without POST_NOTIFICATIONS the method returns silently after the channel has been
        // created, while onReceive still marks the request completed.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        NotificationManagerCompat.from(context).notify(notificationId.hashCode(), notification)
    }

    @VisibleForTesting
    fun inject(appModule: AppModule) {
        alarmRequestRepository = appModule.notificationModule.alarmRequestRepository
        scope = appModule.coroutineScope
    }

    override fun onReceive(context: Context, intent: Intent) {
        initAppModule(context)
        inject(appModuleInstance)
        // Heartbeat broadcasts stop here, after injection, and neither post a notification nor
        // touch the repository.
        if (intent.action == "ZENTALIN_ALARM_MANAGER_HEARTBEAT") return
        val requestId = intent.getStringExtra("alarmRequestId")
        // A missing notificationUuid or title drops the alarm without marking its request
        // completed; body and uuid fall back to empty strings.
        val notificationUuid = intent.getStringExtra("notificationUuid") ?: return
        val title = intent.getStringExtra("title") ?: return
        val body = intent.getStringExtra("body") ?: ""
        val uuid = intent.getStringExtra("uuid") ?: ""
        val recurrenceDate = intent.getIntExtra("recurrenceInstanceDateInt", 0)
        if (requestId != null) {
            // goAsync keeps the broadcast alive past onReceive; finish sits in finally so it runs
            // even if alarmRequestCompleted throws.
            val pendingResult = goAsync()
            scope.launch {
                try {
                    alarmRequestRepository.alarmRequestCompleted(requestId)
                } finally {
                    pendingResult.finish()
                }
            }
        } else {
            Log.w("AlarmReceiver received alarm without alarmRequestId. This should not happen.")
        }
        showNotification(context, notificationUuid, title, body, uuid, recurrenceDate)
    }

    companion object {
        private const val CHANNEL_ID = "zentalin_alert_id"
    }
}
