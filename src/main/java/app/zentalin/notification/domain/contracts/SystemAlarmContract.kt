/*
 * Declares one interface for scheduling and cancelling alarms by AlarmRequest, checking and
 * refreshing a heartbeat, and ensuring notification permission.
 */
package app.zentalin.notification.domain.contracts

import app.zentalin.notification.domain.AlarmRequest

/**
 * Abstracts system alarm scheduling and heartbeat management
 */
interface SystemAlarmContract {
    fun scheduleAlarm(alarmRequest: AlarmRequest)
    fun cancelAlarm(request: AlarmRequest)
    fun isHeartbeatAlive(): Boolean
    fun updateHeartbeat()
    fun ensureNotificationPermission()
}
