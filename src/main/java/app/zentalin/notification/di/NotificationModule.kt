/*
 * Implementations expose a NotificationScheduler and an AlarmRequestRepository through read-only
 * properties for callers to obtain.
 */
package app.zentalin.notification.di

import app.zentalin.notification.domain.AlarmRequestRepository
import app.zentalin.notification.domain.NotificationScheduler

interface NotificationModule {
    val notificationScheduler: NotificationScheduler
    val alarmRequestRepository: AlarmRequestRepository
}
