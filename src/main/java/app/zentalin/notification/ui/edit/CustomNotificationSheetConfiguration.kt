package app.zentalin.notification.ui.edit

import app.zentalin.shared.domain.models.NotificationDirection
import app.zentalin.shared.domain.models.NotificationOrigin

/**
 * Configures the bottom sheet's notification options.
 *
 * @param directions The [NotificationDirection]s that are allowed to be selected in the bottom sheet.
 * @param origins The [NotificationOrigin]s that are allowed to be selected in the bottom sheet.
 */
enum class CustomNotificationSheetConfiguration(
    val directions: List<NotificationDirection>,
    val origins: List<NotificationOrigin>,
) {
    /**
     * Default permits every direction and origin.
     */
    Default(NotificationDirection.entries, NotificationOrigin.entries),
    /**
     * Android events allow only a notification before the start; the sheet offers no other
     * direction or origin.
     */
    AndroidEvent(listOf(NotificationDirection.Before), listOf(NotificationOrigin.Start)),
}
