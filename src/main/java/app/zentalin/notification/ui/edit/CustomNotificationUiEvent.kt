/*
 * Models the user's edits on the custom notification screen as a closed set of events, each
 * carrying one new value for offset, unit, origin or direction.
 */
package app.zentalin.notification.ui.edit

import app.zentalin.shared.domain.models.NotificationDirection
import app.zentalin.shared.domain.models.NotificationOrigin
import app.zentalin.shared.domain.models.NotificationUnit

/**
 * Being sealed, a `when` over these events can be exhaustive, so a new case must be handled
 * everywhere.
 */
sealed interface CustomNotificationUiEvent {
    data class ChangeUnitOffset(val unitOffset: Int) : CustomNotificationUiEvent
    data class ChangeUnit(val unit: NotificationUnit) : CustomNotificationUiEvent
    data class ChangeOrigin(val origin: NotificationOrigin) : CustomNotificationUiEvent
    data class ChangeDirection(val direction: NotificationDirection) : CustomNotificationUiEvent
}
