/*
 * Posts a local notification from the work's input data: the title, the body, a required uuid and
 * an optional recurrence instance date. It first creates a high-importance notification channel if
 * none exists. Tapping the notification opens LauncherActivity on top of its parent back stack,
 * and the uuid and date are passed along as extras. The uuid's hash serves as both the
 * PendingIntent request code and the notification id, so a later alert for the same uuid replaces
 * the earlier one. The work always reports success.
 */
package app.zentalin

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.DEFAULT_ALL
import androidx.core.app.NotificationCompat.PRIORITY_DEFAULT
import androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.utils.Log

@Deprecated("Legacy worker for notifications. This is for old scheduled notifications.", ReplaceWith("AlarmReceiver" ))
class AlertWorkerWorker(
    private val context: Context,
    workerParams: WorkerParameters,
) : Worker(context, workerParams) {

    /**
     * The same id is used to look up the channel and to build the notification, so both must stay
     * equal.
     */
    private val NOTIFICATION_CHANNEL_ID = "zentalin_alert_id"
    private val CHANNEL_NAME = "Zentalin Alert"
    private val NOTIFICATION_GROUP_KEY = "app.zentalin.ALERT"

    override fun doWork(): Result {
        val notificationManager = NotificationManagerCompat.from(context)
        val notificationChannel: NotificationChannel? = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)

        // The channel is created only when missing, and an existing channel is left as it is.
        if (notificationChannel == null) {
            val notificationChannelNew = NotificationChannel(/* channelId = */ NOTIFICATION_CHANNEL_ID, /* name = */ CHANNEL_NAME, /* importance = */ NotificationManager.IMPORTANCE_HIGH).apply {
                lockscreenVisibility = VISIBILITY_PUBLIC
                setShowBadge(false)
            }
            NotificationManagerCompat.from(context).createNotificationChannel(notificationChannelNew)
        }

        val contentText = this.inputData.getString("body")
        val contentTitle = this.inputData.getString("title")
        // The uuid is required: if it is absent, the non-null assertion throws before anything is
        // posted.
        val uuid = this.inputData.getString("uuid")!!
        // A missing key reads as 0, and only positive values are forwarded. For example, 0 adds no
        // extra.
        val recurrenceInstanceDateInt = this.inputData.getInt("recurrenceInstanceDateInt", 0)

        val notifyIntent = Intent(context, LauncherActivity::class.java)
        notifyIntent.putExtra("uuid", uuid)
        if (recurrenceInstanceDateInt > 0) notifyIntent.putExtra("recurrenceInstanceDateInt", recurrenceInstanceDateInt)

        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntentWithParentStack(notifyIntent)

        // With FLAG_UPDATE_CURRENT and a request code taken from the uuid, a repeat alert updates
        // the existing intent's extras instead of creating another.
        val alertPendingIntent = stackBuilder.getPendingIntent(uuid.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notificationBuilder: NotificationCompat.Builder =
            /* In Oreo or above (API 26), Android introduced NotificationChannel and requires to assign a NotificationChannel ID when creating a Notification Builder. */
            NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            /* defaults -
             * A bitmask of DEFAULT_SOUND, DEFAULT_VIBRATE, DEFAULT_LIGHTS.*/
                .setDefaults(DEFAULT_ALL).setWhen(System.currentTimeMillis()).setContentTitle(contentTitle).setContentText(contentText).setColor(context.getColor(R.color.notification)).setSmallIcon(R.drawable.notification_icon).setPriority(PRIORITY_DEFAULT).setAutoCancel(true).setGroup(NOTIFICATION_GROUP_KEY).setContentIntent(alertPendingIntent)

        // Without the notification permission, nothing is shown, yet the work still returns
        // success.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            // The tag "alert" and the uuid hash together identify the notification, so posting for
            // the same uuid overwrites it.
            notificationManager.notify(/* tag = */ "alert", /* id = */ uuid.hashCode(), /* notification = */ notificationBuilder.build())
        }

        Log.d("AlertWorkerWorker - send local notification $contentTitle - $contentText")

        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }
}
