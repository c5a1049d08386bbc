/*
 * Supplies composables with one NotificationFormatter, built from the first caller's context and
 * cached in a file-level variable.
 */
package app.zentalin.notification.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import app.zentalin.notification.domain.NotificationFormatter

private var notificationFormatterInstance: NotificationFormatter? = null

@Composable
fun rememberNotificationFormatter(): NotificationFormatter {
    val context = LocalContext.current
    return remember {
        // Later compositions reuse the cached instance and ignore their own context.
        notificationFormatterInstance ?: NotificationFormatter(context).also { notificationFormatterInstance = it }
    }
}
