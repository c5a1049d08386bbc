/*
 * Implements SystemAlarmContract on top of Android's AlarmManager, and every PendingIntent built
 * here targets AlarmReceiver. The heartbeat alarm uses a fixed request code and its own action, so
 * isHeartbeatAlive can detect it without creating it. Each notification alarm uses the hash of its
 * request id as the request code, and cancelAlarm recomputes that hash to find the same
 * PendingIntent. ensureNotificationPermission asks for the notification permission through a
 * broadcast.
 */
package app.zentalin.notification.data

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.notification.data.receivers.AlarmReceiver
import app.zentalin.notification.domain.AlarmRequest
import app.zentalin.notification.domain.contracts.SystemAlarmContract

internal class AndroidSystemAlarm(
    private val context: Context,
    private val realAlarmManager: AlarmManager,
    private val prefs: Preferences,
) : SystemAlarmContract {

    override fun isHeartbeatAlive(): Boolean {
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.action = "ZENTALIN_ALARM_MANAGER_HEARTBEAT"
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists
        // instead of creating one. So this only reports whether updateHeartbeat has registered the
        // intent and it has not been cancelled.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            999999,
            intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
        )

        return pendingIntent != null
    }

    override fun updateHeartbeat() {
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.action = "ZENTALIN_ALARM_MANAGER_HEARTBEAT"
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            999999,
            intent,
            flags,
        )

        // Schedules the next heartbeat a fixed offset after now. Calling this again replaces the
        // earlier alarm, because the PendingIntent is the same one.
        val time = System.currentTimeMillis() + 1471228928L
        realAlarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            time,
            pendingIntent,
        )
    }

    override fun scheduleAlarm(alarmRequest: AlarmRequest) {
        // Only the Notification type is handled here, and the type itself is passed along as the
        // alarmType extra.
        when (val type = alarmRequest.type) {
            AlarmRequest.Type.Notification-> {
                val intent = Intent(context, AlarmReceiver::class.java).apply {
                    putExtra("alarmRequestId", alarmRequest.id)
                    putExtra("notificationUuid", alarmRequest.notificationUuid)
                    putExtra("title", alarmRequest.title)
                    putExtra("body", alarmRequest.body)
                    putExtra("uuid", alarmRequest.eventUuid)
                    putExtra("alarmType", type)
                    // The extra is added only when a value is present, so otherwise the receiver
                    // finds it missing.
                    alarmRequest.recurrenceInstanceDateInt?.let {
                        putExtra("recurrenceInstanceDateInt", it)
                    }
                }

                // PendingIntents match on action, component and request code but not on extras.
                // The hash of the id keeps alarms apart, and FLAG_UPDATE_CURRENT refreshes the
                // extras when the same id is scheduled again.
                val requestCode = alarmRequest.id.hashCode()
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )

                // A SecurityException, such as when exact alarms are not allowed, is logged and
                // swallowed. The request then stays unscheduled and the caller is not told.
                try {
                    realAlarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        alarmRequest.triggerTime,
                        pendingIntent,
                    )
                } catch (e: SecurityException) {
                    Log.e("AlarmManager: Failed to set alarm", e)
                }
            }
        }
    }

    override fun cancelAlarm(request: AlarmRequest) {
        val requestCode = request.id.hashCode()
        // This intent needs no action and no extras. With the same component and request code it
        // matches the intent built in scheduleAlarm, and it cannot match the heartbeat intent,
        // which carries an action.
        val intent = Intent(context, AlarmReceiver::class.java)

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
        )

        // If no PendingIntent matches, nothing is cancelled. Otherwise both the alarm and the
        // PendingIntent are cancelled, so a later lookup returns null.
        pendingIntent?.let {
            realAlarmManager.cancel(it)
            it.cancel()
        }
    }

    /**
     * Ensure notification permission, unless already asked before
     */
    override fun ensureNotificationPermission() {
        if (prefs.didAskForNotificationPermission) return

        // check notification
        val hasNotificationPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED

        if (!hasNotificationPermission) {
            // Nothing is requested directly here. This only broadcasts the permission-request
            // action for a receiver to act on, and only when the permission is missing.
            context.sendBroadcast(Intent(Constants.NOTIFICATION_REQUEST_NOTIFICATION_PERMISSION))
        }
    }
}
