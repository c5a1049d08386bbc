/*
 * Shares one NotificationCenter with composables through a composition local that has no default.
 */
@file:JvmName("NotificationCenterKt")

package app.zentalin.common.domain.notificationcenter

import androidx.compose.runtime.compositionLocalOf

val LocalNotificationCenter = compositionLocalOf<NotificationCenter> {
    // Reading it with no provider above throws IllegalStateException.
    error("Notification center not provided")
}
