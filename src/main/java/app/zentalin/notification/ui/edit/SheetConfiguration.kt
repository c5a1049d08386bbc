/*
 * Defines the fixed list of notification choices offered by the edit sheet.
 */
package app.zentalin.notification.ui.edit

import app.zentalin.common.domain.SuperId
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.NotificationDirection
import app.zentalin.shared.domain.models.NotificationOrigin

/**
 * Index 0 is null, so readers must handle a missing entry. The other four are Before/Start presets
 * at 0 s, 300 s (5 min), 3600 s (1 h) and 86400 s (1 day). Their uuids are generated once, when
 * this top-level value is initialized.
 */
val NotificationPreset = listOf(
    null,
    Notification(
        uuid = SuperId.uuidBase62(),
        direction = NotificationDirection.Before,
        origin = NotificationOrigin.Start,
        offset = 0.0,
        date = null,
    ),
    Notification(
        uuid = SuperId.uuidBase62(),
        direction = NotificationDirection.Before,
        origin = NotificationOrigin.Start,
        offset = 300.0,
        date = null,
    ),
    Notification(
        uuid = SuperId.uuidBase62(),
        direction = NotificationDirection.Before,
        origin = NotificationOrigin.Start,
        offset = 3600.0,
        date = null,
    ),
    Notification(
        uuid = SuperId.uuidBase62(),
        direction = NotificationDirection.Before,
        origin = NotificationOrigin.Start,
        offset = 86400.0,
        date = null,
    )
)
