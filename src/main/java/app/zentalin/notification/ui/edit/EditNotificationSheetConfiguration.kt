/*
 * Lists the notification sheet variants, each pairing a preset list with a custom-sheet
 * configuration.
 */
package app.zentalin.notification.ui.edit

import app.zentalin.shared.domain.models.Notification

enum class EditNotificationSheetConfiguration(
    val preset: List<Notification?>,
    val customSheetConfig: CustomNotificationSheetConfiguration,
) {
    /**
     * Both variants share NotificationPreset and differ only in customSheetConfig.
     */
    Default(
        preset = NotificationPreset,
        customSheetConfig = CustomNotificationSheetConfiguration.Default,
    ),

    AndroidEvent(
        preset = NotificationPreset,
        customSheetConfig = CustomNotificationSheetConfiguration.AndroidEvent,
    )
}
